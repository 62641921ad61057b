/* Stand-in for React Native (the host that loads SdkPackage): only the members the project calls. */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/** The plain map that Arguments.createMap() gives and the host builds JS arguments with; prints as JSON. */
public class JavaOnlyMap implements WritableMap {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    @Override
    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    @Override
    public String getString(String name) {
        return (String) values.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) values.get(name)).intValue();
    }

    @Override
    public double getDouble(String name) {
        return ((Number) values.get(name)).doubleValue();
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        values.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        values.put(key, value);
    }

    /**
     * Unlike React Native's JavaOnlyMap, whose toString gives its backing HashMap's toString, this
     * stub writes JSON with keys in insertion order, because the values sit in a LinkedHashMap.
     */
    @Override
    public String toString() {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append(JavaOnlyArray.quote(entry.getKey())).append(':').append(JavaOnlyArray.json(entry.getValue()));
        }
        return json.append('}').toString();
    }
}

/* Stand-in for React Native (the host that loads SdkPackage): only the members the project calls. */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.Method;
import java.util.Map;

/** A native view type JS can create, set props on and send commands to. */
public abstract class ViewManager<T extends View> {
    private static int nextTag = 1;

    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    /** Host side: the view has left the screen for good. */
    public void onDropViewInstance(T view) {
    }

    /** Host side: a new view with its tag as id. */
    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(nextTag++);
        return view;
    }

    /** Host side: hands each prop to its @ReactProp setter, then ends the transaction. */
    public void updateProperties(T view, JavaOnlyMap props) throws Exception {
        for (Method method : getClass().getMethods()) {
            ReactProp prop = method.getAnnotation(ReactProp.class);
            if (prop != null && props.hasKey(prop.name())) {
                Object value = props.get(prop.name());
                Class<?> type = method.getParameterTypes()[1];
                if (type == int.class) {
                    value = ((Number) value).intValue();
                } else if (type == double.class) {
                    value = ((Number) value).doubleValue();
                }
                method.invoke(this, view, value);
            }
        }
        onAfterUpdateTransaction(view);
    }
}

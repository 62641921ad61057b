/*
 * Holds an HTTP result as a body string, header map and status code. The constructor sets only
 * these three fields, so inputStream stays null and responseType stays 0, and toString prints them
 * that way alongside the others.
 */
package com.drabevia.sdk.mdsdk;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class HttpResponse {
    private String response;
    private Map<String, List<String>> headers;
    private int code;
    private InputStream inputStream;
    private int responseType;

    public HttpResponse(String response, Map<String, List<String>> headers, int code) {
        this.response = response;
        this.headers = headers;
        this.code = code;
    }

    public String getResponse() {
        return this.response;
    }

    public int getCode() {
        return this.code;
    }

    public String toString() {
        return "PCResponse{response='" + this.response + '\'' + ", headers=" + this.headers + ", code=" + this.code + ", inputStream=" + this.inputStream + ", responseType=" + this.responseType + '}';
    }
}

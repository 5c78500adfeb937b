/*
 * Pairs an HTTP status code with the raw response body; the empty constructor leaves code 0 and
 * result null.
 */
package com.galnorex.mesh.managers.add.device.pangu;

public class HttpResult {

    public  int code;
    public  byte[] result;

    public HttpResult(int code, byte[] result) {
        this.code = code;
        this.result = result;
    }

    public HttpResult() {
    }
}

// Stand-in for the mediation SDK's request result (an ad service, not rebuilt): code 0 is success.
package com.talvirio.sdk.export.entity;

public class NoxEvent {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

// Stand-in for the wear SDK's service side (not served): the result codes its API answers with.
package com.huawei.health.industry.service.constants;

public enum RtnMsg {
    SUCCESS(0, "success"),
    DEVICE_DISCONNECTED(3, "device disconnected"),
    PARA_ERR(4, "parameter error"),
    INNER_ERR(6, "inner error"),
    NEW_EVENT_REPORT(10, "new event report");

    private final int code;
    private final String message;

    RtnMsg(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

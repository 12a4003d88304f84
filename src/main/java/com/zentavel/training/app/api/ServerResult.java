/*
 * Maps the server's {code, msg, data} reply; isError treats null and any code other than 200 as
 * failure, so a result with code left at 0 counts as failed.
 */
package com.zentavel.training.app.api;

/**
 * 服务端应答 {code, msg, data}
 */
public class ServerResult<T> {
    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public static boolean isError(ServerResult<?> result) {
        return result == null || result.getCode() != SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

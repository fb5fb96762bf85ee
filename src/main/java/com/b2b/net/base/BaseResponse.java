/*
 * Common envelope for server replies: status fields plus a typed payload in data. Each endpoint's
 * subclass fixes T to its own payload type, and the field names mirror the JSON keys.
 */
package com.b2b.net.base;

/**
 * 服务器返回数据的统一格式:{"error":0,"message":"","code":0,"token":"","data":...}
 */
public class BaseResponse<T> {
    /** 0 表示成功 */
    private int error;
    private String message;
    private int code;
    /**
     * Session token carried at the root of the reply rather than inside data.
     */
    private String token;
    /**
     * Payload of type T; its shape differs for each endpoint.
     */
    private T data;

    public BaseResponse() {
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

package com.tellevel.mobile.auth.api.v2.response;

/**
 * An error the server reports inside a response body: {"code": 10010, "message": "..."}.
 */
public class Error {
    public int code;
    public String message;
}

package com.dalbetia.rkserverapi.resp;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * The error a server answer carries in its body, {"error":{"code":..,"msg":..}}. Read from the error
 * body of an unsuccessful response (or from the body of a successful one); an unreadable body leaves
 * getError() null.
 */
public class ErrorResp {

    private Error error;

    public ErrorResp() {
    }

    public ErrorResp(Response<ResponseBody> response) {
        ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody();
        if (body == null) {
            return;
        }
        try {
            ErrorResp parsed = new Gson().fromJson(body.string(), ErrorResp.class);
            if (parsed != null) {
                error = parsed.getError();
            }
        } catch (IOException | RuntimeException e) {
            error = null;
        }
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    public static class Error {
        private int code;
        private String msg;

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
    }
}

/*
 * Common response fields that parsed entities share: status, code, numeric error code and error
 * message.
 */
package com.jt.heydo.core.base.entity;

public class BaseEntity {
    public final static String SUCCESS = "success";


    private String status;
    private String code;

    /**
     * True only when status equals success exactly; a null status gives false.
     */
    public boolean isSucc() {
        return SUCCESS.equals(status);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Stays 0 when never set.
     */
    private int errcode;

    public int getErrCode() {
        return errcode;
    }

    public void setErrCode(int code) {
        this.errcode = code;
    }

    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}

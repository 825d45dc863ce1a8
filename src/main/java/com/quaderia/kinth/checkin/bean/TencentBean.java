/*
 * Holds sign, userno and error as three String fields with getters and setters; unlike SignInfo,
 * error is a String and there is no toString.
 */
package com.quaderia.kinth.checkin.bean;

public class TencentBean {

    private String sign;
    private String userno;
    private String error;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}

/*
 * Pairs a sign string and a user number with an int error code through getters and setters, with
 * toString listing all three.
 */
package com.quaderia.kinth.checkin.bean;

public class SignInfo {

    private String sign;
    /**
     * An int that defaults to 0 when never set, unlike the String error in TencentBean.
     */
    private int error;
    private String userno;

    @Override
    public String toString() {
        return "SignInfo{" +
                "sign='" + sign + '\'' +
                ", error=" + error +
                ", userno='" + userno + '\'' +
                '}';
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getUserno() {
        return userno;
    }

    public void setUserno(String userno) {
        this.userno = userno;
    }
}

/*
 * Carries user and device strings (openid, names, ID-card number, face token, message, worker
 * number, MAC address, picture URL) and an int error code as plain mutable fields with a getter
 * and setter each. It implements Serializable, and because every field is a String or an int, no
 * custom serialization logic is needed. Four public int constants name the codes 0, 1, 2 and -1
 * for callers to compare against.
 */
package com.quaderia.kinth.checkin.bean;

import java.io.Serializable;

public class LoginBean  implements Serializable{

    /**
     * Named codes ORDERED 0, NOT_ORDER 1, ORDER_NOT_Liveness 2 and ORDER_ERROR -1; nothing in this
     * class ties them to the error field.
     */
    public static final int ORDERED=0;
    public static final int NOT_ORDER=1;
    public static final int ORDER_NOT_Liveness=2;
    public static final int ORDER_ERROR=-1;

    /**
     * Defaults to 0, which equals ORDERED, until setError is called.
     */
    private int error;
    private String openid;
    private String name;
    private String faceToken;
    private String idcardno;

    private String message;

   private String worker_no;

    private String realName;

    private String macAddr;

    private String pictureUrl;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getWorker_no() {
        return worker_no;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setWorker_no(String worker_no) {
        this.worker_no = worker_no;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFaceToken() {
        return faceToken;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public String getIdcardno() {
        return idcardno;
    }

    public void setIdcardno(String idcardno) {
        this.idcardno = idcardno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Concatenates every field, including faceToken and idcardno as they are; a null string
        // prints as the text null inside the quotes.
        return "LoginBean{" +
                "error=" + error +
                ", openid='" + openid + '\'' +
                ", name='" + name + '\'' +
                ", faceToken='" + faceToken + '\'' +
                ", idcardno='" + idcardno + '\'' +
                ", message='" + message + '\'' +
                ", worker_no='" + worker_no + '\'' +
                ", realName='" + realName + '\'' +
                ", macAddr='" + macAddr + '\'' +
                ", pictureUrl='" + pictureUrl + '\'' +
                '}';
    }
}

/*
 * Keeps one process-wide object holding a name, an ID-card number and a face token, so values set
 * in one place can be read elsewhere through getInstance. All three start null and change only
 * through the setters.
 */
package com.quaderia.kinth.checkin.bean;

public class MyGlobalData {


    private static MyGlobalData mInstance = null;

    private String verifyName;
    private String verifyIdCard;

    private String face_token;

    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static MyGlobalData getInstance() {
        if (mInstance == null) {
            mInstance = new MyGlobalData();
        }

        return mInstance;
    }


    public String getVerifyName() {
        return verifyName;
    }

    public void setVerifyName(String verifyName) {
        this.verifyName = verifyName;
    }

    public String getVerifyIdCard() {
        return verifyIdCard;
    }

    public void setVerifyIdCard(String verifyIdCard) {
        this.verifyIdCard = verifyIdCard;
    }

    public String getFace_token() {
        return face_token;
    }

    public void setFace_token(String face_token) {
        this.face_token = face_token;
    }
}

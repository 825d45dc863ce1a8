/*
 * Carries the result of one check-in request: a status code and message, the record uuid, a type,
 * a numeric result code, the server's check-in time as text, an address and a state.
 * LivenessActivity reads the uuid from the copy kept in StaticValue when no sensing uuids were
 * collected.
 */
package com.quaderia.kinth.checkin.bean;

/**
 * 感应签到和地图签到接口的返回结果。checkin_result：1 签到，2 签退，3 迟到，4 早退。
 */
public class WifiInfoBean {

    private int error;
    private String message;
    /**
     * LivenessActivity sends this uuid as checkin_detail_uuid when StaticValue.UUID_Builder is
     * empty, so it must be filled before face verification starts.
     */
    private String uuid;
    private String type;
    /**
     * As a primitive int an unset result reads as 0, which matches none of the four codes in the
     * class comment, so 0 can be treated as no result.
     */
    private int checkin_result;
    /**
     * 格式 yyyy-MM-dd HH:mm:ss
     */
    private String checkin_time;
    private String address;
    private String state;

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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCheckin_result() {
        return checkin_result;
    }

    public void setCheckin_result(int checkin_result) {
        this.checkin_result = checkin_result;
    }

    public String getCheckin_time() {
        return checkin_time;
    }

    public void setCheckin_time(String checkin_time) {
        this.checkin_time = checkin_time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "WifiInfoBean{" +
                "error=" + error +
                ", message='" + message + '\'' +
                ", uuid='" + uuid + '\'' +
                ", type='" + type + '\'' +
                ", checkin_result=" + checkin_result +
                ", checkin_time='" + checkin_time + '\'' +
                ", address='" + address + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}

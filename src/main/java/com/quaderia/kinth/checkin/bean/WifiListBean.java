/*
 * Carries a set of check-in settings as mutable Serializable fields: start and end time strings, a
 * type, a list of machine IDs, a cb string, a check-in type, two int face-verify flags, a long
 * timestamp, an order id and a tooltip string. Each field has its own getter and setter, and
 * toString lists them all.
 */
package com.quaderia.kinth.checkin.bean;

import java.io.Serializable;
import java.util.List;

public class WifiListBean implements Serializable {

    /**
     * Starts at -1 rather than the int default 0, so an instance whose setError was never called
     * holds -1.
     */
    private int error=-1;
    private String message;
    private String stime;
    private String eTime;
    private String type;
    /**
     * Null until set; getMachineIdList returns this same reference, so a caller that edits the
     * list changes the bean, and serialization succeeds only if the assigned List implementation
     * is itself serializable.
     */
    private List<String> machineIdList;
    private String cb;
    private String checkinType;
    /**
     * Both verify flags are ints that default to 0; this class gives no meaning to any particular
     * value.
     */
    private int needFaceVerify;
    private int needFakeFaceVerify;
    /**
     * Held as a long so values beyond the int range fit; 0 until set.
     */
    private long timestamp;
    private int orderId;
    private String noRecordTooltip;

    public int getNeedFakeFaceVerify() {
        return needFakeFaceVerify;
    }

    public void setNeedFakeFaceVerify(int needFakeFaceVerify) {
        this.needFakeFaceVerify = needFakeFaceVerify;
    }

    public String getNoRecordTooltip() {
        return noRecordTooltip;
    }

    public void setNoRecordTooltip(String noRecordTooltip) {
        this.noRecordTooltip = noRecordTooltip;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public String getCheckinType() {
        return checkinType;
    }

    public void setCheckinType(String checkinType) {
        this.checkinType = checkinType;
    }

    public int getNeedFaceVerify() {
        return needFaceVerify;
    }

    public void setNeedFaceVerify(int needFaceVerify) {
        this.needFaceVerify = needFaceVerify;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<String> getMachineIdList() {
        return machineIdList;
    }

    public String getCb() {
        return cb;
    }

    public void setCb(String cb) {
        this.cb = cb;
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

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    /**
     * The accessor names geteTime and seteTime follow the field name eTime, with its lowercase
     * first letter.
     */
    public String geteTime() {
        return eTime;
    }

    public void seteTime(String eTime) {
        this.eTime = eTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMachineIdList(List<String> machineIdList) {
        this.machineIdList = machineIdList;
    }

    @Override
    public String toString() {
        // The machine ID list prints through the List's own toString, so a null list shows as null
        // and a filled one shows its elements in brackets.
        return "WifiListBean{" +
                "error=" + error +
                ", message='" + message + '\'' +
                ", stime='" + stime + '\'' +
                ", eTime='" + eTime + '\'' +
                ", type='" + type + '\'' +
                ", machineIdList=" + machineIdList +
                ", cb='" + cb + '\'' +
                ", checkinType='" + checkinType + '\'' +
                ", needFaceVerify=" + needFaceVerify +
                ", needFakeFaceVerify=" + needFakeFaceVerify +
                ", timestamp=" + timestamp +
                ", orderId=" + orderId +
                ", noRecordTooltip='" + noRecordTooltip + '\'' +
                '}';
    }
}

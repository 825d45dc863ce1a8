/*
 * Holds one request parameter: a key, a value of any type and a type code that tells HttpBase how
 * to send the value. Instances are immutable once built.
 */
package com.quaderia.kinth.checkin.util;

/**
 * 请求参数。type 决定发送方式：7 为 JSON 数组文本，9 为 InputStream 文件流，其余按原值发送。
 */
public class MyKeyValues {

    private String key;
    private Object value;
    /**
     * HttpUtil.params sets 9 for InputStream values and 1 for all others; UpLoadWifiState adds the
     * only type 7 entry, for machineIdList.
     */
    private int type;

    public MyKeyValues(String key, Object value, int type) {
        this.key = key;
        this.value = value;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "MyKeyValues{" +
                "key='" + key + '\'' +
                ", value=" + value +
                ", type=" + type +
                '}';
    }
}

/*
 * Holds one parsed ID-card recognition response with three text fields, the request id, the card
 * number and the name, each with a getter and setter, plus a toString that prints all three for
 * logging.
 */
package com.quaderia.kinth.checkin.bean;

/**
 * 身份证 OCR 接口的返回结果。request_id 为空表示识别失败。
 */
public class OcrIdCardResult {

    private String request_id;
    private String id_card_number;
    private String name;

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getId_card_number() {
        return id_card_number;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as the text null, so an empty response still
        // logs without throwing.
        return "OcrIdCardResult{" +
                "request_id='" + request_id + '\'' +
                ", id_card_number='" + id_card_number + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}

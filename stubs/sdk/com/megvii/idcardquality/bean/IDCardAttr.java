package com.megvii.idcardquality.bean;

/** Stand-in for the Megvii ID-card quality SDK's IDCardAttr: which side of the card is scanned. */
public class IDCardAttr {

    public enum IDCardSide {
        IDCARD_SIDE_FRONT, IDCARD_SIDE_BACK
    }
}

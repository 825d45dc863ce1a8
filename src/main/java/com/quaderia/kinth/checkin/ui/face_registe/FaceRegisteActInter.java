package com.quaderia.kinth.checkin.ui.face_registe;

public interface FaceRegisteActInter {
    /**
     * wifi打卡用
     */
    void showWifiWrongDialog();
    /**
     * 地点打卡用
     */
    void showLocationFailDialog();

    /**
     * isGreen true shows the green state of the indicator light; false shows the red one.
     */
    void showLeftLight(boolean isGreen);
    void showRightLight(boolean isGreen);
}

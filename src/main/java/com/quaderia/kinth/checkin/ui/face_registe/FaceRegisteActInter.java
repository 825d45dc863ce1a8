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
     * isBlue true shows the blue state of the indicator light; false shows the other state.
     */
    void showLeftLight(boolean isBlue);
    void showRightLight(boolean isBlue);
}

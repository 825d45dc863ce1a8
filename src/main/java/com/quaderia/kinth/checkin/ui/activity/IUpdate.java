/*
 * Declares one callback, updateFinish, for a screen to run once an update check completes.
 */
package com.quaderia.kinth.checkin.ui.activity;

/**
 * 检测更新成功接口
 */

public interface IUpdate {

    void updateFinish();



}

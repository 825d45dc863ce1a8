/*
 * Sends heartbeat packets through HttpUtil once a second, starting immediately, until 30 have been
 * sent or the passed context has been garbage-collected. Each sendPalpitatePack call starts a new
 * Timer and overwrites mTimer and mTask without cancelling an earlier one.
 */
package com.quaderia.kinth.checkin.util;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class HeartBeatUtil {

    TimerTask mTask;
    Timer mTimer;
    HttpUtil httpUtil;

    public HeartBeatUtil(Context mContext) {
        httpUtil = new HttpUtil(mContext);
    }

    public void sendPalpitatePack(Context mContext) {
        mTimer = new Timer();
        mTask = new MyTask(mContext, mTimer);
        // First run is now, then one run every 1000 ms.
        mTimer.schedule(mTask, new Date(), 1000);
    }

    class MyTask extends TimerTask {
        private WeakReference<Context> mWeakReference;
        private Timer mTimer;
        private int mCount = 0;

        public MyTask(Context mContext, Timer mTaskTimer) {
            // Held weakly so the running timer does not keep the context alive.
            mWeakReference = new WeakReference<Context>(mContext);
            mTimer = mTaskTimer;
        }

        @Override
        public void run() {
            // Once the context has been collected, the next tick cancels the timer.
            if (mWeakReference.get() != null) {
                // 发送30次心跳包后停止
                if (mCount == 30) {
                    mTimer.cancel();
                } else {
                    mCount++;
                    httpUtil.sendPalpitatePack();
                }
            } else {
                mTimer.cancel();
            }

        }
    }

}

/*
 * Tests the app's push receiver by sending it the push SDK's broadcasts directly. A receiver
 * registered before each test records every CHANGE_STATUS broadcast the app sends. A received
 * notification turns the pushed face result into one such broadcast. An opened notification starts
 * a result screen chosen by msgType and sends the same broadcast again shortly after. Malformed
 * extras still produce a broadcast, with default values.
 */
package com.quaderia.kinth.checkin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.ui.activity.SignLiveSuccessActivity;
import com.quaderia.kinth.checkin.ui.face_registe.LivenessSuccessActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** a push reaches the app as the push SDK's broadcasts */
public class MyPushReceiverTest extends AppTestCase {

    /** the CHANGE_STATUS broadcasts the result screens listen to */
    private final List<Intent> results = new ArrayList<Intent>();

    /**
     * Registered on the application context before each test, so broadcasts sent while any screen
     * is open are recorded in order.
     */
    @Before
    public void listen() {
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.dessert.mojito.CHANGE_STATUS"));
    }

    /**
     * The package is set so only this app's receivers get the broadcast; idling the main looper
     * then runs them before push returns.
     */
    private static void push(String action, String extra) {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_ALERT, "人脸比对结果").putExtra(JPushInterface.EXTRA_EXTRA, extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceResultIsBroadcastAndTheOpenedNotificationShowsItsScreen() {
        // The extra uses unquoted keys and single quotes, and the assertions show the receiver
        // still reads type 2 and the message from it.
        String checkin = "{faceVerifyResult:{verifyResultType:2,verifyResultMsg:'不是本人',msgType:'checkin'}}";
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, checkin);
        // Waits instead of asserting at once, in case the receiver forwards the result off the
        // main thread.
        waitFor(() -> results.size() == 1);
        assertEquals(2, results.get(0).getIntExtra("verifyResultType", -1));
        assertEquals("不是本人", results.get(0).getStringExtra("verifyResultMsg"));

        // Opening a checkin result starts LivenessSuccessActivity; the NEW_TASK flag is required
        // because the start comes from a receiver, not an activity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, checkin);
        Intent opened = nextStarted();
        assertEquals(LivenessSuccessActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the result follows a second later, for the screen that opened
        waitFor(() -> results.size() == 2);
        assertEquals(2, results.get(1).getIntExtra("verifyResultType", -1));
        assertEquals("不是本人", results.get(1).getStringExtra("verifyResultMsg"));

        // msgType register selects SignLiveSuccessActivity instead, and the third broadcast
        // carries type 1.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{faceVerifyResult:{verifyResultType:1,verifyResultMsg:'通过',msgType:'register'}}");
        assertEquals(SignLiveSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> results.size() == 3);
        assertEquals(1, results.get(2).getIntExtra("verifyResultType", -1));
    }

    @Test
    public void badExtraStillBroadcastsAnEmptyResultAndOpensTheRegistrationWait() {
        // Text that is not JSON still yields a broadcast, with type 0 and an empty message rather
        // than missing extras.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "not json");
        waitFor(() -> results.size() == 1);
        assertEquals(0, results.get(0).getIntExtra("verifyResultType", -1));
        assertEquals("", results.get(0).getStringExtra("verifyResultMsg"));

        // With no msgType the opened notification also goes to SignLiveSuccessActivity.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{faceVerifyResult:{verifyResultType:1}}");
        assertEquals(SignLiveSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> results.size() == 2);
    }
}

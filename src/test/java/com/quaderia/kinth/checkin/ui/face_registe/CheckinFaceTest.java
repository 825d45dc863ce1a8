/*
 * Tests the face check started from a check-in and the result screens that follow it. checkedIn
 * puts the order and the check-in answer into StaticValue. result builds LivenessSuccessActivity
 * over that state, and push delivers the face-comparison answer by broadcast. Most assertions
 * compare the page's background resource, which changes with the check-in result, the order's face
 * flag and the pushed answer. The hour-long waiting time keeps the comparison timeout from firing
 * during a test, and the @After resets it.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.megvii.livenessdetection.Detector.DetectionFailedType;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.WifiInfoBean;
import com.quaderia.kinth.checkin.bean.WifiListBean;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static com.quaderia.kinth.checkin.ui.activity.FaceRegistrationTest.logIn;
import static com.quaderia.kinth.checkin.ui.activity.FaceRegistrationTest.showFace;
import static com.quaderia.kinth.checkin.ui.activity.FaceRegistrationTest.startFaceCheck;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the check-in face check and the check-in result */
public class CheckinFaceTest extends AppTestCase {

    /** the order and the check-in answer as the check-in screens store them */
    private static void checkedIn(int orderError, int needFaceVerify, int checkinResult) {
        // Uses FaceRegistrationTest's logIn, which takes only a worker number.
        logIn("1001");
        Gson gson = new Gson();
        // orderError and needFaceVerify form the order bean; checkinResult goes into the check-in
        // answer that decides the result page's look.
        StaticValue.setWifiListBean(gson.fromJson("{error:" + orderError + ",needFaceVerify:" + needFaceVerify + "}", WifiListBean.class));
        StaticValue.setWifiInfoBean(gson.fromJson("{error:0,uuid:'u-1',checkin_result:" + checkinResult
                + ",checkin_time:'2024-05-06 08:55:10',address:'一号楼大厅',state:'正常签到'}", WifiInfoBean.class));
        // With no second check-in answer, the second location line stays hidden.
        StaticValue.setWifiInfoBean1(null);
        StaticValue.setWaitingTime(3600);
    }

    /** the wait back as the app starts (the screens' timers outlive a test, so tests wait an hour) */
    @After
    public void noTimeoutLeft() {
        StaticValue.setWaitingTime(0);
    }

    private static LivenessSuccessActivity result() {
        return Robolectric.buildActivity(LivenessSuccessActivity.class).setup().get();
    }

    /**
     * Returns the resource id the layout's background drawable was created from, so tests can
     * compare it with R.mipmap values.
     */
    private static int background(Activity activity) {
        return shadowOf(activity.findViewById(R.id.activity_liveness_success_layout).getBackground()).getCreatedFromResId();
    }

    /**
     * Sends the status broadcast with the result type and message, then runs the main looper so
     * the receiver has handled it before the test asserts.
     */
    private static void push(int type, String message) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.dessert.mojito.CHANGE_STATUS")
                .putExtra("verifyResultType", type).putExtra("verifyResultMsg", message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** answers the shown message dialog with its button, then finds the reload button it leaves */
    private static View dialogThenReload(Activity activity, String message) {
        // The wait checks that the dialog is still showing and contains the message, so a dialog
        // already dismissed is not taken for the new one.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(message));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> reload = new ArrayList<View>();
        // The reload button is found by its text, and exactly one must be left on the screen.
        activity.getWindow().getDecorView().findViewsWithText(reload, "重新加载", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, reload.size());
        // Clearing Robolectric's record of the latest dialog lets the next call wait for a fresh
        // one.
        ShadowAlertDialog.reset();
        return reload.get(0);
    }

    @Test
    public void faceCheckAsksForTheCameraAndOffersAReloadWhenRefused() {
        LivenessLoadingActivity loading = Robolectric.buildActivity(LivenessLoadingActivity.class).setup().get();
        // Robolectric turns the permission request into a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        // The camera denial is reported by hand with request code 1.
        loading.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        View reload = dialogThenReload(loading, "相机");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        reload.performClick();
        // the liveness licence is refused
        dialogThenReload(loading, "联网授权失败");
        // After the licence refusal the loading screen opens no further screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void checkinFaceCheckRecordsTheFaceWithTheLocation() {
        checkedIn(0, 1, 1);
        StaticValue.UUID_Builder.setLength(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        // The face record's coordinates come from this last-known GPS position.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        showFace(startFaceCheck(LivenessActivity.class, "1001"), 7);
        assertEquals(LivenessSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
        JsonObject record = server.state.getAsJsonArray("faceRecords").get(0).getAsJsonObject();
        // The record is linked to the check-in through the uuid u-1 set by checkedIn.
        assertEquals("u-1", record.get("checkin_detail_uuid").getAsString());
        assertEquals("116.4", record.get("lon").getAsString());
        assertTrue(record.get("picture_url").getAsString().endsWith("_image_best.jpg"));
    }

    @Test
    public void checkinResultShowsTimeAndPlaceAndTakesThePushedFaceResult() {
        checkedIn(0, 1, 1);
        LivenessSuccessActivity result = result();
        // The stored check-in time is split into a date and a time; the time keeps a leading space
        // and drops the seconds.
        assertEquals("2024-05-06", text(result, R.id.tv_date));
        assertEquals(" 08:55", text(result, R.id.tv_time));
        assertEquals("一号楼大厅", text(result, R.id.tv_location));
        assertEquals(View.GONE, result.findViewById(R.id.tv_location1).getVisibility());
        // Check-in result 1 with a face check still pending shows the loading background, and the
        // out button stays disabled until an answer arrives.
        assertEquals(R.mipmap.bg_success_loading, background(result));
        assertFalse(result.findViewById(R.id.btn_liveness_out_1).isEnabled());
        // Type 1 is a passed comparison: the background changes to the check-in one and the out
        // button is enabled.
        push(1, "人脸比对通过");
        assertEquals("人脸比对通过", text(result, R.id.push_message));
        assertEquals(R.mipmap.bg_success_in, background(result));
        assertTrue(result.findViewById(R.id.btn_liveness_out_1).isEnabled());
        click(result, R.id.btn_liveness_back_1);
        assertTrue(result.isFinishing());
    }

    @Test
    public void resultPagesFollowTheCheckinResultAndTheFaceAnswer() {
        // Check-in result 3 uses the late backgrounds.
        checkedIn(0, 1, 3);
        LivenessSuccessActivity late = result();
        assertEquals(R.mipmap.bg_late_loading, background(late));
        // Type 2 is a failed comparison: the pushed message becomes the title, the message line
        // shows a fixed failure text, and the back button offers another check-in.
        push(2, "不是本人");
        assertEquals(R.mipmap.bg_late_failed, background(late));
        assertEquals("不是本人", text(late, R.id.title2push));
        assertEquals("对比不通过", text(late, R.id.push_message));
        assertEquals("再签一次", text(late, R.id.btn_liveness_back_1));

        // With no face check required, check-in result 2 shows the check-out background straight
        // away and enables the out button.
        checkedIn(0, 0, 2);
        LivenessSuccessActivity out = result();
        assertEquals(R.mipmap.bg_success_out, background(out));
        assertTrue(out.findViewById(R.id.btn_liveness_out_1).isEnabled());

        // An order error of 1 with check-in result 4 shows the alert background.
        checkedIn(1, 0, 4);
        assertEquals(R.mipmap.alert_bg_5, background(result()));

        checkedIn(0, 1, 1);
        // With a zero waiting time the unanswered page shows the timeout text and background.
        StaticValue.setWaitingTime(0);
        LivenessSuccessActivity unanswered = result();
        waitFor(() -> "对比超时".equals(text(unanswered, R.id.push_message)));
        assertEquals(R.mipmap.bg_success_timeout, background(unanswered));
    }

    @Test
    public void failedFaceCheckShowsTheReasonAndTheWorker() throws Exception {
        checkedIn(0, 1, 1);
        StaticValue.source = true;
        LivenessActivity live = startFaceCheck(LivenessActivity.class, "1001");
        showFace(live, 1);
        // Reports a detection timeout by hand; the failure screen shows the matching timeout
        // reason from the string resources.
        live.onDetectionFailed(DetectionFailedType.TIMEOUT);
        Intent failure = nextStarted();
        Activity screen = launch(failure);
        assertEquals(screen.getString(R.string.liveness_detection_failed_timeout), text(screen, R.id.tv_liveness_fail_reason));
        // The name-and-number line reads N1001 for worker 1001.
        assertEquals("N1001", text(screen, R.id.tv_name_num));
        assertEquals(R.mipmap.false_bg_test, shadowOf(screen.findViewById(R.id.activity_liveness_failure_layout).getBackground()).getCreatedFromResId());
        click(screen, R.id.btn_liveness_back);
        assertTrue(screen.isFinishing());
        // The same failure intent is launched a second time so each of the back and out buttons is
        // checked on its own fresh screen, and each finishes it.
        Activity again = launch(failure);
        click(again, R.id.btn_liveness_out);
        assertTrue(again.isFinishing());
    }
}

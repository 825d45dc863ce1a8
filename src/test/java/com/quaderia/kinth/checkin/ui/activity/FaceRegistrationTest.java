/*
 * Tests face registration from start to finish. A face-check screen uploads pictures and asks the
 * back end to verify; failed checks show a reason. The waiting screen shows the pushed result, or
 * a timeout, and the finish screen logs in again and opens check-in. Static helpers log a worker
 * in, set up two cameras and send fake NV21 preview frames. The waiting time is kept in
 * StaticValue, which is shared static state, so it is reset after each test.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.TextureView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.ui.face_registe.FaceRegisteActivity;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.megvii.livenessdetection.Detector.DetectionFailedType;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** face registration, waiting for the face result and finishing the registration */
public class FaceRegistrationTest extends AppTestCase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** the worker as logged in on this phone (its device id) */
    public static void logIn(String workerNo) {
        // The login JSON uses unquoted keys, and for worker 1003 it gives openid-1003 and the name
        // N1003.
        StaticValue.setLoginBean(new Gson().fromJson("{openid:'openid-" + workerNo + "',worker_no:'" + workerNo + "',name:'N" + workerNo + "'}", LoginBean.class));
        // The machine id is "86000000000" followed by the worker number; worker 1003 gives
        // 860000000001003, the value the face request has to carry.
        StaticValue.setMachineId("86000000000" + workerNo);
    }

    /** starts a face screen (back camera 0, front camera 1) for the worker, its preview surface ready */
    public static <T extends Activity> T startFaceCheck(Class<T> screen, String workerNo) {
        logIn(workerNo);
        // Camera 0 faces back (facing 0) and camera 1 faces front (facing 1), so the screen finds
        // a camera of each kind.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        T activity = Robolectric.buildActivity(screen).setup().get();
        ((TextureView.SurfaceTextureListener) activity).onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        return activity;
    }

    /** a face before the camera: NV21 preview frames of a textured picture whose brightness moves each frame */
    public static void showFace(Activity activity, int frames) {
        // Reads the screen's private mCamera field so frames can go to that camera's preview
        // callback.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        // A fixed seed makes every run send the same pixels.
        Random random = new Random(1);
        for (int i = 0; i < frames; i++) {
            // NV21 needs width × height × 3 / 2 bytes: 640 × 480 × 1.5 = 460800.
            byte[] frame = new byte[640 * 480 * 3 / 2];
            for (int p = 0; p < frame.length; p++) {
                // Even frames get bytes from 50 to 149 and odd frames from 90 to 189, so the
                // brightness changes from one frame to the next.
                frame[p] = (byte) (i % 2 * 40 + 50 + random.nextInt(100));
            }
            shadowOf(camera).invokePreviewCallback(frame);
            // Idling after each frame lets the screen's main-thread reaction run before the next
            // frame arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** the wait back as the app starts (the screens' timers outlive a test, so tests wait an hour) */
    @After
    public void noTimeoutLeft() {
        // Puts the waiting time back to 0 after each test.
        StaticValue.setWaitingTime(0);
    }

    /**
     * Sets the waiting time and clears the push flag before building the screen, which reads both
     * when it starts.
     */
    private static SignLiveSuccessActivity waitForResult(int waitingTime) {
        StaticValue.setWaitingTime(waitingTime);
        StaticValue.setIsPush(false);
        return Robolectric.buildActivity(SignLiveSuccessActivity.class).setup().get();
    }

    /**
     * Sends the CHANGE_STATUS broadcast directly, skipping the push receiver, and idles so the
     * screen updates.
     */
    private static void push(int type, String message) {
        app().sendBroadcast(new Intent("com.dessert.mojito.CHANGE_STATUS").putExtra("verifyResultType", type)
                .putExtra("verifyResultMsg", message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void faceCheckUploadsThreeFilesAndRequestsTheFaceVerify() {
        SignLiveActivity live = startFaceCheck(SignLiveActivity.class, "1003");
        // Seven frames are enough to finish the check; the screen then uploads three files and
        // sends one face request.
        showFace(live, 7);
        assertEquals(SignLiveSuccessActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(3, server.state.getAsJsonArray("uploads").size());
        JsonObject request = server.state.getAsJsonArray("faceRequests").get(0).getAsJsonObject();
        assertTrue(request.get("picture_url").getAsString().endsWith("_image_best.jpg"));
        assertEquals("860000000001003", request.get("machineid").getAsString());
        // Sending the request sets the waiting time to 30 for the result screen.
        assertEquals(30, StaticValue.getWaitingTime());
    }

    @Test
    public void failedChecksShowTheirReasonAndGoBackToTheHub() throws Exception {
        DetectionFailedType[] types = {DetectionFailedType.NOTVIDEO, DetectionFailedType.ACTIONBLEND, DetectionFailedType.TIMEOUT};
        int[] reasons = {R.string.liveness_detection_failed_not_video, R.string.liveness_detection_failed_action_blend,
                R.string.liveness_detection_failed_timeout};
        // Each failure type fails a new screen after one frame, and the next started intent
        // carries the matching reason text.
        for (int i = 0; i < types.length; i++) {
            SignLiveActivity live = startFaceCheck(SignLiveActivity.class, "1003");
            showFace(live, 1);
            live.onDetectionFailed(types[i]);
            assertEquals(app().getString(reasons[i]), nextStarted().getStringExtra("reason"));
        }
        // a worker the back end doesn't know gets no upload signature
        showFace(startFaceCheck(SignLiveActivity.class, "9999"), 7);
        Intent failure = nextStarted();
        assertEquals(0, server.state.getAsJsonArray("uploads").size());
        Activity screen = launch(failure);
        assertEquals("获取腾讯签名失败", text(screen, R.id.activity_sign_live_failure_text_reason));
        click(screen, R.id.activity_sign_live_failure_bn_back);
        // The failure screen's back button goes to the hub with LIVE_FAILURE.
        assertEquals(SignConfirmActivity.SignStatus.LIVE_FAILURE, nextStarted().getSerializableExtra("type"));
    }

    @Test
    public void pushedFaceResultSetsThePageAndItsButtonGoesBackToTheHub() {
        // 3600 s keeps the timeout from firing while the test runs.
        SignLiveSuccessActivity wait = waitForResult(3600);
        push(1, "人脸比对通过");
        assertEquals("认证成功", text(wait, R.id.success_title));
        assertEquals("人脸比对通过", text(wait, R.id.success_tips));
        click(wait, R.id.activity_sign_live_success_bn_next);
        assertEquals(SignConfirmActivity.SignStatus.LIVE_SUCCESS, nextStarted().getSerializableExtra("type"));
    }

    @Test
    public void refusedFailedAndLateResultsOfferTheirWayOut() {
        // Types 2 and 3 map to titles[type - 2], and both lead back to the hub with LIVE_FAILURE.
        String[] titles = {"认证不通过", "认证失败"};
        for (int type = 2; type <= 3; type++) {
            SignLiveSuccessActivity wait = waitForResult(3600);
            push(type, "比对不一致");
            assertEquals(titles[type - 2], text(wait, R.id.success_title));
            click(wait, R.id.activity_sign_live_success_bn_next);
            assertEquals(SignConfirmActivity.SignStatus.LIVE_FAILURE, nextStarted().getSerializableExtra("type"));
        }
        // With a waiting time of 0 the timeout title shows without any push, and the button then
        // only finishes the screen.
        SignLiveSuccessActivity late = waitForResult(0);
        waitFor(() -> "认证超时".equals(text(late, R.id.success_title)));
        click(late, R.id.activity_sign_live_success_bn_next);
        assertTrue(late.isFinishing());
    }

    @Test
    public void finishLogsInWithTheDeviceIdAndOpensTheCheckIn() {
        // no login data yet: the order waits for the login answer
        StaticValue.setLoginBean(null);
        // With no login data and no machine id, the screen has to read the device id from
        // TelephonyManager, which needs READ_PHONE_STATE.
        StaticValue.getSharedPreferences(app()).edit().putString("worker_no", "1001").commit();
        StaticValue.setMachineId(null);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000001001");
        SignDownActivity down = Robolectric.buildActivity(SignDownActivity.class).setup().get();
        click(down, R.id.activity_sign_down_bn_start);
        // Check-in opens only once the login answer has come back; the name 张三 comes from the back
        // end, not from local data.
        Intent checkin = nextStarted();
        assertEquals(FaceRegisteActivity.class.getName(), checkin.getComponent().getClassName());
        assertNotNull(checkin.getSerializableExtra("orderinfo"));
        assertEquals("张三", StaticValue.getLoginBean().getName());
        // The progress dialog is closed once the answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Pressing back once shows the press-again toast instead of leaving.
        down.onBackPressed();
        assertEquals(app().getString(R.string.str_press_finish), ShadowToast.getTextOfLatestToast());
    }
}

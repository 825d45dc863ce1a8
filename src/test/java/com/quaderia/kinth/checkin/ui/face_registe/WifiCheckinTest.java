/*
 * Tests the two Wi-Fi check-in screens, FaceRegisteActivity and FaceRegisteActivityTest. Each
 * reports the phone to two sensor endpoints and lights two lamps green or red from their answers.
 * Its check-in button then goes on to the face check, the result page or the failure page. The
 * public helpers are shared with the map and face tests: logIn fakes a logged-in worker's phone,
 * orderScreen runs the order request and returns the screen it opens, and device and at supply
 * positions. Tests shape the outcome by editing the server's stored workers, orders and sensors,
 * and they read back its checkins, optRecords and faceRecords arrays.
 */
package com.quaderia.kinth.checkin.ui.face_registe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.bean.WifiListBean;
import com.quaderia.kinth.checkin.ui.activity.MapActivity;
import com.quaderia.kinth.checkin.ui.activity.SignActivity;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the two Wi-Fi check-in screens and the login-lost dialog they share with the map screen */
public class WifiCheckinTest extends AppTestCase {

    /** the worker logged in as the app keeps it (login answer, device id), on a phone with this MAC, location allowed */
    public static void logIn(String workerNo, String name, String mac) {
        // The machine id is 86000000000 followed by the worker number, so worker 1001 gets the
        // 15-digit 860000000001001. The telephony device id is set to the same value, so the
        // stored id and the phone's id agree.
        Application app = RuntimeEnvironment.getApplication();
        StaticValue.setLoginBean(new Gson().fromJson("{error:0,openid:'openid-" + workerNo + "',name:'" + name + "'}", LoginBean.class));
        StaticValue.setMachineId("86000000000" + workerNo);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86000000000" + workerNo);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The MAC decides what the sensors answer: in these tests 02:00:00:00:10:01 turns the
        // lights green and 02:00:00:00:99:99 turns them red.
        shadowOf(info).setMacAddress(mac);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Location permission is granted so the check-in screens can read the faked position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** the next screen the app opens, which must be this one */
    public static Intent opened(Class<? extends Activity> screen) {
        // Fails unless the next started screen is exactly this class.
        Intent next = nextStarted();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** a position for the device */
    public static Location at(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Each position carries the current time, like a fresh device reading.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    public static ShadowLocationManager device() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** the check-in screen HttpUtil.getOrderInfo opens, with the order it hands on */
    public static Intent orderScreen() {
        // A bare activity is enough as the caller: the order request picks the check-in screen
        // itself, and the test takes the intent it started.
        HttpUtil.getOrderInfo(Robolectric.buildActivity(Activity.class).setup().get(), new AsyncHttpClient());
        return nextStarted();
    }

    private JsonArray checkins() {
        return server.state.getAsJsonArray("checkins");
    }

    private static int light(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** waits until both sensors have answered (each answer is sent on as an operation record), then reads the lights */
    private void loaded(Activity screen, int answers, int light) {
        // optRecords keeps growing across loads and check-ins within one test, so callers pass the
        // running total, not the count for this load.
        waitFor(() -> server.state.getAsJsonArray("optRecords").size() == answers);
        assertEquals(light + " " + light, light(screen, R.id.img_light1) + " " + light(screen, R.id.img_light2));
    }

    /** after a first load with both lights red, the worker's phone is bound and the second sensor answers late: refusing, or with a 404 (down) */
    private void secondSensorLateAndFailing(boolean down) {
        // Worker 0 is worker 1001; once it is bound to the phone's MAC 99:99, the first sensor
        // accepts that phone.
        JsonObject worker = server.state.getAsJsonArray("workers").get(0).getAsJsonObject();
        worker.addProperty("macAddr", "02:00:00:00:99:99");
        JsonObject second = server.state.getAsJsonObject("sensors").getAsJsonObject("/starweb/openapi/checkin");
        // The latency makes the second sensor answer after the first one.
        second.addProperty("latency", 300);
        if (down) {
            second.addProperty("down", true);
        } else {
            // Removing the second machine id from the order makes the second sensor refuse instead
            // of failing with a 404.
            worker.getAsJsonObject("order").getAsJsonArray("machineIdList").remove(1);
        }
    }

    @Before
    public void firstEntry() {
        // Two StaticValue flags are reset before each test because the screens read them on entry
        // and earlier tests change them.
        StaticValue.isLoadOnce = false;
        StaticValue.startCount = true;
    }

    @Test
    public void wifiCheckinReportsToBothSensorsThenGoesOnToTheFaceCheck() throws Exception {
        logIn("1001", "张三", "02:00:00:00:10:01");
        Intent order = orderScreen();
        assertEquals(FaceRegisteActivity.class.getName(), order.getComponent().getClassName());
        Activity screen = launch(order);
        // Both sensors answered and both lights turned green.
        loaded(screen, 2, R.mipmap.signin_icon_green);
        assertEquals(2, checkins().size());
        // Each sensor's answer is stored as a check-in tagged with its endpoint path.
        assertTrue(checkins().toString().contains("\"source\":\"/checkin\"") && checkins().toString().contains("\"source\":\"/starweb/openapi/checkin\""));
        assertEquals("您好，张三", text(screen, R.id.tv_message_name));
        assertEquals("点击签到", text(screen, R.id.btn_registe));
        click(screen, R.id.btn_registe);
        opened(LivenessLoadingActivity.class);
        // Changing user goes back to the login screen and clears the stored login bean.
        click(screen, R.id.btn_change_user);
        opened(SignActivity.class);
        assertNull(StaticValue.getLoginBean());
    }

    @Test
    public void checkinButtonOpensTheResultReloadsToTheFailurePageOrTimesOut() throws Exception {
        // no face check in the order: the result page
        server.state.getAsJsonArray("workers").get(0).getAsJsonObject().getAsJsonObject("order").addProperty("needFaceVerify", 0);
        logIn("1001", "张三", "02:00:00:00:10:01");
        Activity screen = launch(orderScreen());
        loaded(screen, 2, R.mipmap.signin_icon_green);
        click(screen, R.id.btn_registe);
        opened(LivenessSuccessActivity.class);

        // a phone the sensors don't know: red lights, the button reloads, two refusals end on the failure page
        StaticValue.isLoadOnce = false;
        logIn("1001", "张三", "02:00:00:00:99:99");
        screen = launch(orderScreen());
        // The unknown phone adds two records to the two from the first load, so the wait is for
        // four.
        loaded(screen, 4, R.mipmap.signin_icon_red);
        click(screen, R.id.btn_registe);
        Intent fail = opened(LivenessFailActivity.class);
        assertEquals("未感应到您的手机，请靠近感应器后重试", fail.getStringExtra("message"));
        // The refusals add no check-ins; only the two from the known phone are stored.
        assertEquals(2, checkins().size());

        // more than 20 minutes after entering, or a day later: the timeout dialog leads back to the login
        for (long minutesAgo : new long[]{21, 24 * 60 + 5}) {
            // Going back 21 minutes is 1,260,000 ms; going back 24*60+5 = 1445 minutes is a day
            // and five minutes. Both must lead to the timeout dialog.
            StaticValue.setTime1(new Date(System.currentTimeMillis() - minutesAgo * 60000));
            click(screen, R.id.btn_registe);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            opened(SignActivity.class);
        }
    }

    @Test
    public void checkinGoesOnToTheFaceCheckWhenOneSensorAnswersAndTheOtherFailsAfterIt() throws Exception {
        // Runs once with the second sensor refusing and once with it down.
        for (boolean down : new boolean[]{false, true}) {
            StaticValue.isLoadOnce = false;
            logIn("1001", "张三", "02:00:00:00:99:99");
            Activity screen = launch(orderScreen());
            // Records add up across rounds: the first round's load and check-in leave four, so the
            // second round's load ends at six.
            loaded(screen, down ? 6 : 2, R.mipmap.signin_icon_red);
            secondSensorLateAndFailing(down);
            click(screen, R.id.btn_registe);
            opened(LivenessLoadingActivity.class);
            // Puts the worker back on the known MAC, so the next round's load again sees an
            // unknown phone and turns both lights red.
            server.state.getAsJsonArray("workers").get(0).getAsJsonObject().addProperty("macAddr", "02:00:00:00:10:01");
        }
    }

    @Test
    public void secondWifiScreenGetsTheOrderAndReportsToBothSensors() throws Exception {
        logIn("1001", "张三", "02:00:00:00:10:01");
        // FaceRegisteActivityTest is the second screen's activity class; it gets the order itself,
        // so orderScreen is not used.
        Activity screen = Robolectric.buildActivity(FaceRegisteActivityTest.class).setup().get();
        loaded(screen, 2, R.mipmap.signin_icon_green);
        assertEquals(2, checkins().size());
        click(screen, R.id.btn_registe);
        opened(LivenessLoadingActivity.class);
    }

    @Test
    public void secondWifiScreenUploadsTheFaceRecordWithTheLocationWhenASensorRefuses() throws Exception {
        logIn("1001", "张三", "02:00:00:00:99:99");
        device().setLastKnownLocation(LocationManager.GPS_PROVIDER, at(39.9, 116.4));
        Activity screen = Robolectric.buildActivity(FaceRegisteActivityTest.class).setup().get();
        loaded(screen, 2, R.mipmap.signin_icon_red);
        // the first load sends no face record; the check-in does
        long settled = System.currentTimeMillis() + 500;
        // Waits half a second, so a face record sent late by the load would already be stored.
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(0, server.state.getAsJsonArray("faceRecords").size());
        click(screen, R.id.btn_registe);
        Intent fail = opened(LivenessFailActivity.class);
        assertEquals("未感应到您的手机，请靠近感应器后重试", fail.getStringExtra("message"));
        // The face record can arrive after the failure page opens, so the test waits for it.
        waitFor(() -> server.state.getAsJsonArray("faceRecords").size() > 0);
        JsonObject record = server.state.getAsJsonArray("faceRecords").get(0).getAsJsonObject();
        // The record carries the worker's openid and the last-known GPS position.
        assertEquals("openid-1001 39.9 116.4", record.get("openid").getAsString() + " " + record.get("lat").getAsString() + " " + record.get("lon").getAsString());

        // one sensor answers, the other refuses after it: the face check goes on
        secondSensorLateAndFailing(false);
        click(screen, R.id.btn_registe);
        opened(LivenessLoadingActivity.class);
    }

    @Test
    public void checkinScreensWithoutLoginDataShowTheLoginLostDialog() {
        // Each of the three check-in screens, started with an empty order, must show the
        // login-lost dialog when StaticValue holds no login bean.
        for (Class<? extends Activity> c : new Class[]{FaceRegisteActivity.class, FaceRegisteActivityTest.class, MapActivity.class}) {
            StaticValue.setLoginBean(null);
            ShadowDialog.reset();
            Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("orderinfo", new WifiListBean())).setup();
            boolean shown = false;
            // Other dialogs can be shown as well, so every shown dialog is searched for a showing
            // AlertDialog with that message.
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                shown |= d instanceof AlertDialog && d.isShowing() && "登录数据丢失，请重新登录".equals(shadowOf((AlertDialog) d).getMessage().toString());
            }
            assertTrue(c.getSimpleName(), shown);
        }
        // the second screen's check-in button asks for no order then
        logIn("1001", "张三", "02:00:00:00:10:01");
        // logIn sets up the phone first, and the login bean is cleared afterwards, so only the
        // login data is missing.
        StaticValue.setLoginBean(null);
        StaticValue.UUID_Builder = new StringBuffer();
        Activity second = Robolectric.buildActivity(FaceRegisteActivityTest.class).setup().get();
        ShadowAlertDialog.reset();
        // With no login bean, the button shows the dialog without asking for an order.
        click(second, R.id.btn_registe);
        assertEquals("登录数据丢失，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

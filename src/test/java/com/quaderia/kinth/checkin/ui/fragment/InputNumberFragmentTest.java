/*
 * Drives SignActivity under Robolectric against the test server. Each test first calls phone() to
 * reset saved data and shape the shadow device, then builds the activity. logIn types a worker
 * number and taps the button, and dialogMessage waits for the message dialog that answers it. The
 * tests check that the button follows the input, where each kind of login answer leads, that the
 * form survives recreation, what happens without a device id, and the change-phone flow that
 * writes this phone's id and MAC into the server's worker record.
 */
package com.quaderia.kinth.checkin.ui.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.ui.activity.SignActivity;
import com.quaderia.kinth.checkin.ui.activity.SignConfirmActivity;
import com.quaderia.kinth.checkin.ui.face_registe.FaceRegisteActivity;
import com.quaderia.kinth.checkin.util.NetworkValue;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** logging in and moving the account to this phone */
public class InputNumberFragmentTest extends AppTestCase {

    /** this phone: its device id, Wi-Fi on with the MAC, the permissions granted, nothing saved */
    public static void phone(String deviceId, String mac) {
        Application app = RuntimeEnvironment.getApplication();
        // Saved preferences are wiped so one test cannot leak into the next; the device-id test
        // relies on this when it expects machine_id to be absent.
        StaticValue.clearData(app);
        // Both permissions are granted up front, so no permission request is made unless a test
        // takes a permission back, as the device-id test does.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on and given a connection info carrying the MAC; the change-phone
        // confirm dialog shows this same MAC.
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(mac);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** waits for a shown message dialog (not a progress one) and returns its message */
    public static String dialogMessage() {
        // A one-element array lets the lambda keep the dialog it found, because a local captured
        // by a lambda must be effectively final.
        AlertDialog[] shown = new AlertDialog[1];
        // ProgressDialog extends AlertDialog, so the latest dialog may be the loading spinner; the
        // wait only ends once a showing dialog that is not a ProgressDialog appears.
        waitFor(() -> (shown[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && shown[0].isShowing()
                && !(shown[0] instanceof ProgressDialog));
        return shadowOf(shown[0]).getMessage().toString();
    }

    private static void logIn(SignActivity sign, String number, String deviceId) {
        // The device id is set again on every login, so one activity can log in as workers bound
        // to different phones, for example 1001 and then 1002.
        shadowOf((TelephonyManager) sign.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        // Clearing the dialog record makes getLatestAlertDialog see only dialogs raised by this
        // login, not the previous login's answer.
        ShadowAlertDialog.reset();
        ((EditText) sign.findViewById(R.id.fragment_input_number_edit)).setText(number);
        click(sign, R.id.fragment_input_number_bn);
    }

    @Test
    public void logInShowsTheWorkerAndOpensTheRegistrationHub() {
        phone("860000000001003", "02:00:00:00:30:03");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        EditText number = (EditText) sign.findViewById(R.id.fragment_input_number_edit);
        Button next = (Button) sign.findViewById(R.id.fragment_input_number_bn);
        // The button is enabled only while the number field holds text: empty, then "1003", then
        // empty again gives disabled, enabled, disabled.
        assertFalse(next.isEnabled());
        number.setText("1003");
        assertTrue(next.isEnabled());
        number.setText("");
        assertFalse(next.isEnabled());

        logIn(sign, "1003", "860000000001003");
        // The confirm page is shown only after the login answer arrives, so its views are waited
        // for before they are read.
        waitFor(() -> sign.findViewById(R.id.fragment_sign_confirm_text_name) != null);
        assertEquals("姓名：王五", text(sign, R.id.fragment_sign_confirm_text_name));
        assertEquals("工号：1003", text(sign, R.id.fragment_sign_confirm_text_number));
        click(sign, R.id.fragment_sign_confirm_bn_confirm);
        // Confirming starts SignConfirmActivity with the LoginBean serialized under "loginbean",
        // and the sign screen finishes.
        Intent hub = nextStarted();
        assertEquals(SignConfirmActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals("openid-1003", ((LoginBean) hub.getSerializableExtra("loginbean")).getOpenid());
        assertTrue(sign.isFinishing());
    }

    @Test
    public void loginAnswersAreRoutedByTheirError() {
        phone("860000000001002", "02:00:00:00:10:02");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        logIn(sign, "9999", "860000000001002");
        assertEquals("工号9999不存在", dialogMessage());

        // With the network flag off, the request fails at once with the network message; the flag
        // is turned back on right after so the later logins reach the server.
        NetworkValue.setNetWorkEnable(false);
        logIn(sign, "1002", "860000000001002");
        assertEquals("登录失败。请检查您的网络情况。", dialogMessage());
        NetworkValue.setNetWorkEnable(true);

        // 0: the order opens the check-in screen
        logIn(sign, "1001", "860000000001001");
        assertEquals(FaceRegisteActivity.class.getName(), nextStarted().getComponent().getClassName());

        // 2 (face not checked): the confirm page leads to the hub with the face step open
        logIn(sign, "1002", "860000000001002");
        // The confirm button exists only once the answer for 1002 has replaced the input form.
        waitFor(() -> sign.findViewById(R.id.fragment_sign_confirm_bn_confirm) != null);
        click(sign, R.id.fragment_sign_confirm_bn_confirm);
        Intent hub = nextStarted();
        assertEquals(SignConfirmActivity.SignStatus.LIVE_FAILURE, hub.getSerializableExtra("type"));
    }

    @Test
    public void aRecreatedSignScreenKeepsOneInputForm() {
        phone("860000000001003", "02:00:00:00:30:03");
        // recreate() rebuilds the activity as a configuration change would; exactly one child
        // under the fragment root means the input fragment is not added a second time.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().recreate().get();
        assertEquals(1, ((ViewGroup) sign.findViewById(R.id.activity_sign_fragment_root)).getChildCount());
    }

    @Test
    public void withoutTheDeviceIdNothingIsSentAndChangePhoneAsksForThePermission() {
        // An empty device id means no id can be read, so the login must stop before anything is
        // sent.
        phone("", "02:00:00:00:30:03");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        logIn(sign, "1003", "");
        assertEquals(sign.getString(R.string.str_get_imi_failure), dialogMessage());
        // Nothing is stored under machine_id, showing the failed login saved no id.
        assertNull(StaticValue.getSharedPreferences(sign).getString("machine_id", null));
        // Cleared again so the dialog read next comes from the change_phone click.
        ShadowAlertDialog.reset();
        click(sign, R.id.change_phone);
        assertEquals(sign.getString(R.string.str_get_imi_failure), dialogMessage());

        // The permission is removed from both the application and the TelephonyManager shadow;
        // with both gone, change_phone asks for READ_PHONE_STATE instead of showing a dialog.
        shadowOf(sign.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) sign.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        click(sign, R.id.change_phone);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(sign).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void changePhoneBindsThisPhoneToTheAccount() {
        phone("860000000009001", "02:00:00:00:90:01");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.fragment_input_number_edit)).setText("1001");
        click(sign, R.id.change_phone);
        // The confirm dialog is read straight away, without waiting, and its message must name
        // this phone's MAC.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("02:00:00:00:90:01"));
        ShadowAlertDialog.reset();
        // In this dialog the negative button is the one that performs the rebinding.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("重新绑定mac地址成功", dialogMessage());
        // The first worker in the server state must now hold the device id and MAC that phone()
        // set.
        JsonObject worker = server.state.getAsJsonArray("workers").get(0).getAsJsonObject();
        assertEquals("860000000009001", worker.get("machineId").getAsString());
        assertEquals("02:00:00:00:90:01", worker.get("macAddr").getAsString());
    }

    @Test
    public void changePhoneOfflineTellsTheNetworkIsDown() {
        phone("860000000009001", "02:00:00:00:90:01");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
        ((EditText) sign.findViewById(R.id.fragment_input_number_edit)).setText("1001");
        click(sign, R.id.change_phone);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        // The network is turned off only after the confirm dialog is open, so the rebind request
        // itself is the step that fails.
        NetworkValue.setNetWorkEnable(false);
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(sign.getString(R.string.str_check_network), dialogMessage());
    }
}

/*
 * Tests the three ID steps after login. StartOcrActivity compares a typed number with the
 * registered one. OcrSuccessActivity binds the phone's MAC and device id to the worker.
 * OcrFailureActivity masks the registered number and sends a mismatch report. Helpers put the
 * login bean into StaticValue and shape the fake phone, and each test reads the started intent,
 * the shown dialog or the server's stored state.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.quaderia.kinth.checkin.ui.fragment.InputNumberFragmentTest.dialogMessage;
import static com.quaderia.kinth.checkin.ui.fragment.InputNumberFragmentTest.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the ID check, registering this phone and reporting an ID mismatch */
public class OcrActivitiesTest extends AppTestCase {

    /**
     * ID_1001 ends in the check letter X, and the masking assertions keep it as part of the last
     * two characters; ID_1003 is the number worker 1003's login bean carries.
     */
    private static final String ID_1001 = "11010119900307001X", ID_1003 = "110101198811230033";

    /**
     * Parses a login bean with error 1 from JSON built around the worker number and stores it in
     * StaticValue; the returned bean can also be passed as the loginbean extra.
     */
    private static LoginBean worker(String no, String idcard) {
        LoginBean bean = new Gson().fromJson("{error:1,openid:'openid-" + no + "',name:'王五',idcardno:'" + idcard + "'}", LoginBean.class);
        StaticValue.setLoginBean(bean);
        return bean;
    }

    /** worker 1003's phone with the MAC given */
    private static void phone1003(String mac) {
        phone("860000000001003", mac);
        StaticValue.setMachineId("860000000001003");
        // The bean from worker carries no worker number, so the 1003 shown on the success screen
        // comes from this preference.
        StaticValue.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("worker_no", "1003").commit();
    }

    /**
     * Builds the failure page with the registered (old) number, the typed (new) number and worker
     * 1001's openid as extras.
     */
    private static Activity failurePage(String oldId, String newId) {
        return Robolectric.buildActivity(OcrFailureActivity.class, new Intent(RuntimeEnvironment.getApplication(), OcrFailureActivity.class)
                .putExtra(OcrFailureActivity.OLDIDCARD, oldId).putExtra(OcrFailureActivity.NEWIDCARD, newId)
                .putExtra(OcrFailureActivity.OPENID, "openid-1001")).setup().get();
    }

    @Test
    public void idCheckComparesTheNumberWithTheRegisteredOne() {
        LoginBean bean = worker("1003", ID_1003);
        StartOcrActivity check = Robolectric.buildActivity(StartOcrActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StartOcrActivity.class).putExtra("loginbean", bean)).setup().get();
        EditText number = (EditText) check.findViewById(R.id.et_ocr_idcard);
        // An empty field only shows a toast; no screen is started.
        click(check, R.id.btn_ocr_next);
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        number.setText(ID_1003);
        click(check, R.id.btn_ocr_next);
        Intent next = nextStarted();
        assertEquals(OcrSuccessActivity.class.getName(), next.getComponent().getClassName());

        // A different number opens the failure screen, with the registered number as OLDIDCARD and
        // the typed one as NEWIDCARD.
        number.setText(ID_1001);
        click(check, R.id.btn_ocr_next);
        next = nextStarted();
        assertEquals(OcrFailureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ID_1003, next.getStringExtra(OcrFailureActivity.OLDIDCARD));
        assertEquals(ID_1001, next.getStringExtra(OcrFailureActivity.NEWIDCARD));
    }

    @Test
    public void registerThisPhoneBindsItsMacOrSendsTheHubBackToTheIdCheck() {
        phone1003("02:00:00:00:10:01");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OcrSuccessActivity.class).putExtra("loginbean", worker("1003", ID_1003));
        // the MAC of worker 1001: refused
        OcrSuccessActivity register = Robolectric.buildActivity(OcrSuccessActivity.class, start).setup().get();
        // The refusal names the worker who already holds the MAC, and the next button then sends
        // the hub RGR_FAILURE so the ID check can be repeated.
        assertEquals("该mac地址已被工号1001绑定", dialogMessage());
        click(register, R.id.activity_sign_live_success_bn_next);
        assertEquals(SignConfirmActivity.SignStatus.RGR_FAILURE, nextStarted().getSerializableExtra("type"));

        phone1003("02:00:00:00:30:03");
        // The intent's bean goes back into StaticValue before the second attempt, so both attempts
        // start from the same login data.
        StaticValue.setLoginBean((LoginBean) start.getSerializableExtra("loginbean"));
        OcrSuccessActivity again = Robolectric.buildActivity(OcrSuccessActivity.class, start).setup().get();
        assertEquals("王五 1003 " + ID_1003, text(again, R.id.fragment_ocr_success_text_name) + " "
                + text(again, R.id.fragment_ocr_success_text_no) + " " + text(again, R.id.fragment_ocr_success_text_idcard));
        // The next button is enabled only once the binding answer has come back, so the test waits
        // before clicking.
        waitFor(() -> again.findViewById(R.id.activity_sign_live_success_bn_next).isEnabled());
        click(again, R.id.activity_sign_live_success_bn_next);
        assertEquals(SignConfirmActivity.SignStatus.OCR_SUCCESS, nextStarted().getSerializableExtra("type"));
        // Index 2 of the server's workers is worker 1003; a successful binding marks it registered
        // and stores the phone's MAC and device id.
        JsonObject w = server.state.getAsJsonArray("workers").get(2).getAsJsonObject();
        assertTrue(w.get("registered").getAsBoolean());
        assertEquals("02:00:00:00:30:03 860000000001003", w.get("macAddr").getAsString() + " " + w.get("machineId").getAsString());
    }

    @Test
    public void mismatchReportShowsTheMaskedNumberAndSendsFeedback() {
        StaticValue.setMachineId("860000000001001");
        // A hub is left open under the failure page; confirming the feedback dialog must finish
        // both screens.
        Activity open = Robolectric.buildActivity(SignConfirmActivity.class).setup().get();
        Activity page = failurePage(ID_1001, ID_1003);
        // An 18-character number keeps six characters at the front and two at the end, leaving ten
        // stars between them.
        assertEquals("110101**********1X", text(page, R.id.tv_ocr_failure_old));
        assertEquals(ID_1003, text(page, R.id.tv_ocr_failure_new));
        click(page, R.id.btn_ocr_failure_feedback);
        assertEquals("您的身份证号问题已反馈", dialogMessage());
        JsonObject feedback = server.state.getAsJsonArray("feedback").get(0).getAsJsonObject();
        assertEquals("身份证号不匹配", feedback.get("type").getAsString());
        // The report puts the typed number first and the registered one second.
        assertEquals("输入的身份证号=" + ID_1003 + ",登记的身份证号=" + ID_1001, feedback.get("description").getAsString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> page.isFinishing() && open.isFinishing());

        // a 15-character number keeps its first six and its last one
        assertEquals("110101********3", text(failurePage("110101881123003", ID_1003), R.id.tv_ocr_failure_old));
    }
}

/*
 * Tests SignConfirmActivity, the hub that sends a worker to the ID check or the face step
 * according to the SignStatus in its type extra. buttons joins both buttons' enabled states and
 * the OCR label into one string, so each status is checked in one assertion. The hub is driven
 * both by fresh launches and by newIntent on a running screen. LIVE_SUCCESS shows no buttons: it
 * starts SignDownActivity and finishes the hub.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.Gson;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.ui.activity.SignConfirmActivity.SignStatus;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the registration hub and the buttons each SignStatus sets */
public class SignConfirmActivityTest extends AppTestCase {

    /**
     * Builds the hub's intent with the status only; no login bean goes with it.
     */
    private static Intent hub(SignStatus type) {
        return new Intent(RuntimeEnvironment.getApplication(), SignConfirmActivity.class).putExtra("type", type);
    }

    /** "ocr button enabled, live button enabled, ocr text" */
    private static String buttons(SignConfirmActivity hub) {
        // Gives, for example, "true false" plus the label when only the ID button is enabled.
        return ((Button) hub.findViewById(R.id.activity_sign_confirm_bn_confirm)).isEnabled() + " "
                + ((Button) hub.findViewById(R.id.activity_sign_confirm_bn_live)).isEnabled() + " "
                + text(hub, R.id.activity_sign_confirm_text_ocr);
    }

    @Test
    public void hubOpensTheIdCheckAndTheFaceStepIsRefusedItsLicence() {
        // With no type extra the hub opens as before the ID check: the ID button on, the face
        // button off and the label reading not done.
        LoginBean bean = new Gson().fromJson("{error:1,openid:'openid-1003',idcardno:'110101198811230033'}", LoginBean.class);
        StaticValue.setLoginBean(bean);
        SignConfirmActivity hub = Robolectric.buildActivity(SignConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignConfirmActivity.class).putExtra("loginbean", bean)).setup().get();
        assertEquals("true false 未完成", buttons(hub));
        // The ID button hands the same login bean on to StartOcrActivity.
        click(hub, R.id.activity_sign_confirm_bn_confirm);
        Intent ocr = nextStarted();
        assertEquals(StartOcrActivity.class.getName(), ocr.getComponent().getClassName());
        assertEquals("openid-1003", ((LoginBean) ocr.getSerializableExtra("loginbean")).getOpenid());

        hub = Robolectric.buildActivity(SignConfirmActivity.class, hub(SignStatus.OCR_SUCCESS)).setup().get();
        // Without a liveness licence the face button only shows a progress dialog titled with an
        // authorization failure, and it starts nothing.
        click(hub, R.id.activity_sign_confirm_bn_live);
        waitFor(() -> "授权失败".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        hub = Robolectric.buildActivity(SignConfirmActivity.class, hub(SignStatus.LIVE_SUCCESS)).setup().get();
        assertEquals(SignDownActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void signStatusSetsTheButtonsOnStartAndOnANewIntent() {
        // RGR_FAILURE sends the worker back to the ID step; OCR_SUCCESS and LIVE_FAILURE leave
        // only the face step open.
        assertEquals("true false 未完成", buttons(Robolectric.buildActivity(SignConfirmActivity.class, hub(SignStatus.RGR_FAILURE)).setup().get()));
        assertEquals("false true 已完成", buttons(Robolectric.buildActivity(SignConfirmActivity.class, hub(SignStatus.OCR_SUCCESS)).setup().get()));
        assertEquals("false true 已完成", buttons(Robolectric.buildActivity(SignConfirmActivity.class, hub(SignStatus.LIVE_FAILURE)).setup().get()));

        ActivityController<SignConfirmActivity> again = Robolectric.buildActivity(SignConfirmActivity.class, hub(SignStatus.OCR_SUCCESS)).setup();
        // On a new intent the buttons follow the new status, but the label keeps the done it got
        // from OCR_SUCCESS.
        again.newIntent(hub(SignStatus.RGR_FAILURE));
        assertEquals("true false 已完成", buttons(again.get()));
        again.newIntent(hub(SignStatus.LIVE_FAILURE));
        assertEquals("false true 已完成", buttons(again.get()));
        again.newIntent(hub(SignStatus.LIVE_SUCCESS));
        assertEquals(SignDownActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.get().isFinishing());
    }
}

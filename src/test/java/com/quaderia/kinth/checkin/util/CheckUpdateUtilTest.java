/*
 * Checks that CheckUpdateUtil.checkUpdate calls updateFinish exactly once for every outcome.
 * Screen is a bare BaseActivity implementing IUpdate that counts those calls. check() writes the
 * server's version and isForce before building a Screen and starting the check. The tests cover a
 * forced update, the same version, a declined optional update, a server error answer, and being
 * offline.
 */
package com.quaderia.kinth.checkin.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.ui.activity.IUpdate;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the update check: every outcome ends in updateFinish */
public class CheckUpdateUtilTest extends AppTestCase {

    /** a screen that waits for the update check */
    public static class Screen extends BaseActivity implements IUpdate {
        /**
         * Counts updateFinish calls; one Screen is reused across several checks in the second
         * test, so the count runs 1, 2, 3.
         */
        int finished;

        @Override
        public int getLayoutId() {
            // Any existing layout serves; the screen only has to exist so the check can show
            // dialogs and start activities from it.
            return R.layout.activity_liveness_loading;
        }

        @Override
        public void initViews() {
        }

        @Override
        public void setupView(Bundle savedInstanceState) {
        }

        @Override
        public void updateFinish() {
            finished++;
        }
    }

    private Screen check(String version, int isForce) {
        // The version object is edited before the check starts; a server version of "1.0" is the
        // case the second test treats as no update.
        server.state.getAsJsonObject("version").addProperty("version", version);
        server.state.getAsJsonObject("version").addProperty("isForce", isForce);
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        CheckUpdateUtil.checkUpdate(screen, new HttpUtil(screen));
        return screen;
    }

    /** the update dialog, once the answer has come */
    private static AlertDialog updateDialog() {
        // The wait matches on the title so it skips other dialogs, such as a progress dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void forcedUpdateOpensTheDownloadAndFinishes() {
        Screen screen = check("2.0", 1);
        AlertDialog dialog = updateDialog();
        assertEquals("新版本：2.0\n当前版本", shadowOf(dialog).getMessage().toString());
        // A forced update hides the negative button, so the user cannot decline.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download address is built from the checkin.server system property.
        assertEquals(System.getProperty("checkin.server") + "/download/checkin.apk", download.getDataString());
        assertTrue(screen.isFinishing());
        assertEquals(1, screen.finished);
    }

    @Test
    public void sameVersionLaterServerErrorAndNetworkErrorAllFinish() {
        Screen same = check("1.0", 1);
        // With the same version no update dialog is shown; the latest dialog, whatever it was, is
        // no longer showing.
        waitFor(() -> same.finished == 1);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        Screen screen = check("2.0", 0);
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the negative click before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.finished);
        // Declining an optional update counts as finished without closing the screen.
        assertFalse(screen.isFinishing());

        // This HttpUtil answers synchronously with error -1 and a message, so the toast and the
        // count can be checked with no wait.
        CheckUpdateUtil.checkUpdate(screen, new HttpUtil(screen) {
            @Override
            public void CheckUpdate(JsonObjectListener listener) {
                try {
                    listener.OnSuccess(new JSONObject("{error:-1,message:'服务器维护中'}"));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
        });
        assertEquals("服务器维护中", ShadowToast.getTextOfLatestToast());
        assertEquals(2, screen.finished);

        // Offline, the check fails at once, still calls updateFinish, and shows the network
        // message.
        NetworkValue.setNetWorkEnable(false);
        CheckUpdateUtil.checkUpdate(screen, new HttpUtil(screen));
        assertEquals(3, screen.finished);
        assertEquals("检查更新失败。请检查您的网络情况。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}

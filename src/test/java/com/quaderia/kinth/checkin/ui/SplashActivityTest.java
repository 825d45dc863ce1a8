/*
 * Tests the splash screen: how it reacts to the network state, the guide it shows on first start,
 * and its automatic login against the back end. Saved preferences pick the path: the "first" flag
 * selects the guide, and a saved worker number with a machine id triggers auto-login. The helpers
 * write those preferences, start the activity, and read the next started activity from the shadow
 * application.
 */
package com.quaderia.kinth.checkin.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.config.MyApp;
import com.quaderia.kinth.checkin.ui.activity.SignActivity;
import com.quaderia.kinth.checkin.ui.face_registe.FaceRegisteActivity;
import com.quaderia.kinth.checkin.util.NetworkValue;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the start, the first-start guide and the auto-login */
public class SplashActivityTest extends AppTestCase {

    /**
     * commit() rather than apply(), so the value is on disk before the activity that reads it is
     * built.
     */
    private static void saved(String key, String value) {
        StaticValue.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /**
     * Location permission is granted first so the activity can run without asking; setup() runs
     * its lifecycle through resume.
     */
    private static SplashActivity start(boolean first) {
        StaticValue.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("first", first).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Both checks have to pass: the sign-in screen opens, and the latest toast reports that
     * auto-login failed.
     */
    private static void assertSignInWithToast() {
        assertEquals(SignActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("自动登录失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startRegistersTheNetworkReceiverAndOpensSignIn() {
        // The application instance must be the one MyApp exposes as its singleton, which the
        // receiver checks below rely on.
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertSame(app, MyApp.getInstance());
        // With no active network, the connectivity broadcast should make the app mark the network
        // off and set its state to -1.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitFor(() -> !NetworkValue.isNetWorkEnable());
        assertEquals(-1, NetworkValue.getNetworkState());

        // Sign-in does not open at once; it opens only after 400 ms of looper time, and the splash
        // then finishes.
        SplashActivity splash = start(false);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(SignActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartShowsTheGuideOnce() {
        // The guide is added straight to the window manager, not to the activity layout, so the
        // test looks through every window view for its start button.
        SplashActivity splash = start(true);
        ShadowWindowManagerImpl windows = Shadow.extract((WindowManager) splash.getWindowManager());
        View button = null;
        for (View v : windows.getViews()) {
            button = button != null ? button : v.findViewById(R.id.activity_guide_bn_start);
        }
        assertNotNull(button);
        assertTrue(button.performClick());
        assertEquals(SignActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Clicking start opens sign-in and also removes the guide window.
        assertFalse(button.isAttachedToWindow());

        // The test does not reset "first" before this second start, so the missing guide shows the
        // app cleared the flag itself.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(SignActivity.class.getName(), nextStarted().getComponent().getClassName());
        windows = Shadow.extract((WindowManager) splash.getWindowManager());
        for (View v : windows.getViews()) {
            assertNull(v.findViewById(R.id.activity_guide_bn_start));
        }
    }

    @Test
    public void autoLoginOpensTheCheckInScreen() {
        // Clears any saved data first; worker 1001 is then known to the back end, which sends back
        // openid-1001.
        StaticValue.clearData(RuntimeEnvironment.getApplication());
        saved("worker_no", "1001");
        saved("machine_id", "860000000001001");
        start(false);
        Intent next = nextStarted();
        assertEquals(FaceRegisteActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("orderinfo"));
        assertEquals("openid-1001", StaticValue.getLoginBean().getOpenid());
    }

    @Test
    public void autoLoginFailureOrTimeoutOpensSignInWithAToast() {
        // Worker 1003's login is refused, so the splash falls back to sign-in and shows the toast.
        saved("worker_no", "1003");
        saved("machine_id", "860000000001003");
        start(false);
        assertSignInWithToast();

        // a server that takes the request and answers late: the 5 s timeout decides
        synchronized (server) {
            // The toast from the first attempt is cleared so that the later toast check only sees
            // this second attempt.
            ShadowToast.reset();
            start(false);
            waitFor(() -> true);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // The activity is still waiting, and 5 s of looper time lets its timeout fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertSignInWithToast();
        }
    }
}

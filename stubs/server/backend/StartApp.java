/*
 * The start command (not part of the test run: the name matches none of surefire's test patterns). It starts the
 * stand-in back end (BackendServer) on the port that the checkin.server setting names (unset, on PORT, and points the
 * setting at it) and runs the app as Android does, under Robolectric: MyApp, then the launcher SplashActivity. It
 * keeps the main looper turning for a few seconds (-Dstart.seconds, 8 by default), opens each activity the app
 * starts, and prints the screens reached, the toasts, and the texts the last screen shows (its windows: the
 * activity, views added over it, dialogs).
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package backend;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaderia.kinth.checkin.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.BindException;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = null;
        String setting = System.getProperty("checkin.server");
        int port = setting == null ? BackendServer.PORT : java.net.URI.create(setting).getPort();
        try {
            server = new BackendServer(port, BackendServer.DATA).start();
        } catch (BindException e) {
            System.out.println("port " + port + " is taken: using the server already there");
        }
        if (setting == null) {
            System.setProperty("checkin.server", "http://127.0.0.1:" + BackendServer.PORT);
        }
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("screen: " + screen.getClass().getName());
        int toasts = 0;
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 8);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(c, next).setup().get();
                System.out.println("screen: " + c.getName());
            } else if (next != null) {
                System.out.println("intent: " + next);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(50);
        }
        System.out.println("texts shown on " + screen.getClass().getSimpleName() + ":");
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (((WindowManager.LayoutParams) root.getLayoutParams()).token == screen.getWindow().getAttributes().token) {
                print(root);
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}

/*
 * Tests that l lists the push services other installed apps export and then starts them. A helper
 * installs fake packages in the shadow package manager, each with a granted permission, a metadata
 * key and a resolvable service, and varies one condition per package. The test checks that only
 * the package passing every check is listed, then wakes it and polls the shadow application for
 * the started service.
 */
package cn.jiguang.e;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.quaderia.kinth.checkin.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;

import cn.jiguang.api.JCoreInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** l finds the other apps' push services and wakes them; its string table is used only as l holds it */
public class LTest extends AppTestCase {

    /**
     * A 24-character key; the "short" key used below differs from it only in length, and its
     * package is left out.
     */
    private static final String KEY = "0123456789abcdef01234567";

    /** an app that exports the push service, with the permission, key and service l checks */
    private static void pushApp(String pkg, boolean exported, boolean enabled, String key) {
        // Each call adds to the shared shadow package manager, so the packages from earlier calls
        // in the same test are still installed.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The requested permission is the package name followed by entry 6 of l's string table,
        // and the flag marks it as granted.
        info.requestedPermissions = new String[]{pkg + l.z[6]};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        // The key is stored under the metadata name held at entry 8 of l's string table.
        info.applicationInfo.metaData.putString(l.z[8], key);
        pm.installPackage(info);
        ResolveInfo found = new ResolveInfo();
        found.serviceInfo = new ServiceInfo();
        found.serviceInfo.packageName = pkg;
        found.serviceInfo.name = pkg + ".PushService";
        found.serviceInfo.exported = exported;
        found.serviceInfo.enabled = enabled;
        // The same service info answers both the daemon-service action and an explicit intent for
        // the class held at entry 4 of l's string table in that package.
        pm.addResolveInfoForIntent(new Intent(JCoreInterface.DAEMON_SERVICE_ACTION), found);
        pm.addResolveInfoForIntent(new Intent().setClassName(pkg, l.z[4]), found);
    }

    @Test
    public void findsExportedEnabledPushServicesThatPassItsChecksAndWakesThem() {
        Application app = RuntimeEnvironment.getApplication();
        // With nothing installed the lookup gives null, not an empty list, and a null context also
        // gives null.
        assertNull(l.findPushServices(app));
        assertNull(l.findPushServices(null));
        pushApp("com.example.push", true, true, KEY);
        pushApp("com.example.hidden", false, true, KEY);
        pushApp("com.example.off", true, false, KEY);
        pushApp("com.example.badkey", true, true, "short");
        // The package named by SdkSettings passes every other check but is still left out of the
        // result.
        pushApp(cn.jiguang.b.SdkSettings.packageName, true, true, KEY);
        ComponentName push = new ComponentName("com.example.push", "com.example.push.PushService");
        assertEquals(Collections.singletonList(push), l.findPushServices(app));

        // Starting the service happens later, so the test polls the started-service queue until an
        // intent shows up.
        l.a(app, 0);
        Intent[] woken = new Intent[1];
        waitFor(() -> (woken[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(push, woken[0].getComponent());
    }
}

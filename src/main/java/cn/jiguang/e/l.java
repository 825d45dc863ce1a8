/*
 * Finds other installed apps that expose a service for JCoreInterface.DAEMON_SERVICE_ACTION and
 * pass extra package checks, and starts a background thread that runs m with a time value and a
 * context. findPushServices resolves matching services, filters each through cheap field checks
 * and then isPushApp, and returns the survivors as ComponentName values. isPushApp needs every one
 * of four package manager results to agree before it accepts a package. Every message text,
 * permission suffix, meta-data key and class name comes from the z array, which the static
 * initializer fills exactly once when the class loads.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;

import java.util.ArrayList;
import java.util.List;

public final class l {
   /**
    * Returns null when context is null or when no service answers the daemon action; otherwise it
    * returns a list, which may be empty when every candidate is filtered out.
    */
   static List findPushServices(Context context) {
      cn.jiguang.c.d.c(z[2], z[13]);
      if(context == null) {
         cn.jiguang.c.d.g(z[2], z[11]);
         return null;
      }
      List<ComponentName> components = new ArrayList<>();
      PackageManager packageManager = context.getPackageManager();
      Intent intent = new Intent();
      intent.setAction(JCoreInterface.DAEMON_SERVICE_ACTION);
      // Flag 0 asks for no extra resolve options, so only the basic service fields are filled in.
      List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
      if(services == null || services.size() == 0) {
         return null;
      }
      for(int i = 0; i < services.size(); i++) {
         ServiceInfo serviceInfo = services.get(i).serviceInfo;
         String name = serviceInfo.name;
         String packageName = serviceInfo.packageName;
         // The null and emptiness checks run before the package comparison, and isPushApp comes
         // last, so the short-circuit && skips package manager lookups for services that already
         // fail a cheaper test. Packages equal to SdkSettings.packageName are excluded.
         if(name != null && packageName != null && !TextUtils.isEmpty(name)
               && !TextUtils.isEmpty(packageName) && serviceInfo.exported && serviceInfo.enabled
               && !cn.jiguang.b.SdkSettings.packageName.equals(packageName) && isPushApp(packageManager, packageName)) {
            cn.jiguang.c.d.c(z[2], (new StringBuilder(z[12])).append(packageName).append("").append(name).append("").toString());
            components.add(new ComponentName(packageName, name));
         }
      }
      return components;
   }

   /**
    * Returns at once; the work runs on the new thread. An OutOfMemoryError thrown while creating
    * or starting the thread is caught and passed to d.g, so callers never see it.
    */
   public static void a(Context context, long time) {
      try {
         cn.jiguang.c.d.c(z[2], z[14]);
         Thread thread = new Thread(new m(time, context));
         thread.start();
      } catch (OutOfMemoryError error) {
         cn.jiguang.c.d.g(z[2], z[15]);
      }

   }

   /**
    * Returns false for a null manager, an empty package name, missing meta-data, an unknown
    * package or any other exception, so a failure is never distinguished from a rejection.
    */
   private static boolean isPushApp(PackageManager packageManager, String packageName) {
      if(packageManager == null || TextUtils.isEmpty(packageName)) {
         cn.jiguang.c.d.c(z[2], z[10]);
         return false;
      }
      try {
         // The permission name is built as the package name followed by z[6], and it is checked
         // against that same package.
         int permissionResult = packageManager.checkPermission(packageName + z[6], packageName);
         // GET_META_DATA is needed, since without it metaData stays null and the else branch
         // rejects the package.
         ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
         if(applicationInfo != null && applicationInfo.metaData != null) {
            String metaValue = applicationInfo.metaData.getString(z[8]);
            Intent intent = new Intent();
            // Setting the class name makes the query an explicit lookup of class z[4] inside the
            // candidate package.
            intent.setClassName(packageName, z[4]);
            List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
            // When the query returns null, z[5] stands in the message where the service count
            // would be.
            cn.jiguang.c.d.e(z[2], (new StringBuilder(z[7])).append(permissionResult).append(z[9]).append(metaValue).append(z[3]).append(services == null?z[5]:Integer.valueOf(services.size())).toString());
            // All four conditions must hold: for example, a granted permission, one resolved
            // service and a meta-data value of 24 characters passes, while the same value with 23
            // characters fails.
            return permissionResult == PackageManager.PERMISSION_GRANTED && services != null && services.size() != 0 && !TextUtils.isEmpty(metaValue) && metaValue.length() == 24;
         } else {
            return false;
         }
      } catch (PackageManager.NameNotFoundException e) {
         cn.jiguang.c.d.g(z[2], (new StringBuilder(z[0])).append(packageName).toString());
         return false;
      } catch (Exception e) {
         cn.jiguang.c.d.g(z[2], (new StringBuilder(z[1])).append(e).toString());
         return false;
      }
   }

   /**
    * Assigned only once, in the static initializer, right before it leaves its loop.
    */
   static final String[] z;

   static {
      String[] strings = new String[16];
      int index = 0;
      String current = "";
      // Starting at -1 sends the first pass to the default branch, which fills slot 0; case k then
      // fills slot k + 1.
      int step = -1;

      decode:
      while(true) {
         char[] chars = current.toCharArray();
         int length = chars.length;
         int pos = 0;

         // xor each character with a repeating five-value key
         while(pos < length) {
            byte key;
            // The key depends on the position modulo 5, so positions 0, 5 and 10 share one key,
            // and positions 1, 6 and 11 share the next.
            switch(pos % 5) {
            case 0:
               key = 46;
               break;
            case 1:
               key = 87;
               break;
            case 2:
               key = 2;
               break;
            case 3:
               key = 32;
               break;
            default:
               key = 60;
            }

            // XOR with the same key is its own inverse, so running a stored string through this
            // loop returns the form used at run time.
            chars[pos] = (char)(key ^ chars[pos]);
            ++pos;
         }

         // Interning lets equal results share one String instance.
         current = (new String(chars)).intern();
         switch(step) {
         case 0:
            strings[index] = current;
            step = 1;
            index = 2;
            current = "";
            break;
         case 1:
            strings[index] = current;
            step = 2;
            index = 3;
            current = "";
            break;
         case 2:
            strings[index] = current;
            step = 3;
            index = 4;
            current = "";
            break;
         case 3:
            strings[index] = current;
            step = 4;
            index = 5;
            current = "";
            break;
         case 4:
            strings[index] = current;
            step = 5;
            index = 6;
            current = "";
            break;
         case 5:
            strings[index] = current;
            step = 6;
            index = 7;
            current = "";
            break;
         case 6:
            strings[index] = current;
            step = 7;
            index = 8;
            current = "";
            break;
         case 7:
            strings[index] = current;
            step = 8;
            index = 9;
            current = "";
            break;
         case 8:
            strings[index] = current;
            step = 9;
            index = 10;
            current = "";
            break;
         case 9:
            strings[index] = current;
            step = 10;
            index = 11;
            current = "";
            break;
         case 10:
            strings[index] = current;
            step = 11;
            index = 12;
            current = "";
            break;
         case 11:
            strings[index] = current;
            step = 12;
            index = 13;
            current = "";
            break;
         case 12:
            strings[index] = current;
            step = 13;
            index = 14;
            current = "";
            break;
         case 13:
            strings[index] = current;
            step = 14;
            index = 15;
            current = "";
            break;
         // The fifteenth numbered step fills slot 15, the last of the 16, then publishes the array
         // and leaves the labeled loop.
         case 14:
            strings[index] = current;
            z = strings;
            break decode;
         default:
            strings[index] = current;
            step = 0;
            index = 1;
            current = "";
         }
      }
   }
}

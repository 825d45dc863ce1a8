/*
 * Holds four independent checks of utility code. The heartbeat test replaces HeartBeatUtil's
 * httpUtil with one that still sends real requests but counts the answers, then runs the timer
 * task by hand. The other tests convert values with JSONUtil, take RequestPermission through its
 * three branches, and convert a coordinate pair.
 */
package com.quaderia.kinth.checkin.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.util.mapadjust.CoordinateConversion;
import com.quaderia.kinth.checkin.util.mapadjust.Point;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** the heartbeat, JSONUtil, RequestPermission and CoordinateConversion */
public class LibraryCallsTest extends AppTestCase {

    @Test
    public void heartbeatSendsThirtyRequestsThenStops() {
        Context app = RuntimeEnvironment.getApplication();
        final int[] answered = {0};
        HeartBeatUtil heart = new HeartBeatUtil(app);
        // The request itself still goes through the real implementation; only the listener is
        // swapped so that answers can be counted.
        heart.httpUtil = new HttpUtil(app) {
            @Override
            public void doGetNotJson(String url, SimpleSuccessListener listener) {
                super.doGetNotJson(url, new SimpleSuccessListener() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Only a body equal to "heartbeat" counts as an answer.
                        answered[0] += "heartbeat".equals(obj) ? 1 : 0;
                    }

                    @Override
                    public void onFailure(HttpBase.ErrorReson obj) {
                    }
                });
            }
        };
        // the timer is a java.util.Timer, not the looper: its ticks are run here one after another
        Timer timer = new Timer();
        // MyTask is an inner class of the HeartBeatUtil instance and is given the timer, which the
        // assertions show it cancels when it stops.
        TimerTask tick = heart.new MyTask(app, timer);
        // One run more than the 30 expected requests, so the stop point is passed.
        for (int i = 0; i < 31; i++) {
            tick.run();
        }
        waitFor(() -> answered[0] == 30);
        try {
            // A cancelled java.util.Timer throws IllegalStateException from schedule; a live one
            // would accept the task and reach fail.
            timer.schedule(tick, 0);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
            // stopped after the 30th
        }
    }

    @Test
    public void jsonUtilConvertsByType() throws Exception {
        // Going by the assertion, the entries typed 1 and 3 become a number and a decimal, the one
        // typed 7 is parsed from its string into a JSON array, and the stream typed 9 is left out.
        JSONObject json = JSONUtil.List2Json(Arrays.asList(new MyKeyValues("orderId", 1, 1), new MyKeyValues("lat", 39.9, 3),
                new MyKeyValues("machineIdList", "[\"GD-01\",\"FJ-01\"]", 7), new MyKeyValues("image", new ByteArrayInputStream(new byte[1]), 9)));
        assertEquals("{\"orderId\":1,\"lat\":39.9,\"machineIdList\":[\"GD-01\",\"FJ-01\"]}", json.toString());
        Map<String, String> uri = new HashMap<String, String>();
        uri.put("small_image", "s.jpg");
        uri.put("big_image", "b.jpg");
        // big_image is written out as image, while small_image keeps its name.
        assertEquals("[{\"small_image\":\"s.jpg\",\"image\":\"b.jpg\"}]", JSONUtil.UriList2JsonArray(Collections.singletonList(uri)).toString());
        // Spaces, tabs, carriage returns and line feeds are removed wherever they occur, so " 张
        // 三\t10\r\n01 " becomes "张三1001"; null gives an empty string.
        assertEquals("张三1001", JSONUtil.replaceBlank(" 张 三\t10\r\n01 "));
        assertEquals("", JSONUtil.replaceBlank(null));
    }

    @Test
    public void requestPermissionGrantedAskedOrRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] result = new String[1];
        RequestPermission.OnPermissionListener listener = new RequestPermission.OnPermissionListener() {
            @Override
            public void onSuccess(int requestCode) {
                result[0] = "granted " + requestCode;
            }

            @Override
            public void onFailure(String message) {
                result[0] = message;
            }
        };
        // The permission is not granted and no rationale is due, so a request with code 3 is made
        // and the listener is not called.
        RequestPermission.askPermission(activity, Manifest.permission.CAMERA, 3, listener);
        assertNull(result[0]);
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Once the rationale flag is set, the listener's onFailure gets the message and no further
        // grant is assumed.
        RequestPermission.askPermission(activity, Manifest.permission.CAMERA, 3, listener);
        assertEquals("您已关闭该权限，", result[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, onSuccess receives the same request code, 3.
        RequestPermission.askPermission(activity, Manifest.permission.CAMERA, 3, listener);
        assertEquals("granted 3", result[0]);
    }

    @Test
    public void coordinateConversionGivesBaiduCoordinates() {
        // The pair (39.915, 116.404) must come out as (39.921337, 116.410369), to within 0.000001.
        Point point = CoordinateConversion.google_bd_encrypt(39.915, 116.404);
        assertEquals(39.921337, point.getLat(), 0.000001);
        assertEquals(116.410369, point.getLng(), 0.000001);
    }
}

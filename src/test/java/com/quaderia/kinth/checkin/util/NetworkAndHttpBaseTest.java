/*
 * Tests NetworkValue's connectivity tracking and the request rules in HttpBase through HttpUtil.
 * Answer keeps whichever listener call arrives. network() sets the shadow's active network, sends
 * the connectivity broadcast, and idles the main looper so NetworkValue is updated before it is
 * read. The tests cover the state codes and offline requests failing with -4 and no wait, error
 * messages for failed form posts, a bounded timeout, JSON bodies that keep their backslashes and
 * quotes, and the GET and POST helpers.
 */
package com.quaderia.kinth.checkin.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the network state and HttpBase's rules */
public class NetworkAndHttpBaseTest extends AppTestCase {

    /** what a request hands its listener */
    static class Answer implements HttpBase.JsonObjectListener {
        /**
         * At most one of the two fields is expected to be set, and done() reports when either one
         * is.
         */
        JSONObject json;
        HttpBase.ErrorReson error;

        @Override
        public void OnSuccess(JSONObject result) {
            json = result;
        }

        @Override
        public void OnFailure(HttpBase.ErrorReson reason) {
            error = reason;
        }

        boolean done() {
            return json != null || error != null;
        }
    }

    private static void network(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so it is idled before NetworkValue is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectivityChangesAreStoredAndOfflineRequestsFailAtOnce() {
        HttpUtil http = new HttpUtil(RuntimeEnvironment.getApplication());
        network(null);
        // With no active network, the state is -1.
        assertEquals(-1, NetworkValue.getNetworkState());
        Answer json = new Answer();
        Answer form = new Answer();
        http.QuestionList(json);
        http.GetMessageByImg(NetworkValue.URL.str_ocr_idcard_url, new ByteArrayInputStream(new byte[1]), form);
        String offline = RuntimeEnvironment.getApplication().getString(R.string.str_check_network);
        // No waitFor is used here: offline, both the JSON request and the image upload fail at
        // once with code -4 and the check-network message.
        assertEquals("-4 " + offline + " -4 " + offline, json.error.getCode() + " " + json.error.getMsg() + " "
                + form.error.getCode() + " " + form.error.getMsg());

        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkValue.isNetWorkEnable());
        // Mobile is state 0 and Wi-Fi is state 1, while a disconnected network switches
        // isNetWorkEnable off.
        assertEquals(0, NetworkValue.getNetworkState());
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, NetworkValue.getNetworkState());
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkValue.isNetWorkEnable());
    }

    @Test
    public void failedFormPostsAndTheBackslashRepair() throws Exception {
        HttpUtil http = new HttpUtil(RuntimeEnvironment.getApplication());
        Answer withMessage = new Answer();
        Answer withoutMessage = new Answer();
        // An empty form sent to the OCR address is answered with 400 and a server message, giving
        // "code,message,数据异常"; a 404 with no message gives "404,服务器异常".
        http.doGetForm(0, NetworkValue.URL.str_ocr_idcard_url, new ArrayList<MyKeyValues>(), withMessage);
        waitFor(withMessage::done);
        http.doGetForm(0, System.getProperty("checkin.server") + "/nowhere", new ArrayList<MyKeyValues>(), withoutMessage);
        waitFor(withoutMessage::done);
        assertEquals(400, withMessage.error.getCode());
        assertEquals("400,MISSING_ARGUMENTS: image,数据异常", withMessage.error.getMsg());
        assertEquals("404,服务器异常", withoutMessage.error.getMsg());

        // a positive timeout bounds the wait for an answer that never comes
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Answer late = new Answer();
            long start = System.currentTimeMillis();
            http.doGetForm(1000, "http://127.0.0.1:" + silent.getLocalPort() + "/", new ArrayList<MyKeyValues>(), late);
            waitFor(late::done);
            assertTrue(System.currentTimeMillis() - start < 5000);
        }

        // a JSON body sent as a file direction loses the backslashes before slashes; other escapes stay whole
        Answer repaired = new Answer();
        Answer kept = new Answer();
        http.doGetEntityConnect(Request.Method.POST, NetworkValue.URL.str_question_commit_url, Arrays.asList(
                new MyKeyValues("openid", "openid-1001", 1), new MyKeyValues("description", "D:\\考勤/日志", 1)), true, repaired);
        waitFor(repaired::done);
        http.doGetEntityConnect(Request.Method.POST, NetworkValue.URL.str_question_commit_url, Arrays.asList(
                new MyKeyValues("openid", "openid-1001", 1), new MyKeyValues("description", "说\"你好\"", 1)), true, kept);
        waitFor(kept::done);
        JsonArray feedback = server.state.getAsJsonArray("feedback");
        assertEquals("D:\\考勤/日志", feedback.get(0).getAsJsonObject().get("description").getAsString());
        assertEquals("说\"你好\"", feedback.get(1).getAsJsonObject().get("description").getAsString());
    }

    @Test
    public void requestHelpersHandOnTheAnswerOrTheError() throws Exception {
        HttpUtil http = new HttpUtil(RuntimeEnvironment.getApplication());
        Answer get = new Answer();
        Answer post = new Answer();
        Answer missing = new Answer();
        http.doGetRequest(NetworkValue.URL.str_check_update_url, get);
        // MyDoPostRequest sends the given string as the JSON body, here a login for worker 1002.
        http.MyDoPostRequest(NetworkValue.URL.str_login_url, "{\"worker_no\":\"1002\",\"machineid\":\"860000000001002\"}", post);
        http.doGetRequest(System.getProperty("checkin.server") + "/nowhere", missing);
        waitFor(() -> get.done() && post.done() && missing.done());
        // The three outcomes are joined into one string: the version from a GET, the name from the
        // login POST, and code 500 for a GET to a missing path.
        assertEquals("1.0 李四 500", get.json.getString("version") + " " + post.json.getString("name") + " " + missing.error.getCode());
    }
}

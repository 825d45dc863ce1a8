/*
 * Handles JPush broadcasts by action, after logging every extra through printBundle. Registration,
 * custom-message, rich-push and connection events are only logged. A received notification is
 * parsed for faceVerifyResult and rebroadcast at once as a CHANGE_STATUS intent limited to this
 * app. An opened notification also stores the result in StaticValue, starts one of two success
 * activities chosen by msgType, and sends the same broadcast one second later using the values in
 * StaticValue. An exception thrown anywhere in onReceive is caught and dropped, so a failed step
 * ends handling without a crash.
 */
package com.quaderia.kinth.checkin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.quaderia.kinth.checkin.ui.activity.SignLiveSuccessActivity;
import com.quaderia.kinth.checkin.ui.face_registe.LivenessSuccessActivity;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.Logger;
import com.quaderia.kinth.checkin.util.StaticValue;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyPushReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The outer catch ends silently, so an intent with no extras gives a null bundle that
		// throws inside printBundle, and nothing else in onReceive runs.
		try {
			Bundle bundle = intent.getExtras();
			LogUtils.e(TAG,"[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
							+ printBundle(bundle));

			// Branches compare getAction() against the JPush constants in order; an action that
			// matches none falls through to the debug log at the end.
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle
						.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				LogUtils.e(TAG,"[MyReceiver] 接收Registration Id : " + regId);

			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {
				LogUtils.e(TAG,"[MyReceiver] 接收到推送下来的自定义消息: "
						+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
					.getAction())) {
				LogUtils.e(TAG,"[MyReceiver] 接收到推送下来的通知");

				// The notification id is only logged; the face result parsed below does not depend
				// on it.
				int notifactionId = bundle
						.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				LogUtils.e(TAG,"[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
				//接收人脸识别返回的extra消息 并处理得到verifyResultType和verifyResultMsg
				int verifyResultType = 0;
				String verifyResultMsg = "";
				try
				{
					// If the extra JSON is absent or cannot be parsed, type stays 0 and msg stays "",
					// and the broadcast below is still sent. If only the msg read fails, the parsed
					// type is kept with an empty msg.
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
					LogUtils.e("获得EXTRA信息的json字符串：",json.toString());
					// Both values come from the nested faceVerifyResult object; for example
					// {"faceVerifyResult":{"verifyResultType":1,"verifyResultMsg":"ok"}} gives
					// type 1 and msg "ok", while JSON without faceVerifyResult throws here and
					// keeps 0 and "".
					verifyResultType = json.getJSONObject("faceVerifyResult").getInt("verifyResultType");
					verifyResultMsg = json.getJSONObject("faceVerifyResult").getString("verifyResultMsg");
				}catch (JSONException e)
				{
					LogUtils.e(TAG, "Get message extra JSON error!" + e.getMessage());
				}
				LogUtils.e("从json获取的verifyResultType",""+verifyResultType);
				LogUtils.e("从json获取的verifyResultMsg",""+verifyResultMsg);
				Intent i = new Intent();
				i.putExtra("verifyResultType",verifyResultType);
				i.putExtra("verifyResultMsg",verifyResultMsg);
				i.setAction("com.dessert.mojito.CHANGE_STATUS");
				// setPackage means the broadcast reaches only receivers inside this app that
				// filter on this action string.
				i.setPackage(context.getPackageName());
				context.sendBroadcast(i);

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				LogUtils.e(TAG,"[MyReceiver] 用户点击打开了通知");
				int verifyResultType = 0;
				String verifyResultMsg = "";
				String msgType = "";
				//接收人脸识别返回的extra消息 并处理得到verifyResultType和verifyResultMsg
				try
				{
					// An absent extra becomes "{}", so the faceVerifyResult lookup throws and the
					// catch leaves type 0, msg "" and msgType "".
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA, "{}"));
					LogUtils.e("推送返回的json字符串：",json.toString());
					String registrationId = JPushInterface.getRegistrationID(context);
					LogUtils.e("推送注册id：",registrationId);
					verifyResultType = json.getJSONObject("faceVerifyResult").getInt("verifyResultType");
					verifyResultMsg = json.getJSONObject("faceVerifyResult").getString("verifyResultMsg");
					// A missing msgType reads as "", and StaticValue still takes this result for the
					// delayed broadcast.
					msgType = json.getJSONObject("faceVerifyResult").optString("msgType");
					// If any read above throws, these setters are skipped and StaticValue keeps
					// whatever it held before, which the delayed broadcast then sends instead of
					// the local defaults.
					StaticValue.setVerifyResultType(verifyResultType);
					StaticValue.setVerifyResultMsg(verifyResultMsg);
				}catch (JSONException e)
				{
					LogUtils.e("获取不到json字符串：","我的天！！！！！！");
					LogUtils.e(TAG, "Get message extra JSON error!");
				}
				LogUtils.e("进行跳转：","我的地！！！！！！");
				LogUtils.e("从json获取的verifyResultType",""+verifyResultType);
				LogUtils.e("从json获取的verifyResultMsg",""+verifyResultMsg);
				LogUtils.e("从json获取的msgType",""+msgType);
				//打开自定义的Activity
				Intent i = null;
				// TextUtils.equals accepts null; only the exact value "checkin" opens
				// LivenessSuccessActivity, and any other value, including the "" left by a parse
				// failure, opens SignLiveSuccessActivity.
				if (TextUtils.equals("checkin",msgType)) {
					i = new Intent(context, LivenessSuccessActivity.class);
				}else{
					i = new Intent(context, SignLiveSuccessActivity.class);
				}
				// The whole push bundle is forwarded, so the opened activity receives the raw
				// JPush extras rather than the parsed values.
				i.putExtras(bundle);
				LogUtils.e("Receiver传过去的bundle",bundle.toString());
				LogUtils.e("JPushInterface.EXTRA_EXTRA:",bundle.getString(JPushInterface.EXTRA_ALERT));
				// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed for
				// startActivity; CLEAR_TOP removes activities above an existing instance of the
				// target.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);

				// The status broadcast is sent 1000 ms after the activity starts, on the Timer's
				// own thread, which then ends. Its values are read from StaticValue when the timer
				// fires, not from the locals above.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					public void run() {
						LogUtils.e("准备发送延时广播（1秒）","就绪！！！！");
						LogUtils.e("从StaticValue获取的verifyResultType",""+ StaticValue.getVerifyResultType());
						LogUtils.e("从StaticValue获取的verifyResultMsg",""+StaticValue.getVerifyResultMsg());
						Intent i = new Intent();
						i.putExtra("verifyResultType", StaticValue.getVerifyResultType());
						i.putExtra("verifyResultMsg", StaticValue.getVerifyResultMsg());
						i.setAction("com.dessert.mojito.CHANGE_STATUS");
						i.setPackage(context.getPackageName());
						context.sendBroadcast(i);
						LogUtils.e("发送延时广播（1秒）","已完成！！！！");
						// Cancelling from inside run lets the Timer thread exit after this single
						// task.
						timer.cancel();
					}
				};
				timer.schedule(task, 1000);

			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
					.getAction())) {
				LogUtils.e(TAG,"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
						+ bundle.getString(JPushInterface.EXTRA_EXTRA));

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
					.getAction())) {
				boolean connected = intent.getBooleanExtra(
						JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				Logger.w(TAG,"[MyReceiver]" + intent.getAction()
						+ " connected state change to " + connected);
			} else {
				Logger.d(TAG,"[MyReceiver] Unhandled intent - "
						+ intent.getAction());
			}
		} catch (Exception e) {

		}

	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds a log string with one "\nkey:…, value:…" line per bundle key, reading each value
		// with the getter that matches its expected type.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// A missing or empty extra adds no line, only an info log.
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					Logger.i(TAG, "This message has no Extra data");
					continue;
				}
				try {
					// The extra is expanded into one line per top-level JSON key, each tagged with
					// the bundle key; a malformed extra adds nothing.
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					LogUtils.e(TAG, "Get message extra JSON error!");
				}
			} else {
				// Remaining keys are read as strings, so a value of another type prints as null.
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}

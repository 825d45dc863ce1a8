/*
 * Wraps each server call of the app behind one method. Each call builds key/value pairs with
 * params and sends them through HttpBase: JSON requests use doGetEntityConnect, file and form
 * posts use doGetForm, the heartbeat uses doGetNotJson. openid and machine id are read from
 * StaticValue, so login and device setup must happen before most calls. The static getOrderInfo
 * loads the shift info with an AsyncHttpClient, saves it in StaticValue and opens the map or the
 * sensing check-in screen.
 */
package com.quaderia.kinth.checkin.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.WifiListBean;
import com.quaderia.kinth.checkin.ui.activity.MapActivity;
import com.quaderia.kinth.checkin.ui.face_registe.FaceRegisteActivity;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 各个接口的网络请求。JSON 接口用 Volley 发送 JSON（GET 的参数在 url 中），文件用表单上传。
 */
public class HttpUtil extends HttpBase {

    private Context context;

    public HttpUtil(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 参数类型：1 普通文本，7 JSON 数组文本，9 文件流
     */
    private List<MyKeyValues> params(Object... keyValues) {
        // Expects alternating key, value arguments with String keys; an odd count throws
        // ArrayIndexOutOfBoundsException. Example: params("a", "x", "f", stream) gives a/"x"/type
        // 1 and f/stream/type 9.
        List<MyKeyValues> list = new ArrayList<MyKeyValues>();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            list.add(new MyKeyValues((String) keyValues[i], value, value instanceof InputStream ? 9 : 1));
        }
        return list;
    }

    private String openid() {
        // Gives an empty string when nobody is logged in, so requests still go out with an empty
        // openid instead of throwing.
        return StaticValue.getLoginBean() == null ? "" : StaticValue.getLoginBean().getOpenid();
    }

    private void post(String url, List<MyKeyValues> params, JsonObjectListener listener) {
        doGetEntityConnect(Request.Method.POST, url, params, false, listener);
    }

    private void get(String url, JsonObjectListener listener) {
        // GET sends an empty pair list, so any query values must already be in the url.
        doGetEntityConnect(Request.Method.GET, url, new ArrayList<MyKeyValues>(), false, listener);
    }

    //登录
    public void Login(String worker_no, String machineid, JsonObjectListener listener) {
        post(NetworkValue.URL.str_login_url, params("worker_no", worker_no, "machineid", machineid), listener);
    }

    //检查更新
    public void CheckUpdate(JsonObjectListener listener) {
        get(NetworkValue.URL.str_check_update_url, listener);
    }

    //绑定mac地址，url 中的 macAddr 换成本机的
    public void MacBound(String macAddr, JsonObjectListener listener) {
        // The query string of the configured URL is replaced, not merged: a base ending in
        // ?macAddr=old&x=1 becomes base?macAddr=<new value>.
        String url = Uri.parse(NetworkValue.URL.str_mac_bound_url).buildUpon().clearQuery()
                .appendQueryParameter("macAddr", macAddr).build().toString();
        post(url, params("openid", openid(), "macAddr", macAddr), listener);
    }

    //提交登记信息
    public void Regist(String openid, String faceToken, String machineid, String macAddr, JsonObjectListener listener) {
        post(NetworkValue.URL.str_commit_info_url, params("openid", openid, "faceToken", faceToken,
                "machineid", machineid, "macAddr", macAddr), listener);
    }

    //问题列表
    public void QuestionList(JsonObjectListener listener) {
        get(NetworkValue.URL.str_question_list_url + StaticValue.getMachinId(context), listener);
    }

    //提交反馈
    public void QuestionCommit(String openid, String machineid, String type, String description, JsonObjectListener listener) {
        post(NetworkValue.URL.str_question_commit_url, params("openid", openid, "machineid", machineid,
                "type", type, "description", description), listener);
    }

    //提交操作记录，listener 可以为 null
    public void optionCommit(String type, String content, JsonObjectListener listener) {
        // A null listener is swapped for one that does nothing, so HttpBase always gets a
        // listener.
        if (listener == null) {
            listener = new JsonObjectListener() {
                @Override
                public void OnSuccess(JSONObject result) {
                }

                @Override
                public void OnFailure(ErrorReson reason) {
                }
            };
        }
        post(NetworkValue.URL.str_option_commit_url, params("openid", openid(), "machineid",
                StaticValue.getMachinId(context), "type", type, "content", content), listener);
    }

    //获取腾讯云上传签名
    public void getSign(JsonObjectListener listener) {
        get(NetworkValue.URL.str_tencent_url + openid(), listener);
    }

    /**
     * 上传一份数据到腾讯云，返回 {code, data: {source_url}}
     *
     * @param type      0 人脸图片，1 环境图片，2 校验数据
     * @param overwrite 同名文件是否覆盖
     */
    public void upLoadImageToTengCent(int type, String sign, byte[] data, String userno, boolean overwrite,
                                      JsonObjectListener listener) {
        // type indexes this array, so only 0, 1 and 2 are valid; any other value throws
        // ArrayIndexOutOfBoundsException.
        String[] names = {"image_best.jpg", "image_env.jpg", "delta.txt"};
        // Example: userno "u1" and type 1 give the upload URL plus u1/<current
        // millis>_image_env.jpg; the millisecond prefix gives each upload its own path.
        String url = NetworkValue.URL.str_tencent_upload_url + userno + "/" + System.currentTimeMillis() + "_" + names[type];
        // insertOnly is the inverse of overwrite, so overwrite=true sends "0"; the data is wrapped
        // in a stream so params marks it as a file part, type 9.
        doGetForm(0, url, params("op", "upload", "sign", sign, "insertOnly", overwrite ? "0" : "1",
                "filecontent", new ByteArrayInputStream(data)), listener);
    }

    //提交人脸比对请求，返回等待推送的时间 waitingTime
    public void commitFaceVerifyRequest(String pictureUrl, JsonObjectListener listener) {
        post(NetworkValue.URL.str_commit_face_verify, params("openid", openid(), "machineid",
                StaticValue.getMachinId(context), "picture_url", pictureUrl), listener);
    }

    //提交打卡的人脸记录，和感应签到界面上传的记录字段相同
    public void commitFaceRecord(String uuid, String pictureUrl, double lon, double lat, JsonObjectListener listener) {
        // Sends fixed values: livenessResult "1", verifyResult "2", empty confidence and card
        // token; the coordinates go as decimal text from String.valueOf.
        doGetForm(0, NetworkValue.URL.str_face_result_url, params("openid", openid(), "machineid",
                StaticValue.getMachinId(context), "checkin_detail_uuid", uuid, "livenessResult", "1",
                "verifyResult", "2", "confidence", "", "idcard_picture_token", "", "picture_url", pictureUrl,
                "lon", String.valueOf(lon), "lat", String.valueOf(lat)), listener);
    }

    //地图签到
    public void mapSign(String url, JsonObjectListener listener) {
        get(url, listener);
    }

    //上传班次信息到感应服务器
    public void UpLoadWifiState(String url, WifiListBean bean, JsonObjectListener listener) {
        // Each bean value is sent as plain text, type 1, because none of them is an InputStream.
        List<MyKeyValues> list = params("openid", openid(), "machineid", StaticValue.getMachinId(context),
                "macAddr", StaticValue.getMacAddr(), "orderId", bean.getOrderId(), "type", bean.getType(),
                "stime", bean.getStime(), "eTime", bean.geteTime(), "cb", bean.getCb(),
                "timestamp", bean.getTimestamp());
        if (bean.getMachineIdList() != null) {
            // Added only when the list is not null, as JSON array text with type 7; other fields
            // go through params.
            list.add(new MyKeyValues("machineIdList", new Gson().toJson(bean.getMachineIdList()), 7));
        }
        post(url, list, listener);
    }

    //上传身份证图片识别
    public void GetMessageByImg(String url, InputStream image, JsonObjectListener listener) {
        // The stream becomes a file part, type 9, because params checks for InputStream.
        doGetForm(0, url, params("image", image), listener);
    }

    //心跳包
    public void sendPalpitatePack() {
        // No listener is passed, so the response is not handled.
        doGetNotJson(NetworkValue.URL.str_palpitate_pack, null);
    }

    /**
     * 获取班次信息并保存，根据 checkinType 打开地图签到(lbs)或感应签到界面
     */
    public static void getOrderInfo(final Context context, AsyncHttpClient client) {
        if (!NetworkValue.isNetWorkEnable()) {
            Toast.makeText(context, R.string.str_check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike openid(), this reads getLoginBean() directly, so the user must be logged in or it
        // throws NullPointerException.
        String url = NetworkValue.URL.str_wifi_list_url + StaticValue.getLoginBean().getOpenid()
                + "&machineid=" + StaticValue.getMachinId(context);
        LogUtils.e("getOrderInfo", " url :" + url);
        client.get(context, url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes with the platform default charset.
                String json = new String(responseBody);
                LogUtils.e("getOrderInfo", "response:" + json);
                WifiListBean bean = new Gson().fromJson(json, WifiListBean.class);
                // The bean and source are saved before the error check, so a failing response also
                // replaces the stored shift info.
                StaticValue.setWifiListBean(bean);
                // source is true only for the exact type "CI"; any other value, including null,
                // makes it false.
                StaticValue.source = "CI".equals(bean.getType());
                if (bean.getError() == 0) {
                    // "lbs" in any letter case opens MapActivity; every other check-in type opens
                    // FaceRegisteActivity.
                    Intent intent = new Intent(context, "lbs".equalsIgnoreCase(bean.getCheckinType())
                            ? MapActivity.class : FaceRegisteActivity.class);
                    intent.putExtra("orderinfo", bean);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, bean.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Shows the HTTP status code; it is 0 when no response was received.
                Toast.makeText(context, "获取班次信息失败：" + statusCode, Toast.LENGTH_LONG).show();
            }
        });
    }
}

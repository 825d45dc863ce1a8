package com.baidu.mapapi.http;

/**
 * Stand-in for the Baidu map SDK's HttpClient, as com.baidu.platform.comjni.map.cloud.b uses it:
 * the callback an HTTP answer or failure is handed to.
 */
public class HttpClient {

    public enum HttpStateError {
        NETWORK_ERROR, SERVER_ERROR
    }

    public static abstract class ProtoResultCallback {
        public abstract void onSuccess(String result);

        public abstract void onFailed(HttpStateError error);
    }
}

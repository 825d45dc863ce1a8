package com.quaderia.kinth.checkin.util;

/**
 * Plain static fields with no locking or volatile, shared by the whole process.
 */
public class NetworkValue {

    /**
     * Defaults to enabled until a caller sets it.
     */
    private static boolean netWorkEnable = true;
    /**
     * Starts at 0; stored as given with no range check.
     */
    private static int networkState = 0;

    public static boolean isNetWorkEnable() {
        return netWorkEnable;
    }

    public static void setNetWorkEnable(boolean netWorkEnable) {
        NetworkValue.netWorkEnable = netWorkEnable;
    }

    public static int getNetworkState() {
        return networkState;
    }

    public static void setNetworkState(int networkState) {
        NetworkValue.networkState = networkState;
    }

    // Formal address
    public static class URL{
        // base url
        private final static String str_base_url = "https://checkin.customer.example/gd/";
        // has the device been bound ?
        public final static String str_mac_istrue_url = url(str_base_url + "app/checkin/faceidDemo/validateHasBeenBind?openid=");
        // mac binding
        public final static String str_mac_bound_url = url("http://203.0.113.11:9000/starweb/openapi/mac?macAddr=00:00:5e:00:53:01");
        // request login info
        public final static String str_login_url = url(str_base_url + "app/checkin/faceidDemo/login");
        // get version
        public final static String str_check_update_url = url(str_base_url + "app/checkin/faceidDemo/getVersion?appType=android");
        // commit person register info
        public final static String str_commit_info_url = url(str_base_url + "app/checkin/faceidDemo/commitRegisterInfo");
        // commit face photo
        public final static String str_commit_face_verify = url(str_base_url + "app/checkin/face/commitFaceVerifyRequest");
        // commit face record
        public final static String str_face_result_url = url(str_base_url + "app/checkin/faceidDemo/commitFaceRecord");
        // heartbeat info
        public final static String str_palpitate_pack =  url("http://appdemo-APP_ID.file.myqcloud.com/test/testData.txt");

        // commit the result info of staff operation
        public final static String str_option_commit_url = url(str_base_url + "app/checkin/faceidDemo/commitOptRecord");
        // commit feedback
        public final static String str_question_commit_url = url(str_base_url + "app/checkin/faceidDemo/commitFeedback");
        // question list
        public final static String str_question_list_url = url(str_base_url + "app/checkin/faceidDemo/questionList?machineid=");
        // tencent cloud sign code
        public final static String str_tencent_url = url(str_base_url + "app/checkin/tencentcloud/getSign?openid=");
        // tencent cloud file upload, the caller appends the file's path
        public final static String str_tencent_upload_url = url("http://appdemo-APP_ID.file.myqcloud.com/files/v2/APP_ID/appdemo/");

        // wifi palpitate result list
        public final static String str_wifi_list_url = url(str_base_url + "app/checkin/wifi/getOrderInfo?openid=");
        // commit wifi result
        public final static String str_wifi_result_url_1 = url("https://wifi-sensor-gd.vendor.example/checkin");
        /**
         * This, the other wifi result URL, mac binding and heartbeat are absolute, so editing
         * str_base_url does not change them. Entries ending in "=" expect the caller to append an
         * already encoded value.
         */
        public final static String str_wifi_result_url_2 = url("http://wifi-sensor-fj.vendor.example/starweb/openapi/checkin");

        // map check in
        public final static String str_map_sign =  url(str_base_url + "app/checkin/check/lbs");

        // id card ocr
        public final static String str_ocr_idcard_url = url("https://api.faceid.com/faceid/v1/ocridcard");

        /**
         * The back end's address setting: when the Java system property checkin.server is set (for
         * example http://127.0.0.1:18765), it takes the place of scheme://host:port and the path and
         * query stay; when it is unset, the address stays as written.
         */
        private static String url(String address) {
            String server = System.getProperty("checkin.server");
            return server == null ? address : server + address.replaceFirst("^[a-zA-Z]+://[^/]+", "");
        }
    }

    /**
     * Public and mutable, starting at 1.
     */
    public static int P_VERSION = 1;
}

/*
 * Runs a camera-based face liveness check, then uploads its captured images and check data to a
 * cloud store and submits the uploaded face image for verification. Preview frames go to the
 * liveness Detector; each frame result is screened for occlusion and face quality, and the first
 * passing frame starts the action steps. When every step succeeds, the detector output is copied
 * into StaticValue, a signature is fetched, and three uploads run in parallel. The upload
 * callbacks share static flags in StaticValue, and only once all three succeed is the verification
 * request sent. Leaving the screen in onPause always finishes the activity.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.SignInfo;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.megvii.livenessdetection.DetectionConfig;
import com.megvii.livenessdetection.DetectionFrame;
import com.megvii.livenessdetection.Detector;
import com.megvii.livenessdetection.Detector.DetectionType;
import com.megvii.livenessdetection.FaceQualityManager;
import com.megvii.livenessdetection.FaceQualityManager.FaceQualityErrorType;
import com.megvii.livenessdetection.bean.FaceIDDataStruct;
import com.megvii.livenessdetection.bean.FaceInfo;
import com.megvii.livenesslib.FaceMask;
import com.megvii.livenesslib.util.ConUtil;
import com.megvii.livenesslib.util.DialogUtil;
import com.megvii.livenesslib.util.ICamera;
import com.megvii.livenesslib.util.IDetection;
import com.megvii.livenesslib.util.IFile;
import com.megvii.livenesslib.util.IMediaPlayer;
import com.megvii.livenesslib.util.Screen;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own preview callback, detector listener and texture listener, so frames, detection
 * events and surface lifecycle all arrive in this one object.
 */
public class SignLiveActivity extends Activity implements PreviewCallback,
        Detector.DetectionListener, TextureView.SurfaceTextureListener {

    private String TAG = getClass().getSimpleName();
    private RelativeLayout rootView;
    private TextureView camerapreview;
    private FaceMask mFaceMask;                     // 画跟踪框的view
    private TextView promptText;                    // 提示
    private ProgressBar mProgressBar;
    private LinearLayout headViewLinear;            // 状态栏
    private LinearLayout timeOutLinear;             // 超时状态栏
    private TextView timeOutText;                   // 超时提示
    private Detector mDetector;                     // 活体检测类
    private IDetection mIDetection;                 // 动画
    private DialogUtil mDialogUtil;                 // 提示框
    private ICamera mICamera;                       // 相机类
    private IMediaPlayer mIMediaPlayer;             // 声音文件
    private IFile mIFile;
    private String mSession;
    private Camera mCamera;
    /**
     * Set by the first passing quality check so the action steps start once per resume; onResume
     * clears it again.
     */
    private boolean isHandleStart;                  // 检测轮廓是否通过
    /**
     * Tracks whether the TextureView surface exists, so doPreview never starts a preview without a
     * target.
     */
    private boolean mHasSurface = false;


    /**
     * Result object built in handleStart with an empty "imgs" array; handleResult later adds
     * result fields and may replace "imgs" with a Base64 string.
     */
    private JSONObject jsonObject;
    private HttpUtil httpUtil;
    /**
     * Created on the main thread, so its callback and posted runnables run there; upload callbacks
     * report back through it with message 200 (one upload succeeded) or 201 (one upload failed).
     */
    private Handler mainHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100) {
                //人脸比对失败返回
                Toast.makeText(SignLiveActivity.this, "人脸比对失败，请重试", Toast.LENGTH_SHORT).show();
                handleResult(false, R.string.str_face_fial, null);
            } else if (msg.what == 101) {
                //人脸返回信息失败返回
                Toast.makeText(SignLiveActivity.this, "人脸比对返回数据错误，请重试", Toast.LENGTH_SHORT).show();
            }
            // Verification is sent only after all three upload flags are cleared and no failure or
            // earlier submit happened. For example, if the env, delta and best uploads finish in
            // that order, the first two 200 messages still see isFail0 set and do nothing; the
            // third passes.
            if (msg.what == 200 && StaticValue.isUploadSuccess == 0 && !StaticValue.isFail0 && !StaticValue.isFail && !StaticValue.isFail2) {
                //多少次提交
                LogUtils.e("提交多少次", "。。。。");
                commitFaceVerify();
                // Marking the state 2 makes later 200 messages fail the check, so the verification
                // request goes out once.
                StaticValue.isUploadSuccess = 2;
            }
            // Only the first 201 while uploads are pending shows the failure screen; setting state
            // 1 also blocks any later 200 from submitting.
            if (msg.what == 201 && StaticValue.isUploadSuccess == 0) {
                handleLiveFailure("上传文件到腾讯云失败，请重试");
                StaticValue.isUploadSuccess = 1;
            }
            // Returning false leaves the message unconsumed; no other handling follows here.
            return false;
        }
    });
    private String delta;                         // 校验信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.liveness_layout);
        httpUtil = new HttpUtil(this);
        init();
        initData();
    }

    private void init() {
        // 初始化宽高
        Screen.initialize(this);
        // The formatted start time names the log session that onDetectionFailed writes failure
        // types into.
        mSession = ConUtil.getFormatterTime(System.currentTimeMillis());
        // 声音
        mIMediaPlayer = new IMediaPlayer(this);
        // 文件
        mIFile = new IFile();
        // dialog
        mDialogUtil = new DialogUtil(this);
        rootView = (RelativeLayout) findViewById(R.id.liveness_layout_rootRel);
        mIDetection = new IDetection(this, rootView);
        mFaceMask = (FaceMask) findViewById(R.id.liveness_layout_facemask);
        mICamera = new ICamera();
        promptText = (TextView) findViewById(R.id.liveness_layout_promptText);
        camerapreview = (TextureView) findViewById(R.id.liveness_layout_textureview);
        // Preview and detection start only once this listener gets onSurfaceTextureAvailable.
        camerapreview.setSurfaceTextureListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.liveness_layout_progressbar);
        mProgressBar.setVisibility(View.INVISIBLE);
        headViewLinear = (LinearLayout) findViewById(R.id.liveness_layout_bottom_tips_head);
        headViewLinear.setVisibility(View.VISIBLE);
        timeOutLinear = (LinearLayout) findViewById(R.id.detection_step_timeoutLinear);
        timeOutText = (TextView) findViewById(R.id.detection_step_timeout);
        mIDetection.viewsInit();
    }

    // 初始化检测器，读取模型文件
    private void initData() {
        // Builds the detector with a default config; a failed first init only shows a dialog, and
        // the activity stays open.
        DetectionConfig config = new DetectionConfig.Builder().build();
        mDetector = new Detector(this,config);
        boolean success = mDetector.init(this,
                ConUtil.readModel(SignLiveActivity.this), "");
        int code = mDetector
                .init(this, ConUtil.readModel(SignLiveActivity.this), "", "","");
        LogUtils.e(TAG, "code:" + code);
        if (!success) {
            mDialogUtil.showDialog("检测器初始化失败");
        }
        // 设置动画数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIDetection.animationInit();

            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag lets the quality check start the steps again after each resume.
        isHandleStart = false;
        mCamera = mICamera.openCamera(this);
        if (mCamera != null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Chooses the front camera's info when one exists, else the back camera's, and tells
            // the face mask whether to draw mirrored.
            if (ICamera.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                LogUtils.e("使用的是前置摄像头的信息", "。。。。。");
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo);
                mFaceMask.setFrontal(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            } else {
                LogUtils.e("使用的是后置摄像头的信息", "。。。。。");
                Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo);
                mFaceMask.setFrontal(false);
            }
            // Preview and face mask get the same layout params so the tracking box lines up with
            // the image.
            RelativeLayout.LayoutParams layout_params = mICamera
                    .getLayoutParam();

            camerapreview.setLayoutParams(layout_params);
            mFaceMask.setLayoutParams(layout_params);
            // 人脸置信度设置
            mFaceQualityManager = new FaceQualityManager(0.5F, 0.5F);
            mIDetection.mCurShowIndex = -1;
        } else {
            mDialogUtil.showDialog("打开摄像头失败");
        }
    }

    /**
     * Runs once per resume after the first frame that passes both occlusion and quality checks: it
     * slides the tips out, shows the first step animation, and starts the step session.
     */
    private void handleStart() {
        if (isHandleStart == false) {
            isHandleStart = true;
        } else {
            return;
        }
        Animation animationIN = AnimationUtils.loadAnimation(this,
                R.anim.liveness_rightin);
        Animation animationOut = AnimationUtils.loadAnimation(this,
                R.anim.liveness_leftout);
        headViewLinear.startAnimation(animationOut);

        mIDetection.mAnimViews[0].setVisibility(View.VISIBLE);
        mIDetection.mAnimViews[0].startAnimation(animationIN);
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timeOutLinear.setVisibility(View.VISIBLE);
            }

        });
        // The runnable is posted rather than run inline, so session setup happens on the handler's
        // next pass.
        mainHandler.post(mTimeoutRunnable);

        try {
            // Resets the result object at each start; handleResult relies on it having been
            // created here.
            jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonObject.put("imgs", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Sets up the steps and detector, then shows the first step with a timeout value of
            // 10.
            initDetecteSession();
            if (mIDetection.mDetectionSteps != null)
                changeType(mIDetection.mDetectionSteps.get(0), 10L);
        }
    };

    /**
     * 检测初始化
     */
    private void initDetecteSession() {
        // Skipped when the camera is not open, which leaves the detector without a new session.
        if (mICamera.mCamera != null) {
            mProgressBar.setVisibility(View.INVISIBLE);
            // 检测步骤初始化
            mIDetection.detectionTypeInit();
            // 重置
            mCurStep = 0;
            // The step index and detector are reset together so onDetectionSuccess counts from the
            // first step.
            mDetector.reset();
            mDetector.changeDetectionType(mIDetection.mDetectionSteps.get(0));
        }
    }

    // 相机帧数据
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The rotation passed with each frame depends on the facing: if getCameraAngle returned
        // 90, a front camera passes 270 and a back camera passes 90.
        Camera.Size previewsize = camera.getParameters().getPreviewSize();
        if (!ICamera.checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            mDetector.doDetection(data, previewsize.width, previewsize.height,
                    180 - mICamera.getCameraAngle(this));
        } else {
            mDetector.doDetection(data, previewsize.width, previewsize.height,
                    360 - mICamera.getCameraAngle(this));
        }

    }

    // 当前检测步骤的序号
    private int mCurStep = 0;

    @Override
    public DetectionType onDetectionSuccess(DetectionFrame validFrame) {
        // Each success advances mCurStep. With three steps, the third success makes mCurStep 3,
        // which collects the data and starts the upload chain; earlier successes show the next
        // step.
        mIMediaPlayer.reset();
        mCurStep++;
        mFaceMask.setFaceInfo(null);
        if (mCurStep >= mIDetection.mDetectionSteps.size()) {
            mProgressBar.setVisibility(View.VISIBLE);
            getLivenessData();
            handleResult(true, R.string.verify_success, StaticValue.bestPic);
        } else {
            DetectionType type = mIDetection.mDetectionSteps.get(mCurStep);
            changeType(type, 10L);
        }
        // The return value tells the detector what to check next: DONE after the last step,
        // otherwise the new current step's type.
        return mCurStep >= mIDetection.mDetectionSteps.size() ? DetectionType.DONE
                : mIDetection.mDetectionSteps.get(mCurStep);
    }

    // 从检测器取数据
    private void getLivenessData() {
        // Copies the check string and the "image_best" and "image_env" images into StaticValue,
        // where the upload code reads them; other image keys are ignored.
        FaceIDDataStruct idDataStruct = mDetector.getFaceIDDataStruct();
        //get delta
        //存到自己的类当中
        StaticValue.delta = idDataStruct.delta;
        for (String key : idDataStruct.images.keySet()) {
            byte[] data = idDataStruct.images.get(key);
            if (key.equals("image_best")) {
                StaticValue.bestPic = data;
            } else if (key.equals("image_env")) {
                LogUtils.e("张全景图",data+"");
                StaticValue.envPic = data;
            }
        }
    }

    @Override
    public void onDetectionFailed(
            final Detector.DetectionFailedType failedType) {
        // The failure type is written to the session log on a background thread so the UI path is
        // not held up by file work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIFile.saveLog(mSession, failedType.name());
            }
        }).start();
        int errorResource;
        // NOTVIDEO, ACTIONBLEND and TIMEOUT get their own messages; any other failure type uses
        // the generic one.
        switch (failedType) {
            case NOTVIDEO:
                errorResource = R.string.liveness_detection_failed_not_video;
                break;
            case ACTIONBLEND:
                errorResource = R.string.liveness_detection_failed_action_blend;
                break;
            case TIMEOUT:
                errorResource = R.string.liveness_detection_failed_timeout;
                break;
            default:
                errorResource = R.string.liveness_detection_failed;
        }
        // Every detector failure leads to the failure screen through handleResult.
        handleResult(false, errorResource, null);
    }

    @Override
    public void onFrameDetected(long time, DetectionFrame detectionFrame) {
        // Runs per frame: occlusion and quality prompts, countdown text, then the tracking box.
        faceOcclusion(detectionFrame);
        handleNotPass(time);
        mFaceMask.setFaceInfo(detectionFrame);
    }

    /**
     * Created in onResume with both thresholds at 0.5; it turns each frame into a list of quality
     * errors.
     */
    private FaceQualityManager mFaceQualityManager;

    /**
     * Counts frames since the last prompt change; shared by the occlusion and quality checks to
     * throttle text updates.
     */
    private int mFailFrame = 0;

    // 人脸遮挡
    private void faceOcclusion(DetectionFrame detectionFrame) {
        // Incremented on every frame, so a prompt changes at most once every 11 frames: on the
        // 11th frame the count exceeds 10 and resets to 0.
        mFailFrame++;
        if (detectionFrame != null) {
            FaceInfo faceInfo = detectionFrame.getFaceInfo();
            if (faceInfo != null) {
                // An occlusion score above 0.5 for either eye, or for the mouth, returns early;
                // the quality check is skipped, so such a frame can never start the steps.
                if (faceInfo.eyeLeftOcclusion > 0.5
                        || faceInfo.eyeRightOcclusion > 0.5) {
                    if (mFailFrame > 10) {
                        mFailFrame = 0;
                        promptText.setText("请勿用手遮挡眼睛");
                    }

                    return;
                }
                if (faceInfo.mouthOcclusion > 0.5) {
                    if (mFailFrame > 10) {
                        mFailFrame = 0;
                        promptText.setText("请勿用手遮挡嘴巴");
                    }
                    return;
                }
            }
        }
        if (detectionFrame == null) {
            // NO FACE DETECTED
            mDialogUtil.showDialog("未知错误，请重试");
        }
        // The quality verdict decides whether the steps start; a null or empty error list counts
        // as passing.
        faceInfoChecker(mFaceQualityManager.feedFrame(detectionFrame));
    }

    public void faceInfoChecker(List<FaceQualityErrorType> faceInfos) {
        if (faceInfos == null || faceInfos.size() == 0) {
            handleStart();
            return;
        }
        String infoStr = "";
        // Only the first reported error picks the prompt; three face position errors share one
        // message, and an unlisted type leaves the text empty.
        FaceQualityErrorType faceInfoType = faceInfos.get(0);
        if (faceInfoType == FaceQualityErrorType.FACE_NOT_FOUND) {
            infoStr = "请让我看到您的正脸";
        } else if (faceInfoType == FaceQualityErrorType.FACE_POS_DEVIATED) {
            infoStr = "请让我看到您的正脸";
        } else if (faceInfoType == FaceQualityErrorType.FACE_NONINTEGRITY) {
            infoStr = "请让我看到您的正脸";
        } else if (faceInfoType == FaceQualityErrorType.FACE_TOO_DARK) {
            infoStr = "请让光线再亮点";
        } else if (faceInfoType == FaceQualityErrorType.FACE_TOO_BRIGHT) {
            infoStr = "请让光线再暗点";
        } else if (faceInfoType == FaceQualityErrorType.FACE_TOO_SMALL) {
            infoStr = "请再靠近一些";
        } else if (faceInfoType == FaceQualityErrorType.FACE_TOO_LARGE) {
            infoStr = "请再离远一些";
        } else if (faceInfoType == FaceQualityErrorType.FACE_TOO_BLURRY) {
            infoStr = "请避免侧光和背光";
        } else if (faceInfoType == FaceQualityErrorType.FACE_OUT_OF_RECT) {
            infoStr = "请保持脸在人脸框中";
        }
        // The same 10-frame throttle as the occlusion prompts, so rapid error changes do not
        // flicker the text.
        if (mFailFrame > 10) {
            mFailFrame = 0;
            promptText.setText(infoStr);
        }
    }


    /**
     * @param isSuccess
     * @param resID
     * @param imgs      照片，以 Base64 编码后存入结果
     */
    private void handleResult(boolean isSuccess, int resID, byte[] imgs) {
        // The string resource supplies both the text stored as "result" and the id stored as
        // "resultcode".
        String resultString = getResources().getString(resID);
        try {
            jsonObject.put("result", resultString);
            jsonObject.put("resultcode", resID);
            // On success the best image replaces the "imgs" array with a single Base64 string;
            // failures keep the empty array.
            if (imgs != null) {
                String encodedImgs = Base64.encodeToString(imgs, Base64.DEFAULT);
                jsonObject.put("imgs", encodedImgs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failure goes straight to the failure screen; success fetches the upload signature,
        // which starts the upload chain.
        if (!isSuccess) {
            handleLiveFailure(resultString);
        } else {
            //活体检测成功先进行腾讯签名
            RequestParams params = new RequestParams();
            params.add("openid", StaticValue.getLoginBean().getOpenid());
            LogUtils.e("获得腾讯签名的传入参数，含LoginBean的openid：", params.toString());
            getTecentSign();
        }

    }

    /**
     * Opening another activity triggers onPause, which finishes this one, so every failure path
     * ends the check.
     */
    protected void handleLiveFailure(String liveResult) {
        SignLiveFailureActivity.startMe(SignLiveActivity.this, liveResult);
    }


    /**
     * 获取腾讯上传图片sign
     */
    public void getTecentSign() {
        httpUtil.getSign(new HttpBase.JsonObjectListener() {
            @Override
            public void OnSuccess(JSONObject json) {
                SignInfo signInfo = new Gson().fromJson(json.toString(), SignInfo.class);
                LogUtils.e("sign的结果", signInfo.toString());
                // Error 0 means the signature is valid; the flags and upload state are reset
                // before any upload starts, so a fast callback never sees stale values.
                if (signInfo.getError() == 0) {
                    StaticValue.isFail0 = true;
                    StaticValue.isFail = true;
                    StaticValue.isFail2 = true;
                    StaticValue.isUploadSuccess = 0;
                    //上传三张图片给腾讯
                    upLoadImage(1, signInfo, StaticValue.envPic);
                    // The check string is uploaded as its raw bytes under type 2; type 1 carries
                    // the environment image and type 0 the best face image.
                    upLoadImage(2, signInfo, StaticValue.delta.getBytes());
                    upLoadImage(0, signInfo, StaticValue.bestPic);
                    LogUtils.e("上传图片：", signInfo.toString());
                } else {
                    LogUtils.e("没有上传图片：", signInfo.toString());
                    handleLiveFailure("获取腾讯签名失败");
                }
            }

            @Override
            public void OnFailure(HttpBase.ErrorReson reason) {
                LogUtils.e("网络问题：没有上传图片：", reason.toString());
                handleLiveFailure("网络异常，请检查您的网络！");
            }
        });
    }

    /**
     * 上传一份数据给腾讯
     *
     * @param type
     * @param signInfo
     */
    private void upLoadImage(final int type, SignInfo signInfo, byte[] img) {
        // A missing signature shows the failure screen without making the request.
        if (signInfo == null) {
            handleLiveFailure("获取上传图片签名失败");
            return;
        }

        httpUtil.upLoadImageToTengCent(type, signInfo.getSign(), img, signInfo.getUserno(), true, new HttpBase.JsonObjectListener() {
            @Override
            public void OnSuccess(JSONObject json) {
                try {

                    int code = json.getInt("code");
                    // Code 0 means the upload worked; the returned data.source_url is stored in
                    // the StaticValue field for this type, and that type's flag is cleared.
                    if (code == 0) {
                        String source_url = json.getJSONObject("data").getString("source_url");
                        switch (type) {
                            case 0:
                                //上传人脸图片
                                StaticValue.isFail0 = false;
                                StaticValue.bestPicUrl = source_url;
                                break;
                            case 1:
                                //上传环境图片
                                StaticValue.isFail = false;
                                StaticValue.envPicUrl = source_url;
                                break;
                            case 2:
                                //上传校验数据
                                StaticValue.isFail2 = false;
                                StaticValue.deltaUrl = source_url;
                                break;
                        }

                        // A 200 is sent only while uploads are pending; the handler then checks
                        // whether all three flags are clear.
                        if (StaticValue.isUploadSuccess == 0) {
                            mainHandler.sendEmptyMessage(200);
                        }
                        LogUtils.e("全景url。。。", source_url + "");
                    } else {
                        //上传文件到腾讯云失败
                        mainHandler.sendEmptyMessage(201);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable response counts as a failed upload, the same as a nonzero
                    // code.
                    mainHandler.sendEmptyMessage(201);
                }


            }

            @Override
            public void OnFailure(HttpBase.ErrorReson reason) {
                // Like a 201, only the first failed upload shows the failure screen.
                if (StaticValue.isUploadSuccess == 0) {
                    StaticValue.isUploadSuccess = 1;
                    handleLiveFailure("网络异常，请检查您的网络");
                }
            }
        });
    }


    //人脸代理签到
    public void commitFaceVerify() {
        // Submits only the best face image's uploaded URL; the environment and check-data URLs
        // stay in StaticValue.
        httpUtil.commitFaceVerifyRequest(StaticValue.bestPicUrl, new HttpBase.JsonObjectListener() {
            @Override
            public void OnSuccess(JSONObject json) {
                //判断数据是否返回正常
                try {
                    int error = json.getInt("error");
                    // Error 0 returns a waiting time in seconds, stored in StaticValue before
                    // leaving the screen; any other error shows the server's message on the
                    // failure screen.
                    if (error == 0) {
                        //成功,返回等待时间
                        int waitingTime = json.getInt("waitingTime");
                        LogUtils.e("认证：app等待极光推送的时间，单位为秒。超过这个时间，就提示用户系统繁忙:", waitingTime + "");

                        StaticValue.setWaitingTime(waitingTime);

                        LogUtils.e("认证：人脸请求提交成功", "json: " + json.toString());
                        //提交成功，页面跳转
                        onFaceVerifyCommitted();
                    } else {
                        LogUtils.e("人脸代理请求json", json.toString() + "");
                        //返回的错误信息
                        String msg = json.getString("message");
                        handleLiveFailure(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handleLiveFailure("解析服务器返回的json数据出错");
                }
            }

            @Override
            public void OnFailure(HttpBase.ErrorReson reason) {
                LogUtils.e("认证：人脸请求无法提交", "json: " + reason.getMsg());
                handleLiveFailure("网络异常，请检查您的网络");
            }
        });
    }

    // 人脸请求提交成功后的下一步：登记时等待比对结果。打卡的人脸核实(LivenessActivity)改为上报打卡记录
    protected void onFaceVerifyCommitted() {
        // finish() removes this screen, so going back does not return to the camera.
        startActivity(new Intent(SignLiveActivity.this, SignLiveSuccessActivity.class));
        finish();
    }

    // 动画的绘制
    public void changeType(DetectionType detectiontype, long timeout) {
        mIDetection.changeType(detectiontype, timeout);

        mFaceMask.setFaceInfo(null);

        // The first step plays its sound right away; later steps play the well-done sound first
        // and hand the new type to the player's completion listener.
        if (mCurStep == 0) {
            mIMediaPlayer.doPlay(mIMediaPlayer.getSoundRes(detectiontype));

        } else {
            mIMediaPlayer.doPlay(R.raw.meglive_well_done);
            mIMediaPlayer.setOnCompletionListener(detectiontype);
        }

    }

    // 处理返回时间
    public void handleNotPass(final long remainTime) {
        // The remaining time is in milliseconds and shown as whole seconds: 9500 becomes "9".
        // Values of zero or below leave the text unchanged.
        if (remainTime > 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    timeOutText.setText((remainTime / 1000) + "");
                }
            });

        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture,
                                          int width, int height) {
        // Starts the preview once the surface exists, then registers this activity for detector
        // callbacks and starts camera detection.
        mHasSurface = true;
        doPreview();
        mDetector.setDetectionListener(this);
        mICamera.actionDetect(this);
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture,
                                            int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Clearing the flag stops doPreview from using a surface that is gone.
        mHasSurface = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void doPreview() {
        // Guards preview start until onSurfaceTextureAvailable has set mHasSurface.
        if (mHasSurface)
            mICamera.startPreview(camerapreview.getSurfaceTexture());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing every pending message and runnable stops queued 200/201 messages and the step
        // start from running after the camera closes.
        mainHandler.removeCallbacksAndMessages(null);
        mICamera.closeCamera();
        mCamera = null;
        mIMediaPlayer.close();
        // Finishing on pause means a check cannot resume; coming back requires a new activity.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The detector is released only if initData created it; the dialog and animation helpers
        // are torn down after it.
        if (mDetector != null) {
            mDetector.release();
        }
        mDialogUtil.onDestory();
        mIDetection.onDestroy();
    }

}

/*
 * Shows a live camera preview on a TextureView and returns one photo to the caller. The camera is
 * opened in onResume and released in onPause, and preview starts from whichever comes later,
 * onResume or the surface becoming available. A tap on the capture button takes a single picture;
 * returnImage then crops the right third as a portrait when the front side was requested and
 * finishes with RESULT_OK.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.megvii.idcardquality.bean.IDCardAttr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 身份证拍照：预览相机画面，点击拍照后以 RESULT_OK 返回 "idcardImg"（整张身份证的 JPEG）
 * 和 "portraitImg"（正面右侧的人像，背面或无法解码时为空数组）。
 */
public class IDCardScanActivity extends Activity implements TextureView.SurfaceTextureListener {

    private TextureView textureView;
    private Camera mCamera;
    private IDCardAttr.IDCardSide side;

    /**
     * Starts with request code 1, so the caller's onActivityResult must match code 1 and RESULT_OK
     * before reading idcardImg and portraitImg.
     */
    public static void startMe(Activity activity, IDCardAttr.IDCardSide side, LoginBean loginBean) {
        Intent intent = new Intent(activity, IDCardScanActivity.class);
        intent.putExtra("side", side);
        intent.putExtra("loginbean", loginBean);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_scan);
        // side is compared in returnImage; if the extra is absent it is null and no portrait is
        // cut, only the full image is returned.
        side = (IDCardAttr.IDCardSide) getIntent().getSerializableExtra("side");
        textureView = (TextureView) findViewById(R.id.idcard_scan_textureview);
        textureView.setSurfaceTextureListener(this);
        findViewById(R.id.idcard_scan_bn_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera != null) {
                    // Disabling the button keeps a second tap from starting another capture while
                    // the first is pending; it is never re-enabled because the picture callback
                    // finishes the activity.
                    v.setEnabled(false);
                    mCamera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            returnImage(data);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none; a busy or denied camera throws instead, which is caught here.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            LogUtils.e("IDCardScanActivity", "打开摄像头失败：" + e);
        }
        // Both the null return and a caught exception end here; finishing without setResult gives
        // the caller RESULT_CANCELED.
        if (mCamera == null) {
            Toast.makeText(this, "打开摄像头失败", Toast.LENGTH_SHORT).show();
            finish();
        } else if (textureView.isAvailable()) {
            startPreview(textureView.getSurfaceTexture());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Setting mCamera to null makes the capture button and onSurfaceTextureAvailable skip the
        // released camera until onResume opens a new one.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * A failure here is only logged; the screen stays open with a blank preview.
     */
    private void startPreview(SurfaceTexture surfaceTexture) {
        try {
            mCamera.setPreviewTexture(surfaceTexture);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtils.e("IDCardScanActivity", "预览失败：" + e);
        }
    }

    private void returnImage(byte[] data) {
        byte[] portrait = new byte[0];
        // decodeByteArray returns null when the bytes cannot be decoded; then the raw JPEG is
        // still returned and portraitImg stays an empty array.
        Bitmap card = BitmapFactory.decodeByteArray(data, 0, data.length);
        // Worked example: a 1200x760 photo gives a crop starting at x = 800, 400 wide and the full
        // 760 high; with width 1000, integer division gives x = 666 and width 333, so the crop
        // always stays inside the image.
        if (card != null && side == IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT) {
            // 身份证正面的人像在右侧约三分之一处
            Bitmap face = Bitmap.createBitmap(card, card.getWidth() * 2 / 3, 0, card.getWidth() / 3, card.getHeight());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Only the portrait is re-encoded, at JPEG quality 90; idcardImg carries the camera's
            // original bytes unchanged.
            face.compress(Bitmap.CompressFormat.JPEG, 90, out);
            portrait = out.toByteArray();
        }
        Intent result = new Intent();
        result.putExtra("idcardImg", data);
        result.putExtra("portraitImg", portrait);
        // The only success path: portraitImg is always present and never null, at worst an empty
        // array.
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // mCamera is null when opening failed or after onPause, so the preview starts only with a
        // live camera.
        if (mCamera != null) {
            startPreview(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself; the preview is
        // stopped in onPause, not here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

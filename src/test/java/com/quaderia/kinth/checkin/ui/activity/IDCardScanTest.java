/*
 * Tests the ID-card path from the camera screen through StartOcrActivity to the success or failure
 * screen. ocrScreen logs in a worker whose registered number ends in X. The tests then hand card
 * pictures to StartOcrActivity.onActivityResult with request code 1 and read the screen it starts
 * next. The first test takes its picture from a real capture on the scan screen.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.google.gson.Gson;
import com.megvii.idcardquality.bean.IDCardAttr;
import com.quaderia.kinth.checkin.AppTestCase;
import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.util.StaticValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** scanning the ID card (behind the ID-card licence: the scan screen and StartOcrActivity's result) */
public class IDCardScanTest extends AppTestCase {

    /**
     * Stores worker 1001's login bean in StaticValue before building the screen, so every read
     * number is compared with 11010119900307001X.
     */
    private static StartOcrActivity ocrScreen() {
        StaticValue.setLoginBean(new Gson().fromJson("{openid:'openid-1001',worker_no:'1001',idcardno:'11010119900307001X'}", LoginBean.class));
        return Robolectric.buildActivity(StartOcrActivity.class).setup().get();
    }

    /** hands StartOcrActivity a card picture whose bytes hold the text, as the scan screen returns it */
    private static Intent read(StartOcrActivity ocr, String text) {
        ocr.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("idcardImg", text.getBytes(StandardCharsets.UTF_8)));
        return nextStarted();
    }

    @Test
    public void cardPictureIsReadAndComparedWithTheRegisteredNumber() {
        // Robolectric reports no cameras until one is added, and the scan screen opens camera 0.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        IDCardScanActivity scan = Robolectric.buildActivity(IDCardScanActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                IDCardScanActivity.class).putExtra("side", IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT)).setup().get();
        // Robolectric shows no real surface, so the surface callback is fired by hand before the
        // capture button is pressed.
        scan.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 480);
        click(scan, R.id.idcard_scan_bn_capture);
        // The capture result is handed on below as the picture StartOcrActivity reads.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        StartOcrActivity ocr = ocrScreen();
        // the camera's picture shows no number the OCR can read
        ocr.onActivityResult(1, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        Intent failure = nextStarted();
        assertEquals(OcrFailureActivity.class.getName(), failure.getComponent().getClassName());
        assertEquals("身份证扫描结果不清晰，请重新扫描", failure.getStringExtra("reason"));

        // The read number ends in a lower-case x while the registered one ends in an upper-case X,
        // and it still counts as a match.
        Intent success = read(ocr, "居民身份证 11010119900307001x");
        assertEquals(OcrSuccessActivity.class.getName(), success.getComponent().getClassName());
        // A successful read fills the worker's real name into the login bean kept in StaticValue.
        assertEquals("张三", StaticValue.getLoginBean().getRealName());
    }

    @Test
    public void anotherCardNumberOpensTheMismatchScreenWithBothNumbers() throws Exception {
        Intent failure = read(ocrScreen(), "居民身份证 110101199105120022");
        Activity screen = launch(failure);
        assertEquals("110101199105120022", text(screen, R.id.tv_ocr_failure_new));
        // The registered number keeps its first six and last two characters, so its 18 characters
        // leave ten stars between 110101 and 1X.
        assertEquals("110101**********1X", text(screen, R.id.tv_ocr_failure_old));
    }
}

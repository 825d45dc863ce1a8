/*
 * Checks that the person signing in holds the ID card on record, either by comparing a typed ID
 * number or by scanning the card and running OCR on it. setupView takes the login record from
 * StaticValue, and the next button compares the typed number with it before opening the success or
 * failure screen. When the permission request with code 1 is granted, network fetches an SDK
 * license on a worker thread and UIAuthState starts the front-side card scan on the UI thread. A
 * scan returned to onActivityResult goes through imageOCR, and switchActivity turns its outcome
 * into the success or failure screen.
 */
package com.quaderia.kinth.checkin.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaderia.kinth.checkin.R;
import com.quaderia.kinth.checkin.bean.LoginBean;
import com.quaderia.kinth.checkin.bean.OcrIdCardResult;
import com.quaderia.kinth.checkin.ui.base.BaseActivity;
import com.quaderia.kinth.checkin.ui.question.QuestionActivity;
import com.quaderia.kinth.checkin.util.DialogUtil;
import com.quaderia.kinth.checkin.util.HttpBase;
import com.quaderia.kinth.checkin.util.HttpUtil;
import com.quaderia.kinth.checkin.util.LogUtils;
import com.quaderia.kinth.checkin.util.NetworkValue;
import com.quaderia.kinth.checkin.util.StaticValue;
import com.quaderia.kinth.checkin.widget.TitleBar;
import com.google.gson.Gson;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.idcardquality.bean.IDCardAttr;
import com.megvii.licensemanager.Manager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 身份验证控制类，根据身份验证sdk的验证结果，跳转到不同的结果页
 */
public class StartOcrActivity extends BaseActivity {

  /**
   * Filled in setupView from StaticValue and used by the typed-number check and switchActivity;
   * imageOCR reads StaticValue again for its own copy.
   */
  LoginBean loginBean;
  private HttpUtil httpUtil;
  private Button mBtnNext;
  private EditText mEtIdcard;
  TitleBar titleBar;

  @Override
  public int getLayoutId() {
    return R.layout.activity_start_ocr;
  }

  @Override
  public void setupView(Bundle savedInstanceState) {
    loginBean = StaticValue.getLoginBean();
  }

  @Override
  public void initViews() {
    titleBar = (TitleBar) findViewById(R.id.activity_start_ocr_titlebar);
    titleBar.setLeftImage(R.mipmap.back_btn);
    titleBar.setLeftButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    titleBar.setRightImage(R.mipmap.question_icon);
    titleBar.setRightButtonClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        context.startActivity(new Intent(context, QuestionActivity.class));
      }
    });
    mEtIdcard = (EditText) findViewById(R.id.et_ocr_idcard);
    mBtnNext = (Button) findViewById(R.id.btn_ocr_next);
    mBtnNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The input is trimmed before both the empty check and the comparison, so surrounding
        // spaces neither block nor break a match.
        if (TextUtils.isEmpty(mEtIdcard.getText().toString().trim())) {
          Toast.makeText(StartOcrActivity.this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
        } else {
          // This is an exact, case-sensitive match, unlike the equalsIgnoreCase on the OCR path,
          // so a typed 'x' against a stored 'X' fails. On a mismatch the failure screen receives
          // the stored number, the typed number and the open id.
          if (loginBean.getIdcardno()
              .equals(mEtIdcard.getText().toString().trim())) {
            Intent mIntent = new Intent(StartOcrActivity.this, OcrSuccessActivity.class);
            mIntent.putExtra("loginbean", loginBean);
            startActivity(mIntent);
          } else {
            Intent mIntent = new Intent(context, OcrFailureActivity.class);
            mIntent.putExtra("old_idcard", loginBean.getIdcardno());
            mIntent.putExtra("new_idcard", mEtIdcard.getText().toString().trim());
            mIntent.putExtra("open_id", loginBean.getOpenid());
            context.startActivity(mIntent);
          }
        }
      }
    });

//初始化网络
    httpUtil = new HttpUtil(context);
  }

  /**
   * The loginbean extra is not read by the code shown here, because setupView takes the record
   * from StaticValue.
   */
  static void startThis(Context context, LoginBean loginBean) {
    Intent intent = new Intent(context, StartOcrActivity.class);
    intent.putExtra("loginbean", loginBean);
    context.startActivity(intent);
  }

  /**
   * Shows a progress dialog and sends an "ocr" option commit. It then runs license setup on a
   * separate thread so that fetching the license from the network does not block the UI thread.
   */
  private void network() {
    showProgressDialog("联网授权中", "请稍候");
    new HttpUtil(context)
        .optionCommit("ocr", "开始身份验证", new HttpBase.JsonObjectListener() {
      @Override
      public void OnSuccess(JSONObject jsonObject) {
      }

      @Override
      public void OnFailure(HttpBase.ErrorReson errorReson) {
      }
    });
    new Thread(new Runnable() {
      @Override
      public void run() {
        //初始化sdk
        Manager manager = new Manager(StartOcrActivity.this);

        //注册license质检
        IDCardQualityLicenseManager idcardLicenseManager = new IDCardQualityLicenseManager(
            StartOcrActivity.this);
        manager.registerLicenseManager(idcardLicenseManager);

        //获取授权文件
        String uuid = "13213214321424";
        manager.takeLicenseFromNetwork(uuid);

        //检测本地保存的license状态
        if (idcardLicenseManager.checkCachedLicense() > 0) {
          UIAuthState(true);
        } else {
          UIAuthState(false);
        }
      }
    }).start();
  }

  //更新UI的网络访问结果显示方法
  private void UIAuthState(boolean isAuth) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isAuth) {
          hideProgressDialog();
          IDCardScanActivity.startMe(StartOcrActivity.this,
              IDCardAttr.IDCardSide.IDCARD_SIDE_FRONT, loginBean);
        } else {
          hideProgressDialog();
          showProgressDialog("授权失败", "请重试");
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 1 with RESULT_OK is handled; a cancelled or different result leaves the
    // screen unchanged.
    if (requestCode == 1 && resultCode == RESULT_OK) {
      showProgressDialog(getString(R.string.str_scan_success), getString(
          R.string.str_loading_ocr_message));
      byte[] authFrontImg = data.getByteArrayExtra("idcardImg");
      byte[] authBackImg = data.getByteArrayExtra("portraitImg");
      imageOCR(authFrontImg);
    }
  }

  //图片ocr
  private void imageOCR(byte[] figureData) {
    InputStream figureIs = new ByteArrayInputStream(figureData);
    HttpUtil httpUtil = new HttpUtil(StartOcrActivity.this);
    LogUtils.e("scan", "扫描相片成功");
    // Reads StaticValue again and shadows the field, so the comparison uses the current login
    // record.
    final LoginBean loginBean = StaticValue.getLoginBean();
    // Uploads the image bytes as a stream to the OCR endpoint, and Gson maps the response JSON
    // onto OcrIdCardResult.
    httpUtil.GetMessageByImg(NetworkValue.URL.str_ocr_idcard_url, figureIs,
        new HttpBase.JsonObjectListener() {
          @Override
          public void OnSuccess(JSONObject jsonObject) {
            Gson gson = new Gson();
            OcrIdCardResult orcIdCardResult = gson
                .fromJson(jsonObject.toString(), OcrIdCardResult.class);
            hideProgressDialog();
            //request_id为空表示识别失败
            if (TextUtils.isEmpty(orcIdCardResult.getRequest_id())) {
              switchActivity(SignActivity.PostResult.OCR_FAILURE, "身份证扫描结果不清晰，请重新扫描");
              LogUtils.e("scan", "null");
            } else {
              LogUtils.e("扫描得到的结果", orcIdCardResult.toString());
              String ocrIdCard = orcIdCardResult.getId_card_number();

              //与本地的loginBean比对
              if (loginBean != null) {
                // The comparison ignores case, so a check letter in either case matches. On a
                // match the OCR'd name is written back into the shared login record before the
                // success screen opens. On a mismatch the OCR'd number is passed along.
                if (ocrIdCard.equalsIgnoreCase(loginBean.getIdcardno())) {
                  StaticValue.getLoginBean().setRealName(orcIdCardResult.getName());
                  switchActivity(SignActivity.PostResult.OCR_SUCCESS, null);
                } else {
                  switchActivity(SignActivity.PostResult.OCR_FAILURE, ocrIdCard);
                }
              } else {
                switchActivity(SignActivity.PostResult.OCR_FAILURE, "服务器没有保存当前工号对应的身份证号，请重试或者联系管理员处理");
              }
            }
          }

          @Override
          public void OnFailure(HttpBase.ErrorReson errorReson) {
            hideProgressDialog();
            // Network or server errors open the failure screen with the error's message as the
            // reason.
            switchActivity(SignActivity.PostResult.OCR_FAILURE, errorReson.getMsg());
          }
        });
  }

  /**
   * stringExtra is used as both the reason and the NEWIDCARD extra, so NEWIDCARD holds the scanned
   * number on a mismatch but a message on other failures. Other PostResult values do nothing.
   */
  void switchActivity(SignActivity.PostResult result, String stringExtra) {
    switch (result) {
      case OCR_SUCCESS:
        Intent mIntent = new Intent(context, OcrSuccessActivity.class);
        mIntent.putExtra("loginbean", loginBean);
        context.startActivity(mIntent);
        break;
      case OCR_FAILURE:
        // mIntent was declared in the first case; all cases share one switch scope, so this case
        // only assigns it.
        mIntent = new Intent(context, OcrFailureActivity.class);
        mIntent.putExtra("reason", stringExtra);
        mIntent.putExtra("type", 1);
        mIntent.putExtra(OcrFailureActivity.OLDIDCARD, loginBean.getIdcardno());
        mIntent.putExtra(OcrFailureActivity.NEWIDCARD, stringExtra);
        mIntent.putExtra(OcrFailureActivity.OPENID, loginBean.getOpenid());
        context.startActivity(mIntent);
        break;
      default:
        break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
      int[] grantResults) {
    switch (requestCode) {
      case 1:
        // Code 1 starts license setup when the first result is granted. An empty result array, as
        // after a cancelled request, counts as denial and shows a dialog asking the user to enable
        // the camera and recording permissions in settings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          network();
        } else {
          DialogUtil.createMessageDialog(this, "请求权限失败","请在设置-应用-"+StaticValue
              .getApplicationName(this)+"-"+"权限 里面开启权限 拍照和录像，否则无法进行身份证验证", "确定", new DialogInterface
              .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          }).show();
        }
        break;
      default:
        // Other request codes go to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        break;
    }
  }

}

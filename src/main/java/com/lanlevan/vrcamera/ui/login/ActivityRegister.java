/*
 * Registration screen driven by text watchers. An 11-character phone enables the send-code button,
 * and a sent code stores phoneNumber, enables the code field and starts the countdown that later
 * re-enables the button. When the code reaches six characters it is checked with
 * UserApi.verifyRegisterCode, and success disables the field, which updateOkButton treats as
 * verified. OK sends UserApi.register with the stored phone number, code and password, stores the
 * returned user and finishes with RESULT_LOGIN_SUCCESS. The agreement link opens a web page and
 * the cancel link just finishes.
 */
package com.lanlevan.vrcamera.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevan.module.net.core.NetCallback;
import com.lanlevan.module.net.core.NetResult;
import com.lanlevan.module.net.user.DataUserInfo;
import com.lanlevan.module.net.user.UserApi;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.db.record.DBRecordHelper;
import com.lanlevan.vrcamera.libs.DurationFormatter;
import com.lanlevan.vrcamera.libs.ViewFinder;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.find.ActivityWebView;
import com.lanlevan.vrcamera.ui.find.ActivityWebView_;

import java.util.List;

import org.androidannotations.annotations.EActivity;

/**
 * 注册页面
 */
@EActivity(R.layout.activity_register)
public class ActivityRegister extends ActivityBase implements View.OnClickListener {

    //验证码计时器
    private CountDownHelper countDownTimer;

    /**
     * Same value as ActivityLogin.RESULT_LOGIN_SUCCESS (2003); ActivityLogin compares the result
     * of this screen with its own constant.
     */
    public static final int RESULT_LOGIN_SUCCESS = 2003;
    /**
     * 注册成功的跳转页
     */
    public static final int RESULT_REGISTER_SUCCESS = 3003;

    //手机号
    private EditText phoneInput;
    //验证码
    private EditText recodeInput;
    //密码
    private EditText passwordInput;
    //获取验证码
    private Button sendCodeButton;
    /**
     * Set only when sending an SMS code succeeds, and used for both verify and register, so
     * editing the phone field afterwards does not change the number sent.
     */
    private String phoneNumber;
    //确定
    private Button okButton;
    //协议
    private TextView agreementLink;
    private TextView cancelLink;

    /**
     * Views are looked up here with ViewFinder rather than bound by annotations, so they exist
     * only after initViews has run. Every watcher and click listener is attached to them here.
     */
    @Override
    protected void initViews() {
        setTitle(R.string.register_title);
        phoneInput = ViewFinder.findView(this, R.id.register_phonenum);
        recodeInput = ViewFinder.findView(this, R.id.register_recode);
        passwordInput = ViewFinder.findView(this, R.id.register_password);
        sendCodeButton = ViewFinder.findView(this, R.id.register_code);
        okButton = ViewFinder.findView(this, R.id.register_ok);
        agreementLink = ViewFinder.findView(this, R.id.register_2);
        cancelLink = ViewFinder.findView(this, R.id.register_4);
        recodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Triggers on every edit that leaves exactly six characters, so deleting a
                // character and typing it again sends another verify request.
                if(recodeInput.getText().toString().length() == 6){
                    showLoading();
                    // Verification uses the stored phoneNumber, not the current phone field.
                    UserApi.verifyRegisterCode(phoneNumber,recodeInput.getText().toString(),new NetCallback<Void>() {
                        @Override
                        public void onSuccess(int statusCode, String tips, NetResult<Void> value) {
                            hideLoading();
                            // Disabling the field marks the code as verified. updateOkButton
                            // requires the field to be disabled, so it runs again here to unlock
                            // the OK button once the other fields are filled.
                            recodeInput.setEnabled(false);
                            updateOkButton();
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable t) {
                            super.onFailure(statusCode, t);
                            hideLoading();
                        }
                    });

                }
                // Runs right away, before the verify reply. The field is still enabled then, so OK
                // stays off until onSuccess calls updateOkButton again.
                updateOkButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly 11 characters enables the send button; 10 or 12 disables it.
                if (phoneInput.length() == 11) {
                    sendCodeButton.setEnabled(true);
                } else {
                    sendCodeButton.setEnabled(false);
                }
                updateOkButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateOkButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendCodeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        agreementLink.setOnClickListener(this);
        cancelLink.setOnClickListener(this);
        // Each tick shows the seconds left with the unit and resend text. At zero the button is
        // re-enabled and its label reset; onDestroy cancels the countdown.
        countDownTimer = new CountDownHelper(this, new CountDownHelper.OnTickListener() {
            @Override
            public void onTick(int secondsLeft) {
                sendCodeButton.setText("(" + secondsLeft + getString(R.string.resetpassword_time_unit) + getString(R.string.resetpassword_recode) + ")");
                if (secondsLeft == 0) {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setText(R.string.register_code);
                }
            }
        });
    }

    /**
     * All four must hold: code length 6, phone length 11, password at least 6, and code field
     * disabled. For example, with code 123456, an 11-character phone and password abcdef, the
     * button stays off until verification disables the code field.
     */
    private void updateOkButton() {
        if (recodeInput.getText().toString().length() == 6 && phoneInput.length() == 11 && passwordInput.length() >= 6 && !recodeInput.isEnabled()
                ) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    private boolean canSubmit() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_code:
                    // Only an 11-character phone is sent; shorter or longer input makes this tap
                    // do nothing.
                    if (phoneInput.getText().toString().length() == 11) {
                        showLoading();
                        UserApi.sendSmsCode(phoneInput.getText().toString(), new NetCallback<Void>() {
                            @Override
                            public void onSuccess(int statusCode, String tips, NetResult<Void> value) {
                                hideLoading();
                                showToast(R.string.register_SMS);
                                // The number is captured only after the send succeeds, from the
                                // field as it reads at that moment.
                                phoneNumber = phoneInput.getText().toString();
                                recodeInput.setEnabled(true);
                                sendCodeButton.setEnabled(false);
                                // The send button is disabled here, and the countdown re-enables
                                // it at zero.
                                countDownTimer.start(60, 1000);
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable t) {
                                super.onFailure(statusCode, t);
                                hideLoading();
                            }
                        });
                    }
                break;

            case R.id.register_ok:
                // The password length is checked again at submit time.
                if (passwordInput.length() < 6) {
                    showToast(R.string.register_pwd_role);
                } else {
                    // A tap that isFastClick flags is ignored.
                    if (!DurationFormatter.isFastClick()) {//防止连续点击
                        showLoading();
                        UserApi.register(phoneNumber, recodeInput.getText().toString(), passwordInput.getText().toString(), new NetCallback<DataUserInfo>() {
                            @Override
                            public void onSuccess(int statusCode, String tips, NetResult<DataUserInfo> value) {
                                List<DataUserInfo> infos = value.getData();
                                hideLoading();
                                // Proceeds only when exactly one user record comes back. That
                                // record is saved before this screen closes with
                                // RESULT_LOGIN_SUCCESS, the code its callers wait for.
                                if (infos != null && infos.size() == 1) {
                                    DataUserInfo userInfo = infos.get(0);
                                    saveUserInfo(userInfo);
                                    showToast(R.string.login_success);
                                    setResult(RESULT_LOGIN_SUCCESS);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable t) {
                                super.onFailure(statusCode, t);
                                hideLoading();
                                showToast(R.string.net_error_unknown);
                            }
                        });
                    }
                }
                break;
            // Opens ConfigHelper.getAgreementUrl in ActivityWebView, also guarded by isFastClick.
            case R.id.register_2:
                if (!DurationFormatter.isFastClick()){
                    ActivityWebView_.newIntentBuilder(getActivityContext()).extra(ActivityWebView.KEY_URL, ConfigHelper.getAgreementUrl()).start();
                }
                break;
            case R.id.register_4:
                // Finishes without setResult, so the caller receives RESULT_CANCELED and
                // ActivityLogin stays open.
                finish();
                break;
        }
    }

    /**
     * Clears the record store before saving, so the registered user replaces any stored one, as in
     * ActivityLogin.saveUserInfo.
     */
    private void saveUserInfo(DataUserInfo userInfo) {
        DBRecordHelper dbHelper = AppHelper.getInstance().getRecordHelper();
        dbHelper.clearAll();
        dbHelper.save(userInfo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the send button after the screen is gone.
        countDownTimer.cancel();
    }
}

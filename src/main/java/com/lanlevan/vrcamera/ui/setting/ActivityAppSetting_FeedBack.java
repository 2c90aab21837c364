/*
 * Feedback screen with two text fields and a submit button. The button's enabled state follows the
 * fields, and pressing it sends both texts through UserApi. A successful send clears the fields
 * and finishes with RESULT_OK, which the settings screen turns into a success dialog; a failure
 * only hides the progress.
 */
package com.lanlevan.vrcamera.ui.setting;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanlevan.module.libs.StringUtils;
import com.lanlevan.module.net.core.NetCallback;
import com.lanlevan.module.net.core.NetResult;
import com.lanlevan.module.net.user.UserApi;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.libs.ViewFinder;
import com.lanlevan.vrcamera.ui.ActivityBase;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_feed_back)
public class ActivityAppSetting_FeedBack extends ActivityBase {


    private EditText contentEdit;
    private EditText contactEdit;

    private Button submitButton;

    @Override
    protected void initViews() {
        setTitle(R.string.setting_feedback);

        // Views are looked up here rather than injected, and they must be found before
        // setupListeners attaches to them.
        contentEdit = ViewFinder.findView(this, R.id.feedback_content);
        contactEdit = ViewFinder.findView(this, R.id.feedback_contact);
        submitButton = ViewFinder.findView(this, R.id.feedback_do);

        setupListeners();
    }


    private void setupListeners() {
        // Both watchers read both fields, not only the changed text, so the button is enabled when
        // either field has text. For example, content "abc" with an empty contact enables it.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contentEdit.getText().toString().equals("") && contactEdit.getText().toString().equals("")) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (contentEdit.getText().toString().equals("") && contactEdit.getText().toString().equals("")) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString();
                String contact = contactEdit.getText().toString();
                // Sending needs both fields non-empty, which is stricter than the button state.
                // With content "abc" and an empty contact the button is enabled, but a press only
                // shows the unempty toast.
                if (!StringUtils.isEmpty(content) && !StringUtils.isEmpty(contact)) {
                    showProgress();
                    UserApi.submitFeedback(content, contact,
                            new NetCallback<Void>() {
                                @Override
                                public void onSuccess(int stateCode, String msg, NetResult<Void> res) {
                                    // The progress shown before the call is hidden on both
                                    // outcomes. Setting RESULT_OK before finish is what makes the
                                    // caller show the success dialog.
                                    hideProgress();
                                    contentEdit.setText("");
                                    contactEdit.setText("");
                                    setResult(Activity.RESULT_OK, new Intent());
                                    finish();
                                }

                                @Override
                                public void onFailure(int errorCode, Throwable throwable) {
                                    // Base failure handling runs first. The typed text is kept, so
                                    // the user can press submit again.
                                    super.onFailure(errorCode, throwable);
                                    hideProgress();
                                }
                            });

                } else {
                    showToast(R.string.unempty);
                }

            }
        });
    }
}

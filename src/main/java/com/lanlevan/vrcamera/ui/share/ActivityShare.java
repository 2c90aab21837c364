/*
 * Lets the user edit a title and message for a camera resource and hand them to Android's send
 * intent. initData reads the launching intent: SOURCE_ONLINE carries a DataInfoCommon under
 * EXTRA_DATA, SOURCE_LOCAL carries a database row id under the same key, and the screen closes
 * when either cannot be resolved. onShareClick requires a signed-in user and non-empty fields. If
 * the edited title differs from sourceName and the resource has a server id, it renames the
 * resource on the server before sending. A successful rename returns the new title to the caller
 * as RESULT_OK under EXTRA_DATA_KEY.
 */
package com.lanlevan.vrcamera.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.application.db.camera.DBFileListHelper;
import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.application.network.NetShare;
import com.lanlevan.vrcamera.application.network.entity.DataInfoCommon;
import com.lanlevan.vrcamera.hardware.camera.CameraFinder;
import com.lanlevan.vrcamera.libs.CameraFileMapper;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.widget.FlowRadioGroup;
import com.lanlevan.vrcamera.ui.widget.ProgressCircleImageView;
import com.lanlevan.vrcamera.ui.widget.dialog.DTTipDialog;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_share)
public class ActivityShare extends ActivityBase {
    private static final String TAG = ActivityShare.class.getSimpleName();

    /**
     * Values of EXTRA_SOURCE; any other value, including the -1 default when the extra is missing,
     * leaves the fields empty, and no share branch ever runs.
     */
    public static final int SOURCE_ONLINE = 0;
    public static final int SOURCE_LOCAL = 1;
    public static final String EXTRA_SOURCE = "source";
    /**
     * Input and result use the same string: the launcher puts either a DataInfoCommon or a long
     * row id under it, and the result intent puts the new title under it.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_DATA_KEY = "data";
    @ViewById(R.id.et_title)
    EditText titleEdit;
    @ViewById(R.id.et_content)
    EditText contentEdit;
    @ViewById(R.id.rg)
    FlowRadioGroup radioGroup;
    @ViewById(R.id.bt_share)
    Button shareButton;
    @ViewById(R.id.pci)
    ProgressCircleImageView progressCircleImage;
    /**
     * Last title known to be stored for the resource; an edited title that differs from it
     * triggers a rename, and it is updated after a rename succeeds, so sharing again with the same
     * title skips the server call.
     */
    String sourceName;
    String sourceKey;
    private int sourceType;
    private DataInfoCommon shareInfo;
    private DBFileListHelper.DataFileList fileItem;
    private DBFileListHelper fileListHelper;
    private DBUploadHelper uploadHelper;
    private DTTipDialog tipDialog;
    /**
     * While true, shareLocalFile refuses to share and only shows a toast.
     */
    boolean isUploading = false;

    @Override
    protected void initData() {
        setTitle(R.string.share_ch);
        initProgressView();
        Intent intent = getIntent();
        if (intent == null) {
            this.finish();
            return;
        }

        fileListHelper = AppHelper.getInstance().getFileListHelper();
        uploadHelper = AppHelper.getInstance().getUploadHelper();

        tipDialog = new DTTipDialog(this);
        // With no EXTRA_SOURCE the value is -1, which matches neither branch, so the screen stays
        // open with empty fields.
        sourceType = this.getIntent().getIntExtra(EXTRA_SOURCE, -1);
        if (sourceType == SOURCE_ONLINE) {
            shareInfo = (DataInfoCommon) intent.getSerializableExtra(EXTRA_DATA);
            if (shareInfo != null) {
                //【本地】该在线资源的，唯一性ID
                sourceKey = shareInfo.getName() + shareInfo.getId();
                int devicename = shareInfo.getDevicename();
                sourceName = shareInfo.getName();
                fillShareInfo(devicename, sourceName, shareInfo.getAuthor().getNickname(), shareInfo.getUploadtime(), shareInfo.getThumburl());
            } else {
                this.finish();
                return;
            }
        } else if (sourceType == SOURCE_LOCAL) {
            long id = intent.getLongExtra(EXTRA_DATA, -1);
            List<DBFileListHelper.DataFileList> lists = fileListHelper.queryById(id);
            // A missing id (-1) or a deleted row gives an empty list and closes the screen; a row
            // without a file keeps the screen open but leaves the fields unfilled.
            if (lists.size() > 0) {
                this.fileItem = lists.get(0);
                if (fileItem.getFile() != null) {
                    //【本地】该资源的，唯一性ID
                    sourceKey = fileItem.getFile().getName() + fileItem.getId();
                    sourceName = fileItem.getTitle();

                    File file = CameraFileMapper.getLocalFile(CameraFinder.findCameraByType(fileItem.getDevice()), fileItem.getFile().getName());
                    // When the local copy does not exist, the thumbnail is loaded from an empty
                    // path instead of the file.
                    String path = "";
                    if (file.exists()) {
                        path = file.getAbsolutePath();
                    }
                    // Signed out, the text names no author; sharing asks to sign in.
                    fillShareInfo(fileItem.getDevice(), sourceName,
                            SessionManager.getUserInfo() == null ? "" : SessionManager.getUserInfo().getNickname(),
                            fileItem.getFile().getCreateTimeCode(), path);
                }
            } else {
                this.finish();
                return;
            }

        }
        // Choosing any option switches the share button to the btn_feedback background; nothing
        // here switches it back.
        radioGroup.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                shareButton.setBackgroundResource(R.drawable.btn_feedback);
            }
        });
    }

    /**
     * Progress arc uses color_indicator, the ring and text are white, and the ring is drawn as a
     * stroke 8 units wide with text size 46.
     */
    private void initProgressView() {
        progressCircleImage.setCricleProgressColor(this.getResources().getColor(R.color.color_indicator));
        progressCircleImage.setTextColor(this.getResources().getColor(R.color.color_ffffff));
        progressCircleImage.setCricleColor(this.getResources().getColor(R.color.color_ffffff));
        progressCircleImage.setProgressStyle(ProgressCircleImageView.STYLE.STROKE);
        progressCircleImage.setRoundWidth(8.0F);
        progressCircleImage.setTextSize(46.0F);

    }

    /**
     * The extension is cut at the last dot: "clip.mp4" becomes "clip" and "a.b.jpg" becomes "a.b".
     * The cursor moves to the end of the title only when it is under 20 characters, and to the end
     * of the content only when it is under 60. Longer text keeps the field's default cursor. The
     * message text comes from ConfigHelper, built from the camera type, author and time.
     */
    private void fillShareInfo(int cameraType, String title, String author, long time, String thumbUrl) {
        if (title.contains(".")) {
            title = title.substring(0, title.lastIndexOf("."));
        }
        titleEdit.setText(title);
        if (titleEdit.getText().toString().length() < 20) {
            titleEdit.setSelection(title.length());
        }
        String shareContent = ConfigHelper.getShareContent(CameraFinder.findCameraByType(cameraType), author, time);
        contentEdit.setText(shareContent);
        if (shareContent.length() < 60) {
            contentEdit.setSelection(shareContent.length());
        }
        Logger.log(TAG, "share thumbUrl" + thumbUrl);
        Glide.with(this).load(thumbUrl).into(progressCircleImage);
    }

    /**
     * Signed out, both dialog buttons only dismiss it and nothing is sent. The title is checked
     * before the content, so with both empty only the title hint appears.
     */
    @Click(R.id.bt_share)
    void onShareClick() {
        /* 未登录 */
        if (SessionManager.getUserInfo() == null) {
            tipDialog.setTitle(R.string.tip);
            tipDialog.updataMessage(R.string.mine_nologin);
            tipDialog.setOnPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            tipDialog.setOnNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipDialog.dismiss();
                }
            });
            tipDialog.show();
        } else {
            String title = titleEdit.getText().toString();
            if (title != null && !TextUtils.isEmpty(title)) {
                String content = contentEdit.getText().toString();
                if (content != null && !TextUtils.isEmpty(content)) {
                    if (sourceType == SOURCE_ONLINE) {
                        renameOnlineSource();
                    } else if (sourceType == SOURCE_LOCAL) {
                        shareLocalFile();
                    }
                } else {
                    showToast(R.string.hint_input_content);
                }
            } else {
                showToast(R.string.hint_input_title);
            }
        }
    }

    /**
     * Equality is tested against sourceName, so a title set back to its last saved value is sent
     * without a server call. The button is disabled only while the rename request runs. On
     * failure, sourceName keeps its old value and nothing is sent.
     */
    private void renameOnlineSource() {
        //判断是否需要更名
        if (titleEdit.getText().toString().equals(sourceName)) {
            shareOnlineSource();
        } else {
            NetShare.modifySourceName(Long.parseLong(shareInfo.getId()), titleEdit.getText().toString(), new NetBase.JsonToDataListener<Void>() {
                @Override
                public void onStart() {
                    super.onStart();
                    shareButton.setEnabled(false);
                }

                @Override
                public void onSuccess(int statusCode, NetBase.NetData<Void> data) {
                    shareButton.setEnabled(true);
                    Logger.log(TAG, "\t  // 修改名称成功，执行分享动作，通知播放器刷新标题");
                    sourceName = titleEdit.getText().toString();
                    // The result is set before the send intent starts, so the caller receives the
                    // new title whether or not anything is finally sent.
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA_KEY, sourceName));
                    shareOnlineSource();
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    shareButton.setEnabled(true);
                    Logger.log(TAG, "\t // 更改名称失败，土司提示");
                    showToast(R.string.error_modify_title_failure);
                }
            });
        }
    }

    private void shareOnlineSource() {
        // The message is the edited content, one space, then the server page URL for the numeric
        // id; no file is attached.
        send(contentEdit.getText().toString() + " " + ConfigHelper.getShareUrl(Long.parseLong(shareInfo.getId())), null);

    }

    /**
     * Hands the text (and the file, if any) to the system's send intent, where the user picks the
     * platform.
     */
    private void send(String text, String file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(file == null ? "text/plain" : "image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, titleEdit.getText().toString());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
        }
        startActivity(intent);
    }

    private void shareLocalFile() {
        final String title = titleEdit.getText().toString();
        if (isUploading) {
            showToast(R.string.file_isUploading);
        } else {
            // The upload id is re-read from the database rather than taken from fileItem, so an
            // upload recorded after the screen opened is seen.
            long uploadId = fileListHelper.queryById(fileItem.getId()).get(0).getUploadId();
            if (uploadId > 0) {
                //有了uploadId，直接改名分享
                if (title.equals(sourceName)) {
                    //不用修改服务器名称
                    saveTitle(title);
                } else {
                    NetShare.modifySourceName(uploadId, title, new NetBase.JsonToDataListener<Void>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            shareButton.setEnabled(false);
                        }

                        @Override
                        public void onSuccess(int statusCode, NetBase.NetData<Void> data) {
                            shareButton.setEnabled(true);
                            // If the local title update changes no rows, no result is set and
                            // nothing is sent, even though the server rename succeeded.
                            if (fileListHelper.updateTitleById(fileItem.getId(), title) > 0) {
                                sourceName = title;
                                Intent intent = new Intent();
                                intent.putExtra(ActivityShare.EXTRA_DATA_KEY, title);
                                setResult(RESULT_OK, intent);
                                Logger.log(TAG, "\t// 修改名字成功，刷新主页UI");
                                // Notifies receivers registered for this action that the stored
                                // title has changed.
                                sendBroadcast(new Intent(getString(R.string.BROAD_ACTION_MINE_REFRESH)));
                                saveTitle(title);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Throwable error) {
                            super.onFailure(statusCode, error);
                            shareButton.setEnabled(true);
                            Logger.log(TAG, "\t// 本处失败为本地有uploadId，但是服务器并没有该资源");
                            // Only a failure whose message contains the share_none text still goes
                            // on to save and send; any other failure just re-enables the button.
                            if (error != null && error.getMessage() != null) {
                                if (error.getMessage().contains(getString(R.string.share_none))) {
                                    saveTitle(title);
                                }
                            }
                        }
                    });
                }
            } else {
                //没有uploadId，直接保存标题
                saveTitle(title);
            }
        }
    }

    private void saveTitle(String title) {
        //保存标题
        fileItem.setTitle(title);
        // The database row is matched by the item's MAC and file name, not by its id, after the
        // in-memory item is updated.
        fileListHelper.updateTitleByFile(fileItem.getMac(), fileItem.getFile().getName(), title);
        String content = contentEdit.getText().toString();
        // An uploaded file is shared by its page, any other as the file itself.
        long uploadId = fileListHelper.queryById(fileItem.getId()).get(0).getUploadId();
        if (uploadId > 0) {
            send(content + " " + ConfigHelper.getShareUrl(uploadId), null);
        } else {
            // The file path is resolved again from the device type and file name, so it points
            // where CameraFileMapper currently maps the file.
            send(content, CameraFileMapper.getLocalFile(CameraFinder.findCameraByType(fileItem.getDevice()), fileItem.getFile().getName()).getAbsolutePath());
        }
    }

    /**
     * Only delegates; the send intent is started without a request code, so no result comes back
     * here from it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}

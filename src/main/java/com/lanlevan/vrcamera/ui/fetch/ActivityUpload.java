/*
 * Lists the uploads stored by the upload database helper and lets the user retry or delete them.
 * afterViews loads the rows and then registers a listener with the DTUploadManager singleton. On a
 * list change that listener reloads from the database and closes the screen when nothing is left.
 * On progress or error it repaints a single visible row, matched to the event by file id.
 */
package com.lanlevan.vrcamera.ui.fetch;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper;
import com.lanlevan.vrcamera.application.db.upload.DBUploadHelper.DataUpload;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.fetch.upload.DTUploadManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_upload)
public class ActivityUpload extends ActivityBase {


    private static final String TAG = ActivityUpload.class.getSimpleName();

    @ViewById(R.id.downLoadRecyclerView)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private List<DataUpload> dataList;
    private UploadListAdapter adapter;
    private DBUploadHelper dbHelper;

    @Override
    protected void afterViews() {
        setTitle(R.string.uploadtitle);

        dataList = new ArrayList<>();
        adapter = new UploadListAdapter(dataList);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        dbHelper = AppHelper.getInstance().getUploadHelper();
        // Unlike the download screen, an empty initial list does not close this screen; only a
        // later list-change event does.
        dataList.addAll(dbHelper.getUploads());

        // The listener is removed only in onDestroy, so events keep arriving until the activity is
        // destroyed.
        DTUploadManager.getInstance().addListener(uploadListener);

        adapter.setOnItemActionListener(new UploadListAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position, View v) {
                DataUpload dataUpload = dataList.get(position);
                // State 1 sends the item to retryUpload, while 2 and 3 both delete it. Other
                // states ignore the tap.
                switch (dataUpload.getState()) {
                    case 1:
                        // Retry and delete are keyed by the upload's id, not by its list position.
                        DTUploadManager.getInstance().retryUpload(dataUpload.getId());
                        break;
                    case 2:
                        DTUploadManager.getInstance().deleteUpload(dataUpload.getId());
                        break;
                    case 3:
                        DTUploadManager.getInstance().deleteUpload(dataUpload.getId());
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DTUploadManager.getInstance().removeListener(uploadListener);
    }

    /**
     * Assigned at construction, before afterViews runs, so the same instance is both registered
     * and later removed.
     */
    private UploadListener uploadListener = new UploadListener() {
        @Override
        public void onUploadListChanged() {
            super.onUploadListChanged();
            Logger.debug(TAG, "onUploadListChanged()");
            dataList.clear();
            // The list is rebuilt from the database rather than patched from the event.
            dataList.addAll(dbHelper.getUploads());
            if (dataList.isEmpty()) {
                finish();
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onUploadError(DataUpload dataUpload, int failCount, String error) {
            super.onUploadError(dataUpload, failCount, error);
            // Returns -1 when the upload is not listed. The view lookup then finds nothing and the
            // row is left as it is.
            int position = indexOfUpload(dataUpload);
            View view = layoutManager.findViewByPosition(position);
            if (null != view) {
                TextView infoTv = (TextView) view.findViewById(R.id.upLoadInfo);
                TextView checkTv = (TextView) view.findViewById(R.id.checkTv);

                infoTv.setTextColor(getResources().getColor(R.color.color_ff8688));
                // failCount and error are not shown. The row only switches to the failure text and
                // a retry label.
                infoTv.setText(R.string.failure);
                checkTv.setText(R.string.retry);
                checkTv.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onUploadProgress(DataUpload dataUpload) {
            super.onUploadProgress(dataUpload);
            int position = indexOfUpload(dataUpload);
            View view = layoutManager.findViewByPosition(position);
            if (null != view) {
                TextView infoTv = (TextView) view.findViewById(R.id.upLoadInfo);
                TextView checkTv = (TextView) view.findViewById(R.id.checkTv);

                infoTv.setTextColor(getResources().getColor(R.color.color_indicator));
                infoTv.setText(dataUpload.getProgress() + "%");
                // INVISIBLE, rather than GONE, hides the action while keeping its space, so the
                // row layout does not shift during progress.
                checkTv.setVisibility(View.INVISIBLE);
            }

        }
    };

    public int indexOfUpload(DataUpload dataUpload) {
        for (int i = 0; i < dataList.size(); i++) {
            // The first row whose file id equals the event's wins. A null upload makes every check
            // fail, so -1 is returned.
            if (null != dataUpload && dataList.get(i).getFileId() == dataUpload.getFileId()) {
                return i;
            }
        }
        return -1;
    }

}

/*
 * Lists the downloads held by the DownloadManager singleton and lets the user cancel or retry
 * them. The screen registers as a download listener once its views are set up, copies the current
 * imports into its list, and closes itself whenever that list becomes empty or null. A progress or
 * failure update repaints only the affected visible row, while a list change refills the list and
 * refreshes the adapter.
 */
package com.lanlevan.vrcamera.ui.fetch;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.db.camera.DBImportHelper.DataImport;
import com.lanlevan.vrcamera.libs.Logger;
import com.lanlevan.vrcamera.ui.ActivityBase;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadListener2;
import com.lanlevan.vrcamera.ui.fetch.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_download)
public class ActivityDownload extends ActivityBase implements DownloadListener2 {

    private final String TAG = ActivityDownload.class.getSimpleName();

    @ViewById(R.id.downLoadRecyclerView)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private List<DataImport> dataList;
    private ImportListAdapter adapter;

    @Override
    protected void afterViews() {
        setTitle(R.string.downLoadManager);

        // This list object stays the same for the life of the screen, and onImportListChanged
        // refills it in place rather than replacing it.
        dataList = new ArrayList<>();

        adapter = new ImportListAdapter(dataList);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Registered here and removed in finish, or at destroy when the screen goes without one.
        DownloadManager.getInstance().addListener(this);
        // Called right away so the screen shows whatever is already queued. If nothing is queued,
        // the screen finishes at once.
        onImportListChanged(DownloadManager.getInstance().getImports());

        adapter.setOnItemActionListener(new ImportListAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position, View v) {
                DataImport dataImport = dataList.get(position);
                // The actions match the row labels set in onImportItemChanged: state 0 shows cancel and -1
                // shows retry. Any other state ignores the tap.
                switch (dataImport.getImportState()) {
                    // State -2 first tells the adapter that the row is gone, then cancels the
                    // task.
                    case -2:
                        adapter.notifyItemRemoved(position);
                        DownloadManager.getInstance().cancelTask(dataImport);
                        break;
                    case -1:
                        DownloadManager.getInstance().retryImport(dataImport);
                        break;
                    case 0:
                        DownloadManager.getInstance().cancelTask(dataImport);
                        break;
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        DownloadManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void onImportItemChanged(DataImport dataImport) {
        Logger.debug(TAG, "onImportItemChanged" + dataImport.getProgress());
        // indexOf relies on DataImport equality to find the row.
        int position = dataList.indexOf(dataImport);
        // Returns null when the row is scrolled off screen or indexOf found no match (-1), and in
        // that case the update is skipped.
        View view = layoutManager.findViewByPosition(position);
        if (null != view) {
            TextView infoTv = (TextView) view.findViewById(R.id.upLoadInfo);
            TextView checkTv = (TextView) view.findViewById(R.id.checkTv);

            if (dataImport.getImportState() == 0) {
                infoTv.setTextColor(getResources().getColor(R.color.color_indicator));
                // For example, a progress of 42 shows as 42% in the indicator colour, with a
                // cancel label.
                infoTv.setText(dataImport.getProgress() + "%");
                checkTv.setText(R.string.cancel);
                checkTv.setVisibility(View.VISIBLE);
            } else if (dataImport.getImportState() == -1) {
                infoTv.setTextColor(getResources().getColor(R.color.color_ff8688));
                infoTv.setText(R.string.failure);
                checkTv.setText(R.string.retry);
                checkTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onImportListChanged(List<DataImport> dataList) {
        Logger.debug(TAG, "dataListChanged()");
        // The parameter shadows the field, which is why this.dataList is used for the screen's own
        // list.
        if (null != dataList && !dataList.isEmpty()) {
            this.dataList.clear();
            this.dataList.addAll(dataList);

            adapter.notifyDataSetChanged();
        } else {
            // An empty or null list closes the screen, and finish also unregisters the listener.
            finish();
        }
    }


}

/*
 * Process-wide holder of the cloud album. It fetches pages of the user's cloud panoramas from the
 * network, writes each one as a row through DBCloudHelper and keeps the raw server record in
 * memory by id. Screens read the stored rows through the three list getters and a raw record
 * through getPanoInfo. They register CloudListener instances to hear when a load starts, succeeds
 * or fails. reload empties both stores before fetching, while fetchCloudPage on its own adds to
 * what is already there.
 */
package com.lanlevan.vrcamera.ui.mine.cloud;

import android.util.Log;

import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.application.db.cloud.DBCloudHelper;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.application.network.NetUserCloud;
import com.lanlevan.vrcamera.application.network.NetUserCloud.DataCloudPanoInfo;
import com.lanlevan.vrcamera.application.network.entity.DataInfoCommon;
import com.lanlevan.vrcamera.libs.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudManager {

    private static final String LOG_TAG = CloudManager.class.getSimpleName();
    private static CloudManager instance;
    private DBCloudHelper dbHelper;
    /**
     * Raw server records keyed by numeric id. The map grows across fetched pages and is emptied
     * only by reload.
     */
    private Map<Long, DataCloudPanoInfo> panosById = new HashMap<>();
    private List<CloudListener> listeners = new ArrayList<>();

    private CloudManager() {
        this.dbHelper = AppHelper.getInstance().getCloudHelper();
    }

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static CloudManager getInstance() {
        if (instance == null) {
            synchronized (CloudManager.class) {
                if (instance == null) {
                    instance = new CloudManager();
                }
            }
        }
        return instance;
    }

    public void addListener(CloudListener listener) {
        // Adding a listener that is already registered does nothing, so each listener is called
        // once per event, in registration order.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CloudListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public List<DBCloudHelper.ItemCloud> getCloudItems() {
        return dbHelper.getCloudItems();
    }

    public List<DBCloudHelper.ItemCloud> getLocalItems() {
        return dbHelper.getLocalItems();
    }

    public List<DBCloudHelper.ItemCloud> getPendingItems() {
        return dbHelper.getPendingItems();
    }

    public DataCloudPanoInfo getPanoInfo(long id) {
        return panosById.get(id);
    }

    /**
     * Listeners get onLoadStart before anything is cleared. The cached rows are cleared too, so
     * the first page is fetched again.
     */
    public void reload() {
        Log.i(LOG_TAG, "loadData()");
        notifyLoadStart();

        dbHelper.clear();

        panosById.clear();

        fetchCloudPage();
    }

    public void fetchCloudPage() {
        // The token is read before the request is sent. It is the value later passed to
        // onPanoChanged if nothing has been stored.
        final long pageToken = dbHelper.getPageToken();
        NetUserCloud.getUserAllDataByDomainname(SessionManager.getInstance().getDomainname(), pageToken, new NetBase.JsonToDataListener<DataCloudPanoInfo>() {
            @Override
            public void onSuccess(int httpStatusCode, NetBase.NetData<DataCloudPanoInfo> cloudData) {
                Logger.info(LOG_TAG, "nextPage()--->onSuccess:" + cloudData.getData().size());

                for (DataCloudPanoInfo cloudPanoInfo : cloudData.getData()) {
                    // picmode must be numeric text. A photo mode becomes row type 3 with its HTML5
                    // path as the link; any other mode becomes type 6 with its default video URL.
                    int picmode = Integer.parseInt(cloudPanoInfo.getPicmode());
                    DBCloudHelper.ItemCloud itemCloud = new DBCloudHelper.ItemCloud(
                            cloudPanoInfo.getUploadtime(),
                            Long.parseLong(cloudPanoInfo.getId()),
                            cloudPanoInfo.getSyncstatus(),
                            cloudPanoInfo.getName(),
                            cloudPanoInfo.getCutSize(),
                            picmode == DataInfoCommon.MODE_PHOTO ? 3 : 6,
                            cloudPanoInfo.getThumburl(),
                            picmode == DataInfoCommon.MODE_PHOTO ? cloudPanoInfo.getHtml5_path() : cloudPanoInfo.getDefaultVideoUrl()
                    );
                    dbHelper.insert(itemCloud);
                    // A repeated id replaces the earlier record, since the map holds one entry per
                    // id.
                    panosById.put(Long.parseLong(cloudPanoInfo.getId()), cloudPanoInfo);
                }

                // The check looks at the whole map, not just this page. Once any page has added a
                // record, every later success reports onLoadSuccess until reload. Only a fetch
                // with nothing stored so far reports onPanoChanged with the page token.
                if (panosById.size() == 0) {
                    notifyPanoChanged(pageToken);
                } else {
                    notifyLoadSuccess();
                }
            }

            @Override
            public void onFailure(int httpStatusCode, Throwable error) {
                super.onFailure(httpStatusCode, error);
                // Listeners get onLoadFailure after the base listener's own failure handling.
                notifyLoadFailure();
            }
        });
    }

    private void notifyLoadStart() {
        for (CloudListener listener : listeners) {
            listener.onLoadStart();
        }
    }

    private void notifyLoadSuccess() {
        for (CloudListener listener : listeners) {
            listener.onLoadSuccess();
        }
    }

    private void notifyLoadFailure() {
        for (CloudListener listener : listeners) {
            listener.onLoadFailure();
        }
    }

    private void notifyPanoChanged(long id) {
        for (CloudListener listener : listeners) {
            listener.onPanoChanged(id);
        }
    }

    public interface CloudListener {
        void onLoadSuccess();

        void onLoadFailure();

        void onPanoChanged(long id);

        void onLoadStart();
    }
}

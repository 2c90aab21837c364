/*
 * Holds one growing list of channel cards and fills it through NetChannels. reload asks for the
 * first page with id 0, and loadMore asks for the page after the last card's id. A successful
 * first page replaces the list, later pages append to it, and the listener hears success or
 * failure; callers share the returned list directly.
 */
package com.lanlevan.vrcamera.ui.find;

import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.application.network.entity.DataInfoCommon;
import com.lanlevan.vrcamera.application.network.find.NetChannels;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel cards the find page shows, fetched page by page in the order the online config names.
 */
public class ChannelDataManager {

    public interface ChannelListener {
        void onChannelsLoaded();

        void onChannelsFailed();
    }

    /** A shared photo or video as a card: its name, its thumbnail and whether it is a video. */
    public static class ChannelCardItem extends DataInfoCommon {
        private static final long serialVersionUID = 1L;
        public static final int TYPE_VIDEO = 6;

        public int getType() {
            // Throws NumberFormatException when picmode is not a number; the result is compared
            // with TYPE_VIDEO.
            return Integer.parseInt(getPicmode());
        }

        public String getUrlImageThumb() {
            return getThumburl();
        }
    }

    private final List<ChannelCardItem> items = new ArrayList<>();

    public List<ChannelCardItem> getItems() {
        // The live list, not a copy; an adapter built on it sees every later change.
        return items;
    }

    /** Fetches the first page again; the cards are replaced once it is in. */
    public void reload(ChannelListener listener) {
        fetch(0, listener);
    }

    /** Fetches the page after the last card. */
    public void loadMore(ChannelListener listener) {
        // Card ids must parse as longs; with no cards this is the same as reload.
        fetch(items.isEmpty() ? 0 : Long.parseLong(items.get(items.size() - 1).getId()), listener);
    }

    private void fetch(final long lastid, final ChannelListener listener) {
        NetChannels.getChannels(ConfigHelper.getChannelOrder(), lastid, new NetBase.JsonToDataListener<ChannelCardItem>() {
            @Override
            public void onSuccess(int statusCode, NetBase.NetData<ChannelCardItem> netData) {
                // Clearing waits for the reply, so a failed reload keeps the old cards.
                if (lastid == 0) {
                    items.clear();
                }
                // A page with no data adds nothing but still counts as loaded.
                if (netData.getData() != null) {
                    items.addAll(netData.getData());
                }
                listener.onChannelsLoaded();
            }

            @Override
            public void onFailure(int resultCode, Throwable throwable) {
                super.onFailure(resultCode, throwable);
                listener.onChannelsFailed();
            }
        });
    }
}

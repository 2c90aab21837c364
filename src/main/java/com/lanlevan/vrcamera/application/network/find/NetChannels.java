/*
 * Requests one page of the public channel list. getChannels puts the action, the order name, the
 * last id and the configured page size into a NetParam. It then hands the NetParam and the
 * callback to NetBase.execute as a POST.
 */
package com.lanlevan.vrcamera.application.network.find;

import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.network.NetBase;
import com.lanlevan.vrcamera.application.network.entity.DataInfoCommon;

/**
 * The channel list: everyone's shared photos and videos, page by page.
 */
public class NetChannels extends NetBase {
    public enum ChannelOrder {
        /**
         * order.name() is what the request sends, so these constants must keep the exact spelling
         * the server takes.
         */
        recommend, uploadtime, hot
    }

    private static final String ACTION_GET_CHANNELS = "get_channels";
    private static final String COLUMN_ORDER = "order";

    /** The page after the item lastid (0: the first page), in the given order. */
    public static <T extends DataInfoCommon> void getChannels(ChannelOrder order, long lastid, JsonToDataListener<T> callback) {
        // The page size is read from ConfigHelper on each call. Passing the id of the last item
        // received walks the list one page at a time.
        NetParam param = new NetParam().action(ACTION_GET_CHANNELS)
                .column(COLUMN_ORDER, order.name())
                .column(NetBase.COLUMN_LASTID, lastid)
                .column(NetBase.COLUMN_PAGESIZE, ConfigHelper.getPageSize());

        NetBase.execute(Method.POST, param, callback, new PathInitialization());
    }
}

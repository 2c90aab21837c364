/*
 * Renames a cloud item: modifySourceName posts set_collection_name with the id and new name, and
 * its Void listener only learns success or the server's failure code and message.
 */
package com.lanlevan.vrcamera.application.network;

/**
 * 分享相关
 */
public class NetShare extends NetBase {

	private static final String ACTION_SET_COLLECTION_NAME = "set_collection_name";

	private static final String COLUMN_ID = "id";
	private static final String COLUMN_NAME = "name";

	public static void modifySourceName(long dataId, String name, JsonToDataListener<Void> listener){
		NetParam param = new NetParam().action(ACTION_SET_COLLECTION_NAME)
				.column(COLUMN_ID, String.valueOf(dataId))
				.column(COLUMN_NAME, name);

		NetBase.execute(Method.POST, param, listener, new PathInitialization());
	}
}

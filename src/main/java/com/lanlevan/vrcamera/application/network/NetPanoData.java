/*
 * Two POST calls act on one cloud photo or video by id: checkExist and deletePanoOrVideoById both
 * send an action plus the id through NetBase.execute. They take Void listeners, so only the
 * reply's code and msg reach the caller.
 */
package com.lanlevan.vrcamera.application.network;

public class NetPanoData extends NetBase {

	private static final String ACTION_DELETE_COLLECTION = "delete_collection";
	private static final String ACTION_CHECK_EXIST = "check_collection_exsits";

	private static final String COLUMN_UPLOAD_ID = "id";

	public static class DataUploadPanoResult {

		public int id;
		public int getId() {
			return id;
		}
	}

	/**检查云端全景或视频是否存在*/
	public static void checkExist(long id, JsonToDataListener<Void> listener){
		// The long id is sent as a decimal string through column(String, Number).
		NetParam param = new NetParam().action(ACTION_CHECK_EXIST)
				.column(COLUMN_UPLOAD_ID, id);

		NetBase.execute(Method.POST, param, listener, new PathInitialization());
	}

	/**删除云端全景或视频*/
	public static void deletePanoOrVideoById(long id, JsonToDataListener<Void> listener){
		NetParam param = new NetParam().action(ACTION_DELETE_COLLECTION)
				.column(COLUMN_UPLOAD_ID, id);

		NetBase.execute(Method.POST, param, listener, new PathInitialization());
	}

}

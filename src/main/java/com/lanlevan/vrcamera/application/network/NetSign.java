/*
 * Asks the server for the signature needed before a video upload: getSign posts the file name, and
 * NetBase's default parser maps each data object onto DataSign.
 */
package com.lanlevan.vrcamera.application.network;

import com.lanlevan.vrcamera.libs.Logger;

/**
 *
 * 类描述：获取视频上传所需要的签名
 */

public class NetSign extends NetBase {


	private static final String ACTION_VIDEO_SIGN = "get_video_sign";

	private static final String COLUMN_FILENAME = "filename";

	public static void getSign(String filename, JsonToDataListener<DataSign> listener){
		Logger.debug(TAG, "开始获取签名!!!");

		NetParam netParam = new NetParam().action(ACTION_VIDEO_SIGN).column(COLUMN_FILENAME, filename);

		NetBase.execute(Method.POST, netParam, listener, new PathInitialization());
	}

	/**
	 * Gson fills token and key directly from the same-named fields in the data node; the setters
	 * are not used by that parsing.
	 */
	public static class DataSign{
		String token;
		String key;

		public void setToken(String token) {
			this.token = token;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getToken() {
			return token;
		}

		public String getKey() {
			return key;
		}
	}
}

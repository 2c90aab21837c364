/*
 * Requests the newest camera firmware information suited to this app version and supplies a parser
 * for its reply. The request carries only the basic columns, whose appversion drives the server's
 * choice. parseJsonToSpCameraFw reads data as an object of keyed firmware entries, each converted
 * with Gson into SpCameraFw and gathered in one SpCameraFws map. That map is wrapped in a
 * one-element list so it fits NetData's list-shaped data.
 */
package com.lanlevan.vrcamera.application.network;

import com.lanlevan.vrcamera.libs.Logger;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 针对单反系列相机
 */

public class NetSpCamera extends NetBase {

	/**
	 * Hides NetBase.TAG, so this class logs under its own simple name.
	 */
	private static final String TAG = NetSpCamera.class.getSimpleName();

	/** 根据App版本  获取最新的适合App的相机固件版本信息 */
	private static final String ACTION_GET_FIRMWARE_BY_APPVERSION = "get_firmware_by_appversion";



	/**
	 * 根据App版本  获取最新的适合App的相机固件版本信息
	 */
	public static void getNewestFirmwareInfoBy_Appversion(JsonToDataListener<SpCameraFws> listener){
		NetParam param = new NetParam().action(ACTION_GET_FIRMWARE_BY_APPVERSION)
				;
		NetBase.execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * Json数据 --> SpCameraFw
	 */
	public static NetData<SpCameraFws> parseJsonToSpCameraFw(String data) {
		// Example: data {"a":{...},"b":{...}} yields one SpCameraFws whose map holds keys "a" and
		// "b".
		NetData<SpCameraFws> netData = new NetData<SpCameraFws>();
		HashMap<String, SpCameraFw> map = new HashMap<String, SpCameraFw>();
		List<SpCameraFws> datas = new ArrayList<SpCameraFws>();
		SpCameraFws spCameraFw = new SpCameraFws();
		try {
			JSONObject json = new JSONObject(data);
			int code = json.getInt("code");
			String msg = json.getString("msg");

			netData.setCode(code);
			netData.setMsg(msg);

			// optJSONObject gives null when data is absent or not an object; code and msg are then
			// still set but getData() stays null.
			JSONObject jsonData = json.optJSONObject("data");
			if (jsonData != null){
				for (Iterator keys = jsonData.keys(); keys.hasNext();) {
					String keyStr = keys.next().toString();

					JSONObject js = jsonData.getJSONObject(keyStr);
					// A new Gson per entry; an entry that is not an object makes getJSONObject
					// throw and ends the loop.
					SpCameraFw fw = new Gson().fromJson(js.toString(), SpCameraFw.class);//转成java类
					map.put(keyStr, fw);
				}
				spCameraFw.setSpCamerafws(map);
				datas.add(spCameraFw);
				netData.setData(datas);
			} else {
				Logger.error(TAG, new Exception("获取相机固件版本配置信息出错--->服务器端'data'节点数据为空 "));
			}

		} catch (Exception e) {
			// Every error is caught here, so the method never throws and returns whatever was
			// filled in so far, possibly code 0 and null msg.
			Logger.error(TAG, e);
			e.printStackTrace();
		}
		return netData;
	}


	/**
	 * 相机固件版本（info, time, version, path）
	 * */
	public static class SpCameraFw implements  Serializable{
		private static final long serialVersionUID = 1L;
		protected String info;
		protected String time;
		protected String version;
		protected String path;

		public String getInfo() {
			return info;
		}
		public void setInfo(String info) {
			this.info = info;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getVersion() {
			return version;
		}
		public void setVersion(String version) {
			this.version = version;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
	}


	/**
	 *
	 * 类描述：相机固件版本集合类
	 * key : data 节点中的键
	 * value : 固件版本对象 SpCameraFw
	 */
	public static class SpCameraFws implements  Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * Keys are the data node's keys, kept as the server sent them.
		 */
		protected HashMap<String, SpCameraFw> spCamerafws;

		public HashMap<String,SpCameraFw> getSpCamerafws() {
			return spCamerafws;
		}

		public void setSpCamerafws(HashMap<String,SpCameraFw> spCamerafws) {
			this.spCamerafws = spCamerafws;
		}
	}


}

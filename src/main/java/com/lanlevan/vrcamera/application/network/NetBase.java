/*
 * Builds and sends requests to the mobile API and turns the JSON replies into typed results. A
 * NetParam carries an action name plus common device and user columns; execute (async) or
 * executeSync picks the release or debug base path, appends the action and sends the parameters
 * through one of two shared static clients. The response handler parses the code/msg/data envelope
 * into a NetData<T>, where T is read by reflection from the listener's declared superclass. A code
 * other than 1 is sent to the listener's onFailure; every listener callback is routed through that
 * handler.
 */
package com.lanlevan.vrcamera.application.network;

import android.text.TextUtils;

import com.lanlevan.module.libs.DTUtils;
import com.lanlevan.vrcamera.R;
import com.lanlevan.vrcamera.application.App;
import com.lanlevan.vrcamera.application.AppHelper;
import com.lanlevan.vrcamera.application.SessionManager;
import com.lanlevan.vrcamera.libs.Logger;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetBase {

	/**
	 * Log tag shared by this class, its nested listener and subclasses that do not declare their
	 * own.
	 */
	protected static final String TAG = "NetBase";

	/**
	 * Public and not final, so other code can reassign it; it is only read through getReleaseBase.
	 */
	public static String PATH_RELEASE_BASE = "https://www.vrcamera.example";

	/** The cloud.server.url setting, read each time a request is built; PATH_RELEASE_BASE by default */
	public static String getReleaseBase() { return System.getProperty("cloud.server.url", PATH_RELEASE_BASE); }

	/** 非正式服地址 */
	public static final String PATH_DEBUG_API_MOBILE = "http://www.test.vrcamera.example/api/mobile2/";

	/** 正式服地址 */
	public static String getReleaseApiMobile() { return getReleaseBase() + "/api/mobile2/"; }

	/** app版本更新信息 正式服地址 */
	public static String getReleaseApiAppUpdate() { return getReleaseBase() + "/static/app/android/vr-camera/version.xml"; }

	/** app版本更新信息 非正式服地址 */
	public static final String PATH_DEBUG_API_APP_UPDATE = "http://oss-static.vrcamera.example/static/app/android/vr-camera/version.xml";


	/**
	 * Request parameter names: the first four are added to every request by basicColumn, usercode
	 * only when a user code exists, and lastid and pagesize are used by paged listing calls.
	 */
	public static final String COLUMN_APPVERSION = "appversion";
	public static final String COLUMN_IDENTIFIER = "identifier";
	public static final String COLUMN_MOBILEDEVICE = "mobiledevice";
	public static final String COLUMN_MOBILESYSTEM = "mobilesystem";
	public static final String COLUMN_USERCODE = "usercode";
	public static final String COLUMN_LASTID = "lastid";
	public static final String COLUMN_PAGESIZE = "pagesize";


	/**<b>请求方法：</b>
	 * <li>{@linkplain #GET}
	 * <li>{@linkplain #POST}
	 * <li>{@linkplain #HEAD}（暂未实现）
	 * <br/><br/> */
	public enum Method {
		/**
		 * execute sends nothing for HEAD and fires no listener callback; executeSync returns null
		 * for it.
		 */
		GET,POST,HEAD
	}

	/**异步请求客户端*/
	private static AsyncHttpClient asyncHttpClient;


	/**同步请求客户端*/
	private static SyncHttpClient syncHttpClient;


	/**异步请求客户端*/
	protected static AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}


	static {

		// Both clients are created once at class load and shared by all requests: 10000 ms
		// timeout, up to three retries spaced 10000 ms apart.
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(10000);
		asyncHttpClient.setMaxRetriesAndTimeout(3, 10000);

		syncHttpClient = new SyncHttpClient();
		syncHttpClient.setTimeout(10000);
		syncHttpClient.setMaxRetriesAndTimeout(3, 10000);
	}


	/**
	 * 请求参数类（继承自 RequestParams 并保存了 Action）
	 */
	public static class NetParam extends RequestParams {

		/**
		 * Appended to the base path to form the request URL; it is not sent as a parameter.
		 */
		private String action;

		/**
		 * Setting the action is also what adds the basic columns, so a NetParam built without
		 * action() carries none of them and is sent to the bare base path.
		 */
		public final NetParam action(String action){
			this.action = action;
			return basicColumn();
		}

		public final String getAction(){
			return action == null ? "" : action;
		}

		/**
		 * Numbers are sent as decimal strings, e.g. 42L becomes "42".
		 */
		public final NetParam column(String key, Number value){
			put(key, String.valueOf(value));

			return this;
		}

		public final NetParam column(String key, String value){
			put(key, value);

			return this;
		}

		/**
		 * If the file is missing the exception is only printed, the key is left out and the chain
		 * goes on.
		 */
		public final NetParam column(String key, File file){
			try {
				put(key, file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			return this;
		}

		public final NetParam column(String key, InputStream inputStream){
			put(key, inputStream);

			return this;
		}

		@Override
		public String toString() {

			// Used only for log output; an empty action yields a string starting with "?".
			return getAction() + "?" + super.toString();
		}

		/** 基础数据 */
		protected NetParam basicColumn(){
			// Called from action(), so these values are those current when the action is set.
			put(COLUMN_APPVERSION, App.getVersionName());
			put(COLUMN_IDENTIFIER, App.getAppPackageName());
			put(COLUMN_MOBILEDEVICE, App.getDeviceModel());
			put(COLUMN_MOBILESYSTEM, App.getOsVersion());

			// Checked on every call, so a logged-out user's request carries no usercode column at
			// all.
			if(!TextUtils.isEmpty(SessionManager.getUserCode())){
				put(COLUMN_USERCODE, SessionManager.getUserCode());// 用户未登录不要设置该参数
			}

			return this;
		}
	}



	/**
	 * @description: 接口所有返回json数据基类
	 */
	public static class NetData<T> {

		/** 返回代码 */
		public static final String NODE_CODE = "code";
		/** 返回信息 */
		public static final String NODE_MSG = "msg";
		/** 返回数据 */
		public static final String NODE_DATA = "data";

		/**返回代码*/
		private int code;

		/** 返回信息 */
		private String msg;

		/** 返回数据(T为服务器的返回的数据模型） */
		private List<T> data;


		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public List<T> getData() {
			return data;
		}

		public void setData(List<T> data) {
			this.data = data;
		}
	}

	/**
	 * @description: json数据解析回调
	 */
	public static abstract class JsonToDataListener<T> implements JsonToDataListenerBase<T>{

		/** 获取全部数据成功 */
		@Override
		public abstract void onSuccess(int statusCode, NetData<T> netData);


		/** 获取数据失败 */
		@Override
		public void onFailure(int
							  		  resultCode, Throwable throwable) {

			// Default handling only logs; subclasses override it to react to failures.
			if(throwable!=null) {
				Logger.log(TAG, "NetBase parse data error: resultCode :" + resultCode + " --throwable :" + throwable.getMessage());
			}

			// execute passes 1 with a null throwable when there is no network, which takes the
			// else branch and logs the no-network string.
			if(resultCode==0){
				Logger.warning(TAG, throwable.getMessage());
			}else {
				Logger.warning(TAG, App.getContext().getString(R.string.net_error_nonet));
			}
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize, int progress) {
		}

		@Override
		public void onStart() {
		}

		/**
		 * Hook for custom parsing: returning a non-null NetData replaces the built-in envelope
		 * parsing, while null, the default, keeps it.
		 */
		protected NetData<T> parseResponse(String str, boolean isFailure) throws Throwable {
			return null;
		}
	}

	/**
	 * Private, so outside code reaches these callbacks only through JsonToDataListener.
	 */
	private interface JsonToDataListenerBase<T> {
		void onSuccess(int statusCode, NetData<T> netData);

		void onFailure(int resultCode, Throwable throwable);

		void onProgress(long bytesWritten, long totalSize, int progress);

		void onStart();

	}

	/**
	 * 接口路径
	 */
	public static class PathInitialization {
		/** 返回调试服接口地址 */
		public String getDebugPath() {
			return PATH_DEBUG_API_MOBILE;
		}

		/** 返回正式服接口地址 */
		public String getReleasePath() {
			return getReleaseApiMobile();
		}
	}


	/**
	 * @description：异步请求
	 */
	public static final <T> void execute(Method method, NetParam param, JsonToDataListener<T> jsonToDataListener, PathInitialization pathInit){
		// Returns without any callback, so a caller passing a null listener or path gets no signal
		// at all.
		if(pathInit == null || jsonToDataListener == null)
			return;

		if (App.getContext()!=null && !DTUtils.isNetworkAvailable()) {
			jsonToDataListener.onFailure(1, null);
			return;
		}

		if (!DTUtils.isNetworkAvailable()) {
			jsonToDataListener.onFailure(1, null);
			return;
		}


		// AppHelper decides which of the two paths on pathInit is used for every request.
		String basePathStr = AppHelper.isReleaseMode() ? pathInit.getReleasePath() : pathInit.getDebugPath();

		Logger.log(TAG, "basePath:" + basePathStr + "params:" + param.toString());

		// 根据子类声明的泛型参数获取数据类型
		final Class<T> clazz = (Class<T>)((ParameterizedType)jsonToDataListener.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];

		// T must be a concrete class named by a direct anonymous or named subclass, e.g. new
		// JsonToDataListener<DataSign>(){...}; a listener whose superclass is not parameterized
		// makes the cast above throw before anything is sent.
		BaseJsonHttpResponseHandler<NetData<T>> handler = new BaseJsonHttpResponseHandler<NetData<T>>() {

			@Override
			protected NetData<T> parseResponse(String str, boolean isFailure) throws Throwable {
				Logger.log(TAG, str);

				// A failed response or empty body yields null, and the listener is then never
				// given parsed data.
				if(isFailure || str == null)
					return null;

				// A listener's own parser takes priority; only a null result falls through to the
				// default parsing below.
				if(jsonToDataListener != null) {
					NetData<T> netData = jsonToDataListener.parseResponse(str, isFailure);

					if (netData != null) // 自己解析需处理良好
						return netData;
				}

				// getString and getInt throw JSONException if msg or code is absent, so both
				// envelope fields are required.
				JSONObject jsonObj = new JSONObject(str);
				String msg = jsonObj.getString(NetData.NODE_MSG);
				int code = jsonObj.getInt(NetData.NODE_CODE);

				NetData<T> netData = new NetData<T>();
				netData.setCode(code);
				netData.setMsg(msg);
				// Data is only converted on code 1 and when T is not Void; otherwise getData()
				// stays null.
				if(code == 1 && ! clazz.isAssignableFrom(Void.class)){
					List<T> dataList = new ArrayList<T>();
					Gson gson = new Gson();
					// An array data node gives one Gson-converted element per entry, e.g. three
					// objects give a list of three.
					try{    // data为数组
						JSONArray jsonArr = jsonObj.getJSONArray(NetData.NODE_DATA);
						for(int i = 0, len = jsonArr.length(); i < len; i++) {
							JSONObject jsonObject = jsonArr.getJSONObject(i);
							dataList.add( gson.fromJson(jsonObject.toString(), clazz) );
						}
						netData.setData(dataList);

					}catch (JSONException e){   // data为单个object数据
                        // When data is not an array it is read as one object and wrapped in a
                        // one-element list; if data is absent or not an object this throws out of
                        // parseResponse.
                        dataList.add( gson.fromJson(jsonObj.getJSONObject(NetData.NODE_DATA).toString(), clazz) );
                        netData.setData(dataList);
					}

				}
				return netData;
			}



			/** 获取数据失败 */
			@Override
			public void onFailure(int resultCode, Header[] headers, Throwable throwable, String responseString,
								  NetData<T> responseData) {

				Logger.error(TAG, new Exception("NetBase onFailure: resultCode :" + resultCode + " --throwable :" + throwable.getMessage()));

				if(jsonToDataListener != null){
					// A code of 0 is replaced by NetError.error_offline (502) before the listener
					// sees it; executeSync does not do this.
					resultCode = resultCode==0  ? NetError.error_offline : resultCode;
					jsonToDataListener.onFailure(resultCode, throwable);
				}
			}

			/** 获取数据成功 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, NetData<T> netData) {
				// A parsed reply with a code other than 1 is turned into a failure carrying the
				// server's msg; a null netData still counts as success.
				if(netData!=null && netData.getCode()!=1){
					if(jsonToDataListener != null){
						jsonToDataListener.onFailure(netData.getCode(), new Throwable(netData.getMsg()));
					}
				}else if(jsonToDataListener != null){
					jsonToDataListener.onSuccess(statusCode, netData);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (jsonToDataListener != null){
					// Percentage as an int: 512 of 2048 bytes gives 25; an unknown or zero total
					// gives -1.
					int progress = (int)((totalSize > 0 ? (bytesWritten * 1.0 / totalSize) * 100 : -1));
					jsonToDataListener.onProgress(bytesWritten, totalSize, progress);
				}
			}

			@Override
			public void onStart() {
				if (jsonToDataListener != null){
					jsonToDataListener.onStart();
				}
			}

		};

		Logger.debug(TAG, "request url --- " + basePathStr + param.toString());

		switch (method) {
			// The URL is the base path followed directly by the action, so the base path must end
			// with a slash.
			case GET: getAsyncHttpClient().get(basePathStr + param.getAction(), param, handler); break;
			case POST: getAsyncHttpClient().post(basePathStr + param.getAction(), param, handler); break;
			case HEAD: break;
			default: break;
		}

	}




	/**
	 * @description：同步请求
	 */
	public static final <T> RequestHandle executeSync(Method method, NetParam param, JsonToDataListener<T> jsonToDataListener, PathInitialization pathInit){
		// Unlike execute there is no network check, and a status code of 0 is passed on unchanged.
		if(pathInit == null || jsonToDataListener == null)
			return null;

		String basePathStr = AppHelper.isReleaseMode() ? pathInit.getReleasePath() : pathInit.getDebugPath();

		Logger.log(TAG, "basePath:" + basePathStr + "params:" + param.toString());

		// 根据子类声明的泛型参数获取数据类型
		final Class<T> clazz =  (Class<T>)((ParameterizedType)jsonToDataListener.getClass().getGenericSuperclass())
				.getActualTypeArguments()[0];

		BaseJsonHttpResponseHandler<NetData<T>> handler = new BaseJsonHttpResponseHandler<NetData<T>>() {

			@Override
			protected NetData<T> parseResponse(String str, boolean isFailure) throws Throwable {
				Logger.log(TAG, str);

				if(isFailure || str == null)
					return null;

				if(jsonToDataListener != null) {
					NetData<T> netData = jsonToDataListener.parseResponse(str, isFailure);

					if (netData != null) // 自己解析需处理良好
						return netData;
				}

				JSONObject jsonObj = new JSONObject(str);
				String msg = jsonObj.getString(NetData.NODE_MSG);
				int code = jsonObj.getInt(NetData.NODE_CODE);

				NetData<T> netData = new NetData<T>();
				netData.setCode(code);
				netData.setMsg(msg);
				if(code == 1 && ! clazz.isAssignableFrom(Void.class)){
					List<T> dataList = new ArrayList<T>();
					Gson gson = new Gson();
					try{    // data为数组
						JSONArray jsonArr = jsonObj.getJSONArray(NetData.NODE_DATA);
						for(int i = 0, len = jsonArr.length(); i < len; i++) {
							JSONObject jsonObject = jsonArr.getJSONObject(i);
							dataList.add( gson.fromJson(jsonObject.toString(), clazz) );
						}
						netData.setData(dataList);

					}catch (JSONException e){   // data为单个object数据
						dataList.add( gson.fromJson(jsonObj.getJSONObject(NetData.NODE_DATA).toString(), clazz) );
						netData.setData(dataList);
					}

				}
				return netData;
			}

			/** 获取数据失败 */
			@Override
			public void onFailure(int resultCode, Header[] headers, Throwable throwable, String responseString,
								  NetData<T> responseData) {

				if(jsonToDataListener != null){
					jsonToDataListener.onFailure(resultCode, throwable);
				}
			}

			/** 获取数据成功 */
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, NetData<T> netData) {
				if(netData!=null && netData.getCode()!=1){
					if(jsonToDataListener != null){
						jsonToDataListener.onFailure(netData.getCode(), new Throwable(netData.getMsg()));
					}
				}else if(jsonToDataListener != null){
					jsonToDataListener.onSuccess(statusCode, netData);
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				if (jsonToDataListener != null){
					int progress = (int)((totalSize > 0 ? (bytesWritten * 1.0 / totalSize) * 100 : -1));
					jsonToDataListener.onProgress(bytesWritten, totalSize, progress);
				}
			}

			@Override
			public void onStart() {
				if (jsonToDataListener != null){
					jsonToDataListener.onStart();
				}
			}

		};

		// Stays null for HEAD and any other method, which the caller gets back as the return
		// value.
		RequestHandle requestHandle = null;

		switch (method) {
			// SyncHttpClient sends on the calling thread, so the listener's callbacks have run
			// before this returns.
			case GET: requestHandle = syncHttpClient.get(basePathStr + param.getAction(), param, handler); break;
			case POST: requestHandle = syncHttpClient.post(basePathStr + param.getAction(), param, handler); break;
			case HEAD: break;
			default: break;
		}

		return requestHandle;
	}


}

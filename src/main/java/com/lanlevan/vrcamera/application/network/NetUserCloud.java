/*
 * Reads and deletes items in the user's cloud album of photos and videos. Every call builds a
 * NetParam with an action and its columns and sends it as a POST through NetBase.execute. Listings
 * page by lastid with a page size from ConfigHelper, deletions use Void listeners, and detail
 * calls parse each data object into DataCloudPanoInfo. That class also builds per-quality video
 * URLs from app_config, using the VideoQuality values as the last path segment.
 */
package com.lanlevan.vrcamera.application.network;

import com.lanlevan.vrcamera.application.ConfigHelper;
import com.lanlevan.vrcamera.application.network.entity.DataInfoCommon;

import java.util.Iterator;
import java.util.List;

/**
 *
 *
 * 个人信息-云相册中图片 更新、获取
 *
 *
 */

public class NetUserCloud extends NetBase {


	/** 视频清晰度 */
	public enum VideoQuality{

		/**
		 * The number in brackets is the quality value placed at the end of the video URL, e.g.
		 * HIGH_DEFINITION gives ".../3".
		 */
		FLUENT(1), STANDARD(2), HIGH_DEFINITION(3), SUPER_CLEAR(4);

		/** 流畅 */
		public static final int QUALITY_FLUENT = 1;
		/** 标清 */
		public static final int QUALITY_STANDARD = 2;
		/** 高清 */
		public static final int QUALITY_HIGH_DEFINITION = 3;
		/** 超清 */
		public static final int QUALITY_SUPER_CLEAR = 4;

		int quality;

		private VideoQuality(int quality){
			this.quality = quality;
		}

		/**
		 * Package-private, so outside this package the number is reached only through
		 * getVideoUrlByQuality(VideoQuality).
		 */
		int getVideoQualityIndex(){
			return quality;
		}


	}

	/**相册类型 ， 6云端视频 6, 3云端全景图片 3*/
	private static final String COLUMN_MODE = "picmode";
	/**
	 * Shared by single delete and the detail lookups.
	 */
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_DOMAIN_NAME = "domainname";


	private static final String ACTION_GETINFO = "get_collection_by_id";
	private static final String ACTTION_DEL_USERDATA = "delete_collection";
	private static final String ACTION_DEL_USERDATAS = "delete_collections"; // 批量删除
	private static final String ACTION_GET_USER_ALL_COLLECTION = "get_user_all_collection";
	private static final String COLUMN_IDS = "ids";


	/**
	 * 根据domainname获取所有相册数据
	 * @param domainname 用户的domainName
	 */
	public static void getUserAllDataByDomainname(String domainname, long
			lastid, JsonToDataListener<DataCloudPanoInfo> callback) {
		// Pages by lastid with ConfigHelper.getPageSize() and selects the user by domainname, with
		// no picmode filter.
		NetParam param = new NetParam().action(ACTION_GET_USER_ALL_COLLECTION)
				.column(NetBase.COLUMN_LASTID, lastid)
				.column(NetBase.COLUMN_PAGESIZE, ConfigHelper.getPageSize())
				.column(COLUMN_DOMAIN_NAME, domainname);

		NetBase.execute(Method.POST, param, callback, new PathInitialization());
	}



	/**获取视频云数据*/
	private static void getUserVideoCloudData(int lastid, JsonToDataListener<DataCloudPanoInfo> callback) {
		// picmode 6 selects videos per the comment on COLUMN_MODE; the page size here comes from
		// getPageSizeLegacy.
		NetParam param = new NetParam().action(ACTION_GET_USER_ALL_COLLECTION)
				.column(NetBase.COLUMN_LASTID, lastid)
				.column(NetBase.COLUMN_PAGESIZE, ConfigHelper.getPageSizeLegacy())
				.column(COLUMN_MODE, 6);

		NetBase.execute(Method.POST, param, callback, new PathInitialization());
	}


	/**获取云全景图片数据*/
	private static void getUserPanoCloudData(int lastid, JsonToDataListener<DataCloudPanoInfo> callback) {
		// Same listing as above but filtered to DataInfoCommon.MODE_PHOTO.
		NetParam param = new NetParam().action(ACTION_GET_USER_ALL_COLLECTION)
				.column(NetBase.COLUMN_LASTID, lastid)
				.column(NetBase.COLUMN_PAGESIZE, ConfigHelper.getPageSizeLegacy())
				.column(COLUMN_MODE, DataInfoCommon.MODE_PHOTO);

		NetBase.execute(Method.POST, param, callback, new PathInitialization());
	}



	/** 删除云端数据(单个) */
	public static void delUserCloudData(long id,  JsonToDataListener<Void> callback) {
		NetParam param = new NetParam().action(ACTTION_DEL_USERDATA)
				.column(COLUMN_ID, id);

		NetBase.execute(Method.POST, param, callback, new PathInitialization());
	}


	/** 删除云端数据(批量) */
	public static void delUserCloudDatas(List<String> ids,  JsonToDataListener<Void> callback) {
		// Joins the ids with commas and drops the trailing one, e.g. ["3","7"] becomes "3,7"; an
		// empty list sends an empty ids value.
		StringBuffer sb = new StringBuffer();
		Iterator<String> iterator = ids.iterator();
		while (iterator.hasNext()) {
			sb.append(iterator.next() + ",");
		}
		String idsString = sb.length() == 0 ? "" : sb.toString().substring(0, sb.toString().length()-1);

		NetParam param = new NetParam().action(ACTION_DEL_USERDATAS)
				.column(COLUMN_IDS, idsString);

		NetBase.execute(Method.POST, param, callback, new PathInitialization());
	}


	/** 云相册全景数据详细信息（图片） */
	public static void getPanoDataInfoById(long id,  JsonToDataListener<DataCloudPanoInfo> callback) {
		// The three detail methods below send the same action with the same id column, so their
		// requests are identical.
		NetParam param = new NetParam().action(ACTION_GETINFO)
				.column(COLUMN_ID, id);

		NetBase.execute(Method.POST, param, callback, new PathInitialization());
	}

	/** 云视频数据数据详细信息 */
	public static void getVideoDataInfobyId(long id,  JsonToDataListener<DataCloudPanoInfo> callback) {
		NetParam param = new NetParam().action(ACTION_GETINFO)
				.column(COLUMN_ID, id);

		NetBase.execute(Method.POST, param, callback, new PathInitialization());
	}



	/** 根据id获取图片或视频详情 */
	public static void getDataInfobyId(long id,  JsonToDataListener<DataCloudPanoInfo> callback) {
		NetParam param = new NetParam().action(ACTION_GETINFO)
				.column(COLUMN_ID, id);

		NetBase.execute(Method.POST, param, callback, new PathInitialization());
	}


	/**
	 * <b>类描述：</b>云照片、视频  <br/>
	 */
	public static class DataCloudPanoInfo extends DataInfoCommon {

		private static final long serialVersionUID = 1L;

		/**
		 * Filled by Gson from the reply; no setter exists.
		 */
		private float duration;

		// 自定义
		String html5_path;
		// 自定义
		String html5_3dpreview;
		//视频最大分辨率
		private int max_quality;
		//默认分辨率
		private int default_quality;


		public String getHtml5_path() {
			return html5_path;
		}
		public void setHtml5_path(String html5_path) {
			this.html5_path = html5_path;
		}
		public String getHtml5_3dpreview() {
			return html5_3dpreview;
		}
		public void setHtml5_3dpreview(String html5_3dpreview) {
			this.html5_3dpreview = html5_3dpreview;
		}
		public int getMax_quality() {
			return max_quality;
		}
		public void setMax_quality(int max_quality) {
			this.max_quality = max_quality;
		}
		public int getDefault_quality() {
			return default_quality;
		}
		public void setDefault_quality(int default_quality) {
			this.default_quality = default_quality;
		}

		/**
		 * Uses app_config up to any "?" and appends "/" plus the quality, e.g. "a/b?t=1" with 3
		 * gives "a/b/3" and "a/b" gives "a/b/3".
		 */
		private String getVideoUrlByQuality(int quality) {
			String videoUrl = "";
			if (getApp_config().contains("?")) {
				String[] config_app_split = getApp_config().split("\\?");
				if (config_app_split.length > 0) {
					videoUrl = config_app_split[0]+"/"+String.valueOf(quality);
				}
			} else {
				videoUrl = getApp_config()+"/"+String.valueOf(quality);
			}
			return videoUrl;
		}

		/**
		 * If the reply lacks default_quality it stays 0, giving a URL that ends in "/0".
		 */
		public String getDefaultVideoUrl() {
			return getVideoUrlByQuality(getDefault_quality());
		}

		public String getVideoUrlByQuality(VideoQuality videoQuality) {
			return getVideoUrlByQuality(videoQuality.getVideoQualityIndex());
		}

		public float getDuration() {
			return duration;
		}
	}






}

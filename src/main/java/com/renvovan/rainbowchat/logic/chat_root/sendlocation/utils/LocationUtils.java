/*
 * Supports sending and showing a location in chat. It builds preview-image and static-map URLs,
 * converts between AMap location, POI and reverse-geocode result objects, turns search and
 * locating error codes into readable text, and saves and uploads a map screenshot. A screenshot
 * moves through the code in order: generateLocationPreviewFileName makes a name, then
 * saveMapScreenShot writes the image under getLocationPreviewImgSavedDir with that name.
 * LocationPreviewUploaderAsync then takes the saved path and the same name, and the name is also
 * what getPreviewImageDownloadURL puts in its query. The static context field is shared state,
 * read when the search error descriptions are built.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.BusinessArea;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selsatec.android.BitmapHelper;
import com.selsatec.android.ToolKits;
import com.selsatec.android.widget.DataLoadingAsyncTask;
import com.renvovan.rainbowchat.MyApplication;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetLocationPOIEntity;
import com.renvovan.rainbowchat.network.http.HttpFileUploadHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 发送位置和显示位置功能专用的工具类。
 */
public class LocationUtils {
	/**
	 * Log tag shared by every log call in this class, including the nested uploader task.
	 */
	private final static String TAG = "LocationUtils";

	/** 全局Context对象，用于读取字符串资源。 */
	public final static Context context = MyApplication.getContext();

	/**
	 * 获得WebService类API的key，该key从应用manifest的meta-data
	 * （配置名为：com.renvovan.rainbowchat.amap.web.apikey）中读取。
	 *
	 * @param context 当前的Context对象
	 * @return WebService类API的key
	 */
	public static String getGaodeWebServicesAPIKey(Context context)
	{
		// The key is read from application meta-data on every call and is not cached, so
		// getPreviewImageDownloadURL2 reads it again for each URL it builds.
		return ToolKits.getApplicationMetaData(context, "com.renvovan.rainbowchat.amap.web.apikey");
	}
	
	/** 位置信息的key。 */
	public final static String LOCATION_INFO = "locationInfo";
	/** 地址搜索信息的key。 */
	public final static String SEARCH_INFO = "searchInfo";

	/**
	 * 返回位置预览图片的下载链接地址。
	 *
	 * @param context context对象
	 * @param localFileNameForPrevImg 位置预览图片文件名
	 * @param isLocalFile 为true时need_dump参数为1，否则为0
	 * @return 返回位置预览图片的下载链接地址，本地用户信息为null时返回null
	 */
	public static String getPreviewImageDownloadURL(Context context, String localFileNameForPrevImg, boolean isLocalFile)
	{
		// The local user's uid goes into the query, so with no logged-in user the method returns
		// null instead of a URL.
		RosterElementEntity le = MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo();
		// Example: with uid 42, file name abc.jpg and isLocalFile true, the result is
		// ROOT?action=location_d&user_uid=42&file_name=abc.jpg&need_dump=1. The values are
		// concatenated as they are, with no URL encoding.
		return le==null?null:(MyApplication.BBONERAY_DOWNLOAD_CONTROLLER_URL_ROOT
				+ "?action=location_d&user_uid="+ MyApplication.getInstance(context).getIMClientManager().getLocalUserInfo().getUser_uid()
				+ "&file_name="+localFileNameForPrevImg+"&need_dump="+(isLocalFile?"1":"0"));
	}

	/**
	 * 根据给定的经纬度位置，返回高德静态地图图片的下载地址。
	 *
	 * @param context Context对象
	 * @param lat 纬度
	 * @param lon 经度
	 * @return 静态地图图片的下载地址
	 */
	public static String getPreviewImageDownloadURL2(Context context, double lat, double lon)
	{
		// Builds a request to the AMap static map web service, with location written as lat then
		// lon: lat 39.9 and lon 116.4 give location=39.9,116.4. The doubles are printed with
		// Java's default conversion, so every significant digit appears.
		return "https://restapi.amap.com/v3/staticmap?location="+lat+","+lon+"&zoom=14&scale=2&size=240*100&key="+getGaodeWebServicesAPIKey(context);
	}

	/**
	 * 获取地图截图文件实际保存根目录：结果里包含最后的斜线。
	 *
	 * @return 地图截图文件实际保存根目录，如：/storage/sdcard/.helloApp/img/
	 * @see #getLocationPreviewImgSavedDir()
	 * @see #generateLocationPreviewFileName()
	 * @see #saveMapScreenShot(Bitmap, int, String, String)
	 */
	public static String getLocationPreviewImgSavedDirHasSlash()
	{
		// Delegates to the slash-less form so both share one rule: with no usable storage this
		// returns null rather than a path with a trailing slash.
		String ret = getLocationPreviewImgSavedDir();
		return ret == null ? null : (ret+"/");
	}

	/**
	 * 获取地图截图文件实际保存根目录：结果中不包含最后的斜线。
	 *
	 * @return 地图截图文件实际保存根目录，如：/storage/sdcard/.helloApp/img
	 * @see #generateLocationPreviewFileName()
	 * @see #saveMapScreenShot(Bitmap, int, String, String)
	 */
	public static String getLocationPreviewImgSavedDir()
	{
		// The primary shared storage root is used only when the directory currently exists.
		File sdcardDir = Environment.getExternalStorageDirectory();
		if(sdcardDir != null && sdcardDir.exists())
			return sdcardDir.getAbsolutePath() + "/.helloApp/img";

		// Null means no usable storage, so callers must check for it before joining a file name
		// onto the result.
		return null;
	}

	/**
	 * 生成一个新的位置预览图文件名。
	 *
	 * @return 新生成的文件名
	 * @see #getLocationPreviewImgSavedDir()
	 * @see #getLocationPreviewImgSavedDirHasSlash()
	 * @see #saveMapScreenShot(Bitmap, int, String, String)
	 */
	public static String generateLocationPreviewFileName()
	{
		// A random UUID string has 36 characters including four hyphens. Removing the hyphens
		// leaves 32 hex characters, and ".jpg" is appended, giving a 36-character file name.
		String s = UUID.randomUUID().toString();
		if(s != null)
			s = s.replaceAll("-", "") + ".jpg";

		return s;
	}

	/**
	 * 根据搜索api返回的失败码int，返回对应的失败描述文本。
	 *
	 * @param rCode 搜索失败码
	 * @return 失败描述文本
	 */
	public static String getSearchResponseErrorCodeDesc(int rCode)
	{
		// The text always starts with the localized prefix followed by the raw code, so even an
		// unmapped code gives readable output. For example, 1802 gives the prefix, then "1802",
		// then the socket-timeout text.
		StringBuilder sb = new StringBuilder(context.getString(R.string.search_error_code));
		sb.append(rCode);

		// Each case appends one resource string after the number. Going by the resource names,
		// codes are grouped by hundreds: signature and key errors, service responses, parameters,
		// network, client-side errors, data, nearby, routing and authentication.
		switch(rCode)
		{
			case 1001:
				sb.append(context.getString(R.string.signature_failed));
				break;
			case 1002:
				sb.append(context.getString(R.string.signature_expired));
				break;
			case 1003:
				sb.append(context.getString(R.string.signature_authority_failed));
				break;
			case 1008:
				sb.append(context.getString(R.string.signature_md5_failed));
				break;
			case 1009:
				sb.append(context.getString(R.string.signature_key_failed));
				break;
			case 1012:
				sb.append(context.getString(R.string.signature_refuse));
				break;
			case 1013:
				sb.append(context.getString(R.string.signature_key_delete));
				break;
			case 2100:
				sb.append(context.getString(R.string.uid_not_found));
				break;
			case 2101:
				sb.append(context.getString(R.string.nearby_not_found));
				break;

			case 1100:
				sb.append(context.getString(R.string.signature_response_error));
				break;
			case 1101:
				sb.append(context.getString(R.string.engine_returns_abnormal_data));
				break;
			case 1102:
				sb.append(context.getString(R.string.link_timeout));
				break;
			case 1103:
				sb.append(context.getString(R.string.service_result_returned_timeout));
				break;

			case 1200:
				sb.append(context.getString(R.string.illegal_parameter));
				break;
			case 1201:
				sb.append(context.getString(R.string.missing_required_parameters));
				break;
			case 1202:
				sb.append(context.getString(R.string.illegal_agreement));
				break;
			case 1203:
				sb.append(context.getString(R.string.unknown_erro));
				break;

			case 1800:
				sb.append(context.getString(R.string.server_add_error));
				break;
			case 1801:
				sb.append(context.getString(R.string.parsing_error));
				break;
			case 1802:
				sb.append(context.getString(R.string.socket_timeout));
				break;
			case 1803:
				sb.append(context.getString(R.string.url_exception));
				break;
			case 1804:
				sb.append(context.getString(R.string.unknown_host));
				break;
			case 1806:
				sb.append(context.getString(R.string.connection_failed));
				break;

			case 3000:
				sb.append(context.getString(R.string.not_in_range));
				break;
			case 3001:
				sb.append(context.getString(R.string.cant_find_the_road));
				break;
			case 3002:
				sb.append(context.getString(R.string.route_calculation_failed));
				break;
			case 3003:
				sb.append(context.getString(R.string.failed_to_calculate_the_way));
				break;
			case 4000:
				sb.append(context.getString(R.string.authentication_failed));
				break;
			case 4001:
				sb.append(context.getString(R.string.request_failed));
				break;

			case 1900:
				sb.append(context.getString(R.string.app_unknown_erro));
				break;
			case 1901:
				sb.append(context.getString(R.string.invalid_argument));
				break;
			case 1902:
				sb.append(context.getString(R.string.io_exception));
				break;
			case 1903:
				sb.append(context.getString(R.string.null_point_exception));
				break;

			case 2000:
				sb.append(context.getString(R.string.incorrect_format));
				break;
			case 2001:
				sb.append(context.getString(R.string.id_does_not_exist));
				break;
			case 2002:
				sb.append(context.getString(R.string.the_server_has_been_maintained));
				break;
			case 2003:
				sb.append(context.getString(R.string.table_id_does_not_exist));
				break;

			case 2200:
				sb.append(context.getString(R.string.clear_function));
				break;
			case 2201:
				sb.append(context.getString(R.string.USERID_is_illegal));
				break;
			case 2202:
				sb.append(context.getString(R.string.nearbyInfo_is_empty));
				break;
			case 2203:
				sb.append(context.getString(R.string.less_than_7_seconds_apart));
				break;
			case 2204:
				sb.append(context.getString(R.string.point_is_empty));
				break;
			// Unknown codes append nothing, leaving only the prefix and the number.
			default:
				break;
		}

		return sb.toString();
	}

	/**
	 * 根据amap定位sdk返回的失败码，返回对应的失败描述文本。
	 *
	 * @param locErrorCode 定位sdk返回的失败码
	 * @return 定位sdk返回的失败码所对应的描述文本
	 */
	public static String getLocationErrorDesc(int locErrorCode)
	{
		// The default text keeps the code. Only 4, 7, 12, 18 and 19 replace it with advice, and in
		// those cases the number itself is dropped from the message. These texts are hard-coded
		// rather than read from resources.
		String errorMsg = "定位错误码："+locErrorCode;
		switch (locErrorCode) {
			case 4:// 网络连接异常
				errorMsg = "请检查设备网络是否通畅，检查通过接口设置的网络访问超时时间，建议采用默认的30秒。";
				break;
			case 12: // 缺少定位权限
				errorMsg = "请在设备的设置中开启app的定位权限。";
				break;
			case 7: // key 鉴权失败
				errorMsg = "请仔细检查key绑定的sha1值与apk签名sha1值是否对应。";
				break;
			case 18:
				errorMsg = "建议手机关闭飞行模式，并打开WIFI开关";
				break;
			case 19:
				errorMsg = "建议手机插上sim卡，打开WIFI开关";
				break;
		}
		return errorMsg;
	}

	/**
	 * 显示定位失败原因Toast。
	 *
	 * @param caller 调用者Caller，不能为null
	 * @param errorCode 定位SDK返回的失败码
	 */
	public static void showLocationError(Activity caller, int errorCode)
	{
		// 取出对应的失败描述
		String errorDesc = getLocationErrorDesc(errorCode);
		// 显示Toast提示给用户
		Toast.makeText(caller.getApplicationContext(), errorDesc, Toast.LENGTH_LONG).show();
	}

	/**
	 * 将amap poi对象转成地图定位对象。
	 *
	 * @param poi amap poi对象，可以为null
	 * @return 转换后的定位对象，参数为null或转换出错时返回null
	 */
	public static AMapLocation changeToAMapLocation(PoiItem poi)
	{
		// Null input goes straight to null. Any exception while copying is printed and also gives
		// null; for example, a POI whose getLatLonPoint() is null throws a NullPointerException.
		if(poi != null)
		{
			try{
				// "lbs" is the provider name given to the constructed location.
				AMapLocation aMapLocation = new AMapLocation("lbs");
				aMapLocation.setAdCode(poi.getAdCode());
				// The address is province, city, district and snippet joined with no separators.
				aMapLocation.setAddress(poi.getProvinceName()+poi.getCityName()+poi.getAdName()+poi.getSnippet());
				aMapLocation.setCity(poi.getCityName());
				aMapLocation.setCityCode(poi.getCityCode());
				aMapLocation.setDistrict(poi.getAdName());
				aMapLocation.setLatitude(poi.getLatLonPoint().getLatitude());
				aMapLocation.setLongitude(poi.getLatLonPoint().getLongitude());
				aMapLocation.setPoiName(poi.getTitle());
				aMapLocation.setProvince(poi.getProvinceName());
				// The POI's business area is stored in the street field.
				// changeToPoiItem(AMapLocation) reads street back into businessArea, so this value
				// survives a round trip through both conversions.
				aMapLocation.setStreet(poi.getBusinessArea());
				return aMapLocation;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 将高德定位结果AMapLocation对象转成PoiItem对象。
	 *
	 * @param aMapLocation 定位结果，可以为null
	 * @return 转换后的对象，参数为null或转换出错时返回null
	 */
	public static GetLocationPOIEntity changeToPoiItem(AMapLocation aMapLocation)
	{
		if(aMapLocation != null)
		{
			try{
				// The title falls back from description to POI name to street to the literal "位置",
				// so the entity never gets an empty title.
				String title = aMapLocation.getDescription();
				if (TextUtils.isEmpty(title))
					title = aMapLocation.getPoiName();
				if (TextUtils.isEmpty(title))
					title = aMapLocation.getStreet();
				if (TextUtils.isEmpty(title))
					title = "位置";
				// The location's address is passed both to the constructor and, below, to
				// setContentForShow.
				GetLocationPOIEntity poi = new GetLocationPOIEntity(
						aMapLocation.getBuildingId(),
						new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude()),
						title,
						aMapLocation.getAddress()
				);

				poi.setAdCode(aMapLocation.getAdCode());
				poi.setAdName(aMapLocation.getDistrict());
				poi.setBusinessArea(aMapLocation.getStreet());
				poi.setCityCode(aMapLocation.getCityCode());
				poi.setCityName(aMapLocation.getCity());
				poi.setProvinceName(aMapLocation.getProvince());
				poi.setContentForShow(aMapLocation.getAddress());

				return poi;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 将高德逆地理编码搜索的结果对象（RegeocodeResult）转成PoiItem对象。
	 *
	 * @param regeocodeResult 编码搜索结果，可以为null
	 * @return 转换后的对象，参数为null或转换出错时返回null
	 */
	public static GetLocationPOIEntity changeToPoiItem(RegeocodeResult regeocodeResult)
	{
		// A null result, or any exception while reading it (such as a missing RegeocodeAddress),
		// ends in null.
		if(regeocodeResult != null)
		{
			try{
				RegeocodeAddress ra = regeocodeResult.getRegeocodeAddress();

				// The title falls back from building to neighborhood to township to formatted
				// address, and finally to the literal "位置".
				String title = ra.getBuilding();
				if (TextUtils.isEmpty(title))
					title = ra.getNeighborhood();
				if (TextUtils.isEmpty(title))
					title = ra.getTownship();
				if (TextUtils.isEmpty(title))
					title = ra.getFormatAddress();
				if (TextUtils.isEmpty(title))
					title = "位置";
				// The point comes from the original query rather than the returned address, so the
				// entity keeps the exact coordinates that were reverse-geocoded.
				GetLocationPOIEntity poi = new GetLocationPOIEntity(
						ra.getBuilding(),
						regeocodeResult.getRegeocodeQuery().getPoint(),
						title,
						ra.getFormatAddress()
				);

				poi.setAdCode(ra.getAdCode());
				poi.setAdName(ra.getDistrict());

				List<BusinessArea> businessAreas = ra.getBusinessAreas();
				// Only the first business area's name is kept, and an empty list gives null.
				poi.setBusinessArea(businessAreas.size()>0?businessAreas.get(0).getName():null);

				poi.setCityCode(ra.getCityCode());
				poi.setCityName(ra.getCity());
				poi.setProvinceName(ra.getProvince());
				poi.setContentForShow(ra.getFormatAddress());

				return poi;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 保存地图截屏到文件系统的指定的文件里。
	 *
	 * @param bitmap 被保存的地图截图bitmap对象，如果为null则什么不处理并立刻返回false
	 * @param mapState 地图状态，非0表示地图渲染完成，仅用于日志输出
	 * @param locationName 位置名，仅用于日志输出
	 * @param locationPreviewFileName 预览图文件名，如果为null，则预览图保存逻辑会被立
	 *                      即结束并返回false
	 * @return 返回长度为2的数组，其中第1个元素类型为boolean，值为true表示预览图保存成功，否则反之；
	 * 第2个元素类型为File，为预览图文件对象（未生成时为null）
	 */
	public static Object[] saveMapScreenShot(Bitmap bitmap, int mapState, String locationName, String locationPreviewFileName)
	{
		// Both results start as failure, so every early exit reports false together with whatever
		// File, if any, had been made.
		File locationPreviewFile = null;
		boolean resultBoolean = false;

		if(bitmap == null)
		{
			Log.w(TAG,"【位置截图-保存】bitmap为空，没有成功截到位置预览图！");
			return new Object[]{resultBoolean, locationPreviewFile};
		}

		// OutOfMemoryError is caught on its own because it is an Error and would pass the
		// Exception handler; its log message refers to the scaling step.
		try
		{
			// 文件名不为null才生成预览图
			if(locationPreviewFileName != null)
			{
				// 文件名
				String fileName = locationPreviewFileName;
				Log.i(TAG, "【位置截图-保存】要保存的文件名为："+fileName+"，预览图保存进入下一步.....");

				Bitmap scaleBitmap = BitmapHelper.decreaseBitmapSize(bitmap, 1f, true);
				// A null scaled bitmap ends processing with false and no file.
				if(scaleBitmap != null)
				{
					// The full path is the storage root plus "/.helloApp/img/" plus the given
					// name.
					locationPreviewFile = new File(LocationUtils.getLocationPreviewImgSavedDirHasSlash()+fileName);
					// The image directory is created on first use. The result of mkdirs is not
					// checked, so a failure shows up only through the save below returning false
					// or throwing.
					if(!locationPreviewFile.getParentFile().exists())
						locationPreviewFile.getParentFile().mkdirs();

					// 将地图截图以质量30保存到指定文件中
					boolean savedSuccess = BitmapHelper.saveBitmapToFile(scaleBitmap, 30, locationPreviewFile);
					// mapState非0表示地图渲染完成
					String mapStateDesc = (mapState!=0?"地图渲染完成|截屏无网格":"地图未渲染完成|截屏有网格");
					// When saving fails, the File is still returned as the second element
					// alongside false, so callers must check the boolean before using the file.
					if(savedSuccess)
					{
						Log.i(TAG, "【位置截图-保存】预览图保存文件成功【OK】（位置："+locationPreviewFile.getAbsolutePath()+"，"+mapStateDesc+"）");
						resultBoolean = true;
					}
				}
				else
				{
					Log.w(TAG, "【位置截图-保存】预览图尺寸压缩失败了，结果为null，预览图保存处理提前结束！");
				}
			}
			else
			{
				Log.w(TAG, "【位置截图-保存】要保存的fileName为空，位置预览图无法成功保存哦！");
			}
		}
		catch (OutOfMemoryError e)
		{
			Log.w(TAG, "【位置截图-保存】位置"+locationName+"的预览图尺寸压缩时OOM了", e);
		}
		catch (Exception e)
		{
			Log.w(TAG, "【位置截图-保存】位置"+locationName+"的预览图保存过程中出错了，原因："+e.getMessage(), e);
		}

		// Index 0 holds a Boolean and index 1 the File or null; callers cast each element to its
		// type.
		return new Object[]{resultBoolean, locationPreviewFile};
	}
	
	/**
	 * 位置截图上传器异步任务。
	 */
	public static class LocationPreviewUploaderAsync extends DataLoadingAsyncTask<Object, Integer, Boolean>
	{
		/**
		 * Set in doInBackground and read later in onPostExecuteImpl only for the log lines.
		 */
		private String locationPreviewFilePath = null;
		private String locationPreviewFileName = null;
		
		public LocationPreviewUploaderAsync(Context context)
		{
			super(context, false);
		}
		
		@Override
		protected Boolean doInBackground(Object... params)
		{
			// The task expects execute(path, name): params[0] is the local file path and params[1]
			// is the file name sent to the server. Fewer than two params, or values that are not
			// Strings, throw here.
			this.locationPreviewFilePath = (String)params[0];
			this.locationPreviewFileName = (String)params[1];
			
			Boolean result = false;
			
			RosterElementEntity localUserInfo = MyApplication.getInstance2().getIMClientManager().getLocalUserInfo();
			
			HashMap<String, String> pp = new HashMap<String, String>();
			// With no local user, the uid is sent as an empty string and the upload is still
			// attempted.
			pp.put("user_uid", localUserInfo!=null?localUserInfo.getUser_uid():"");					
			pp.put("file_name", this.locationPreviewFileName);
			// The helper's boolean is returned as is and becomes the data handed to
			// onPostExecuteImpl.
			result = HttpFileUploadHelper.uploadFile(this.locationPreviewFilePath
					, this.locationPreviewFileName
					, MyApplication.LOCATION_PREVIEW_UPLOADER_CONTROLLER_URL_ROOT
					, pp);
			
			return result;
		}
		
		@Override
		protected void onPostExecuteImpl(Object data)
		{
			// Null data logs nothing; otherwise the outcome is logged together with the local file
			// path.
			if(data != null)
			{
				boolean result = (Boolean)data;
				if(result)
				{
					Log.i(TAG, "【位置截图-上传】预览图文件上传成功【OK】（"+this.locationPreviewFilePath+"）");
				}
				else
				{
					Log.w(TAG,"【位置截图-上传】预览图文件上传失败【NO】（"+this.locationPreviewFilePath+"）");
				}
			}
		}
	}

}

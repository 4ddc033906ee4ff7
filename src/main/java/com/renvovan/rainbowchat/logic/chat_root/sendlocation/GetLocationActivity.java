/*
 * Picks the sender's current location for a location message. initViews builds a plain vertical
 * layout in code and registers a listener on the location client. Locating starts only after the
 * location permission is granted, and each successful fix replaces poi and refreshes the two text
 * views. On send, initListeners turns poi into a LocationMeta, captures this screen as the preview
 * image, saves and uploads it in the background, and returns the result to the caller.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.impl.GetLocationPOIEntity;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;
import com.renvovan.rainbowchat.permission.PermissionManager;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * 选择要发送的位置：取得位置权限后由定位SDK定位，显示所在位置的名称和地址，点“发送”后
 * 把LocationMeta（含预览图文件名）放在"selected_location"中返回（没定位成功时为null）.
 */
public class GetLocationActivity extends DataLoadableActivity
{
	/**
	 * Filled in by the location listener. Their hints show until the first fix arrives.
	 */
	private TextView title, content;
	private AMapLocationClient locationClient;
	/** 定位到的位置，没定位成功时为null */
	private GetLocationPOIEntity poi;

	@Override
	protected void initDataFromIntent() { }

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle(R.string.chat_menu_address);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		title = add(ll, R.string.general_location_desc);
		content = add(ll, R.string.information);
		Button send = new Button(this);
		// The id lets initListeners find the button through findViewById. This only works because
		// initViews runs first.
		send.setId(R.id.get_location_sendBtn);
		send.setText(R.string.chat_send);
		ll.addView(send);
		setContentView(ll);

		locationClient = new AMapLocationClient(this);
		locationClient.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation location) {
				// A non-zero error code shows an error and leaves poi untouched, so an earlier
				// successful fix can still be sent.
				if(location.getErrorCode() != 0)
				{
					LocationUtils.showLocationError(GetLocationActivity.this, location.getErrorCode());
					return;
				}
				// Each later fix overwrites the previous one. A null conversion sets poi to null
				// but leaves the old texts on screen, so send then returns a null location.
				poi = LocationUtils.changeToPoiItem(location);
				if(poi != null)
				{
					title.setText(poi.getTitle());
					content.setText(poi.getSnippet());
				}
			}
		});
		// startLocation runs only from the granted callback. Without a grant, poi stays null.
		PermissionManager.requestPermission_LOCATION(this, new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				locationClient.startLocation();
			}
		}, null);
		// No server query is used, which is why queryData and refreshToView stay empty.
		setLoadDataOnCreate(false);
	}

	/**
	 * Appends a TextView that shows only a hint to ll and returns it, so the listener can call
	 * setText on it later.
	 */
	private TextView add(LinearLayout ll, int hint)
	{
		TextView tv = new TextView(this);
		tv.setHint(hint);
		ll.addView(tv);
		return tv;
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.get_location_sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stays null when there is no fix, and the caller then receives a null extra.
				LocationMeta m = null;
				if(poi != null)
				{
					m = new LocationMeta();
					m.setLocationTitle(poi.getTitle());
					m.setLocationContent(poi.getSnippet());
					m.setLatitude(poi.getLatLonPoint().getLatitude());
					m.setLongitude(poi.getLatLonPoint().getLongitude());
					// 没有地图界面，截下本界面作为位置预览图：存到本地（自己的消息显示用）并上传（对方下载显示）
					String previewName = LocationUtils.generateLocationPreviewFileName();
					View screen = findViewById(android.R.id.content);
					// Math.max(1, …) stops createBitmap from throwing when the view has no width
					// or height yet, before layout.
					Bitmap shot = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
					screen.draw(new Canvas(shot));
					// saved[0] is the success flag and saved[1] is the written File. The file name
					// is set on the meta only when saving worked; otherwise ViewLocationActivity
					// falls back to the coordinate-based preview URL.
					Object[] saved = LocationUtils.saveMapScreenShot(shot, 1, poi.getTitle(), previewName);
					if((Boolean)saved[0])
					{
						m.setPrewviewImgFileName(previewName);
						// The upload runs asynchronously and the screen finishes right away, so
						// the message can go out before the preview upload is done.
						new LocationUtils.LocationPreviewUploaderAsync(GetLocationActivity.this).execute(((File)saved[1]).getAbsolutePath(), previewName);
					}
				}
				setResult(RESULT_OK, new Intent().putExtra("selected_location", m));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		locationClient.stopLocation();
		super.onDestroy();
	}

	@Override
	protected DataFromServer queryData(String... params) { return null; }
	@Override
	protected void refreshToView(Object data) { }
}

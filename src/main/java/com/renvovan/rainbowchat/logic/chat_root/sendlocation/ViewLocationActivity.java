/*
 * Shows one location message. initDataFromIntent reads the LocationMeta, which initViews needs.
 * The layout is built in code: one text view holds the title, the description and the coordinates,
 * and an image view holds the preview.
 */
package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.android.widget.AsyncBitmapLoader2;
import com.selsatec.epc.common.util.CommonUtils;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendlocation.utils.LocationUtils;
import com.renvovan.rainbowchat.utils.IntentFactory;

/**
 * 查看一条位置消息：名称、描述、经纬度和地图预览图.
 */
public class ViewLocationActivity extends DataLoadableActivity
{
	private LocationMeta location;

	@Override
	protected void initDataFromIntent()
	{
		location = IntentFactory.parseViewLocationActivityIntent(getIntent());
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setTitle(R.string.general_location_desc);
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(this);
		// Three lines: title, content, then "lat, lon", for example "31.2, 121.4".
		tv.setText(location.getLocationTitle() + "\n" + location.getLocationContent()
				+ "\n" + location.getLatitude() + ", " + location.getLongitude());
		ImageView map = new ImageView(this);
		ll.addView(tv);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		ll.addView(map, new LinearLayout.LayoutParams(-1, -2));
		setContentView(ll);
		String name = location.getPrewviewImgFileName();
		// With no stored preview file name, the URL is built from the coordinates, passed
		// longitude first. Otherwise the uploaded preview with that name is fetched. The same
		// default drawable shows while loading and on failure.
		AsyncBitmapLoader2.loadBitmap(map, CommonUtils.isStringEmpty(name)
				? LocationUtils.getPreviewImageDownloadURL2(this, location.getLongitude(), location.getLatitude())
				: LocationUtils.getPreviewImageDownloadURL(this, name, false)
				, R.drawable.chatting_location_preview_default, R.drawable.chatting_location_preview_default);
		setLoadDataOnCreate(false);
	}

	@Override
	protected void initListeners() { }
	@Override
	protected DataFromServer queryData(String... params) { return null; }
	@Override
	protected void refreshToView(Object data) { }
}

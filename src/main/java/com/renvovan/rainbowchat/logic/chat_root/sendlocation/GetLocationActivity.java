package com.renvovan.rainbowchat.logic.chat_root.sendlocation;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selsatec.android.DataLoadableActivity;
import com.selsatec.framework.dto.DataFromServer;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.meta.LocationMeta;

/**
 * 选择要发送的位置：取设备最后一次定位的经纬度，用户可填写位置名称和描述，
 * 点“发送”后把LocationMeta放在"selected_location"中返回.
 */
public class GetLocationActivity extends DataLoadableActivity
{
	private EditText title, content, lat, lon;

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
		lat = add(ll, R.string.location_latitude);
		lon = add(ll, R.string.location_longitude);
		Button send = new Button(this);
		send.setId(R.id.get_location_sendBtn);
		send.setText(R.string.chat_send);
		ll.addView(send);
		setContentView(ll);
		Location l = null;
		try
		{
			l = ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		catch(SecurityException e)
		{
		}
		if(l != null)
		{
			lat.setText(String.valueOf(l.getLatitude()));
			lon.setText(String.valueOf(l.getLongitude()));
		}
		setLoadDataOnCreate(false);
	}

	private EditText add(LinearLayout ll, int hint)
	{
		EditText et = new EditText(this);
		et.setHint(hint);
		ll.addView(et);
		return et;
	}

	@Override
	protected void initListeners()
	{
		findViewById(R.id.get_location_sendBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationMeta m = new LocationMeta();
				m.setLocationTitle(title.getText().toString());
				m.setLocationContent(content.getText().toString());
				try
				{
					m.setLatitude(Double.parseDouble(lat.getText().toString()));
					m.setLongitude(Double.parseDouble(lon.getText().toString()));
				}
				catch(NumberFormatException e)
				{
					m = null;
				}
				setResult(RESULT_OK, new Intent().putExtra("selected_location", m));
				finish();
			}
		});
	}

	@Override
	protected DataFromServer queryData(String... params) { return null; }
	@Override
	protected void refreshToView(Object data) { }
}

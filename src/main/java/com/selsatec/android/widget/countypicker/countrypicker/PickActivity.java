/*
 * Shows every loaded country in a one-line list and finishes with RESULT_OK once one is tapped,
 * putting that country's toJson() text in the "country" extra. The caller must run Country.load()
 * first, otherwise the list is empty.
 */
package com.selsatec.android.widget.countypicker.countrypicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.ActivityRoot;

import java.util.ArrayList;

/**
 * The list of countries with their dialling codes. The one tapped is returned (RESULT_OK) as
 * JSON in the extra "country" (Country.fromJson reads it).
 */
public class PickActivity extends ActivityRoot
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		customeTitleBarResId = R.id.widget_country_pick_titleBar;
		setContentView(R.layout.widget_country_pick_activity);
		setTitle(R.string.widget_country_pick_title);
		// the screen that opens this one has loaded the list (Country.load)
		final ArrayList<Country> countries = new ArrayList<Country>(Country.getAll());
		ListView list = (ListView) findViewById(R.id.widget_country_pick_listView);
		list.setAdapter(new ArrayAdapter<Country>(this, android.R.layout.simple_list_item_1, countries));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// finish() right after setResult hands the extra back to the screen that started
				// this one.
				setResult(RESULT_OK, new Intent().putExtra("country", countries.get(position).toJson()));
				finish();
			}
		});
	}
}

/*
 * Sets up a title bar whose left button closes the screen, and a SeekBar whose release decides the
 * outcome. Only onStopTrackingTouch acts; progress and touch-start events are ignored.
 */
package com.renvovan.widget.dragimagecode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.selsatec.android.widget.ActivityRoot;
import com.selsatec.android.widget.WidgetUtils;

/**
 * The slide-to-verify check: the user drags the slider to its end. Let go earlier, it springs
 * back. Once verified the screen closes with RESULT_OK and the extras it was opened with
 * (userName, tpye, area=).
 */
public class DragImageCodeActivity extends ActivityRoot
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drag_image_code);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.drag_code_title);
		findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing here sets no result, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
		((SeekBar) findViewById(R.id.drag_code_seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Example: with max 100, a release at 99 still springs back; only exactly 100
				// passes.
				if (seekBar.getProgress() < seekBar.getMax())
				{
					seekBar.setProgress(0);
					return;
				}
				WidgetUtils.showToast(DragImageCodeActivity.this, R.string.drag_code_ok, WidgetUtils.ToastType.OK);
				// putExtras(getIntent()) copies every extra of the launching intent, so the caller
				// gets back what it sent.
				setResult(RESULT_OK, new Intent().putExtras(getIntent()));
				finish();
			}
		});
	}
}

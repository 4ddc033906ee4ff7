/*
 * Reads the address and title from the launching intent, shows the title in the bar (or the
 * address when the title is null), and loads the address into the page view. The back arrow only
 * finishes the screen.
 */
package com.renvovan.rainbowchat.logic.register;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.utils.IntentFactory;
import com.selsatec.android.widget.ActivityRoot;

import java.util.ArrayList;

/**
 * Shows a web page inside the app (terms, privacy, the website, a scanned link, a converted
 * document). Extras "key_url" and "key_title" (IntentFactory.createCommonWebActivity2Intent);
 * without a title the address is shown in its place. Links open in the same view.
 */
public class WebViewActivity extends ActivityRoot
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		// The parsed list holds the address at index 0 and the title at index 1; the title may be
		// null.
		ArrayList<String> urlAndTitle = IntentFactory.parseCommonWebActivity2Intent(getIntent());
		String url = urlAndTitle.get(0), title = urlAndTitle.get(1);
		((TextView) findViewById(R.id.tvTitle)).setText(title != null ? title : url);
		findViewById(R.id.ivLeft).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web_view);
		// Without a client set, a WebView hands clicked links to another app; a plain
		// WebViewClient makes it load them itself.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}

/*
 * Hosts one WebView under a title bar and a loading bar. LoadView wires both view clients before
 * loading the start URL: the WebViewClient keeps link navigation inside the same view and hides
 * the bar when a page finishes, while the WebChromeClient feeds load progress into the bar. The
 * title is read once from the intent and checked on each page finish. onKeyDown sends the hardware
 * back key into the WebView history before the activity handles it.
 */
package com.garlalor.ygrz.act;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlalor.ygrz.R;
import com.garlalor.ygrz.util.SysUtils;

/**
 * Shows the page at the "param_url" extra under the title "param_title". With an empty title (the
 * home ads) the page's own title is shown once it has loaded. Links open inside this screen, and
 * Back goes back through them before closing it.
 */
public class WebBrowserActivity extends BaseAction implements View.OnClickListener
{
	private ImageView img_back;
	private TextView tv_title;
	private ProgressBar pb_load;
	private WebView web_view;
	/**
	 * Intent title; null or empty lets the loaded page's title fill the bar.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);
		initSystemBar(this);
		LoadView();
	}

	private void LoadView()
	{
		// On KitKat and later the root is padded by the status bar height so the content starts
		// below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
			ll.setPadding(0, SysUtils.getStatusHeight(this), 0, 0);
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		pb_load = (ProgressBar) findViewById(R.id.pb_load);
		web_view = (WebView) findViewById(R.id.web_view);
		img_back.setOnClickListener(this);

		title = getIntent().getStringExtra("param_title");
		// A null extra is shown as empty text instead of being passed to setText.
		tv_title.setText(title == null ? "" : title);
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Loading in this view and returning true keeps every link inside the screen and
				// adds each page to the history that back walks through.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				// The bar is hidden on the first finished page and never shown again, so later
				// link loads show no progress.
				pb_load.setVisibility(View.GONE);
				// The check uses the intent title, so a given title is never replaced, while an
				// empty one is replaced on every page finish.
				if ((title == null || title.equals("")) && view.getTitle() != null)
				{
					tv_title.setText(view.getTitle());
				}
			}
		});
		web_view.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				pb_load.setProgress(newProgress);
			}
		});
		// Loaded after both clients are set so the first page already reports progress and title.
		web_view.loadUrl(getIntent().getStringExtra("param_url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While history remains, back steps one page; once none is left the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && web_view.canGoBack())
		{
			web_view.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Only the back image registers this listener, so it is the one case.
			case R.id.img_back:
				finish();
				break;
		}
	}
}

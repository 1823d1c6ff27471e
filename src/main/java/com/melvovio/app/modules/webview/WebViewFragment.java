/*
 * Creates a WebView in code, with no layout, and loads the "url" argument in it.
 */
package com.melvovio.app.modules.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.app.BaseFragment;

/**
 * Shows the web page of the "url" argument.
 */
public class WebViewFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView web = new WebView(getActivity());
		web.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links followed on the page load inside this view instead of
		// being handed to another app.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(getArguments().getString("url"));
		return web;
	}
}

/*
 * Shows HTML terms content passed in the CONTENT argument and lets the user accept or decline.
 * WebContentUtils prepares the content and hands it back through onWebContentPrepared, which loads
 * it into the WebView only while the fragment's view exists. The WebView stays hidden behind a
 * loading StatefulView until TermsWebViewClient reports the page finished, or an error state if
 * loading fails. The two buttons end the host activity with RESULT_OK or RESULT_CANCELED.
 */
package com.allevan.android.goevent.modules.photos;


import com.allevan.android.goevent.gcframework.util.ViewUtils;
import com.allevan.android.goevent.gcframework.util.WebContentUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOBaseFragment;
import com.allevan.android.goevent.goframework.manager.ConfigManager;
import com.allevan.android.goevent.goframework.manager.ThemeManager;
import com.allevan.android.summerfest.R;

import net.pelvevik.androidcolocator.common.WebViewLinkClient;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

public class TermsOfUseFragment extends GOBaseFragment implements WebContentUtils.Callback {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no container the fragment supplies no view, so none of the setup below runs.
		if (container == null) {
			return null;
		}

		View root = inflater.inflate(R.layout.terms_of_use, container, false);
		final ConfigManager config = ConfigManager.getInstance(getContext());

		final WebView webView = (WebView) root.findViewById(R.id.web_view);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// The page stays hidden until onPageFinished makes it visible.
		webView.setVisibility(View.GONE);
		webView.setBackgroundColor(ThemeManager.getInstance(getContext()).getColor("application_general_background"));
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new TermsWebViewClient());

		// The prepared HTML arrives later through onWebContentPrepared.
		WebContentUtils.prepareWebContent(getContext(), getArguments().getString("com.allevan.android.goevent.extra.CONTENT"), this);

		StatefulView stateFulView = (StatefulView) root.findViewById(R.id.stateful_view);
		stateFulView.setLoadingText(ConfigManager.getInstance(getContext()).getString(110));
		stateFulView.setState(StatefulView.STATE_LOADING);

		Button validateButton = (Button) root.findViewById(R.id.button_validate);
		validateButton.setTextColor(ThemeManager.getInstance(getContext()).getButtonTextColor());
		ViewUtils.setBackground(validateButton, ThemeManager.getInstance(getContext()).getButtonBackground(true));
		validateButton.setText(config.getString(100));
		validateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result is set before finish so the launching activity receives it.
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		});

		Button cancelButton = (Button) root.findViewById(R.id.button_cancel);
		cancelButton.setTextColor(ThemeManager.getInstance(getContext()).getButtonTextColor());
		ViewUtils.setBackground(cancelButton, ThemeManager.getInstance(getContext()).getButtonBackground(true));
		cancelButton.setText(config.getString(101));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		});

		root.findViewById(R.id.toolbar).setBackgroundColor(ThemeManager.getInstance(getContext()).getColor("toolbar_background"));

		return root;
	}

	@Override
	public void onWebContentPrepared(String content) {
		View fragmentView = getView();

		if (fragmentView != null) {
			WebView webView = (WebView) fragmentView.findViewById(R.id.web_view);
			// The HTML is loaded with no base URL, so relative links in the content have no origin
			// to resolve against.
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
	}

	/**
	 * The client looks views up through getView on each callback, so it does nothing after the
	 * fragment's view is destroyed.
	 */
	protected class TermsWebViewClient extends WebViewLinkClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			if (getView() != null) {
				((StatefulView) getView().findViewById(R.id.stateful_view)).setState(StatefulView.STATE_CONTENT);
				getView().findViewById(R.id.web_view).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.web_view).requestFocus();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (getView() != null) {
				((StatefulView) getView().findViewById(R.id.stateful_view)).setState(StatefulView.STATE_ERROR);
				// The client is detached so a later onPageFinished for the failed load cannot
				// switch the state back to content.
				getView().findViewById(R.id.web_view).setVisibility(View.GONE);
				((WebView) getView().findViewById(R.id.web_view)).setWebViewClient(null);
			}
		}

	}

}

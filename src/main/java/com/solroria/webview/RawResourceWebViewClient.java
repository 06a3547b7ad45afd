package com.solroria.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.Browser;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solroria.util.LogFiles;
import com.solroria.util.ObjectUtils;
import com.solroria.util.TemplateUtils;
import com.solroria.util.ThemeUtils;
import com.solroria.utils.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class RawResourceWebViewClient extends WebViewClient {
	private final Context context;
	private final int rawResId;
	private final CharSequence fallbackText;

	private final boolean externalLinksEnabled;
	
	private RawResourceWebViewClient(Context c, int resId, CharSequence fallback) {
		context = c;
		rawResId = resId;
		fallbackText = fallback;
		externalLinksEnabled = true;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		LogFiles.debug("shouldInterceptRequest "+url);
		
		// Only the initial pseudo URI is answered here, with the generated page; returning null
		// lets the WebView fetch other URLs itself, and also this one if no text was produced.
		if(webViewInitialContentURI.equals(url)) {
			InputStream contentStream = openContentStream(webViewInitialContentURI);
			if(contentStream != null) {
				return new WebResourceResponse("text/html", "utf-8", contentStream);
			}
		}
		return null;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;
		LogFiles.debug("shouldOverrideUrlLoading "+url);
		// Links into the raw folder are rendered in place from resources; handled stays false when
		// no external app accepts a link, so the WebView then loads it itself.
		if(url.startsWith(rawResUri)) {
			loadPage(view, url);
			handled = true;
		} else if(externalLinksEnabled) {
			if(launchExternal(url)) {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
		LogFiles.debug("shouldOverrideUrlLoading "+failingUrl);
		// Pages from resources are rendered again from their source when the WebView fails to load
		// them directly.
		if(failingUrl.startsWith(rawResUri) || webViewInitialContentURI.equals(failingUrl)) {
			loadPage(view, failingUrl);
		} else if(failingUrl.startsWith("market://")) {
			Toast.makeText(context, R.string.GooglePlay_StartError, Toast.LENGTH_LONG).show();
			// Leaves the failed market page after a short delay, then offers the same target on
			// the web.
			view.postDelayed(new Runnable(){
				@Override
				public void run() {
					view.goBack();
				}
			}, 100);
			String output=null;
			if(failingUrl.startsWith("market://details")) {
				output = "http://play.google.com/store/apps/"+failingUrl.substring(9);
			} else if(failingUrl.startsWith("market://search")) {
				output = "http://play.google.com/store/"+failingUrl.substring(9);
			}
			if(output != null)
				launchExternal(output);
		} else {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private boolean launchExternal(String uri) {
		LogFiles.debug("Trigger "+uri);
		// The browsable category limits the match to activities that may open links, and the
		// package name tells the receiving browser which app sent it.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// Returns false when nothing can open the link, so callers fall back.
			return false;
		}
	}
	
	private String readRawText(String sourceUrl) {
		try {
			// The resource name is the URL's last path segment without its ".html" suffix, anchor or query.
			String path = Uri.parse(sourceUrl).getLastPathSegment().replaceFirst("\\.html$", "");
			Resources resources = context.getResources();
			// getIdentifier returns 0 when no such raw resource exists; any exception on the way
			// is logged and the method returns null.
			int resourceId = resources.getIdentifier(path, "raw", context.getPackageName());
			return ThemeUtils.loadRawString(context, resourceId);
		} catch(Exception err) {
			LogFiles.error(err);
		}
		return null;
	}
	
	private String getPageContent(String sourceUrl) {
		final String text;
		if(webViewInitialContentURI.equals(sourceUrl)) {
			// A non-zero rawResId wins over fallbackText.
			String rawTextTemplate = ObjectUtils.asString(rawResId != 0 ? ThemeUtils.loadRawString(context, rawResId) : fallbackText);
			text = TemplateUtils.expandTemplate(context, rawTextTemplate);
		} else {
			text = TemplateUtils.expandTemplate(context, readRawText(sourceUrl));
		}
		return text;
	}
	
	private InputStream openContentStream(String sourceUrl) {
		String text = getPageContent(sourceUrl);
		ByteArrayInputStream output = null;
		if(text != null) {
			try {
				// Encoded as UTF-8 to match the charset declared in shouldInterceptRequest; null
				// text gives a null stream.
				output = new ByteArrayInputStream(text.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
				LogFiles.error(e);
			}
		}
		return output;
	}
	
	private void loadPage(WebView view, String sourceUrl) {
		final String text = getPageContent(sourceUrl);
		// Using sourceUrl as base and history URL makes relative links resolve against the raw
		// folder, so they come back through shouldOverrideUrlLoading.
		view.loadDataWithBaseURL(sourceUrl, ObjectUtils.asString(text), "text/html", "utf-8", sourceUrl);
	}

	public static void attachTo(Context context, WebView webView, int rawResId, CharSequence fallback) {
		// Transparent background
		webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, new Paint());
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.forceLayout();
		// Activate WebView content
		RawResourceWebViewClient client = new RawResourceWebViewClient(context, rawResId, fallback);
		webView.setWebViewClient(client);
		// Load content
		client.loadPage(webView, webViewInitialContentURI);
	}
	
	/**
	 * Not a real resource: shouldInterceptRequest, getPageContent and onReceivedError compare
	 * against it to serve the generated first page, and it starts with rawResUri, so links to it
	 * are rendered through loadPage too.
	 */
	private static final String webViewInitialContentURI = "file:///android_res/raw/__INITIAL__";
	private static final String rawResUri = "file:///android_res/raw/";
}

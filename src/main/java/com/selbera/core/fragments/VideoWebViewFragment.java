/*
 * Hosts a WebView that loads the URL given to newInstance, reports page loading to the host
 * activity, and turns in-page links that carry an action parameter into app events. onCreateView
 * sets up the view, its client and a video-capable chrome client, and onViewCreated then loads the
 * stored URL. No link click navigates; only links containing ?action= are parsed and passed
 * through handleWebViewAction to FragmentInteraction. On resume, pause and destroy, any fullscreen
 * custom view is closed first, and then the call goes to the WebView method of the same name by
 * reflection.
 */
package com.selbera.core.fragments;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaberex.advancedwebview.IWebViewActivity;
import com.quaberex.advancedwebview.VideoEnabledWebChromeClient;
import com.quaberex.libraries.models.GenericModel;
import com.selbera.core.R;
import com.selbera.core.events.FragmentInteraction;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

/**
 * Fragment which shows a web view with a generic URL loaded
 */
public class VideoWebViewFragment extends Fragment {

	private IWebViewActivity webViewActivity;

	public static String GOOGLE_DOCS_URL = "http://docs.google.com/viewer?embedded=true&url=";

	// Fragment tag for FragmentManager look up
	public static final String FRAGMENT_TAG = "WebViewFragmentTag";

	// Stores the url passed to this fragment in the newInstance method
	private String url = "";

	/**
	 * The URL is held only in a field and is not put in the arguments, so a fragment built any
	 * other way loads the empty string.
	 */
	public static VideoWebViewFragment newInstance(String url) {
		VideoWebViewFragment f = new VideoWebViewFragment();
		f.url = url;
		return f;
	}

	public WebView webView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The host activity must implement IWebViewActivity, or this cast throws
		// ClassCastException.
		webViewActivity = (IWebViewActivity) getActivity();

		View rootView = inflater.inflate(R.layout.fragment_web_view, container,
				false);

		// The loading view is inflated without being attached, and is handed only to the chrome
		// client.
		mLoadingView = inflater.inflate(R.layout.view_loading, container, false);

		webView = (WebView) rootView.findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);

		// The guard is needed because setMixedContentMode does not exist below Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For example, a link to img.jpg?action=share gives the action "share" and the URL
				// img.jpg. Everything after the marker counts as the action, so "share&x=1"
				// matches no known action. The 8 is the length of "?action=".
				if (url.contains("?action=")){
					String action = url.substring(url.indexOf("?action=")+8
							, url.length());
					handleWebViewAction(action, url.substring(0, url.indexOf("?action=")));
				}
				// Returning true for every URL means the WebView never follows a clicked link
				// itself.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				webViewActivity.showLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webViewActivity.hideLoading();
			}


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				webViewActivity.hideLoading();
				// The load of the asset page fires onPageStarted, so the loading indicator shows
				// again until that page finishes.
				webView.loadUrl("file:///android_asset/errorpage.html");
			}

			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {

				// The request goes on only when the host is the given domain or one of its
				// subdomains; every other certificate error cancels the load.
				if (isHostOrSubdomain(error.getUrl(), "vendor-site.example")) {
					handler.proceed();
				} else {
					handler.cancel();
				}
			}

		});


		mWebChromeClient = new VideoEnabledWebChromeClient(webViewActivity, webView, mLoadingView);
		webView.setWebChromeClient(mWebChromeClient);

		webView.setInitialScale(1);

		return rootView;
	}

	public VideoEnabledWebChromeClient mWebChromeClient = null;

	/**
	 * For example, a.vendor-site.example matches through the required leading dot, while
	 * xvendor-site.example does not. Null URLs and URLs without a host give false.
	 */
	private static boolean isHostOrSubdomain(String url, String domain) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		// Locale.US keeps the lowercasing the same on every device. The domain argument must
		// already be lowercase.
		host = host.toLowerCase(Locale.US);
		return host.equals(domain) || host.endsWith("." + domain);
	}

	/**
	 * Each recognised action wraps the URL under the key "url" and fires its event. Any other
	 * action is ignored.
	 */
	private void handleWebViewAction(String action, String url){

		if ("clickphoto".equals(action)){
			GenericModel imageUrl = new GenericModel(new ContentValues());
			imageUrl.addContentValue("url", url);
			FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_DISPLAY_FULLSCREEN_IMAGE,
					imageUrl);
		}else if ("share".equals(action)){
			GenericModel imageUrl = new GenericModel(new ContentValues());
			imageUrl.addContentValue("url", url);
			FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_SHARE_IMAGE,
					imageUrl);

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The WebView is looked up again from the root view, and loading starts only once the view
		// exists.
		WebView webView = (WebView) getView().findViewById(R.id.webView);
		if (webView != null) {
			webView.loadUrl(url);
		}

		Answers.getInstance().logContentView(new ContentViewEvent()
				.putContentName(VideoWebViewFragment.class.getSimpleName()));
	}

	@Override
	public void onResume() {
		super.onResume();
		invoke(INVOKE_ON_RESUME);
	}

	@Override
	public void onPause() {
		// The WebView is paused before super.onPause, while the view is still in place.
		invoke(INVOKE_ON_PAUSE);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		invoke(INVOKE_ON_DESTROY);
		super.onDestroy();
	}

	private final static String INVOKE_ON_RESUME = "onResume";
	private final static String INVOKE_ON_PAUSE = "onPause";
	private final static String INVOKE_ON_DESTROY = "onDestroy";

	private View mLoadingView = null;

	// Hides any fullscreen video and calls the given WebView lifecycle method by reflection
	private void invoke(String method) {
		// Closing the fullscreen video first gives back the normal layout before the WebView is
		// paused or torn down.
		if (mWebChromeClient != null && mWebChromeClient.mCustomViewContainer != null) {
			mWebChromeClient.onHideCustomView();
		}

		if (webView != null) {
			try	{
				// This calls a public no-argument WebView method with the given name on the
				// current instance.
				WebView.class.getMethod(method).invoke(webView);
			}
			catch (IllegalAccessException e){
				e.printStackTrace();
			}
			catch (InvocationTargetException e){
				e.printStackTrace();
			}
			catch (NoSuchMethodException e) {
				e.printStackTrace();
				// When WebView has no method by that name, the view is destroyed instead.
				webView.destroy();
			}
		}
	}
}

/*
 * Leaves onPageFinished empty; setting any WebViewClient keeps link navigation inside the WebView
 * instead of handing it to a browser.
 */
package solrato.iTaxi.driver;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// свой класс WebViewClient
	 
	public final class WebPageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
		}
	 
	}

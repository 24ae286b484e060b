/*
 * A WebViewClient whose page-finished callback does nothing, leaving default page handling.
 */
package solrato.iTaxi.driver;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageLoadClient extends WebViewClient {
        @Override
        public final void onPageFinished (WebView view, String url) {
        }
}

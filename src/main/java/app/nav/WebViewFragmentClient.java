/*
 * WebViewClient that ties page loading to its fragment. When a page finishes, the spinner is
 * removed from the fragment's content layout, and on a load error the held WebView is hidden.
 */
package app.nav;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvodor.dartsmind.WebViewFragment;
import com.obvodor.dartsmind.appSupport.AppHelperFunctionsKt;

public final class WebViewFragmentClient extends WebViewClient {
    public final WebViewFragment fragment;
    public final WebView webView;

    public WebViewFragmentClient(WebViewFragment webViewFragment, WebView webView) {
        this.fragment = webViewFragment;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AppHelperFunctionsKt.removeSpinner(this.fragment.getContentLayout());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This overload is called for errors on any resource the page loads, not only the main
        // document. Nothing in this class makes the view visible again after it is set to GONE.
        this.webView.setVisibility(View.GONE);
    }
}

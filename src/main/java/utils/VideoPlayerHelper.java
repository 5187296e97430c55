/*
 * Keeps a single WebView that shows a video page inside a caller's container. prepare builds it
 * once, with JavaScript on and playback allowed without a tap. init stores the callback, attaches
 * the view when it has no parent and loads the url, while setUrl reloads only once the view
 * exists. release detaches and destroys the view and drops the callback, so a later init builds a
 * fresh one.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays an action's web video in a WebView put into the given container, for the workout intro.
 * Tells its callback when the video page fails to load.
 */
public class VideoPlayerHelper {

    public interface VideoCallback {
        void onVideoCompleted();

        void onVideoFailed();
    }

    private final Context context;
    private String url;
    private WebView webView;
    private VideoCallback callback;

    public VideoPlayerHelper(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /** Builds the web view if needed, without showing it. */
    @SuppressLint("SetJavaScriptEnabled")
    public void prepare() {
        if (webView != null) {
            return;
        }
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failure of the page itself is reported; errors on images, scripts and
                // other sub-resources are ignored.
                if (request.isForMainFrame() && callback != null) {
                    callback.onVideoFailed();
                }
            }
        });
    }

    /** Shows the video in the container and starts loading it. */
    public void init(ViewGroup container, VideoCallback callback) {
        this.callback = callback;
        prepare();
        // A view that already has a parent is not added again, since adding it again would throw.
        if (webView.getParent() == null) {
            container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
        // Before the view is built, the new url is only stored and waits for init.
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }

    public void resume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void pause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void release() {
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        callback = null;
    }
}

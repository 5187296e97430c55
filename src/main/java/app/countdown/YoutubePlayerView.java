/*
 * Shows one exercise video in an embedded WebView whose HTML wraps the player in a full-size
 * iframe. attachToGroup must run first, because it creates the WebView. Until then, and after
 * destroyPlayer, the load, pause and resume calls do nothing. The listener hears onReady when the
 * wrapper page finishes, and onErrorCode followed by onError when the main frame fails.
 * openYoutubeVideo works without the WebView.
 */
package app.countdown;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.jetbrains.annotations.Nullable;

/**
 * Plays the video of one exercise inside a page: an embedded web player put into the page's
 * player group, or the video app (openYoutubeVideo) when the embedded player can't play it.
 */
public class YoutubePlayerView {
    /**
     * Serves both as the prefix for bare video ids and as the base URL of the loaded HTML, so the
     * iframe loads under that origin.
     */
    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    /**
     * onErrorCode and onError come in pairs for page load failures; openYoutubeVideo calls only
     * onError.
     */
    public interface PlayerListener {
        void onReady();

        void onErrorCode(int code);

        void onError(@Nullable String error);
    }

    private final Context context;
    private final int actionId;
    private final String videoPath;
    private final String playerConfig;
    /**
     * Kept so destroyPlayer can take the WebView out of the group it was added to.
     */
    private ViewGroup host;
    private WebView webView;
    private PlayerListener listener;

    /** videoPath is a whole address or a video id; playerConfig, when given, is added to the player's query. */
    public YoutubePlayerView(Context context, int actionId, String videoPath, String playerConfig) {
        this.context = context;
        this.actionId = actionId;
        this.videoPath = videoPath;
        this.playerConfig = playerConfig;
    }

    public int getActionId() {
        return actionId;
    }

    /** Puts the player of width x height dp into the group and starts loading the video. */
    @SuppressLint("SetJavaScriptEnabled")
    public void attachToGroup(ViewGroup group, int width, int height, PlayerListener listener) {
        // The client below reads this field on each callback, so destroyPlayer clearing it stops
        // later callbacks.
        this.listener = listener;
        this.host = group;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Ignores finish events from any WebView other than the current one.
                if (YoutubePlayerView.this.listener != null && view == webView) {
                    YoutubePlayerView.this.listener.onReady();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures are reported; errors inside the iframe or its resources
                // are not.
                if (request.isForMainFrame() && YoutubePlayerView.this.listener != null) {
                    YoutubePlayerView.this.listener.onErrorCode(error.getErrorCode());
                    YoutubePlayerView.this.listener.onError(String.valueOf(error.getDescription()));
                }
            }
        });
        // Afterwards the group holds only the new player.
        group.removeAllViews();
        // Sizes arrive in dp and are converted to pixels; at density 2, 320 x 180 becomes 640 x
        // 360.
        group.addView(webView, new ViewGroup.LayoutParams(dp(width), dp(height)));
        loadVideo(width, height);
    }

    /** Loads (or reloads) the video at the given size in dp. */
    public void loadVideo(int width, int height) {
        if (webView == null) {
            return;
        }
        // Resumes first so that a WebView paused by pausePlayer plays the reloaded video.
        webView.onResume();
        // The iframe fills the WebView and allows autoplay; together with the gesture setting
        // above, the video can start without a tap.
        String html = "<html><body style=\"margin:0\"><iframe width=\"100%\" height=\"100%\" frameborder=\"0\""
                + " allow=\"autoplay\" src=\"" + embedUrl() + "\"></iframe></body></html>";
        webView.loadDataWithBaseURL(EMBED_URL, html, "text/html", "utf-8", null);
    }

    public void pausePlayer() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void resumePlayer() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void destroyPlayer() {
        if (webView != null) {
            if (host != null) {
                host.removeView(webView);
            }
            // Removed from the view tree before it is destroyed; the field is then cleared so
            // later calls become no-ops.
            webView.destroy();
            webView = null;
        }
        listener = null;
    }

    /** Opens the video in the phone's video app or browser. */
    public void openYoutubeVideo() {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // The "http" test also matches "https". A bare id such as "abc" is put onto the watch
        // address.
        Uri uri = Uri.parse(videoPath.startsWith("http") ? videoPath : "https://www.youtube.com/watch?v=" + videoPath);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    private String embedUrl() {
        // The id "abc" with config "controls=0" gives the embed prefix +
        // "abc?autoplay=1&controls=0". A full address without "?" just gets "?controls=0" and no
        // autoplay parameter.
        String url = videoPath.startsWith("http") ? videoPath : EMBED_URL + videoPath + "?autoplay=1";
        if (!TextUtils.isEmpty(playerConfig)) {
            url += (url.contains("?") ? "&" : "?") + playerConfig;
        }
        return url;
    }

    private int dp(int value) {
        // The pixel value is truncated toward zero by the int cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}

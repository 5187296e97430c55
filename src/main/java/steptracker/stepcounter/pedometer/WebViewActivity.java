/*
 * Shows one page in a WebView, taken from the "bundle_key_url" extra that start() puts on the
 * intent. setupWebView reads the extra, sets the page name and toolbar hint, and removes the ad
 * layout; it finishes at once when no URL is present. It then installs clients that keep link
 * navigation inside this WebView and hide the progress bar three seconds after a load reaches 100,
 * and finally loads the URL.
 */
package steptracker.stepcounter.pedometer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pedometer.steptracker.calorieburner.stepcounter.R;

import utils.ActivityLauncher;

public class WebViewActivity extends BaseActivity {
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private WebView webView;

    /**
     * startTime and progress are reset just before loadUrl; progress stays -1 until a load first
     * reports 100.
     */
    private long startTime;
    private int progress;
    private String url;
    private String title = "";
    private String hint = "";

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViews();
        setupWebView();
    }

    private void setupWebView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Title, hint and the ad removal apply only when the extra is present; otherwise
            // getPageName returns the empty title.
            String urlStr = intent.getStringExtra("bundle_key_url");
            if (urlStr != null) {
                url = urlStr;
                title = "权限引导页";
                hint = getString(R.string.how_to_fix_issue);
                View adView = findViewById(R.id.ad_layout);
                ViewParent viewParent = adView.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) viewParent;
                    parent.removeView(adView);
                }
            }
        }
        // A missing or empty URL closes the activity before any toolbar or WebView setup runs.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBarCompat = getSupportActionBar();
        if (actionBarCompat != null) {
            actionBarCompat.setTitle(ActivityLauncher.applyFont(hint, getString(R.string.roboto_regular)));
            actionBarCompat.setDisplayHomeAsUpEnabled(true);
            actionBarCompat.setHomeAsUpIndicator(R.drawable.ic_backarrow);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int nowProgress) {
                long endTime = SystemClock.elapsedRealtime();
                long timeCost = endTime - startTime;
                // Every callback that reports 100 posts its own delayed hide. Nothing here shows
                // the bar again, so it stays gone after the first complete load.
                if (nowProgress == 100) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
                if (nowProgress == 100 && nowProgress != progress) {
                    progress = 100;
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings settings = webView.getSettings();
        // Saved passwords and form data are turned off, while file access is explicitly allowed.
        settings.setSavePassword(false);
        settings.setAllowFileAccess(true);
        settings.setSaveFormData(false);
        startTime = SystemClock.elapsedRealtime();
        progress = -1;
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    @Override
    public String getPageName() {
        return title;
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("bundle_key_url", url);
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context, such as an application
        // or service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivity(context, intent);
    }
}

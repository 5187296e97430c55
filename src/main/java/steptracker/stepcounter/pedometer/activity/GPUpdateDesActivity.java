/*
 * Shows a Google Play help page about updating apps inside a web view, in the device language,
 * with a confirm button that opens the Play Store app. setupWebView sets up the toolbar, progress
 * handling, in-page navigation and back-key handling before loading the page, and onCreate calls
 * it only after bindViews has found the views. Back presses and the toolbar up arrow step back
 * through the web history before closing the screen. onDestroy tears the web view down and nulls
 * it, which is why the later callbacks check it for null.
 */
package steptracker.stepcounter.pedometer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import utils.ActivityLauncher;
import app.util.LocaleUtils;

import pedometer.steptracker.calorieburner.stepcounter.R;

import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.widgets.LollipopFixedWebView;

public class GPUpdateDesActivity extends BaseActivity {
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private LollipopFixedWebView webView;
    private LinearLayout confirmLayout;
    private View coverView;

    private String currentUrl = "";
    private String pageTitle = "";
    private String howToUpdateTitle = "";
    /**
     * Ends with a question mark so buildHelpUrl can append query parameters directly.
     */
    private final String helpUrl = "https://support.google.com/googleplay/answer/113412?";

    /**
     * Appends the language and dark=0; with language en the result is the help URL followed by
     * hl=en&dark=0.
     */
    private String buildHelpUrl() {
        return helpUrl + "hl=" + LocaleUtils.getLanguage(this) + "&dark=0";
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        confirmLayout = findViewById(R.id.ll_confirm_button);
        coverView = findViewById(R.id.viewCover);
    }

    /**
     * Looks up the launch intent of the Play Store package; when the package is not installed the
     * lookup returns null and the click does nothing.
     */
    private void openPlayStore() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        if (packageManager != null) {
            Intent playStore = packageManager.getLaunchIntentForPackage("com.android.vending");
            if (playStore != null) {
                startActivity(playStore);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // pageTitle stays empty until this runs, so getPageTitle returns an empty string before
        // setup.
        pageTitle = "GP 升级引导";
        howToUpdateTitle = getString(R.string.step2_how_to_update);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(ActivityLauncher.applyFont(howToUpdateTitle, getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.icon_back);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The cover is removed once loading passes half way, for example at 51, while the
                // progress bar stays until 100; an error hides both so the screen is not left
                // covered.
                if (newProgress > 50 && coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
                if (newProgress == 100 && progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (coverView != null) {
                    coverView.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back goes back in the page history only while there is one; otherwise returning
                // false lets the activity handle back normally.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        currentUrl = buildHelpUrl();
        webView.loadUrl(currentUrl);

        confirmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_play_update_des);
        bindViews();
        setupWebView();
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    @Override
    protected void onDestroy() {
        try {
            // Children and tag are cleared and cache and history wiped before destroy; any
            // exception is printed so super.onDestroy still runs.
            if (webView != null) {
                webView.removeAllViews();
                webView.setTag(null);
                webView.clearCache(true);
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void launch(Context from) {
        Intent intent = new Intent(from, GPUpdateDesActivity.class);
        // NEW_TASK lets callers start this screen from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivity(from, intent);
    }
}

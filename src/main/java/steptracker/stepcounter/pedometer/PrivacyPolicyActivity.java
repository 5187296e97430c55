/*
 * Shows the privacy policy web page inside this screen, under a toolbar with an up arrow that
 * closes it. onCreate binds the views and then configures the WebView, which loads the page. A
 * progress bar stays up while the page loads and is hidden once loading completes.
 */
package steptracker.stepcounter.pedometer;

import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.util.StepUtils;

/**
 * 隐私政策
 *
 */
public class PrivacyPolicyActivity extends BaseActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // bindViews must come first, since setupWebView reads the toolbar, progressBar and webView
        // fields and would find them null otherwise.
        bindViews();
        setupWebView();
    }

    @Override
    public String getPageTitle() {
        return "隐私政策页";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;
        switch (item.getItemId()) {
            // This is the up arrow enabled in setupWebView; finishing returns to the previous
            // screen, and any other item falls through to the superclass.
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;

        }

        return res;
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
    }

    private void setupWebView() {

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StepUtils.makeTypefaceSpan(getString(R.string.privacy_policy).toUpperCase(), getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 配置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden 3000 ms after progress reaches 100, not at once; each report
                // of 100 posts its own delayed hide.
                if (newProgress == 100) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every followed link inside this
                // WebView rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        // 配置WebSettings
        WebSettings webSettings = webView.getSettings();
        // Password and form-data saving are turned off before the page loads.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // 载入页面
        webView.loadUrl("https://www.pedometer-app.example/privacypolicy.html");
    }
}

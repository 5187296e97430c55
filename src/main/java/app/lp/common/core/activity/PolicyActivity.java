package app.lp.common.core.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import service.Links;

/** The privacy policy page: a web view of the policy, in the app's language. */
public class PolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Links.BASE + getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }
}

package android.ab.cf.ac;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import api.PermissionListener;
import data.PermissionInfo;
import guide.PermissionManager;
import steptracker.stepcounter.pedometer.R;

/**
 * The guide page of one keep-alive permission (auto start or protect): the config's guide page
 * and text, and a button that opens the permission's settings screen. The entry is the one
 * PermissionManager holds for the type; the result goes back to the caller and to
 * PermissionManager.resultCode once the user is back from settings or closes the page.
 */
public class AppGuideActivity extends AppCompatActivity {
    private static final String EXTRA_TYPE = "permission_type";

    private PermissionInfo info;
    private boolean settingsOpened;

    public static void start(Activity activity, PermissionInfo info, int requestCode) {
        Intent intent = new Intent(activity, AppGuideActivity.class).putExtra(EXTRA_TYPE, info.permissionType);
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionManager manager = PermissionManager.getInstance();
        info = getIntent().getIntExtra(EXTRA_TYPE, 0) == PermissionInfo.TYPE_AUTO_START
                ? manager.getAutoStartInfo() : manager.getProtectInfo();
        if (info == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_app_guide);
        ((TextView) findViewById(R.id.app_guide_text)).setText(info.text);
        WebView webView = findViewById(R.id.app_guide_web);
        if (!TextUtils.isEmpty(info.guideUrl)) {
            webView.loadUrl(info.guideUrl);
        } else {
            webView.setVisibility(View.GONE);
        }
        View settings = findViewById(R.id.app_guide_btn_settings);
        // A guide-only entry has no screen to open
        settings.setVisibility(info.intent != null ? View.VISIBLE : View.GONE);
        settings.setOnClickListener(v -> openSettings());
        findViewById(R.id.app_guide_btn_close).setOnClickListener(v -> finishWith(RESULT_CANCELED));
    }

    private void openSettings() {
        PermissionListener listener = PermissionManager.getInstance().getListener();
        if (listener != null) {
            listener.onResult(info.isAutoStart() ? 1 : 2);
        }
        try {
            startActivity(info.intent);
            info.jumpedToSettings = true;
            info.state = 100;
            settingsOpened = true;
        } catch (Exception e) {
            e.printStackTrace();
            PermissionManager.getInstance().launchFallback(this, info, -1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingsOpened) {
            finishWith(RESULT_OK);
        }
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED);
    }

    private void finishWith(int result) {
        PermissionManager.getInstance().resultCode.postValue(result);
        setResult(result);
        finish();
    }
}

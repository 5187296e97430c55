package steptracker.stepcounter.pedometer.pg;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import keepalive.KeepAliveGuide;
import steptracker.stepcounter.pedometer.BaseActivity;
import steptracker.stepcounter.pedometer.R;

/**
 * The Xiaomi keep-alive guide: the steps that let MIUI keep counting with the screen locked and
 * after a restart, with a button for each of MIUI's screens (the app's permissions, where "show on
 * lock screen" and background start are; the auto-start list). Back from one of them, the
 * keep-alive state becomes 1 and the guide closes; when a screen can't be opened, the app's own
 * settings page opens instead.
 */
public class XiaomiKeepActiveGuideActivity extends BaseActivity {
    private boolean settingsOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaomi_keep_active_guide);
        findViewById(R.id.xiaomi_guide_close).setOnClickListener(v -> finish());
        findViewById(R.id.xiaomi_guide_btn_lock).setOnClickListener(v -> open(new Intent("miui.intent.action.APP_PERM_EDITOR")
                .putExtra("extra_pkgname", getPackageName())));
        findViewById(R.id.xiaomi_guide_btn_auto_start).setOnClickListener(v -> open(new Intent().setComponent(new ComponentName(
                "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"))));
    }

    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (Exception e) {
            try {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
            } catch (Exception ignored) {
                KeepAliveGuide.setState(-1);
                return;
            }
        }
        settingsOpened = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (settingsOpened) {
            KeepAliveGuide.setState(1);
            finish();
        }
    }
}

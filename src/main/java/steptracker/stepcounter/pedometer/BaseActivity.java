/*
 * Base screen that applies the saved locale on create, reports a screen view on start and keeps a
 * public paused flag set in onPause and cleared in onResume. On each resume it tries to load a
 * banner ad into the layout's ad container, and onDestroy releases the ad loader. It also holds
 * one static Session shared by every subclass.
 */
package steptracker.stepcounter.pedometer;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import steptracker.stepcounter.pedometer.ads.AdLoader;
import bj.AnalyticsTracker;
import app.util.LocaleUtils;

public abstract class BaseActivity extends AdBaseActivity {
    protected LinearLayout adContainer;     //广告布局容器
    protected AdLoader adLoader;            //广告加载器
    protected boolean adEnabled = true;     //是否加载广告
    public boolean paused = false;          //是否暂停

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.applyLocale(this);      //应用语言设置
    }

    @Override
    protected void onResume() {
        loadAd();
        paused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.sendScreenView(this, getPageTitle());      //记录页面访问
    }

    @Override
    protected void onDestroy() {
        // Clearing the field after destroy lets a later loadAd call create a fresh loader instead
        // of reusing a destroyed one.
        if (adLoader != null) {
            adLoader.destroy();
            adLoader = null;
        }
        super.onDestroy();
    }

    public void loadAd() {
        if (adEnabled) {
            adContainer = ((LinearLayout) findViewById(R.id.ad_layout));
            // The container is looked up again on every resume, but the null check on adLoader
            // means the ad loads at most once per loader; layouts without ad_layout get no ad.
            if (adContainer != null && adLoader == null) {
                adLoader = new AdLoader();                  //只创建一次广告加载器
                adLoader.load(this, adContainer, getClass().getSimpleName());      //填充广告的布局
            }
        }
    }

    /**
     * @return 页面名称，用于页面统计
     */
    public String getPageTitle() {
        // Subclasses that override this change both the analytics screen name and getPageName.
        return getClass().getSimpleName();
    }

    @Override
    public String getPageName() {
        return getPageTitle();
    }

    /** Where a measurement was started from (a string constant). */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MeasureSource {
    }

    /** The exercise session in progress: the screen it came from and how it was started. */
    public static class Session {
        private String from = "";
        private int startType;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public int getStartType() {
            return startType;
        }

        public void setStartType(int startType) {
            this.startType = startType;
        }
    }

    /**
     * Static, so one Session is shared by every screen; from starts as an empty string and
     * startType as 0.
     */
    public static final Session session = new Session();
}

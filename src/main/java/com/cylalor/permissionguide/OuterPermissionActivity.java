/*
 * Shows a permission guide screen built from an Intent passed in the "intent" extra, which carries
 * the "layout_id" of the content layout and is also the Intent launched when the user taps setup.
 * Built-in layouts only get the app name and icon filled in. The pager layout instead loads guide
 * items through GuideParser from the PermissionGuideManager resource directory and shows them in a
 * ViewPager with previous, next and setup buttons. A non-null viewPager marks pager mode, and
 * onResume and onDestroy read it together with settingClicked to decide whether to close and what
 * to log.
 */
package com.cylalor.permissionguide;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import com.cylalor.permissionguide.guide.DefaultGuideItem;
import com.cylalor.permissionguide.guide.GuideItem;
import com.cylalor.permissionguide.widget.commonViewPager.ItemBinder;
import com.cylalor.permissionguide.widget.commonViewPager.ItemFactory;
import com.cylalor.permissionguide.widget.commonViewPager.PagerBinder;

public class OuterPermissionActivity extends AppCompatActivity {
    /**
     * Assigned only by setupGuidePager, so it stays null for the built-in layouts and acts as the
     * pager-mode flag.
     */
    ViewPager viewPager = null;

    private AppInfo appInfo;
    /**
     * Set by the setup button; onResume uses it to close built-in screens, and onDestroy uses it
     * to pick the exit log.
     */
    boolean settingClicked = false;

    /**
     * Read from the launching Intent; it supplies the layout settings and is the Intent started by
     * openSettingsOrExit.
     */
    Intent intent;

    /**
     * Stays -1 when the extra is missing, in which case onCreate sets no content view.
     */
    private int layoutId = -1;
    private int guideType;

    /**
     * With go true, it rewinds the pager to page 0 and launches the stored Intent, printing any
     * exception so the guide stays open; with go false, it finishes.
     */
    private void openSettingsOrExit(boolean go) {
        if (go) {
            if (viewPager != null) {
                viewPager.setCurrentItem(0);
            }
            try {
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfo = new AppInfo(this);
        // Without this extra, nothing is inflated and no click listeners are attached.
        intent = getIntent().getParcelableExtra("intent");
        if (intent != null) {
            layoutId = intent.getIntExtra("layout_id", -1);
            if (layoutId != -1) {
                // The outer layout holds the setup and close buttons and a stub that is replaced
                // by the chosen layout.
                setContentView(R.layout.pg_activity_permission);
                ViewStub stub = (ViewStub) findViewById(R.id.stub_import);
                stub.setLayoutResource(layoutId);
                View inflated = stub.inflate();
                // Both buttons share one listener, which branches on the view id.
                findViewById(R.id.btn_setup).setOnClickListener(clickListener);
                findViewById(R.id.close).setOnClickListener(clickListener);
                // Each built-in layout has its own views, so lookups go through the inflated view
                // and only ids that layout contains are touched.
                if (layoutId == R.layout.pg_dialog_pm_huawei_guide) {
                    TextView tv_step2 = (TextView) inflated.findViewById(R.id.tv_step2);
                    tv_step2.setText(getString(R.string.pg_permission_guide_huawei_popup_2, appInfo.getAppName(this)));
                    ((TextView) inflated.findViewById(R.id.tv_appname)).setText(appInfo.getAppName(this));
                    ((ImageView)inflated.findViewById(R.id.iv_icon)).setImageResource(appInfo.getAppIcon(this));
                } else if (layoutId == R.layout.pg_dialog_pm_huawei_protect_app_guide) {
                    TextView tv_step = (TextView) inflated.findViewById(R.id.tv_step);
                    tv_step.setText(getString(R.string.pg_permission_guide_huawei_protect, appInfo.getAppName(this)));
                    ((TextView) inflated.findViewById(R.id.tv_appname)).setText(appInfo.getAppName(this));
                    ((ImageView)inflated.findViewById(R.id.iv_icon)).setImageResource(appInfo.getAppIcon(this));
                }else if (layoutId == R.layout.pg_dialog_pm_xiaomi_guide) {
                    ((TextView) inflated.findViewById(R.id.tv_appname)).setText(appInfo.getAppName(this));
                    ((ImageView)inflated.findViewById(R.id.iv_icon)).setImageResource(appInfo.getAppIcon(this));
                }else if (layoutId == R.layout.pg_samsung_guide_common){
                    // Read before setupGuidePager because loadGuideItems passes guideType to the
                    // parser.
                    guideType = intent.getIntExtra("guide_type",-1);
                    setupGuidePager(inflated);
                }
            }
        }
    }

    private void setupGuidePager(View inflated) {
        viewPager = (ViewPager) inflated.findViewById(R.id.guide_view_pager);
        PagerBinder pagerBinder = new PagerBinder(viewPager);
        CircleIndicator circleIndicator = (CircleIndicator) inflated.findViewById(R.id.guide_page_indicator);
        final List<GuideItem> items = loadGuideItems(PermissionGuideManager.getInstance().getGuideResourceDir());
        // If nothing was parsed, it skips the guide, launches settings at once and closes this
        // screen.
        if (items.size() == 0) {
            openSettingsOrExit(true);
            finish();
        } else {
            // Every page gets a fresh DefaultGuideItem as its binder.
            pagerBinder.setData(items, new ItemFactory() {
                @Override
                public ItemBinder createItemBinder() {
                    return createDefaultItem();
                }

                public DefaultGuideItem createDefaultItem() {
                    return new DefaultGuideItem();
                }
            });
            circleIndicator.setViewPager(viewPager);

            final View setupButton = inflated.findViewById(R.id.btn_setup);
            final View previousButton = inflated.findViewById(R.id.iv_previous);
            final View nextButton = inflated.findViewById(R.id.layout_vp_next);
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards the left edge, so on page 0 the tap does nothing.
                    int current = viewPager.getCurrentItem();
                    if (current > 0) {
                        viewPager.setCurrentItem(current - 1);
                    }
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards the right edge; with 3 items, a tap on index 2 does nothing.
                    int current = viewPager.getCurrentItem();
                    if (current < items.size() - 1) {
                        viewPager.setCurrentItem(current + 1);
                    }
                }
            });

            // A single page gets no page-change event, so its buttons are set here: only setup is
            // shown.
            if (items.size() == 1) {
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                setupButton.setVisibility(View.VISIBLE);
            }

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // With 3 items, position 0 hides previous and shows next, and position 2 shows
                    // setup and hides next.
                    int count = items.size();
                    if (count > 1) {
                        if (position == 0) {
                            previousButton.setVisibility(View.GONE);
                        } else {
                            previousButton.setVisibility(View.VISIBLE);
                        }
                        if (position == count - 1) {
                            setupButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.GONE);
                        } else {
                            setupButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        previousButton.setVisibility(View.GONE);
                        nextButton.setVisibility(View.GONE);
                        setupButton.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * The parser appends into the list, so an empty list comes back when it adds nothing.
     */
    private List<GuideItem> loadGuideItems(File resourcePath) {
        ArrayList<GuideItem> items = new ArrayList<>();
        InputStream inputStream = GuideParser.openGuideFile(resourcePath);
        GuideParser.parse(inputStream, items, resourcePath,guideType);

        return items;
    }


    private View.OnClickListener clickListener = new SettingsClickListener();

    class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The log prefix tells built-in layouts apart from the pager layout; onStart makes the
            // same choice.
            String source = "内置";
            if (layoutId == R.layout.pg_samsung_guide_common) {
                source = "资源";
            }
            if (v.getId() == R.id.btn_setup) {
                PermissionGuideManager.getInstance().logEvent(source+"点击设置");
                // Set before launching settings so that returning to a built-in screen closes it
                // in onResume.
                settingClicked = true;
                openSettingsOrExit(true);
                // The guide listener is optional and is notified after the action has run.
                if(PermissionGuideManager.getInstance().getGuideListener() != null){
                    PermissionGuideManager.getInstance().getGuideListener().onSetupClicked();
                }
            } else if (v.getId() == R.id.close) {
                PermissionGuideManager.getInstance().logEvent(source+"点击关闭");
                // Close just finishes without launching anything.
                openSettingsOrExit(false);
                if(PermissionGuideManager.getInstance().getGuideListener() != null){
                    PermissionGuideManager.getInstance().getGuideListener().onCloseClicked();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exit is logged only in pager mode, split by whether setup was ever clicked.
        if (viewPager != null) {
            if (settingClicked) {
                PermissionGuideManager.getInstance().logEvent("退出资源-点击过设置");
            } else {
                PermissionGuideManager.getInstance().logEvent("退出资源-未点击过设置");
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In built-in mode, coming back from settings after a setup click closes the guide; pager
        // mode stays open, rewound to page 0.
        if (viewPager == null) {
            if (settingClicked){
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including returns from settings, so each visible appearance is
        // logged.
        String type = "内置";

        if (layoutId == R.layout.pg_samsung_guide_common) {
            type = "资源";
        }

        PermissionGuideManager.getInstance().logEvent(type+"引导界面");
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

/*
 * Static helpers for showing ads. initConfig fills the public config with an AdConfig whose ad
 * unit ids are fixed strings. Several lookups are cached in static fields that use -1 or an empty
 * string to mean not yet loaded. An ad-error flag is kept in the private "Global" preferences file
 * and expires seven days after it was stamped. Native banner views are inflated and sized from
 * screen density and screen size class. No method in this class resets a cached value once it is
 * set, so each lasts for the life of the process.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import steptracker.stepcounter.pedometer.R;
import steptracker.stepcounter.pedometer.ads.AdConfig;

public class AdHelper {

	/**
	 * Empty until getBannerConfig first runs; after that it holds either the looked-up value or
	 * the built-in fallback.
	 */
	private static String bannerConfig = "";
	
	private static int bannerState = -1;
	/**
	 * -1 until isNativeAdEnabled first runs, then 1 or 0.
	 */
	private static int nativeAdState = -1;


    /**
     * -1 means the stored code has not been read yet; isAdBlocked loads it from preferences and
     * treats only 1 as blocked.
     */
    private static int adErrorCode = -1;

    private static int facebookInstalled = -1;

    /**
     * Stays null until initConfig is called, so readers must call that first.
     */
    public static AdConfig config = null;

    public static void initConfig() {
        config = new AdConfig() {
            @Override
            public String getAdmobBannerId() {
                return "YOUR_ADMOB_BANNER_ID";
            }

            @Override
            public String getFacebookBannerId() {
                return "YOUR_FACEBOOK_PLACEMENT_ID";
            }

            @Override
            public String getFacebookNativeBannerId() {
                return "";
            }

            @Override
            public String getAdmobInterstitialId() {
                return "YOUR_ADMOB_INTERSTITIAL_ID";
            }

            @Override
            public String getFacebookInterstitialId() {
                return "";
            }

            @Override
            public String getFacebookNativeId() {
                return "";
            }

            @Override
            public String getAdmobNativeId() {
                return "";
            }
        };
    }

    // the install check is cached, but the result is always true
    public static boolean isFacebookInstalled(Context context)
    {
        if (facebookInstalled == -1)
        {
            boolean state = com.cc.promote.utils.a_2.a().a(context, "com.facebook.katana");
            if (state) {
                facebookInstalled = 1;
            } else {
                facebookInstalled = 0;
            }
        }
        if (facebookInstalled == 1) {
            return true;
        }
        return true;
    }

	public static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences("Global", Context.MODE_PRIVATE);
	}
	
	public static boolean isAdBlocked(Context context)
	{
        try
        {
            // The stored code is read once per process; the reset branch leaves this field at -1,
            // so the next call reads the freshly written 0.
            if (adErrorCode == -1)
            {
                long errorTime = getPrefs(context).getLong("ad_error_time", 0);
                // 7 * 24 * 3600 * 1000 is 604,800,000 ms, which still fits in an int. A missing
                // timestamp defaults to 0, so a first run always takes the reset branch and stamps
                // the current time.
                if (System.currentTimeMillis() - errorTime > 7 * 24 * 3600 * 1000)
                {
                    // the stored error expires after a week
                    resetAdError(context);
                } else
                {
                    adErrorCode = getPrefs(context).getInt("ad_error_code", 0);
                }
            }
            if (adErrorCode == 1)
            {
                return true;
            }
            // Devices below API 9 are treated as blocked whatever the stored code is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            {
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
		// Reached when no block applies, and also after any Exception or Error above is caught and
		// logged.
		return false;
	}

    public static void resetAdError(Context context)
    {
        // Writing code 0 with the current time starts a fresh seven-day window for isAdBlocked;
        // apply saves asynchronously.
        SharedPreferences pref = getPrefs(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("ad_error_code", 0);
        editor.putLong("ad_error_time", System.currentTimeMillis());
        editor.apply();
    }
	
	public static boolean isNativeAdEnabled(Context context)
	{
		if (nativeAdState == -1)
		{
			// The result of this call is taken on the first request and kept for the rest of the
			// process.
			nativeAdState = com.cc.promote.d.a_2.n(context) ? 1 : 0;
		}
		if (nativeAdState == 1)
		{
			return true;
		}
		return false;
	}
	
	public static String getBannerConfig(Context context)
	{
		// The empty string marks "not loaded", so a lookup that comes back empty falls through to
		// the fallback, which is then cached as well.
		if (bannerConfig.equals(""))
		{
			String config = com.cc.promote.d.a_2.j(context, "AD_BANNER");
			if(!TextUtils.isEmpty(config))
            {
                bannerConfig = config;
            }
            else
            {
                // Fallback list used when the string returned for AD_BANNER is null or empty.
                bannerConfig = "[\"a-n-h\", \"f-n-h\",\"a-n-r\", \"s\"]";
            }
		}
		return bannerConfig;
	}

    /**
     * Clears target but does not add the inflated view, so the caller must attach the returned
     * layout. Style A resizes the container itself and needs target to already have layout params.
     * Style B sizes the returned view and its icon instead.
     */
    public static View inflateBanner(Context context, ViewGroup target, boolean styleA)
    {
        View layout = null;
        if(styleA)
        {
            layout = LayoutInflater.from(context).inflate(R.layout.ad_native_banner_style_a, null);
            target.removeAllViews();
            android.view.ViewGroup.LayoutParams params = target.getLayoutParams();
            // Full screen width by 72 dp, rounded to pixels: at density 2.0 that is 72 * 2 + 0.5 =
            // 144.5, cast to 144.
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = (int) (72
                    * context.getResources().getDisplayMetrics().density + 0.5f);
            target.setLayoutParams(params);
        }
        else
        {
            layout = LayoutInflater.from(context).inflate(R.layout.ad_native_banner_style_b, null);
            target.removeAllViews();
            // Adding 0.5 before the int cast rounds to nearest: 60 dp at density 1.5 gives 90.5,
            // cast to 90.
            int height = (int) (getBannerHeight(context) + 0.5f);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            ImageView icon = (ImageView) layout.findViewById(R.id.icon);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            // The icon is made square, with its sides equal to the banner's full height.
            params.height = height;
            params.width = params.height;
            icon.setLayoutParams(params);
            target.setPadding(0,0,0,0);
        }

        return layout;
    }

	public static float getBannerHeight(Context context)
	{
        // Masking screenLayout keeps only the size class, which is then compared against large and
        // xlarge.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        boolean isLarge = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		if(isLarge)
		{
			// Large and xlarge screens get 90 dp and all others get 60 dp; at density 2.0 that is
			// 180 or 120 pixels, returned unrounded.
			return 90 * context.getResources().getDisplayMetrics().density;
		}
		else
		{
			return 60 * context.getResources().getDisplayMetrics().density;
		}
	}

    public static com.facebook.ads.f getAdSize(Context context)
    {
        // Returns the d constant when this call reports true and the c constant otherwise.
        boolean tablet = com.cc.promote.utils.a_2.a().a(context);
        if (tablet) {
            return com.facebook.ads.f.d;
        } else {
            return com.facebook.ads.f.c;
        }
    }



}

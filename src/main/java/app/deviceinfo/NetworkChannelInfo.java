/*
 * Builds short label strings describing the app's channel, device type, billing group and carrier
 * state, and joins them into combined tags. getNetworkType and getCarrierType map the first
 * billing group from FeatureFlags to labels. Both collapse to a fixed result while a plan is under
 * review and StepUtils reports no restriction. getChannelTag and getNetworkGroup read a stored
 * role or guide group once and keep it in static fields for later calls. The remaining methods
 * concatenate these pieces with decoded separators and skip any empty part.
 */
package app.deviceinfo;

import app.util.StepUtils;

import app.base.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import app.config2.FeatureFlags;

public class NetworkChannelInfo {

	public final static String labelPrimary = StringDecoder.decode("","");
	public final static String labelSecondary = StringDecoder.decode("","");
	public final static String labelTertiary = StringDecoder.decode("","");

	/**
	 * Filled by getChannelTag on the first call that finds a stored role; it stays null while the
	 * role is missing, so each such call reads the preference again.
	 */
	private static String cachedChannel = null;

	public static String brandName = StringDecoder.decode("","");
	public static String deviceType = StringDecoder.decode("","");
	public static String systemTag = StringDecoder.decode("","");

	/**
	 * Read lazily from FeatureFlags by getNetworkGroup and reused afterwards; no shown code clears
	 * it, so a changed guide group is not seen while the process lives.
	 */
	public static String cachedNetwork = null;

	public static String extraInfo = "";

	public static String getNetworkType(Context context) {
		// While a plan is under review and not restricted, the billing group is ignored and one
		// fixed label is returned.
		if (FeatureFlags.isPlanUnderReview(context)
				&& StepUtils.isNotRestricted()) {
			return StringDecoder.decode("","");
		}

		String bs = FeatureFlags.getPlanFirstBillingGroup(context);
		// Three billing groups yield an empty type, which callers such as getNetworkSummary treat
		// as absent and leave out.
		if (TextUtils.equals(StringDecoder.decode("",""), bs) || TextUtils.equals(StringDecoder.decode("",""),bs) || TextUtils.equals(StringDecoder.decode("", ""),bs)) {
			return "";
		} else if(TextUtils.equals(StringDecoder.decode("",""),bs)){
			return StringDecoder.decode("","");
		} else if(TextUtils.equals(StringDecoder.decode("",""),bs)){
			return StringDecoder.decode("","");
		} else {
			return StringDecoder.decode("","");
		}
	}

	public static String getNetworkGroup(Context context) {
		if (cachedNetwork == null) {
			cachedNetwork = FeatureFlags.getPlanGuideGroup(context);
		}
		String group = cachedNetwork;
		if (group.equals(StringDecoder.decode("",""))) {
			return StringDecoder.decode("","");
		} else if (group.equals(StringDecoder.decode("",""))) {
			return StringDecoder.decode("","");
		} else if (group.equals(StringDecoder.decode("",""))) {
			return StringDecoder.decode("","");
		} else {
			return StringDecoder.decode("","");
		}
	}

	public static String getNetworkSummary(Context context) {
		StringBuilder sb = new StringBuilder("");
		String networkType = getNetworkType(context);
		// A separator goes before the carrier part only when something precedes it: an empty
		// network type with carrier label B gives just B, while A and B give A, the separator,
		// then B.
		if (!TextUtils.isEmpty(networkType)) {
			sb.append(networkType);
		}
		String carrierType = getCarrierType(context);
		if (!TextUtils.isEmpty(carrierType)) {
			if (sb.length() > 0) {
				sb.append(StringDecoder.decode("",""));
			}
			sb.append(carrierType);
		}
		return sb.toString();
	}

	public static String getChannelTag(Context context) {
		if (cachedChannel != null) return cachedChannel;
		int deviceRole = StepUtils.getOrSetInt(context, StringDecoder.decode("",""), null, -1);
		// A missing role, read as -1, returns a fallback label without caching it, so a role
		// stored later is still picked up.
		if (deviceRole == -1) {
			return StringDecoder.decode("","");
		}
		if (deviceRole == 4) {
			cachedChannel = StringDecoder.decode("","");
		} else if (deviceRole == 3) {
			cachedChannel = StringDecoder.decode("","");
		} else if (deviceRole == 5) {
			cachedChannel = labelTertiary;
		} else {
			cachedChannel = StringDecoder.decode("","");
		}
		return cachedChannel;
	}

	public static String getSystemTag() {
		return systemTag;
	}

	public static String getCarrierType(Context context) {
		if (FeatureFlags.isPlanUnderReview(context)
				&& StepUtils.isNotRestricted()) {
			return "";
		}

		String bs = FeatureFlags.getPlanFirstBillingGroup(context);
		if (TextUtils.isEmpty(bs)) {
			return "";
		} else if (TextUtils.equals(StringDecoder.decode("",""),bs) || TextUtils.equals(StringDecoder.decode("",""),bs)) {
			return "";
		} else if (!StepUtils.boolPref(context, StringDecoder.decode("",""), null, false)) {
			return StringDecoder.decode("","");
		}else {
			int val = StepUtils.syncInt(context, StringDecoder.decode("",""), null, -1);
			// Values 1 to 3 share one label, 4 and 8 have their own, and any other value,
			// including the default -1, falls to the last label.
			if (val == 1 || val == 2 || val == 3) {
				return StringDecoder.decode("","");
			} else if (val == 4) {
				return StringDecoder.decode("","");
			} else if (val == 8) {
				return StringDecoder.decode("","");
			} else {
				return StringDecoder.decode("","");
			}
		}
	}

	public static String getFullChannelName(Context context) {
		return getChannelTag(context) + StringDecoder.decode("","")+getNetworkGroup(context);
	}

	public static String getDeviceChannel(Context context) {
		return getChannelTag(context) + StringDecoder.decode("","") + deviceType;
	}

	public static String getFullInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(getChannelTag(context)).append(StringDecoder.decode("","")).append(deviceType);
		String networkType = getNetworkType(context);
		if (!TextUtils.isEmpty(networkType)) {
			sb.append(StringDecoder.decode("","")).append(networkType);
		}
		String carrierType = getCarrierType(context);
		if (!TextUtils.isEmpty(carrierType)) {
			sb.append(StringDecoder.decode("","")).append(carrierType);
		}
		return sb.toString();
	}


	public static String getChannelWithType(Context context) {
		String networkType = getNetworkType(context);
		if (TextUtils.isEmpty(networkType)) {
			return getChannelTag(context);
		}
		return getChannelTag(context) + StringDecoder.decode("","") + networkType;
	}

	public static String getChannelWithNetwork(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(getChannelTag(context));
		String networkType = getNetworkType(context);
		if (!TextUtils.isEmpty(networkType)) {
			sb.append(StringDecoder.decode("","")).append(networkType);
		}
		String carrierType = getCarrierType(context);
		if (!TextUtils.isEmpty(carrierType)) {
			sb.append(StringDecoder.decode("","")).append(carrierType);
		}
		return sb.toString();
	}

}

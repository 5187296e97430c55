/*
 * Static helpers built around recorded sessions: they pack small levels into 4-bit fields of saved
 * ints, and they read and write many settings through one device-protected SharedPreferences that
 * getPrefs opens and caches behind a weak reference. Day records flow from LocalDataCleaner
 * through loadDayRecords and updateDayFlags into a single cache keyed by selection and guarded by
 * cacheLock, which resetDayRecords edits in place and saveDayAndNotify drops. loadItemsFromAssets
 * joins two JSON assets, a name-keyed set of segment templates and a chosen list of entries, into
 * cloned segments. Notification helpers create each channel once into a static field and then post
 * custom RemoteViews notifications. appendSummary formats duration, distance, calories and pace
 * into text that dispatchLog hands to the speech helper.
 */
package app.util;

import app.decode.NativeDecoder;

import app.dialog2.ErrorDialog;

import app.dialog2.MessageDialog2;

import app.timeline2.ChoiceItem;
import app.timeline2.LatLngPoint;
import app.timeline2.PathSpec;
import app.timeline2.Segment;
import app.timeline2.Session;

import app.base.StringDecoder;

import app.lottie.PrefsWrapper;

import app.callback.StringCallback;

import adapter.DashboardAdapter;
import adapter.OnItemClickListener;

import app.config2.DateUtil;
import app.config2.FeatureFlags;

import app.device.DeviceUtils;
import util.MiuiUtil;
import app.locale.RegionUtils;

import app.speech2.Analytics;
import app.speech2.TtsManager;
import app.speech2.TtsSettings;

import app.constants.Constants;

import app.notification.NotificationIds;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;


import app.broadcast.LocalBroadcaster;

import app.billing.PlanStateTracker;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import steptracker.stepcounter.pedometer.activity.EmptyActivity;

/**
 * All members are static, so the caches and channel fields below are shared by every caller in the
 * process and live until the process ends.
 */
public class CoordFormat {
	public static final String logPrefix = StringDecoder.decode("","");
	private static final String logTag = StringDecoder.decode("","");
	/**
	 * Channel id that dispatchLog posts its debug notification on; the channel itself is created
	 * lazily into silentChannel.
	 */
	public static final String channelId = StringDecoder.decode("","");
	/**
	 * Result of the last loadDayRecords call for selection cachedDayKey. Null means nothing is
	 * cached, and saveDayAndNotify sets it back to null to force a reload. The list is shared, so
	 * an edit made by one caller, such as resetDayRecords clearing flags, is seen by every later
	 * reader.
	 */
	private static List<Session> cachedDayRecords = null;
	/**
	 * Because this starts at 0, a key match alone never counts as a hit; getCachedDayRecords also
	 * requires cachedDayRecords to be non-null.
	 */
	private static int cachedDayKey = 0;
	/**
	 * The zero-length array is used only as the monitor object for the double-checked load in
	 * getCachedDayRecords.
	 */
	private static final byte[] cacheLock = new byte[0];
	/**
	 * Built on the first buildProgressNotification call and reused after that, so later calls keep
	 * the first context and intent extras.
	 */
	private static PendingIntent contentIntent;
	/**
	 * Android vibration patterns alternate wait and vibrate durations in milliseconds: no delay,
	 * then 500 ms of vibration.
	 */
	public static final long[] vibrationPattern = { 0L, 500L };
	public static final long[] emptyVibrationPattern = {};
	/**
	 * The create...Channel methods return the passed field unchanged when it is non-null, so
	 * storing their result here registers each channel once per process. Below API 26 these fields
	 * stay null.
	 */
	public static NotificationChannel ongoingChannel = null;
	public static NotificationChannel alertChannel = null;
	public static NotificationChannel chargingChannel = null;
	public static NotificationChannel silentChannel = null;
	public static NotificationChannel defaultChannel = null;
	private static WeakReference<SharedPreferences> prefsCache = null;
	/**
	 * A weak reference lets the wrapper be collected when nothing else holds it; getPrefs then
	 * rebuilds it, which repeats the storage move.
	 */
	private static WeakReference<PrefsWrapper> prefsWrapperCache = null;
	public static boolean flagP = false;
	public static boolean flagQ = false;
	/**
	 * Filled once by needsSetup and kept for the life of the process, so later changes in plan
	 * state or region do not change it.
	 */
	private static Boolean cachedNeedsSetup = null;
	/**
	 * Set on the first shuffled list load and reused, so lists 3 and 4 pick the same six entries
	 * for the rest of the process.
	 */
	public static Long shuffleSeed = null;
	/**
	 * Per-type caches of the three flags. getTypeFlags fills them lazily, and the settings
	 * dialog's positive button replaces them.
	 */
	private static boolean[] typeZeroFlags = null;
	private static boolean[] typeOneFlags = null;
	private static boolean[] typeTwoFlags = null;

	/**
	 * Reads the 4-bit field numbered field and normalizes it through resolveLevel. Example: value
	 * 0x23 gives 3 for field 0 and 2 for field 1, which getSavedSelection turns into 32.
	 */
	public static int clampedValue(int value, int field) {
		int extracted = resolveLevel(value, field, false);
		return extracted;
	}

	/**
	 * A null session gives the empty key from dayKey rather than an exception.
	 */
	public static void reportDayEvent(Context context, Session session, String message) {
		ErrorReporter.logEvent(context, StringDecoder.decode("",""), dayKey(session), message, null);
	}

	/**
	 * Three precision tiers: below 100 rounds half up to 2 decimals, below 1000 to 1 decimal, and
	 * anything larger to a whole number. Example: 456.78f gives 456.8 and 1234.5f gives 1235.
	 * Negative values take the first tier.
	 */
	public static String formatRounded(float value) {
		return String.valueOf(value < 100.0f ? new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue() : value < 1000.0f ? new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).floatValue() : new BigDecimal(value).setScale(0, RoundingMode.HALF_UP).intValue());
	}

	/**
	 * With flag true, the raw 4-bit value is returned for any field. With flag false, each known
	 * field is forced into its own range and any field other than 0, 1 or 2 yields 0.
	 */
	public static int resolveLevel(int value, int args, boolean flag) {
		int k = extractBits(value, args, 4);
		if (!flag) {
			if (args == 0) {
				// Field 0 accepts levels 1 to 4 and field 1 accepts 1 to 3; anything else,
				// including an unset 0, falls back to 1.
				if (k < 1 || k > 4) {
					return 1;
				}
			} else if (args == 1) {
				if (k < 1 || k > 3) {
					return 1;
				}
			} else if (args == 2) {
				// Field 2 never passes its raw value through: raw 2 becomes 4, raw 3 becomes 5,
				// and every other raw value becomes 2. As a result computePageInfo's page size is
				// 2, 4 or 5 and never zero.
				if (k == 2) {
					return 4;
				}
				if (k == 3) {
					return 5;
				}
				return 2;
			} else {
				return 0;
			}
		}

		return k;
	}

	public static int getPercentGoal(Context context) {
		// An unset key reads as 100, and a stored value outside 0 to 100 is reported as the nearer
		// bound.
		int value = getPrefs(context).getInt(StringDecoder.decode("",""), 100);
		return clampPercent(value);
	}

	private static int clampPercent(int value) {
		if (value > 100) {
			return 100;
		}

		return value < 0 ? 0 : value;
	}

	// Writes a bit field of the given width into the given slot.
	public static int setBitField(int bits, int slot, int value, int width) {
		int mask = (1 << width) - 1;
		int shift = slot * width;
		// The old slot bits are cleared before the new value is ORed in, and value bits wider than
		// width are dropped by the mask. Example: bits 0x123, slot 2, value 7, width 4 gives shift
		// 8 and result 0x723.
		return bits & ~(mask << shift) | (value & mask) << shift;
	}

	public static int withBitField(int value, int shift, int mask, int flag) {
		// The parameter named shift is used as the slot index and flag as the 4-bit value; the
		// result then has bits 24 to 27 replaced by mask through withTopByte.
		return withTopByte(setBitField(value, shift, flag, 4), mask);
	}

	public static int withTopByte(int value, int byteVal) {
		// The mask 0xf0ffffff clears only bits 24 to 27, which is also slot 6 of the 4-bit fields.
		// byteVal is not masked, so it must stay within 0 to 15 for only those four bits to
		// change.
		return value & 0xf0ffffff | byteVal << 24;
	}

	public static int clearTopByte(int value) {
		// Bits 28 to 31 are kept, so a value with its sign bit set stays negative.
		return value & 0xf0ffffff;
	}

	public static ArrayList<Segment> loadDefaultItems(Context context) {
		// Loads list 0 with no map of extra keys to fill.
		ArrayList<Segment> segments = loadItemsFromAssets(context, 0, null);
		return segments;
	}

	/**
	 * First pass: parse the locale-dependent asset into templates keyed by name. Second pass: read
	 * the list asset, pick one list, and build a clone of the named template for each entry. A
	 * JSONException in the first pass stops that pass, so templates after the failing item are
	 * missing. A failure in the second pass before the list is allocated returns null.
	 */
	public static ArrayList<Segment> loadItemsFromAssets(Context context, int index, Map<String, Object> map) {
		String assetPath = LocaleUtils.getAssetPath(context, true);
		// Mode 1 selects the alternate label and weight arrays for items whose variant matches
		// either of the two values checked below.
		int itemMode = AppSettings.getItemMode(context);
		AssetManager assetManager = context.getAssets();
		HashMap<String, Segment> segments = new HashMap<>();
		String json = NativeDecoder.readAllJson(assetManager, assetPath);
		try {
			JSONArray array = new JSONArray(json);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = array.getJSONObject(i);
				Segment segment = new Segment();
				segment.name = item.getString(StringDecoder.decode("",""));
				String variant = item.optString(StringDecoder.decode("",""), StringDecoder.decode("","")).trim();
				boolean alternate = StringDecoder.decode("","").equals(variant) || StringDecoder.decode("","").equals(variant);
				segment.label = sanitizeText(item.getString(StringDecoder.decode("","")));
				segment.type = item.optString(StringDecoder.decode("",""));
				segment.url = sanitizeText(item.getString(StringDecoder.decode("","")));
				segment.path = item.getString(StringDecoder.decode("",""));
				segment.scale = (float) item.getDouble(StringDecoder.decode("",""));
				// Folder prefix combined with the item name; every label path built below starts
				// with it.
				String folder = StringDecoder.decode("","") + segment.name;
				JSONObject extra = item.optJSONObject(StringDecoder.decode("",""));
				segment.setInterval(item.getInt(StringDecoder.decode("","")));
				JSONArray labelArray;
				JSONArray weightArray;
				String prefix;
				// Only an item that is both in item mode 1 and marked alternate gets the alternate
				// arrays and a non-empty path prefix; every other item uses the plain arrays and
				// no prefix.
				if (itemMode == 1 && alternate) {
					labelArray = item.getJSONArray(StringDecoder.decode("",""));
					weightArray = extra.getJSONArray(StringDecoder.decode("",""));
					prefix = StringDecoder.decode("","");
				} else {
					labelArray = item.getJSONArray(StringDecoder.decode("",""));
					weightArray = extra.getJSONArray(StringDecoder.decode("",""));
					prefix = "";
				}
				int labelCount = labelArray.length();
				ArrayList<String> labels = new ArrayList<>(labelCount);
				for (int j = 0; j < labelCount; j++) {
					// Each label becomes prefix plus folder plus separator plus the array entry
					// with one substring removed.
					labels.add(prefix + folder + StringDecoder.decode("","")
							+ labelArray.getString(j).replace(StringDecoder.decode("",""), ""));
				}
				segment.setLabels(labels);
				JSONArray wordArray = item.getJSONArray(StringDecoder.decode("",""));
				int wordCount = wordArray.length();
				segment.words = new ArrayList<>(wordCount);
				for (int j = 0; j < wordCount; j++) {
					JSONObject word = wordArray.getJSONObject(j);
					segment.words.add(sanitizeText(word.getString(StringDecoder.decode("",""))));
				}
				if (weightArray != null) {
					int weightCount = weightArray.length();
					ArrayList<Integer> weights = new ArrayList<>(weightCount);
					for (int j = 0; j < weightCount; j++) {
						JSONObject weight = weightArray.getJSONObject(j);
						// The value read here is discarded. The call still throws JSONException
						// when the key is missing, which ends the first pass.
						weight.getInt(StringDecoder.decode("",""));
						weights.add(Integer.valueOf(weight.getInt(StringDecoder.decode("",""))));
					}
					segment.setWeights(weights);
				}
				// Items sharing a name overwrite one another, so the last one in the asset wins.
				segments.put(segment.name, segment);
			}
		} catch (JSONException jsonexception) {
			jsonexception.printStackTrace();
		}
		String listJson = NativeDecoder.readAllJson(assetManager, StringDecoder.decode("",""));
		ArrayList<Segment> result = null;
		try {
			JSONArray lists = new JSONArray(listJson);
			int listCount = lists.length();
			// An out-of-range index falls back to list 0. If the file has no lists,
			// getJSONObject(0) throws, and the catch leaves result null.
			if (index < 0 || index >= listCount) {
				index = 0;
			}
			JSONObject selected = lists.getJSONObject(index);
			JSONArray entries = selected.getJSONArray(StringDecoder.decode("",""));
			// The map works as a request: each key found in the selected list object overwrites
			// the caller's entry, and keys the list lacks keep the caller's value.
			if (map != null) {
				for (String key : map.keySet()) {
					Object value = selected.opt(key);
					if (value != null) {
						map.put(key, value);
					}
				}
			}
			int entryCount = entries.length();
			result = new ArrayList<>(entryCount);
			// Starts as the identity order 0, 1, 2 and so on, and is changed only for the shuffled
			// lists.
			int[] order = new int[entryCount];
			for (int i = 0; i < entryCount; i++) {
				order[i] = i;
			}
			// Lists 3 and 4 swap each of positions 0 to 5 with a seeded random position and then
			// keep only those six. Such a list needs at least six entries, since positions up to 5
			// are indexed.
			if (index == 3 || index == 4) {
				if (shuffleSeed == null) {
					shuffleSeed = System.currentTimeMillis();
				}
				Random random = new Random(shuffleSeed.longValue());
				for (int i = 0; i < 6; i++) {
					int swap = Math.abs(random.nextInt()) % entryCount;
					int tmp = order[i];
					order[i] = order[swap];
					order[swap] = tmp;
				}
				entryCount = 6;
			}
			for (int i = 0; i < entryCount; i++) {
				JSONObject entry = entries.getJSONObject(order[i]);
				String name = entry.getString(StringDecoder.decode("",""));
				Segment segment = segments.get(name);
				if (segment != null) {
					// Duration and width are set on the clone rather than on the template held in
					// the map, so the same template can take different values in different lists.
					Segment copy = segment.clone();
					copy.duration = entry.getInt(StringDecoder.decode("",""));
					copy.width = entry.optInt(StringDecoder.decode("",""), 0);
					result.add(copy);
				} else {
					// An unknown name is logged with the asset path and skipped, so the result can
					// be shorter than the number of entries.
					DeviceUtils.logError(new Throwable(StringDecoder.decode("","") + name
							+ StringDecoder.decode("","") + assetPath));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static Notification buildStepNotification(Context context, String channelId, long[] vibration) {
		// Creates the ongoing channel with an empty vibration pattern if it is still missing, but
		// the builder posts on whatever channelId the caller passes.
		ongoingChannel = createOngoingChannel(context, ongoingChannel, StringDecoder.decode("",""), emptyVibrationPattern);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
		int smallIcon = getSmallIconRes();
		Intent intent = buildLaunchIntent(context);
		intent.putExtra(StringDecoder.decode("",""), true);
		// Request codes 11 here, 10 in buildProgressNotification and 13 in buildGoalNotification
		// keep the three content PendingIntents from replacing one another under
		// FLAG_UPDATE_CURRENT.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 11, intent, AppSettings.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
		boolean miui12 = MiuiUtil.isMiui12(context);
		// An expanded view is added when the device supports it or runs MIUI 12, but the decorated
		// style is set only in the first case. MIUI 12 also gets its own collapsed layout.
		boolean bigView = DeviceUtils.isBigViewSupported() || miui12;
		int layoutId = miui12 ? 2131558843 : 2131558841;
		RemoteViews remoteviews = new RemoteViews(context.getPackageName(), layoutId);
		remoteviews.setTextViewText(2131363288, context.getString(2131887768));
		remoteviews.setTextViewText(2131363120, context.getString(2131887717));
		if (bigView) {
			RemoteViews bigRemoteviews = new RemoteViews(context.getPackageName(), 2131558842);
			bigRemoteviews.setTextViewText(2131363288, context.getString(2131887768));
			bigRemoteviews.setTextViewText(2131363120, context.getString(2131887717));
			builder.setCustomBigContentView(bigRemoteviews);
			if (DeviceUtils.isBigViewSupported()) {
				builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
			}
		}
		// Priority 2 is NotificationCompat.PRIORITY_MAX. Auto-cancel removes the notification when
		// it is tapped.
		builder.setSmallIcon(smallIcon).setCustomContentView(remoteviews).setContentTitle(context.getString(2131886197)).setContentIntent(pendingIntent).setAutoCancel(true).setVibrate(vibration).setPriority(2);
		NotificationIds.Router.apply(context, NotificationIds.Channel.STEP, builder);
		return builder.build();
	}

	/**
	 * Builds ten days of random sessions, starting today and going back one day at a time, with 0
	 * to 4 sessions per day. Each session is a random walk of 1200 to 2399 points whose distance,
	 * point count and calories are totalled per mode and overall into a PathSpec.
	 */
	public static List<Session> generateSampleDays(int selection) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so dayStart is
		// local midnight.
		calendar.set(11, 0);
		calendar.set(12, 0);
		calendar.set(13, 0);
		calendar.set(14, 0);
		List<Session> result = new ArrayList<>();
		Random random = new Random();
		int i = 10;
		final int[][] clusters = {};

		while (i > 0) {
			int sessions = random.nextInt(5);
			long dayStart = calendar.getTimeInMillis();

			for (int j = 0; j < sessions; j++) {
				Session session = Session.create(selection, random.nextInt(12) + 1, random.nextInt(7) + 1);
				// Places the session at a random millisecond within its day.
				session.setTime(random.nextInt(24 * 3600 * 1000) + dayStart);
				int points = random.nextInt(1200) + 1200;
				// Target scale between 1000 and 6000.
				float v3 = (random.nextFloat() * 5f + 1f) * 1000f;
				ArrayList<LatLngPoint> latLngPoints = new ArrayList<>(points);

				int[] cluster = clusters[random.nextInt(9)];
				float x = cluster[0];
				float y = cluster[1];
				x += random.nextFloat() * 10f - 5f;
				y += random.nextFloat() * 10f - 5f;
				float v6 = random.nextFloat();
				// Step size per point. Example: v3 = 3000 and 1500 points give 0.0002. Scaled by
				// 0.5 to 1.5, that would be capped at 0.0001 below.
				double distRate = v3 * 0.0001f / points;
				float[] modePartialCal = new float[4];
				float[] modePartialDist = new float[4];
				float[] modePartialPoints = new float[4];
				float dist = 0;
				float calories = 0f;
				int angle = 0;
				int mode = 0;

				for (int k = 0; k < points; k++) {
					// About one point in ten turns the walk by a random amount; Math.cos and
					// Math.sin treat the integer angle as radians.
					if (random.nextFloat() > 0.9f) {
						angle += random.nextInt((int) (random.nextFloat() * 359f) + 1);
					}

					// v6 is fixed per session, so a higher v6 means the mode changes less often.
					if (random.nextFloat() > v6) {
						mode = random.nextInt(4);
					}

					double gpsDistRate = (random.nextFloat() + 0.5f) * distRate;
					gpsDistRate = gpsDistRate > 0.0001f ? 0.0001f : gpsDistRate;
					x = (float) (x + Math.cos(angle) * gpsDistRate);
					y = (float) (y + gpsDistRate * Math.sin(angle));
					// Wraps longitude back into -180 to 180; latitude is not wrapped.
					if (x > 180f) {
						x -= 360f;
					} else if (x < -180f) {
						x += 360f;
					}

					LatLngPoint latLngPoint = new LatLngPoint(y, x);

					// Totals start only once two points exist, so the step from the first point to
					// the second is not counted.
					if (latLngPoints.size() > 1) {
						LatLngPoint latLngPoint1 = latLngPoints.get(latLngPoints.size() - 1);
						float dist1 = GeoUtils.distanceMeters(latLngPoint.latitude, latLngPoint.longitude, latLngPoint1.latitude, latLngPoint1.longitude);
						modePartialDist[mode] += dist1;
						dist += dist1;
						modePartialPoints[mode] += 1f;
						// Each counted point adds computeCalories(1000, mode, 70), which is the
						// mode factor times 70,000 divided by 3,600,000, about 0.0194 times the
						// factor.
						float cal = computeCalories(1000L, mode, 70f);
						modePartialCal[mode] += cal;
						calories += cal;
					}

					latLngPoints.add(latLngPoint);
				}

				PathSpec pathSpec = PathSpec.create(dist, points, calories, modePartialDist, modePartialPoints, modePartialCal, null, 0, random.nextBoolean(), random.nextInt(), latLngPoints);
				session.setMetrics(pathSpec);
				result.add(session);
			}

			// Calendar field 6 is DAY_OF_YEAR; subtracting one also crosses month and year
			// boundaries.
			calendar.add(6, -1);
			i--;
		}

		return result;
	}

	private static Intent buildLaunchIntent(Context context) {
		Intent intent = new Intent(context, EmptyActivity.class).setPackage(StringDecoder.decode("",""));
		// FLAG_ACTIVITY_NEW_TASK lets the intent start from a PendingIntent or another
		// non-activity context, and CLEAR_TOP removes activities above an existing instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(StringDecoder.decode("",""));
		intent.setAction(StringDecoder.decode("",""));
		intent.putExtra(StringDecoder.decode("",""), true);
		return intent;
	}

	public static Session getOrLoadDay(Context context, int year, int month, int day, long day_time) {
		Session session = ActiveRoute.getInstance().getCurrentSession();
		// The in-memory session of the active route is reused only when year, week, day and time
		// all match; the month argument is compared with getWeek.
		if (session != null && session.getYear() == year && session.getWeek() == month && session.getDay() == day && session.getTime() == day_time) {
			return session;
		}

		return LocalDataCleaner.loadSession(context, year, month, day, day_time);
	}

	/**
	 * Types 0 and 1 have their own caches, and every other type shares typeTwoFlags. The first
	 * such type to call decides which index is loaded, and later types get the same array.
	 */
	public static boolean[] getTypeFlags(Context context, int type) {
		if (type != 0) {
			if (type != 1) {
				if (typeTwoFlags == null) {
					typeTwoFlags = loadTypeFlags(context, null, type);
				}
				return typeTwoFlags;
			}
			if (typeOneFlags == null) {
				typeOneFlags = loadTypeFlags(context, null, type);
			}
			return typeOneFlags;
		}
		if (typeZeroFlags == null) {
			typeZeroFlags = loadTypeFlags(context, null, type);
		}
		return typeZeroFlags;
	}

	public static int getSavedSelection(Context context) {
		int selection = AppSettings.readInt(context, StringDecoder.decode("",""), null, 0);
		// Combines field 0 (1 to 4) and field 1 (1 to 3) as decimal digits, giving 11 to 43.
		// Example: an unset 0 makes both fields default to 1, giving 11.
		return clampedValue(selection, 0) * 10 + clampedValue(selection, 1);
	}

	public static boolean isTypeEnabled(Context context, int selection) {
		SharedPreferences prefs = getPrefs(context);
		boolean needsSetup = needsSetup(context);
		StringBuilder builder = new StringBuilder();
		String value = StringDecoder.decode("","");
		builder.append(value);
		builder.append(selection);
		// The key is a prefix followed by the selection number; an unset key follows needsSetup.
		return prefs.getBoolean(builder.toString(), needsSetup);
	}

	public static List<Session> getCurrentDayRecords(Context context) {
		int selection = getSavedSelection(context);
		return getDayRecords(context, selection);
	}

	public static List<ResolveInfo> queryMusicApps(PackageManager mgr, String name) {
		Intent intent = new Intent(StringDecoder.decode("",""));
		// Asks for activities that handle audio from external media content. A non-empty name
		// limits the query to that package.
		intent.setDataAndType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, StringDecoder.decode("",""));

		if (!TextUtils.isEmpty(name))
			intent.setPackage(name);

		// Copying into a new list gives the caller a list it can change; intersectByPackage later
		// removes entries from it.
		List<ResolveInfo> list = new ArrayList<>();
		List<ResolveInfo> resolved = mgr.queryIntentActivities(intent, 0);
		if (resolved != null) {
			list.addAll(resolved);
		}

		return list;
	}

	public static List<Session> getDayRecords(Context context, int selection) {
		return getCachedDayRecords(context, selection, null);
	}

	public static SharedPreferences getPrefs(Context context) {
		PrefsWrapper wrapper = null;

		if (prefsWrapperCache != null)
			wrapper = prefsWrapperCache.get();
		// A cache miss, either the first call or after collection, moves the file into
		// device-protected storage before opening it, so the data stays readable before the user
		// unlocks the device.
		if (wrapper == null) {
			context = getDeviceProtectedContext(context, StringDecoder.decode("",""));

			SharedPreferences sharedpreferences = context.getSharedPreferences(StringDecoder.decode("",""), Context.MODE_PRIVATE);
			wrapper = new PrefsWrapper(sharedpreferences);
			prefsWrapperCache = new WeakReference<>(wrapper);
		}

		return wrapper;
	}

	public static List<Session> getCachedDayRecords(Context context, int i, int[] progress) {
		// The first check skips the lock on a cache hit, and the repeat inside the lock keeps two
		// threads that both missed from loading twice.
		if (cachedDayKey != i || cachedDayRecords == null) {
			synchronized (cacheLock) {
				if (cachedDayKey != i || cachedDayRecords == null) {
					List<Session> records = loadDayRecords(context, i, progress);
					cachedDayKey = i;
					cachedDayRecords = records;
				}
			}
		}

		// Progress is set to 100 even on a cache hit, so a waiting caller sees completion whether
		// or not a load ran.
		if (progress != null && progress.length > 0) {
			progress[0] = 100;
		}

		return cachedDayRecords;
	}

	public static String formatDecimal2(Context context, float value) {
		return formatWithDecimals(context, value, 2);
	}

	public static String formatWithDecimals(Context context, float value, int scale) {
		// Rounding mode 4 is BigDecimal.ROUND_HALF_UP. Only the German locale gets a formatted
		// pattern chosen by scale; every other locale uses String.valueOf, which always prints a
		// dot decimal separator.
		float newValue = new BigDecimal(value).setScale(scale, 4).floatValue();
		Locale locale = LocaleUtils.getLocale(context);
		if (Locale.GERMANY.equals(locale)) {
			return String.format(locale, StringDecoder.decode(1 == scale ? "" : "", 1 == scale ? "" : ""), Float.valueOf(newValue));
		}

		return String.valueOf(newValue);
	}

	public static boolean getBooleanSetting(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(StringDecoder.decode("",""), false);
	}

	/**
	 * Page size j is field 2's level. page is a 1-based position, l is its 1-based place within
	 * its page, k is the page's first 0-based index, and l1 is the page number. Returns count on
	 * the page, k, l1, a bit mask of flagged sessions and l.
	 */
	public static int[] computePageInfo(Context context, int page, List<Session> sessions) {
		int j = getScaledValue(context, 2, false);
		// Example: j = 4, page 6 and 7 sessions give l = 2, k = 4, l1 = 2 and count 3. Page 8
		// gives l = 4 after the zero check and the same k.
		int l = page % j;

		if (l == 0) {
			l = j;
		}

		int k = page - l;
		int l1 = k / j + 1;

		page = sessions.size() - k;

		// Caps the count at one full page; a short last page keeps its remainder, and k past the
		// end gives a negative count so the loop below does not run.
		if (j <= page) {
			page = j;
		}

		int i = 0;
		for (int i1 = 0; i1 < page; i1++) {
			if (sessions.get(k + i1).flagged) {
				// Bit i1 marks session k + i1; with at most 5 sessions per page the mask uses at
				// most 5 bits.
				i |= 1 << i1;
			}
		}

		return new int[] { page, k, l1, i, l };
	}

	public static String formatSpeed(float value) {
		int decimals;
		// Values below 0.05 keep two decimals so small distances do not round to zero. Example:
		// 0.04 stays 0.04, while 3.04 rounds to 3.0 and is printed as the integer 3.
		if (value < 0.05f) {
			decimals = 2;
		} else {
			decimals = 1;
		}

		float newValue = new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).floatValue();
		int intValue = (int) newValue;

		// The whole-number check runs after rounding, so 2.96 rounds to 3.0 and is printed as an
		// integer.
		if (newValue == intValue) {
			return String.format(getDefaultLocale(), StringDecoder.decode("",""), Integer.valueOf(intValue));
		}

		if (decimals == 1) {
			return String.format(getDefaultLocale(), StringDecoder.decode("",""), Float.valueOf(newValue));
		}

		return String.format(getDefaultLocale(), StringDecoder.decode("",""), Float.valueOf(newValue));
	}

	/**
	 * Turns speed in metres per second into seconds per kilometre (unit 0) or seconds per mile
	 * (any other unit), using milesToKm(1) times 1000 as the metres in a mile. Zero speed gives 0.
	 * Example: 2.5 in unit 0 gives 400 seconds, that is 6:40.
	 */
	public static float paceFromSpeed(float value, int unit) {
		float mVal = 0f;
		if (unit != 0) {
			if (value != 0.0f) {
				mVal = UnitConverter.milesToKm(1.0f) * 1000.0f / value;
			}
		} else {
			if (value != 0.0f) {
				mVal = (1000f / value);
			}
		}

		// Paces of 6000 seconds (100 minutes) or more are returned as 0, which appendSummary
		// treats as nothing to say.
		if (mVal >= 6000) {
			mVal = 0.0f;
		}

		return mVal;
	}

	public static boolean openSettingsIfNeeded(Context context) {
		if (!isNotificationListenerEnabled(context)) {
			try {
				// Returns true only when the activity actually started. From a non-activity
				// context without FLAG_ACTIVITY_NEW_TASK the start throws, and that case returns
				// false.
				context.startActivity(new Intent(StringDecoder.decode("","")));
				return true;
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	public static boolean shouldShowPrompt(Context context, boolean enabled) {
		String countryCode = RegionUtils.getCountryCode(context);
		String ttsEngine = TtsManager.getEnginePref(context);

		// && binds tighter than ||, so enabled true always gives true; otherwise the region must
		// match and the TTS engine must be neither of two values.
		return StringDecoder.decode("","").equals(countryCode) && !StringDecoder.decode("","").equals(ttsEngine) && !StringDecoder.decode("","").equals(ttsEngine) || enabled;
	}

	private static boolean needsSetup(Context context) {
		if (cachedNeedsSetup == null) {
			// The logic is inverted: setup is not needed only when the prompt applies and the plan
			// is inactive. The answer is kept for the rest of the process.
			if (shouldShowPrompt(context, false) && !PlanStateTracker.getInstance(context).isActive()) {
				cachedNeedsSetup = Boolean.FALSE;
			} else {
				cachedNeedsSetup = Boolean.TRUE;
			}
		}
		return cachedNeedsSetup;
	}

	public static void resetDayRecords(Context context) {
		final int selection = getSavedSelection(context);
		List<Session> sessions = getDayRecords(context, selection);
		// Clears the flags on the shared cached list first, so readers see the reset at once,
		// before the stored data changes.
		Iterator<Session> iterator = sessions.iterator();
		while (iterator.hasNext()) {
			Session session = iterator.next();
			session.flagged = false;
		}

		updateDayFlags(sessions, selection);
		// The thread holds only a weak reference to the application context; if it has been
		// collected by the time the thread runs, the stored flags are left as they were.
		final WeakReference<Context> appRef = new WeakReference<>(context.getApplicationContext());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Context ctx = appRef.get();
				if (ctx != null) {
					LocalDataCleaner.resetFlags(ctx, selection);
				}
			}
		}).start();
	}

	// Records the code of the newest unflagged session before any flagged one, and the flagged count.
	private static List<Session> updateDayFlags(List<Session> list, int selection) {
		boolean seenFlagged = false;
		int flaggedCount = 0;
		int activeCode = -1;
		// Walking from the end, activeCode keeps being overwritten until the last flagged session
		// is passed. Example: [A, B flagged, C, D] ends on C, with count 1. With nothing flagged
		// it ends on the first session; an empty list gives -1 and 0.
		for (int index = list.size() - 1; index >= 0; index--) {
			Session session = list.get(index);
			if (!session.flagged) {
				if (!seenFlagged) {
					activeCode = session.getCode();
				}
			} else {
				flaggedCount++;
				seenFlagged = true;
			}
		}

		// These are statics on Session, so every holder of a session list sees the values from the
		// last list processed.
		Session.activeMarker = activeCode;
		Session.lastCount = flaggedCount;
		return list;
	}

	public static String formatDecimal1(Context context, float value) {
		return formatWithDecimals(context, value, 1);
	}

	public static MessageDialog2 buildConfirmDialog(androidx.fragment.app.FragmentActivity fragmentManager, DialogInterface.OnClickListener pOnClickListener, DialogInterface.OnCancelListener pOnCancelListener, final Runnable onConfirmed) {
		// The extra button starts a settings activity and runs onConfirmed only when that start
		// succeeded; on failure a short toast is shown instead. The parameter named
		// fragmentManager is the activity that supplies strings and hosts the dialog.
		return new MessageDialog2.Builder(fragmentManager).setTitle(fragmentManager.getString(2131886674)).setMessage(fragmentManager.getString(2131886162)).setExtraButton(fragmentManager.getString(2131886307), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int button) {
				Context context = ((MessageDialog2) dialog).getContext();
				try {
					context.startActivity(new Intent(StringDecoder.decode("","")));
					if (onConfirmed != null) {
						onConfirmed.run();
					}
				} catch (Exception ex) {
					Toast.makeText(context, StringDecoder.decode("",""), 0).show();
				}
			}
		}).setNegativeButton(fragmentManager.getString(2131886313), pOnClickListener).setOnCancelListener(pOnCancelListener).setCanceledOnTouchOutside(false).setCancelable(true).show(fragmentManager);
	}

	public static String formatValue(float value) {
		return formatWithFlags(value, null);
	}

	/**
	 * Uses the same three precision tiers as formatRounded but with locale patterns. flags[0] is
	 * written only in the first tier, and tells whether the rounded value is zero. Example: 0.004
	 * rounds to 0.00 and sets flags[0] to true.
	 */
	public static String formatWithFlags(float value, boolean[] flags) {
		float newValue = 0;
		Locale locale = getDefaultLocale();
		if (value < 100f) {
			newValue = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).floatValue();
			if (flags != null && flags.length > 0) {
				flags[0] = newValue == 0f;
			}
			return String.format(locale, StringDecoder.decode("",""), newValue);
		} else if (value < 1000f) {
			newValue = new BigDecimal(value).setScale(1, RoundingMode.HALF_UP).floatValue();
			return String.format(locale, StringDecoder.decode("",""), newValue);
		} else {
			return String.format(locale, StringDecoder.decode("",""), new BigDecimal(value).setScale(0, RoundingMode.HALF_UP).intValue());
		}
	}

	public static Locale getDefaultLocale() {
		// A null context lets LocaleUtils fall back to its own default.
		return getLocaleFor(null);
	}

	public static Locale getLocaleFor(Context context) {
		return getAppLocale(context);
	}

	public static Locale getDefaultLocaleNoContext() {
		return getAppLocale(null);
	}

	public static Locale getAppLocale(Context context) {
		Locale locale = LocaleUtils.getLocale(context);
		// One language is reported as Locale.ENGLISH, so formatting for it follows English rules.
		if (StringDecoder.decode("","").equals(LocaleUtils.normalizeLanguage(locale.getLanguage()))) {
			locale = Locale.ENGLISH;
		}
		return locale;
	}

	public static Context getDeviceProtectedContext(Context context, String name) {
		// A context already in device-protected storage is returned as is. Otherwise the
		// preferences file named name is moved over, and the protected context is returned whether
		// or not the move succeeded; a failure is only logged, and only when logging is on.
		if (!context.isDeviceProtectedStorage()) {
			Context protectedContext = context.createDeviceProtectedStorageContext();
			if (!protectedContext.moveSharedPreferencesFrom(context, name)) {
				if (AppSettings.isLoggingEnabled()) {
					Log.w(logTag, StringDecoder.decode("",""));
				}
			}
			return protectedContext;
		}
		return context;
	}

	public static float computeMetric(long l, float f1) {
		// Milliseconds times f1 divided by 36,000,000, ten hours in milliseconds. Example:
		// 3,600,000 ms with f1 = 100 gives 10.
		return l * f1 / 3.6E07f;
	}

	/**
	 * Asks whether the device settings allow a one-shot, high-accuracy location request. handler
	 * gets msg whenever the check cannot go on, and gets nothing when the settings are already
	 * fine. The activity is held weakly so the pending task does not keep it alive.
	 */
	public static void checkLocationSettings(final Activity activity, final Handler handler, final int msg) {
		final WeakReference<Activity> activityRef = new WeakReference<>(activity);

		LocationRequest request = new LocationRequest();
		request.setInterval(1000L);
		request.setSmallestDisplacement(5f);
		request.setFastestInterval(1000L);
		request.setNumUpdates(1);
		request.setMaxWaitTime(5000L);
		// 100 is LocationRequest.PRIORITY_HIGH_ACCURACY.
		request.setPriority(100);

		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(request);
		// Any result other than 0 (SUCCESS) means Play services cannot be used; the problem is
		// reported and the caller is released at once.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != 0) {
			ErrorReporter.report(activity, StringDecoder.decode("",""), StringDecoder.decode("",""), "");
			handler.sendEmptyMessage(msg);
			return;
		}

		LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build()).addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
			@Override
			public void onComplete(Task<LocationSettingsResponse> task) {
				try {
					// On success getResult returns and the response is unused; on failure it
					// throws the ApiException handled below.
					LocationSettingsResponse response = task.getResult(ApiException.class);
				} catch (ApiException exception) {
					final Activity currentActivity = activityRef.get();
					int code = exception.getStatusCode();
					String errorMsg;
					// Code 6 is RESOLUTION_REQUIRED and opens the system dialog. Code 16 is
					// reported without a message to the handler. Every other code both reports and
					// releases the caller.
					if (code != 6) {
						if (code != 16) {
							errorMsg = StringDecoder.decode("","") + code;
							handler.sendEmptyMessage(msg);
						} else {
							errorMsg = StringDecoder.decode("","");
						}
					} else {
						try {
							ResolvableApiException resolvable = (ResolvableApiException) exception;
							boolean restricted = DeviceChecks.isKeywordDevice();
							if (currentActivity != null && !restricted) {
								// Request code 12289 equals 0x3001, the code that
								// mapActivityResult checks. When the activity is gone on an
								// unrestricted device, no message is sent.
								resolvable.startResolutionForResult(currentActivity, 12289);
							} else if (restricted) {
								handler.sendEmptyMessage(msg);
							}
							errorMsg = "";
						} catch (IntentSender.SendIntentException e) {
							errorMsg = StringDecoder.decode("","");
							handler.sendEmptyMessage(msg);
						} catch (ClassCastException e) {
							errorMsg = StringDecoder.decode("","");
							handler.sendEmptyMessage(msg);
						} catch (Throwable e) {
							errorMsg = e.getMessage();
							handler.sendEmptyMessage(msg);
						}
					}

					// A started resolution leaves errorMsg empty, so nothing is reported; a report
					// also needs the activity to still exist.
					if (!TextUtils.isEmpty(errorMsg) && currentActivity != null) {
						ErrorReporter.report(currentActivity, StringDecoder.decode("",""), errorMsg, "");
					}
				}
			}
		});
	}

	/**
	 * Reads or writes depending on the array. A null or wrong-length array reads the three stored
	 * flags for index, with defaults false, true and true. A length-3 array is written and
	 * returned as the same object. Example: a fresh install reading index 1 gets {false, true,
	 * true}.
	 */
	public static boolean[] loadTypeFlags(Context context, boolean[] flags, int index) {
		boolean needNew = false;
		if (flags == null || flags.length != 3) {
			flags = new boolean[3];
			needNew = true;
		}

		SharedPreferences prefs = getPrefs(context);
		if (needNew) {
			StringBuilder builder = new StringBuilder();
			String key = StringDecoder.decode("","");
			builder.append(key);
			builder.append(index);
			flags[0] = prefs.getBoolean(builder.toString(), false);
			builder = new StringBuilder();
			key = StringDecoder.decode("","");
			builder.append(key);
			builder.append(index);
			flags[1] = prefs.getBoolean(builder.toString(), true);
			builder = new StringBuilder();
			key = StringDecoder.decode("","");
			builder.append(key);
			builder.append(index);
			flags[2] = prefs.getBoolean(builder.toString(), true);
			return flags;
		}

		SharedPreferences.Editor editor = prefs.edit();
		StringBuilder builder = new StringBuilder();
		String key = StringDecoder.decode("","");
		builder.append(key);
		builder.append(index);
		editor.putBoolean(builder.toString(), flags[0]);
		builder = new StringBuilder();
		key = StringDecoder.decode("","");
		builder.append(key);
		builder.append(index);
		editor.putBoolean(builder.toString(), flags[1]);
		builder = new StringBuilder();
		key = StringDecoder.decode("","");
		builder.append(key);
		builder.append(index);
		editor.putBoolean(builder.toString(), flags[2]);
		// apply() writes in the background, but the preferences object already returns the new
		// values to later reads in this process.
		editor.apply();

		return flags;
	}

	static void setTypeZeroFlags(boolean[] flags) {
		typeZeroFlags = flags;
	}

	static void setTypeOneFlags(boolean[] flags) {
		typeOneFlags = flags;
	}

	static void setTypeTwoFlags(boolean[] flags) {
		typeTwoFlags = flags;
	}

	public static boolean alwaysTrue(Context context, boolean flag) {
		return true;
	}

	public static String dayKey(Session session) {
		// A null session gives the empty string, so reportDayEvent still logs.
		if (session == null) {
			return "";
		}

		int year = session.getYear();
		int week = session.getWeek();
		int day = session.getDay();

		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append("");
		sb.append(week);
		sb.append("");
		sb.append(day);
		return sb.toString();
	}

	public static int mapActivityResult(int extraCode, int resultCode, Intent data) {
		// 0x3001 is the request code used by checkLocationSettings. RESULT_OK (-1) maps to 1,
		// RESULT_CANCELED (0) maps to -1, and any other pairing maps to 0.
		if (extraCode == 0x3001) {
			if (resultCode == -1) {
				return 1;
			}

			if (resultCode == 0) {
				return -1;
			}
		}

		return 0;
	}

	public static StringBuilder newLogBuilder(String message) {
		// Starts with room for 1024 characters: the prefix, current epoch milliseconds, a newline
		// and the message; dispatchLog may append more.
		StringBuilder sb = new StringBuilder(1024);
		sb.append(logPrefix);

		long currentTimeMillis = System.currentTimeMillis();
		sb.append(currentTimeMillis);
		sb.append("\n");
		sb.append(message);
		return sb;
	}

	public static void sendMediaKey(Context context, int keyCode, String packageName) {
		// Both events share one uptime stamp as their down and event time.
		long now = SystemClock.uptimeMillis();
		Intent intent = null;
		KeyEvent ev = null;

		intent = new Intent(StringDecoder.decode("",""), null);
		// Action 0 is KeyEvent.ACTION_DOWN; the second broadcast uses action 1, ACTION_UP, so a
		// receiver sees a full press of keyCode.
		ev = new KeyEvent(now, now, 0, keyCode, 0);
		intent.putExtra(StringDecoder.decode("",""), ev);
		// A package name limits each broadcast to that app; null lets every matching receiver get
		// it in priority order.
		if (packageName != null) {
			intent.setPackage(packageName);
		}

		context.sendOrderedBroadcast(intent, null);

		intent = new Intent(StringDecoder.decode("",""), null);
		ev = new KeyEvent(now, now, 1, keyCode, 0);
		intent.putExtra(StringDecoder.decode("",""), ev);
		if (packageName != null) {
			intent.setPackage(packageName);
		}

		context.sendOrderedBroadcast(intent, null);
	}

	public static void logOrNotify(Context context, String message, boolean isTest, StringBuilder builder) {
		dispatchLog(context, message, isTest, false, builder, null);
	}

	public static void logOrNotifyOptional(Context context, String message, boolean isTest, boolean isHave, StringBuilder builder) {
		// isHave is passed as the alternate flag, which makes dispatchLog call speakNow instead of
		// speak.
		dispatchLog(context, message, isTest, isHave, builder, null);
	}

	public static void logOrNotifyWithCallback(Context context, String message, boolean isTest, StringBuilder builder, StringCallback callback) {
		dispatchLog(context, message, isTest, false, builder, callback);
	}

	// XORs every second character with a rolling key, then Base64-encodes the result.
	private static String obfuscateText(String text) {
		String encoded = "";
		char[] chars = text.toCharArray();
		// Only even indices below 2 * half are changed, so with an odd length the last character
		// stays as it was.
		int half = chars.length / 2;
		char keys[] = {};

		for (int i = 0; i < half; i++) {
			int idx = i * 2;
			char key = keys[i % 6];
			char ch = (char) (chars[idx] ^ key);

			// A XOR result of zero would put a NUL character in the string, so that position keeps
			// its original character.
			if (ch != '\0') {
				chars[idx] = ch;
			}
		}

		encoded = new String(chars);
		// Base64.DEFAULT output includes line breaks, and getBytes uses the platform default
		// charset.
		encoded = Base64.encodeToString(encoded.getBytes(), Base64.DEFAULT);
		return encoded;
	}

	public static void setBitPosition(Context context, int position, boolean enabled) {
		SharedPreferences prefs = getPrefs(context);
		StringBuilder sb = new StringBuilder();
		String key = StringDecoder.decode("","");
		sb.append(key);
		sb.append(position);
		prefs.edit().putBoolean(sb.toString(), enabled).apply();
	}

	private static String sanitizeText(String text) {
		// The four replacements run in order, so each later one also sees the output of the
		// earlier ones; the first turns one token into a newline. A null input gives the empty
		// string.
		if (text != null) {
			String replaced = text.replace(StringDecoder.decode("",""), "\n").replace(StringDecoder.decode("",""), StringDecoder.decode("",""));
			replaced = replaced.replace(StringDecoder.decode("",""), StringDecoder.decode("","")).replace(StringDecoder.decode("",""), StringDecoder.decode("",""));
			return replaced;
		}
		return "";
	}

	public static boolean hasLaunchableApp(Context context, String name) {
		// True when queryLaunchApps finds at least one activity, receiver or service for the
		// package.
		return queryLaunchApps(context, name).size() > 0;
	}

	public static boolean isNotificationListenerEnabled(Context context) {
		Set<String> pkgs = NotificationManagerCompat.getEnabledListenerPackages(context);
		if (pkgs != null) {
			// Checks whether this app's own package is among the enabled notification listeners.
			return pkgs.contains(context.getPackageName());
		}
		return false;
	}

	public static double fractionalPart(double value) {
		// Returns the part after the second decimal place, scaled up. Example: 1.2345 gives 123.45
		// minus 123, about 0.45. The int cast truncates toward zero, so -1.2345 gives about -0.45,
		// and values beyond the int range are clamped by the cast.
		double scaled = value * 100.0;
		return scaled - (int) scaled;
	}

	public static void applyNoOpBold(TextView view, boolean enabled) {
	}

	public static void applyNoOpFont(TextView view, boolean enabled) {
	}

	public static void applyNoOpTint(TextView view, boolean enabled) {
	}

	/**
	 * Builds one spoken line from duration, distance, calories and pace, each included only when
	 * isTypeEnabled allows its number (2, 0, 1 and 3). The detailed setting removes distance and
	 * pace. Nothing is spoken when no part is added.
	 */
	public static void appendSummary(Context context, int typeIndex, int durationSeconds, float distanceMeters, float kcal, StringBuilder builder) {
		String unitName = context.getString(2131886793);
		String paceName = context.getString(2131887673);
		float distKm = distanceMeters / 1000f;

		// Any non-zero typeIndex switches to mile names and converts the distance, matching the
		// unit passed to paceFromSpeed.
		if (typeIndex != 0) {
			unitName = context.getString(2131886849);
			paceName = context.getString(2131887677);
			distKm = UnitConverter.kmToMiles(distKm);
		}

		boolean detailed = getBooleanSetting(context);

		String durationText = String.format(StringResolver.getTemplate(context, -1, 11), String.valueOf(durationSeconds / 60), String.valueOf(durationSeconds % 60));
		String distanceTemplate = StringResolver.getTemplate(context, -1, 13);
		// formatSpeed is used here on the distance, so 5.0 km prints as the integer 5.
		String speedString = formatSpeed(distKm);
		String distanceText = String.format(distanceTemplate, speedString, unitName);

		String paceTemplate = StringResolver.getTemplate(context, -1, 14);
		// Example: 5000 m over 1500 s is 3.33 m/s, which gives 300 s, spoken as 5 and 0. A zero
		// duration makes the float division Infinity or NaN, and both come out of the int cast as
		// pace 0, so the pace part is skipped.
		int paceSeconds = (int) paceFromSpeed(distanceMeters / durationSeconds, typeIndex);
		String paceText = String.format(paceTemplate, String.valueOf(paceSeconds / 60), String.valueOf(paceSeconds % 60), String.valueOf(paceName));
		String calorieText = String.format(StringResolver.getTemplate(context, -1, 12), String.valueOf(Math.round(kcal)));

		StringBuilder summary = new StringBuilder();
		if (isTypeEnabled(context, 2)) {
			summary.append(durationText);
			summary.append(StringDecoder.decode("",""));
		}
		// Distance is also left out when its formatted text equals one fixed string.
		if (!detailed && isTypeEnabled(context, 0) && !StringDecoder.decode("","").equals(speedString)) {
			summary.append(distanceText);
			summary.append(StringDecoder.decode("",""));
		}
		if (isTypeEnabled(context, 1)) {
			summary.append(calorieText);
			summary.append(StringDecoder.decode("",""));
		}
		if (!detailed && isTypeEnabled(context, 3) && paceSeconds != 0) {
			summary.append(paceText);
			summary.append(StringDecoder.decode("",""));
		}
		if (summary.length() > 0) {
			logOrNotify(context, summary.toString(), false, builder);
		}
	}

	/**
	 * Stored values must lie within 0 to 30; anything else, or an unset key, gives 0 in the
	 * inverse case and 10 otherwise.
	 */
	public static int getSavedLimit(Context context, boolean inverse) {
		SharedPreferences prefs = getPrefs(context);
		int defaultValue = inverse ? 0 : 10;
		String key = inverse ? StringDecoder.decode("","") : StringDecoder.decode("","");
		int value = prefs.getInt(key, defaultValue);
		if (value >= 0 && value <= 30) {
			return value;
		}

		return defaultValue;
	}

	public static String getLaunchPackage(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getString(StringDecoder.decode("",""), "");
	}

	public static void setLimit(Context context, int limit, boolean inverse) {
		SharedPreferences prefs = getPrefs(context);
		String key = inverse ? StringDecoder.decode("","") : StringDecoder.decode("","");

		int newValue = limit;
		// Uses the same range and defaults as getSavedLimit, so an out-of-range limit is stored as
		// the default rather than rejected.
		if (limit < 0 || limit > 30) {
			newValue = inverse ? 0 : 10;
		}
		prefs.edit().putInt(key, newValue).apply();
	}

	public static void setPercentGoal(Context context, int percent) {
		SharedPreferences prefs = getPrefs(context);
		int clamped = clampPercent(percent);
		int current = prefs.getInt(StringDecoder.decode("",""), 100);
		// Clamps to 0 to 100 and skips the write when the clamped value is already stored.
		if (current != clamped) {
			prefs.edit().putInt(StringDecoder.decode("",""), clamped).apply();
		}
	}

	public static void setBooleanPref(Context context, boolean value) {
		SharedPreferences prefs = getPrefs(context);
		boolean current = prefs.getBoolean(StringDecoder.decode("",""), false);
		if (current != value) {
			prefs.edit().putBoolean(StringDecoder.decode("",""), value).apply();
		}
	}

	/**
	 * Serves as both getter and setter: null only reads, and any other value is written if it
	 * differs and then returned. Unset reads as false.
	 */
	public static boolean accessBooleanPref(Context context, Boolean flag) {
		SharedPreferences prefs = getPrefs(context);
		boolean current = prefs.getBoolean(StringDecoder.decode("",""), false);
		if (flag == null) {
			return current;
		}
		boolean newValue = flag.booleanValue();
		if (current != newValue) {
			prefs.edit().putBoolean(StringDecoder.decode("",""), flag).apply();
		}
		return newValue;
	}

	public static boolean accessAltBooleanPref(Context context, Boolean flag) {
		SharedPreferences prefs = getPrefs(context);
		boolean current = prefs.getBoolean(StringDecoder.decode("",""), false);
		if (flag == null) {
			return current;
		}
		boolean newValue = flag.booleanValue();
		if (current != newValue) {
			prefs.edit().putBoolean(StringDecoder.decode("",""), flag).apply();
		}
		return newValue;
	}

	public static void initSetting(Context context) {
		// An unset key also reads 0, so the value becomes 1 unless a non-zero value is already
		// stored.
		if (AppSettings.getInt(context, StringDecoder.decode("",""), 0) == 0) {
			AppSettings.putInt(context, StringDecoder.decode("",""), 1);
		}
	}

	public static void saveLaunchPackage(Context context, String pkg) {
		SharedPreferences prefs = getPrefs(context);
		String current = prefs.getString(StringDecoder.decode("",""), "");
		// Only a real change is written and announced through a local broadcast.
		if (!current.equals(pkg)) {
			prefs.edit().putString(StringDecoder.decode("",""), pkg).apply();
			Intent intent = new Intent(StringDecoder.decode("",""));
			LocalBroadcaster.getInstance(context).sendBroadcast(intent);
		}
	}

	public static int getPreferredValue(Context context, boolean invert) {
		SharedPreferences prefs = getPrefs(context);
		int baseValue = invert ? 0 : 1;
		String key = invert ? StringDecoder.decode("","") : StringDecoder.decode("","");
		int value = prefs.getInt(key, baseValue);
		// Valid stored values are 0 to 10; anything else gives 0 when invert is set, otherwise 1.
		if ((value >= 0 && value <= 10)) {
			return value;
		}
		return baseValue;
	}

	public static void setSavedSelection(Context context, int value, boolean invert) {
		SharedPreferences prefs = getPrefs(context);
		String key = invert ? StringDecoder.decode("","") : StringDecoder.decode("","");
		int newValue = invert ? 0 : 1;
		// Uses the same range and defaults as getPreferredValue.
		if ((value < 0 || value > 10)) {
			value = newValue;
		}
		prefs.edit().putInt(key, value).apply();
	}

	public static void saveDayTimestamp(Context context, int index, long timestamp) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor edit = prefs.edit();
		StringBuilder key = new StringBuilder();
		key.append(StringDecoder.decode("",""));
		key.append(index);
		String keyStr = key.toString();
		long stored = prefs.getLong(keyStr, 0L);
		// Zero clears the stored time and skips the write if it is already zero. saveDayAndNotify
		// passes the session's year as index.
		if (timestamp == 0L) {
			if (stored == 0L) {
				return;
			}
			edit.putLong(keyStr, 0L);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(timestamp);
			// A non-zero time is stored one day later, as computed by DateUtil.addDaysToCalendar,
			// and the write is skipped when that result is already stored.
			timestamp = DateUtil.addDaysToCalendar(cal, 1);
			if (timestamp == stored) {
				return;
			}
			edit.putLong(keyStr, timestamp);
		}
		edit.apply();
	}

	public static String formatDuration(int seconds) {
		Object[] args = new Object[3];
		// Splits into hours, minutes and seconds. Example: 3725 gives 1, 2 and 5. Hours are not
		// wrapped at 24, and negative input gives negative parts.
		int hours = seconds / 3600;
		int minutes = (seconds - hours * 3600) / 60;
		Locale locale = getDefaultLocale();
		String format = StringDecoder.decode("","");
		args[0] = hours;
		args[1] = minutes;
		args[2] = seconds % 60;
		return String.format(locale, format, args);
	}

	public static String formatTime(int value, boolean wholeHours) {
		// wholeHours treats value as hours with zero minutes; otherwise value is minutes split
		// into hours and minutes. Example: 125 gives 2 and 5.
		if (wholeHours) {
			return String.format(getDefaultLocale(), StringDecoder.decode("",""), Integer.valueOf(value), Integer.valueOf(0));
		}
		return String.format(getDefaultLocale(), StringDecoder.decode("",""), Integer.valueOf(value / 60),
				Integer.valueOf(value % 60));
	}

	public static void saveDayAndNotify(Context context, Session session) {
		LocalDataCleaner.saveSession(context, session.getYear(), session.getWeek(), session.getDay(), session.getTime(), session.getNote());
		saveDayTimestamp(context, session.getYear(), 0L);
		Intent intent = new Intent(StringDecoder.decode("",""));
		LocalBroadcaster.getInstance(context).sendBroadcast(intent);
		// Dropping the cache makes the next getCachedDayRecords call reload from storage and pick
		// up the saved note.
		cachedDayRecords = null;
	}

	public static int countSetBits(int mask) {
		int count = 0;
		// Each pass clears the lowest set bit. Example: 0b1011 takes three passes. The loop needs
		// mask > 0, so any value with bit 31 set returns 0.
		while (mask > 0) {
			mask &= mask - 1;
			count++;
		}
		return count;
	}

	public static Set<Integer> getSavedTypeSet(Context context, int key) {
		SharedPreferences prefs = getPrefs(context);
		StringBuilder sb = new StringBuilder();
		String prefix = StringDecoder.decode("","");
		sb.append(prefix);
		sb.append(key);
		int mask = prefs.getInt(sb.toString(), -1);
		// The default -1, like any negative stored value, means unset and gives null, which
		// loadDayRecords passes on in place of a set.
		if (mask < 0) {
			return null;
		}
		Set<Integer> set = new HashSet<>(7);
		for (int i = 0; i < 7; i++) {
			// Bit i maps to member i + 1, and only bits 0 to 6 are read. Example: mask 0b101 gives
			// {1, 3}.
			if ((1 << i & mask) != 0) {
				set.add(i + 1);
			}
		}
		return set;
	}

	public static String pluralize(String word) {
		int len = word.length();
		if (len < 1) {
			return word;
		}

		char lastChar = word.charAt(len - 1);
		String suffix;

		// The suffix depends on the last digit. A final '1' preceded by another '1' gets its own
		// suffix, but endings such as 12 and 13 take the same suffix as 2 and 3. An empty word is
		// returned unchanged.
		if ('1' == lastChar) {
			if (len > 1 && '1' == word.charAt(len - 2)) {
				suffix = StringDecoder.decode("","");
			} else {
				suffix = StringDecoder.decode("","");
			}
		} else if ('2' == lastChar) {
			suffix = StringDecoder.decode("","");
		} else if ('3' == lastChar) {
			suffix = StringDecoder.decode("","");
		} else {
			suffix = StringDecoder.decode("","");
		}
		return word + suffix;
	}

	public static void refreshDayBroadcast(Context context) {
		int selection = getSavedSelection(context);
		List<Session> sessions = generateSampleDays(selection);

		for (Session session : sessions) {
			// Each generated session is saved with the current selection in the year position.
			LocalDataCleaner.saveSession(context, selection, session.getWeek(), session.getDay(), session.getTime(), session.getNote());
		}

		Intent intent = new Intent(StringDecoder.decode("",""));
		LocalBroadcaster.getInstance(context).sendBroadcast(intent);
	}

	public static Drawable getLaunchIcon(Context context) {
		String pkg = getLaunchPackage(context);
		// An empty saved package, or one that resolves to nothing, gives the bundled fallback
		// drawable; otherwise the first match's icon is used.
		if (pkg.length() == 0) {
			return ContextCompat.getDrawable(context, 2131231648);
		}

		PackageManager pm = context.getApplicationContext().getPackageManager();
		List<ResolveInfo> apps = queryLaunchApps(context, pkg);
		if (apps.size() == 0) {
			return ContextCompat.getDrawable(context, 2131231648);
		}

		ResolveInfo info = apps.get(0);
		return info.loadIcon(pm);
	}

	private static List<Session> loadDayRecords(Context context, int index, int arr[]) {
		// A null set from getSavedTypeSet stands for an unset filter; arr receives progress from
		// the loader and is then forced to 100.
		List<Session> sessions = LocalDataCleaner.loadSessions(context, index, getSavedTypeSet(context, index), arr);
		List<Session> result = updateDayFlags(sessions, index);

		if (arr != null && arr.length > 0) {
			arr[0] = 100;
		}

		return result;
	}

	// Reads the bit field of width b at slot a.
	public static int extractBits(int value, int a, int b) {
		// Shift is applied before the mask. Example: value 0x321, a = 1, b = 4 shifts right by 4
		// to 0x32 and keeps the low 4 bits, giving 2.
		return value >> a * b & (1 << b) - 1;
	}

	public static void showTypeSettingsDialog(Context context, final int type) {
		// ret holds the state that will be saved, and list is what the rows show. When flag 0 is
		// set, flags 1 and 2 are shown as off but keep their stored values in ret.
		final boolean[] ret = loadTypeFlags(context, null, type);
		final boolean[] list = ret.clone();

		if (list[0]) {
			list[1] = false;
			list[2] = false;
		}

		final ArrayList<ChoiceItem> options = new ArrayList<>(3);
		ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(context, 2131099742));

		ChoiceItem option = new ChoiceItem();
		option.setChoiceMode(2);
		option.setChecked(true);
		option.setTint(tint);
		option.setGroupId(2131232635);
		option.setTitle(AppSettings.colorText(context.getString(2131887440), -16777216));
		option.setCheckable(list[0]);
		options.add(option);

		option = new ChoiceItem();
		option.setChoiceMode(2);
		option.setChecked(true);
		option.setTint(tint);
		option.setGroupId(2131232654);
		option.setTitle(AppSettings.colorText(context.getString(2131887446), -16777216));
		option.setCheckable(list[1]);
		options.add(option);

		option = new ChoiceItem();
		option.setChoiceMode(2);
		option.setChecked(true);
		option.setTint(tint);
		option.setGroupId(2131232588);
		option.setTitle(AppSettings.colorText(context.getString(2131887437), -16777216));
		option.setCheckable(list[2]);
		options.add(option);

		final DashboardAdapter adapter = new DashboardAdapter(context, options) {
			@Override
			public DashboardAdapter.DashboardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				DashboardAdapter.DashboardHolder holder = super.onCreateViewHolder(parent, viewType);
				float density = parent.getResources().getDisplayMetrics().density;
				// Adds 16 dp of horizontal padding. Example: density 2.0 gives 32 pixels on each
				// side.
				int padding = (int) (density * 16f);
				holder.itemView.setPadding(padding, 0, padding, 0);
				return holder;
			}
		};

		adapter.setListener(new OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.Adapter holder, int position, Object data) {
				// data is the row's state before the click, so ret stores its inverse.
				boolean checked = ((Boolean) data).booleanValue();
				ret[position] = !checked;
				System.arraycopy(ret, 0, list, 0, ret.length);
				// Turning row 0 on hides rows 1 and 2 only in the shown copy. Turning row 1 or 2
				// on clears row 0 in both arrays, so 0 and the other two are never saved as on
				// together from a click on 1 or 2.
				if (position == 0) {
					if (!checked) {
						list[1] = false;
						list[2] = false;
					}
				} else if ((position == 1 || position == 2) && !checked) {
					list[0] = false;
					ret[0] = false;
				}

				for (int i = 0; i < list.length; i++) {
					ChoiceItem item = options.get(i);
					item.setCheckable(list[i]);
				}
				holder.notifyDataSetChanged();
			}
		});

		MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(MaterialDialog dialog, DialogAction act) {
				Context dlgContext = dialog.getContext();
				// Passing the length-3 ret array makes loadTypeFlags write it, and the same array
				// then replaces the cache that getTypeFlags returns, using the same type split.
				switch (type) {
					case 0:
						setTypeZeroFlags(loadTypeFlags(dlgContext, ret, type));
						break;
					case 1:
						setTypeOneFlags(loadTypeFlags(dlgContext, ret, type));
						break;
					default:
						setTypeTwoFlags(loadTypeFlags(dlgContext, ret, type));
						break;
				}
			}
		};

		DialogUtils.createBuilder(context)
				.positiveText(2131886311)
				.title(2131887445)
				.onPositive(callback)
				.cancelable(false)
				.adapter(adapter, null)
				.show();
	}

	public static void showResetDialog(Context context) {
		MaterialDialog.Builder builder = DialogUtils.createBuilder(context);
		builder.content(2131887163)
				.negativeText(2131886310)
				.positiveText(2131886311)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction act) {
						// The dialog's own context is used, so the reset does not depend on the
						// caller's context still being valid.
						resetDayRecords(dialog.getContext());
					}
				});
		builder.show();
	}

	public static void showErrorDialog(Context context) {
		// Any exception from building or showing the dialog is reported instead of propagating to
		// the caller.
		try {
			new ErrorDialog(context).show();
		} catch (Exception e) {
			ErrorReporter.reportException(context, StringDecoder.decode("",""), e, false);
		}
	}

	public static void cancelSecondaryNotification(Context context) {
		cancelNotification(context, 23);
	}

	public static void cancelStepNotification(Context context) {
		NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
		if (manager != null) {
			// Id 24 is the id that refreshStepChannel and showStepNotification post the goal
			// notification with.
			manager.cancel(24);
		}
	}

	public static void cancelNotification(Context context, int n) {
		NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
		if (manager != null) {
			manager.cancel(n);
		}
	}

	/**
	 * Builds an ongoing, grouped notification that stays on tap. The same four texts and progress
	 * go to the collapsed view and, where supported, the expanded view.
	 */
	public static Notification buildProgressNotification(Context context, String channelId, String status, String value, String detail, float progress, boolean flagUnused) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
		boolean miui12 = MiuiUtil.isMiui12(context);
		boolean bigView = DeviceUtils.isBigViewSupported() || miui12;
		int layoutId = miui12 ? 2131558846 : 2131558844;
		String title = context.getString(2131887408);
		RemoteViews minimalRemote;

		if (bigView) {
			minimalRemote = new RemoteViews(context.getPackageName(), 2131558845);
			builder.setCustomBigContentView(minimalRemote);
			if (DeviceUtils.isBigViewSupported()) {
				builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
			}
		} else {
			minimalRemote = null;
		}

		RemoteViews remote = new RemoteViews(context.getPackageName(), layoutId);
		remote.setTextViewText(2131363122, title);
		remote.setTextViewText(2131363286, value);
		remote.setTextViewText(2131363121, detail);
		remote.setTextViewText(2131363300, status);

		// progress is a 0 to 1 fraction turned into a percentage and truncated. Example: 0.375
		// gives 37.
		int intVal = (int) (100f * progress);
		remote.setProgressBar(2131362751, 100, intVal, false);
		if (minimalRemote != null) {
			minimalRemote.setTextViewText(2131363122, title);
			minimalRemote.setTextViewText(2131363286, value);
			minimalRemote.setTextViewText(2131363121, detail);
			minimalRemote.setTextViewText(2131363300, status);
			minimalRemote.setProgressBar(2131362751, 100, intVal, false);
		}

		new Intent(StringDecoder.decode("","")).setPackage(context.getPackageName());
		int iconId = getSmallIconRes();
		Intent intentVal = buildLaunchIntent(context);
		intentVal.putExtra(StringDecoder.decode("",""), true);
		// The PendingIntent is made once with request code 10 and reused, so later calls do not
		// change its extras.
		if (contentIntent == null) {
			contentIntent = PendingIntent.getActivity(context, 10, intentVal, AppSettings.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
		}

		builder.setSmallIcon(iconId).setContentIntent(contentIntent).setAutoCancel(false).setPriority(2).setGroup(StringDecoder.decode("","")).setOngoing(true).setCustomContentView(remote);
		if (miui12) {
			builder.setContentTitle(context.getString(2131886197));
		}

		return builder.build();
	}

	public static Notification buildGoalNotification(Context context, String channelId, long[] vibrationPattern) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
		int iconId = getSmallIconRes();
		Intent intent = new Intent(context, EmptyActivity.class);
		// The 768 extra and the launch flags are set directly here instead of through
		// buildLaunchIntent.
		intent.putExtra(StringDecoder.decode("",""), 768);
		intent.addCategory(StringDecoder.decode("",""));
		intent.setAction(StringDecoder.decode("",""));
		intent.setPackage(StringDecoder.decode("",""));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(StringDecoder.decode("",""), true);

		boolean altLayout = MiuiUtil.isMiui12(context);
		boolean decorated = DeviceUtils.isBigViewSupported() || altLayout;
		int layoutId = altLayout ? 2131558849 : 2131558847;
		String goalTitle = context.getString(2131886642);

		RemoteViews remote;
		if (decorated) {
			remote = new RemoteViews(context.getPackageName(), 2131558848);
			builder.setCustomBigContentView(remote);
			if (DeviceUtils.isBigViewSupported()) {
				builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
			}
		} else {
			remote = null;
		}

		RemoteViews minimalRemote = new RemoteViews(context.getPackageName(), layoutId);
		minimalRemote.setTextViewText(2131363288, goalTitle);
		minimalRemote.setTextViewText(2131363120, context.getString(2131887306));

		if (remote != null) {
			remote.setTextViewText(2131363288, goalTitle);
			remote.setTextViewText(2131363120, context.getString(2131887306));
		}

		PendingIntent pendingIntent = PendingIntent.getActivity(context, 13, intent, AppSettings.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
		// setDefaults(1) is Notification.DEFAULT_SOUND, and priority 2 is PRIORITY_MAX; tapping
		// removes the notification.
		builder.setSmallIcon(iconId).setCustomContentView(minimalRemote).setContentTitle(goalTitle).setContentIntent(pendingIntent).setDefaults(1).setAutoCancel(true).setVibrate(vibrationPattern).setPriority(2);
		NotificationIds.Router.apply(context, NotificationIds.Channel.GOAL, builder);
		return builder.build();
	}

	public static void refreshStepChannel(Context context) {
		// The goal notification is posted only when reminders are on and the stored goal date is
		// not today; an unset date reads -1, which never equals today.
		if (FeatureFlags.isReminderEnabled(context) && DateUtil.today() != AppSettings.getConfigPreferences(context).getLong("key_goal_date", -1)) {
			NotificationManager manager = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
			if (manager != null) {
				alertChannel = createAlertChannelWithSound(context, alertChannel, StringDecoder.decode("",""), vibrationPattern);
				manager.notify(24, buildGoalNotification(context, StringDecoder.decode("",""), vibrationPattern));
				EventLogger.INSTANCE.log(context, StringDecoder.decode("",""), StringDecoder.decode("",""));
			}
		}
	}

	public static int getScaledValue(Context context, int field, boolean invert) {
		// Fields outside 0 to 2 give 0 without reading settings.
		if (field >= 0 && field <= 2) {
			int savedVal = AppSettings.readInt(context, StringDecoder.decode("",""), null, 0);
			return resolveLevel(savedVal, field, invert);
		}

		return 0;
	}

	public static int getSmallIconRes() {
		return 2131231100;
	}

	public static NotificationChannel createAlertChannel(Context context, NotificationChannel channel, String id, long[] vibrationPattern) {
		// On API 26 and later a channel's importance, sound and vibration are fixed once created,
		// so a changed setting here does not reach a channel id that already exists. Importance 4
		// is IMPORTANCE_HIGH; sound is switched off.
		if (Build.VERSION.SDK_INT >= 26 && channel == null) {
			NotificationManager mgr = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
			if (mgr != null) {
				NotificationChannel created = new NotificationChannel(id, context.getString(2131887388), 4);
				created.setVibrationPattern(vibrationPattern);
				created.setSound(null, null);
				mgr.createNotificationChannel(created);
				return created;
			}
		}

		return channel;
	}

	public static NotificationChannel createOngoingChannel(Context context, NotificationChannel channel, String id, long[] vibrationPattern) {
		if (Build.VERSION.SDK_INT >= 26 && channel == null) {
			NotificationManager mgr = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
			if (mgr != null) {
				// Importance 3 is IMPORTANCE_DEFAULT, with the caller's vibration pattern and the
				// default sound.
				NotificationChannel created = new NotificationChannel(id, context.getString(2131887405), 3);
				created.setVibrationPattern(vibrationPattern);
				mgr.createNotificationChannel(created);
				return created;
			}
		}

		return channel;
	}

	public static NotificationChannel createQuietChannel(Context context, NotificationChannel channel, String id) {
		if (Build.VERSION.SDK_INT >= 26 && channel == null) {
			NotificationManager mgr = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
			if (mgr != null) {
				// Importance 2 is IMPORTANCE_LOW, with no vibration, sound or launcher badge.
				NotificationChannel created = new NotificationChannel(id, context.getString(2131887389), 2);
				created.enableVibration(false);
				created.setSound(null, null);
				created.setShowBadge(false);
				mgr.createNotificationChannel(created);
				return created;
			}
		}

		return channel;
	}

	public static NotificationChannel createAlertChannelWithSound(Context context, NotificationChannel channel, String id, long[] vibrationPattern) {
		if (Build.VERSION.SDK_INT >= 26 && channel == null) {
			NotificationManager mgr = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
			if (mgr != null) {
				NotificationChannel newChid = new NotificationChannel(id, context.getString(2131887387), 4);
				newChid.setVibrationPattern(vibrationPattern);
				// High importance with the default notification ringtone and the default audio
				// attributes.
				newChid.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
				mgr.createNotificationChannel(newChid);
				return newChid;
			}
		}

		return channel;
	}

	public static NotificationChannel createReminderChannel(Context context, NotificationChannel channel, String id) {
		if (Build.VERSION.SDK_INT >= 26 && channel == null) {
			NotificationManager mgr = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
			if (mgr != null) {
				// Default importance with vibration and sound turned off.
				NotificationChannel created = new NotificationChannel(id, context.getString(2131887400), 3);
				created.enableVibration(false);
				created.setSound(null, null);
				mgr.createNotificationChannel(created);
				return created;
			}
		}

		return channel;
	}

	public static int getTypeZeroValue(Context context, boolean invert) {
		return getScaledValue(context, 0, invert);
	}

	public static void logError(String tag, String message) {
		Log.e(tag, message);
	}

	/**
	 * Tries resolvePackageName, then activityInfo, then serviceInfo; broadcast receiver results
	 * carry their package in activityInfo. A non-null info gives a non-null string, empty if all
	 * three are missing; a null info gives null.
	 */
	public static String getResolvedPackageName(ResolveInfo info) {
		if (info == null) {
			return null;
		}
		String pkg = info.resolvePackageName;
		if (TextUtils.isEmpty(pkg)) {
			ActivityInfo activityInfo = info.activityInfo;
			if (activityInfo != null) {
				pkg = activityInfo.packageName;
			}
		}
		if (TextUtils.isEmpty(pkg)) {
			ServiceInfo serviceInfo = info.serviceInfo;
			if (serviceInfo != null) {
				pkg = serviceInfo.packageName;
			}
		}
		if (pkg == null) {
			return "";
		}
		return pkg;
	}

	public static List<ResolveInfo> queryReceiversFiltered(PackageManager mgr, String packageName, final List<ResolveInfo> exclude) {
		Intent intent = new Intent(StringDecoder.decode("",""));
		if (!TextUtils.isEmpty(packageName)) {
			intent.setPackage(packageName);
		}
		List<ResolveInfo> result = new ArrayList<>();
		List<ResolveInfo> resolved = mgr.queryBroadcastReceivers(intent, 0);
		if (resolved != null) {
			result.addAll(resolved);
		}
		// Without a second list every receiver is kept; with one, only receivers whose package
		// also appears in it remain.
		if (exclude == null) {
			return result;
		}
		return intersectByPackage(result, exclude);
	}

	public static List<ResolveInfo> queryServicesFiltered(PackageManager packageManager, String packageFilter, final List<ResolveInfo> exclude) {
		Intent intent = new Intent(StringDecoder.decode("",""));
		if (!TextUtils.isEmpty(packageFilter)) {
			intent.setPackage(packageFilter);
		}

		List<ResolveInfo> result = new ArrayList<>();
		List<ResolveInfo> list = packageManager.queryIntentServices(intent, 0);
		if (list != null) {
			result.addAll(list);
		}

		if (exclude == null) {
			return result;
		}

		return intersectByPackage(result, exclude);
	}

	/**
	 * Keeps each candidate whose package matches an entry in the second list and removes that
	 * entry, so each entry is used by at most one candidate; unmatched candidates are removed.
	 * Both lists are changed in place. Example: candidates [A, B, A] and list [A] give [A] and
	 * leave the list empty.
	 */
	public static List<ResolveInfo> intersectByPackage(List<ResolveInfo> candidates, final List<ResolveInfo> exclude) {
		Iterator<ResolveInfo> iterator = candidates.iterator();

		outer: while (iterator.hasNext()) {
			ResolveInfo candidate = iterator.next();
			String packageName = getResolvedPackageName(candidate);

			Iterator<ResolveInfo> filterIter = exclude.iterator();
			while (filterIter.hasNext()) {
				ResolveInfo exItem = filterIter.next();
				if (getResolvedPackageName(exItem).equals(packageName)) {
					filterIter.remove();
					continue outer;
				}
			}

			iterator.remove();
		}

		return candidates;
	}

	/**
	 * Joins activities for one action and category with receivers and services that also handle
	 * the audio intent, then removes duplicate packages.
	 */
	public static List<ResolveInfo> queryLaunchApps(Context context, String packageName) {
		Intent intent = new Intent();
		intent.setAction(StringDecoder.decode("",""));
		intent.addCategory(StringDecoder.decode("",""));

		if (!TextUtils.isEmpty(packageName)) {
			intent.setPackage(packageName);
		}

		PackageManager pm = context.getApplicationContext().getPackageManager();
		List<ResolveInfo> allApps = new ArrayList<>();
		List<ResolveInfo> launchers = pm.queryIntentActivities(intent, 0);

		if (launchers != null) {
			allApps.addAll(launchers);
		}
		List<ResolveInfo> musicByPackage = queryMusicApps(pm, packageName);
		// The same list is passed to both filters, so receivers use up matching entries before
		// services are checked.
		allApps.addAll(queryReceiversFiltered(pm, packageName, musicByPackage));
		allApps.addAll(queryServicesFiltered(pm, packageName, musicByPackage));
		Iterator<ResolveInfo> iterator = allApps.iterator();
		Set<String> seen = new HashSet<>();
		while (iterator.hasNext()) {
			ResolveInfo info = iterator.next();
			String pkg = getResolvedPackageName(info);
			// The first entry for a package is kept, so activity results take priority over
			// receivers, and receivers over services.
			if (seen.contains(pkg)) {
				iterator.remove();
			} else {
				seen.add(pkg);
			}
		}

		return allApps;
	}

	public static void dispatchLog(Context context, String message, boolean enabled, boolean alternate, StringBuilder builder, StringCallback callback) {
		// Debug builds with speech settings enabled also show a long toast and post notification
		// id 100 on the lazily created reminder channel.
		if (Constants.debug && TtsSettings.getInstance().enabled) {
			Toast.makeText(context, message, 1).show();
			NotificationManager mgr = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
			if (mgr != null) {
				silentChannel = createReminderChannel(context, silentChannel, channelId);
				int iconId = getSmallIconRes();
				mgr.notify(100, new NotificationCompat.Builder(context, channelId).setSmallIcon(iconId).setContentText(message).build());
				EventLogger.INSTANCE.log(context, StringDecoder.decode("",""), StringDecoder.decode("",""));
			}
		}

		// Records the enabled flag and the transformed message for the log started by
		// newLogBuilder.
		if (builder != null) {
			builder.append(StringDecoder.decode("",""));
			int enabledVal = enabled ? 1 : 0;
			builder.append(enabledVal);
			builder.append(StringDecoder.decode("",""));
			String obfuscated = obfuscateText(message);
			builder.append(obfuscated);
		}

		// Applies the app locale before speaking so the speech uses it.
		LocaleUtils.applyLocale(context);
		if (alternate) {
			Analytics.getInstance().speakNow(context, message, enabled, callback);
		} else {
			Analytics.getInstance().speak(context, message, enabled, callback);
		}
	}

	public static void showStepNotification(Context context) {
		NotificationManager mgr = (NotificationManager) context.getApplicationContext().getSystemService(StringDecoder.decode("",""));
		if (mgr != null) {
			// Posts the same goal notification as refreshStepChannel but without its reminder and
			// date checks.
			alertChannel = createAlertChannelWithSound(context, alertChannel, StringDecoder.decode("",""), vibrationPattern);
			mgr.notify(24, buildGoalNotification(context, StringDecoder.decode("",""), vibrationPattern));
			EventLogger.INSTANCE.log(context, StringDecoder.decode("",""), StringDecoder.decode("",""));
		}
	}

	public static void launchMusicApp(Context context) {
		try {
			String pkg = getLaunchPackage(context);
			// Any exception from looking up or starting the saved package's launch intent ends in
			// showErrorDialog.
			context.startActivity(context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(pkg));
		} catch (Exception e) {
			showErrorDialog(context);
		}
	}

	public static String buildTypeLabel(Context context, int type, int seconds, String suffix) {
		StringBuilder builder = new StringBuilder();
		// type % 3 picks the form: 1 is a timed label, 2 is a fixed comma-separated pair plus
		// suffix, and 0 or any negative remainder gives the empty string.
		int mode = type % 3;
		if (mode != 1) {
			if (mode != 2) {
				return "";
			}
			return builder.append(context.getString(2131887439)).append(',').append(context.getString(2131887441))
					.append(',').append(suffix).toString();
		}
		int templateId;
		// Under 60 seconds uses template 27 with seconds. Longer times use template 16 with whole
		// minutes, dropping the remaining seconds. Example: 150 seconds becomes 2.
		if (seconds < 60) {
			templateId = 27;
		} else {
			seconds /= 60;
			templateId = 16;
		}
		Object[] args = new Object[2];
		StringBuilder label = builder.append(context.getString(2131887438)).append(',').append(suffix);
		// Uses the system default locale rather than getDefaultLocale.
		Locale locale = Locale.getDefault();
		String template = StringResolver.getTemplate(context, -1, templateId);
		args[0] = label.toString();
		args[1] = String.valueOf(seconds);
		return String.format(locale, template, args);
	}

	public static String getLevelName(int value, int field) {
		// Names come from the raw 4-bit level, not the value resolveLevel maps to; for field 2 raw
		// levels 1 to 3 are named, and anything without a name gives the empty string.
		int level = extractBits(value, field, 4);
		if (field == 0) {
			if (level == 1) {
				return StringDecoder.decode("","");
			}
			if (level == 2) {
				return StringDecoder.decode("","");
			}
			if (level == 3) {
				return StringDecoder.decode("","");
			}
			if (level == 4) {
				return StringDecoder.decode("","");
			}
		} else if (field == 1) {
			if (level == 1) {
				return StringDecoder.decode("","");
			}
			if (level == 2) {
				return StringDecoder.decode("","");
			}
			if (level == 3) {
				return StringDecoder.decode("","");
			}
		} else if (field == 2) {
			if (level == 1) {
				return StringDecoder.decode("","");
			}
			if (level == 2) {
				return StringDecoder.decode("","");
			}
			if (level == 3) {
				return StringDecoder.decode("","");
			}
		}
		return "";
	}

	public static float computeCalories(long l, int mode, float f1) {
		// 3.6e6 is the number of milliseconds in an hour, so the result is the mode factor times
		// hours times f1. Example: 1000 ms with f1 = 70 gives about 0.0194 times the factor.
		return l * Session.Mode.factor(mode) * f1 / 3.6E06f;
	}

	public static float roundTwoDecimals(float val) {
		// BigDecimal takes the float's exact binary value, so 2.675f, stored as about 2.67499995,
		// rounds to 2.67 rather than 2.68.
		float result = new BigDecimal(val).setScale(2, RoundingMode.HALF_UP).floatValue();
		return result;
	}

	// ---- Names the voice-coach settings page uses for the members above ----
	public static boolean isDarkMode(Context context) {
		return getBooleanSetting(context);
	}

	public static void setDarkMode(Context context, boolean value) {
		setBooleanPref(context, value);
	}

	public static int getVolume(Context context) {
		return getPercentGoal(context);
	}

	public static void setVolume(Context context, int volume) {
		setPercentGoal(context, volume);
	}

	public static boolean listPrompt(Context context, Boolean value) {
		return accessBooleanPref(context, value);
	}

	public static int getLimit(Context context, boolean inverse) {
		return getSavedLimit(context, inverse);
	}

	public static int getSelection(Context context, boolean invert) {
		return getPreferredValue(context, invert);
	}

	public static void setSelection(Context context, int value, boolean invert) {
		setSavedSelection(context, value, invert);
	}

	public static boolean isTypeShown(Context context, int type) {
		return isTypeEnabled(context, type);
	}

	public static void setTypeShown(Context context, int type, boolean shown) {
		setBitPosition(context, type, shown);
	}

	/** Stores the three flags of a type, as loadTypeFlags reads them back. */
	public static void setTypeFlags(Context context, boolean[] flags, int index) {
		loadTypeFlags(context, flags, index);
	}

	public static int getThemeMode(Context context, boolean invert) {
		return getScaledValue(context, 0, invert);
	}

	public static Drawable getIconSetting(Context context) {
		return getLaunchIcon(context);
	}

	public static void openIconSettings(Context context) {
		launchMusicApp(context);
	}

	public static Locale getLocale(Context context) {
		return getLocaleFor(context);
	}

	public static String formatDuration(int value, boolean wholeHours) {
		// Unlike the one-argument formatDuration, which splits seconds into hours, minutes and
		// seconds, this overload forwards to formatTime.
		return formatTime(value, wholeHours);
	}
}

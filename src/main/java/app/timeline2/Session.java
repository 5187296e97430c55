/*
 * Describes one session, identified by year, week and day, as a list of typed intervals plus a
 * metrics object parsed from a note string. Two JSON shapes are handled. fromJson and toJson carry
 * the saved record (time, checked flag, day, week, year, note), while fromJsonEntries builds the
 * intervals and then computeCounts sums their minutes per type. SegmentTimer reads the intervals
 * through getEntries. compareTo orders by week and day, and BY_TIME orders by start time.
 */
package app.timeline2;

import app.base.StringDecoder;
import java.util.Objects;
import app.util.StepHelper;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Session implements Comparable<Session>, Cloneable {
	/**
	 * Held weakly so the instance obtain reuses can be collected when nothing else holds it.
	 */
	private static WeakReference<Session> cached = null;
	public static final Comparator<? super Session> BY_TIME = new Comparator<Session>() {
		@Override
		public int compare(Session first, Session second) {
			// The millisecond difference is divided before the cast, so times under a second apart
			// compare equal.
			return (int) ((Session.readTime(first) - Session.readTime(second))/1000L);
		}
	};
	public static final String YEAR_KEY = StringDecoder.decode("", "");
	/**
	 * Compared with each session's explicitCode by isActive.
	 */
	public static int activeMarker;
	public static final String DAY_KEY =
			StringDecoder.decode("", "");
	public static final String FLAG_KEY = StringDecoder.decode("", "");
	public static int lastCount;
	public static final String NOTE_KEY = StringDecoder.decode("", "");
	private static final String TAG = Session.class.getSimpleName();
	public static final String TIME_KEY = StringDecoder.decode("", "");
	public static final String WEEK_KEY = StringDecoder.decode("", "");

	private boolean checked;
	private ArrayList<Interval> entries;
	private int explicitCode;
	public boolean flagged;
	private int day;
	private PathSpec metrics;
	private long time;
	private int threeCount;
	private int totalCount;
	private int twoCount;
	private int oneCount;
	private int week;
	private int year;
	private int zeroCount;

	private Session(int year, int week, int day) {
		this.year = year;
		this.week = week;
		this.day = day;
		this.entries = new ArrayList<>();
	}

	static long readTime(Session session) {
		return session.time;
	}

	public static Session fromJson(JSONObject json) {
		Session session = null;
		try {
			// Missing keys read as 0 or an empty string; a JSONException from parseMetrics yields
			// null, and the intervals stay empty.
			long time = json.optLong(TIME_KEY);
			int checked = json.optInt(FLAG_KEY);
			int day = json.optInt(DAY_KEY);
			int week = json.optInt(WEEK_KEY);
			int year = json.optInt(YEAR_KEY);
			String note = json.optString(NOTE_KEY);
			session = new Session(year, week, day);
			session.setTime(time);
			session.parseMetrics(note, false);
			session.setChecked(checked == 1);
		} catch (JSONException e) {
			e.printStackTrace();
			session = null;
		}
		return session;
	}

	public static Session fromJsonEntries(JSONObject json, int year, int week,
										  int day) throws JSONException {
		// Returns null when the array is missing.
		JSONArray durations = json.optJSONArray(StringDecoder.decode("", ""));
		return durations == null ? null :
						 parseDurations(durations, year, week, day);
	}

	private static Session parseDurations(JSONArray array, int year, int week, int day) throws
	                                                                               JSONException {
		Session session = Session.create(year, week, day);
		int length = array.length();
		for(int i = 0; i < length; i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			// getInt throws for a missing key, and the exception propagates to the caller;
			// addEntry may still drop the entry by its type.
			session.addEntry(jsonObject.getInt(StringDecoder.decode("", "")), jsonObject.getInt(StringDecoder.decode("", "")), jsonObject.getInt(StringDecoder.decode("", "")));
		}

		session.computeCounts();
		return session;
	}

	public static int indexOf(int week, int day) {
		// Week 2, day 3 gives 10.
		return (week - 1) * 7 + day;
	}

	public static Session create(int year, int week, int day) {
		return new Session(year, week, day);
	}

	public static Session obtain(int year, int week, int day) {
		Session session = null;
		// Reuses the cached instance while it is still alive. Only year, week, day and entries are
		// reset, so time, checked, metrics and counts carry over, and earlier callers see the
		// change.
		if (cached == null || (session = cached.get()) == null) {
			session = Session.create(year, week, day);
			cached = new WeakReference<Session>(session);
		}
		session.week = week;
		session.year = year;
		session.day = day;
		session.entries.clear();
		return session;
	}

	public PathSpec getMetrics() {
		return this.metrics;
	}

	public String getNote() {
		if (this.metrics != null) {
			try {
				return this.metrics.toJson();
			} catch (JSONException e) {
				Log.e(TAG, StringDecoder.decode("", ""));
				e.printStackTrace();
			}
		}
		// Reached when there are no metrics or their JSON fails.
		return StringDecoder.decode("", "");
	}

	public int getTotalCount() {
		return this.totalCount;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public boolean isActive() {
		return activeMarker == this.explicitCode;
	}

	public boolean updateIfBetter(Session other) {
		boolean updated = false;
		if (this.getYear() == other.getYear() &&
				this.getWeek() == other.getWeek() &&
				this.getTime() == other.getTime() &&
				this.getDay() == other.getDay()) {
			float scoreDiff = this.getMetricColor() - other.getMetricColor();
			// Takes the other session's checked flag and metrics when its metric color is higher,
			// or equal with different note text; 120 against 150 gives -30 and updates. The
			// metrics object is assigned, not cloned.
			if (scoreDiff < 0f || scoreDiff == 0f &&
					!Objects.equals(this.getNoteText(), other.getNoteText())) {
				updated = true;
				this.setChecked(other.isChecked());
				this.setMetrics(other.getMetrics());
			}
		}
		return updated;
	}

	public void setExplicitCode(int explicitCode) {
		this.explicitCode = explicitCode;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setNote(String note) {
		// Creates metrics on first use so a note can be set without parsing.
		if (this.metrics == null) {
			this.metrics = new PathSpec();
		}
		this.metrics.name = note;
	}

	public void setMetrics(PathSpec metrics) {
		this.metrics = metrics;
	}

	public void parseMetrics(String note, boolean flag) throws JSONException {
		this.metrics = PathSpec.parse(note, flag);
	}

	public JSONObject toJson() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put(TIME_KEY, this.time);
			json.put(FLAG_KEY, this.checked ? 1 : 0);
			json.put(DAY_KEY, this.day);
			json.put(WEEK_KEY, this.week);
			json.put(YEAR_KEY, this.year);
			// The note is left out without metrics; a JSONException returns null.
			if (this.metrics != null) {
				json.put(NOTE_KEY, this.metrics.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	public void computeCounts() {
		int[] counts = new int[4];
		Iterator interval = this.entries.iterator();
		while (interval.hasNext()) {
			Interval entry = (Interval) interval.next();
			// Intervals (1, 0, 5), (2, 5, 10) and (1, 15, 5) give oneCount 10, twoCount 10 and
			// totalCount 20; addEntry keeps types inside the array's range.
			counts[entry.type] += entry.minutes;
		}
		this.zeroCount = counts[0];
		this.oneCount = counts[1];
		this.twoCount = counts[2];
		this.threeCount = counts[3];
		this.totalCount = this.zeroCount + this.oneCount + this.twoCount +
						  this.threeCount;
	}

	public void addEntry(int type, int offset, int minutes) {
		// Entries outside the type range are dropped silently; the lower bound is 1 when the
		// StepHelper call returns true, else 0.
		if(type >= (StepHelper.alwaysTrue(null, false) ? 1 : 0) && type < 4) {
			this.entries.add(new Interval(type, offset, minutes));
		}
	}

	@Override
	public Session clone() {
		Session copy = null;
		try {
			copy = (Session) super.clone();
			// The list is copied but shares the immutable Interval objects, and metrics are
			// cloned. Session implements Cloneable, so the catch is not reached.
			copy.entries = new ArrayList<Interval>(this.entries);
			if (this.metrics != null) {
				copy.metrics = this.metrics.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}

	@Override
	public int compareTo(Session other) {
		// Year is ignored, so the same week and day in different years compare equal.
		return this.week * 7 + this.day - other.week * 7 - other.day;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (!(obj instanceof Session)) {
			result = false;
		} else {
			Session other = (Session)obj;
			// Time, intervals and explicitCode take no part in equality.
			if (((this.getYear() == other.getYear()) &&
				    (this.getWeek() == other.getWeek()) &&
				    (this.getDay() == other.getDay())) &&
					(this.isChecked() == other.isChecked()) &&
					(Objects.equals(this.getMetrics(), other.getMetrics()))) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	public int getCode() {
		// A zero explicitCode falls back to the week-and-day index.
		return this.explicitCode == 0 ? indexOf(this.week, this.day) :
			this.explicitCode;
	}

	public int getThreeCount() {
		return this.threeCount;
	}

	public long getTime() {
		return this.time;
	}

	public int getDay() {
		return this.day;
	}

	public float getMetricDuration() {
		return this.metrics != null ? this.metrics.duration : 0f;
	}

	public int getTwoCount() {
		return this.twoCount;
	}

	public float getMetricSize() {
		return this.metrics != null ? this.metrics.size : 0f;
	}

	public int getYear() {
		return this.year;
	}

	public ArrayList<Interval> getEntries() {
		return this.entries;
	}

	public String getNoteText() {
		return this.metrics != null ? this.metrics.name : "";
	}

	public String toKey() {
		// Joins time, year, week and day with decoded strings between them.
		return this.time + StringDecoder.decode("", "") + this.year +
			   StringDecoder.decode("", "") + this.week +
			   StringDecoder.decode("", "") + this.day;
	}

	public float getMetricColor() {
		return this.metrics != null ? this.metrics.color : 0f;
	}

	public int getOneCount() {
		return this.oneCount;
	}

	public int getZeroCount() {
		return this.zeroCount;
	}

	public int getWeek() {
		return this.week;
	}
	
	/**
	 * An immutable interval; minutes is its length, which SegmentTimer turns into seconds.
	 */
	public static class Interval {
		public final int type;
		public final int offset;
		public final int minutes;
		
		public Interval(int type, int offset, int minutes) {
			this.type = type;
			this.offset = offset;
			this.minutes = minutes;
		}
		
		public static float getWeight(int type) {
			// Type 2 weighs 7.5, and type 0 weighs 0 when the StepHelper call returns true. Type 1
			// and any other type, including -1 from an out-of-range lookup, keep 6.5.
			float value = 6.5f;
			switch (type) {
				case 0:
					if (StepHelper.alwaysTrue(null, false)) {
						value = 0.0f;
					}
					break;
				case 1:
					break;
				case 2:
					value = 7.5f;
					break;
			}
			return value;
		}
	}

	// ---- The session's totals, as the history screens name them ----
	/** Distance in metres. */
	public float getScoreH() {
		return getMetricSize();
	}

	/** Duration in seconds. */
	public float getScoreI() {
		return getMetricDuration();
	}

	/** Calories. */
	public float getScoreJ() {
		return getMetricColor();
	}

	/** The kinds of walk a session records, with the calories each burns per kilogram and hour. */
	public enum Mode {
		WALK(3.5f), BRISK_WALK(5.0f), RUN(8.0f);

		private final float met;

		Mode(float met) {
			this.met = met;
		}

		public static float factor(int mode) {
			Mode[] values = values();
			// The index is clamped, so -1 gives WALK's 3.5 and 9 gives RUN's 8.0.
			return values[Math.max(0, Math.min(mode, values.length - 1))].met;
		}
	}

	public float getDistance() {
		return getScoreH();
	}

	public float getDuration() {
		return getScoreI();
	}

	public float getCalories() {
		return getScoreJ();
	}

	public long getStartTime() {
		return getTime();
	}

	/** The counts of the session's intervals of each of its four kinds. */
	public int getFirstOption() {
		// These are minutes summed per type by computeCounts, not numbers of intervals.
		return getZeroCount();
	}

	public int getSecondOption() {
		return getOneCount();
	}

	public int getThirdOption() {
		return getTwoCount();
	}

	public int getFourthOption() {
		return getThreeCount();
	}
}

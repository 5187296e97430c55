/*
 * Runs a session's intervals as consecutive timed segments and books the time spent in each into a
 * plain total and a total weighted by the interval type. Besides its own segments it owns three
 * sub-timers in segments (a Timeline, a Throttle and a ThresholdTimer). state holds the status of
 * the one in charge: its bits above 0xfff are 32768, 16384 or 8192 for those, or 0 for the walk
 * itself. setupSegments must fill segments before the select methods, getCurrent or getSummary do
 * anything. create rebuilds a timer from the four values getSummary returns, in the same order and
 * scaling.
 */
package app.timeline2;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;

public class SegmentTimer extends BaseTimer {
	public final int totalDuration;
	/**
	 * Parallel lists with one entry per interval: its length in seconds, its start in seconds from
	 * the session start, and its type. Minutes 5 and 10 give durations 300 and 600, offsets 0 and
	 * 300, and totalDuration 900.
	 */
	private final ArrayList<Integer> durations;
	private final ArrayList<Integer> offsets;
	private final ArrayList<Integer> types;
	private boolean halted = false;
	/**
	 * Weighted milliseconds of completed segments; partialWeighted holds the current segment's
	 * share, and the elapsed pair does the same unweighted.
	 */
	private float weightedElapsed = 0f;
	private float partialWeighted = 0f;
	private float totalElapsed = 0f;
	private float partialElapsed = 0f;
	/**
	 * Starts at 32768, which selects the Timeline in getCurrent and getSummary.
	 */
	private int state = 1 << 15;
	private ArrayList<BaseTimer> segments = new ArrayList<BaseTimer>();
	private boolean looping = false;
	/**
	 * Start of the whole walk, used by getElapsedSeconds and required by isRunning.
	 */
	private long startTime2 = 0L;
	private long firstLapTime = 0L;
	private boolean[] settings;
	private boolean restored = false;

	/**
	 * Copies timing, totals and the three lists but leaves segments empty, so the copy's select
	 * methods return null; shifted makes its getIndex one lower.
	 */
	private SegmentTimer(SegmentTimer segmentTimer) {
		super(segmentTimer.count);
		this.totalDuration = segmentTimer.totalDuration;
		this.durations = new ArrayList<Integer>(segmentTimer.durations);
		this.offsets = new ArrayList<Integer>(segmentTimer.offsets);
		this.types = new ArrayList<Integer>(segmentTimer.types);
		copyState(segmentTimer);
		this.shifted = true;
	}

	public SegmentTimer(Session session) {
		super(session.getEntries().size());
		int duration = 0;
		ArrayList<Session.Interval> entries = session.getEntries();
		this.durations = new ArrayList<Integer>(this.count);
		this.offsets = new ArrayList<Integer>(this.count);
		this.types = new ArrayList<Integer>(this.count);

		for (Session.Interval interval : entries) {
			int seconds = interval.minutes * 60;
			this.durations.add(seconds);
			this.offsets.add(duration);
			this.types.add(interval.type);
			duration += seconds;
		}

		this.totalDuration = duration;
	}

	public static SegmentTimer create(long baseTime, long state, long elapsedSeconds, long weighted, Session session, Timeline timeline) {
		SegmentTimer segmentTimer = new SegmentTimer(session);
		segmentTimer.baseTime = baseTime;
		long now = SystemClock.elapsedRealtime();
		int status = (int) state;
		segmentTimer.state = status;
		// The weighted total is saved times ten, so 125 restores as 12.5.
		segmentTimer.weightedElapsed = weighted * 1.0f / 10.0f;
		segmentTimer.setupSegments(timeline);
		int index = status & 0xfff;
		BaseTimer target;
		// the upper bits of the state select which timer is restored
		switch (status & ~0xfff) {
			case 8192:
				target = segmentTimer.segments.get(2);
				break;
			case 16384:
				target = segmentTimer.segments.get(1);
				break;
			case 32768:
				target = segmentTimer.segments.get(0);
				break;
			default:
				// Restoring the walk itself backdates startTime2 by the session's getMetricColor()
				// seconds and books the saved seconds as completed time.
				segmentTimer.startTime2 = (long) (now - session.getMetricColor() * 1000.0f);
				segmentTimer.totalElapsed = 1000L * elapsedSeconds;
				target = segmentTimer;
				break;
		}
		// start leaves the chosen timer paused at now with elapsedSeconds already elapsed. A
		// ThresholdTimer saved as 8193 asks for index 1 but is clamped to 0, because its count is
		// 1.
		target.start(index, elapsedSeconds, now);
		return segmentTimer;
	}

	private long remainingMillis() {
		return this.index == this.count ? 0L :
									this.durations.get(this.index).intValue() *
												1000 - this.getElapsed();
	}

	public int getDuration(int index) {
		int duration = 0;
		if (index >= 0 && index < this.count) {
			duration = this.durations.get(index).intValue();
		}
		return duration;
	}

	public int getType(int index) {
		int type = -1;
		if (index >= 0 && index < this.count) {
			type = this.types.get(index).intValue();
		}
		return type;
	}

	/**
	 * Like getType, but one past the last interval reads as type 3 while looping.
	 */
	public int typeOf(int index) {
		int type = -1;
		if (index >= 0) {
			if (index < this.count) {
				type = this.types.get(index).intValue();
			} else if (index == this.count && this.isLooping()) {
				type = 3;
			}
		}
		return type;
	}

	public int getTickSeconds() {
		int result = 0;
		if (this.firstLapTime != 0L) {
			result =
					(int) (this.getEndTime() - this.firstLapTime - this.pausedTotal) / 1000;
		}
		return result;
	}

	public int getState() {
		return this.state;
	}

	public BaseTimer getCurrent() {
		BaseTimer current = this;
		// -4096 is the same mask as ~0xfff. Any upper bits other than the three flags, including
		// 0, select the walk itself, and the 0L arguments look timers up without restarting them.
		switch (this.getState() & -4096) {
			case 8192:
				current = this.selectRest(0L);
				break;
			case 16384:
				current = this.selectPause(0L);
				break;
			case 32768:
				current = this.selectRun(0L);
				break;
		}
		return current;
	}

	public Throttle selectPause(long time) {
		Throttle throttle;
		if (this.segments.size() != 3) {
			throttle = null;
		} else {
			throttle = (Throttle)this.segments.get(1);
			// Only a positive time restarts the Throttle and hands state to it.
			if (time > 0L) {
				throttle.reset(time);
				this.state = throttle.getStatus();
			}
		}
		return throttle;
	}

	public int getElapsedSeconds() {
		return (int)(this.getEndTime() - this.startTime2 - this.pausedTotal) / 1000;
	}

	public ArrayList<Integer> getDurations() {
		return this.durations;
	}

	public long getBaseTime() {
		return this.baseTime;
	}

	public long getWeightedTotal() {
		return (long) ((this.weightedElapsed + this.partialWeighted) * 10.0f);
	}

	public int getRemaining() {
		int seconds = this.getSeconds();
		// Seconds left in the whole session: with durations 300 and 600, index 1 and 120 seconds
		// into it, 900 - 120 - 300 gives 480.
		return this.index == this.count ? 0 :
												this.totalDuration -
													seconds -
													this.offsets.get(this.index)
																.intValue();
	}

	public Timeline selectRun(long time) {
		Timeline timeline;
		if (this.segments.size() != 3) {
			timeline = null;
		} else {
			timeline = (Timeline) this.segments.get(0);
			if (time > 0L) {
				timeline.reset(time);
				this.state = timeline.getStatus();
			}
		}
		return timeline;
	}

	public boolean canMove(boolean forward) {
		boolean canMove = true;
		if (forward && this.index < this.count) {
			// NOP
		} else if (!forward && this.index > 0) {
			// NOP
		} else {
			canMove = false;
		}
		return canMove;
	}

	public boolean isLooping() {
		return this.looping;
	}

	public int advance(boolean forward) {
		lastUpdate = SystemClock.elapsedRealtime();
		// Time spent in the current segment, booked into both totals under that segment's type
		// weight whichever way the move goes.
		long turn = this.getEndTime() - this.segmentStart - this.pausedTotal;
		if (forward) {
			if (this.index < this.count) {
				this.weightedElapsed += Session.Interval
												.getWeight(this.getType(this.index)) *
										(float) turn;
				this.partialWeighted = 0.0f;
				this.totalElapsed += (float) turn;
				this.partialElapsed = 0.0f;
				this.index++;
				// While not paused, subtracting pausedTotal makes the new segment's elapsed time
				// start at zero, since getElapsed subtracts it again.
				this.segmentStart = this.lastUpdate - this.pausedTotal;
				if (this.index == this.count && !this.looping) {
					// Ending a non-looping walk freezes every elapsed value through startTime.
					this.markFirstTick();
				}
				if (this.firstLapTime == 0L) {
					this.firstLapTime = this.segmentStart;
				}
			}
		} else if (this.index > 0) {
			this.weightedElapsed += Session.Interval
											.getWeight(this.getType(this.index)) *
									(float) turn;
			this.partialWeighted = 0.0f;
			this.totalElapsed += (float) turn;
			this.partialElapsed = 0.0f;
			--this.index;
			this.segmentStart = lastUpdate - pausedTotal;
		}
		return this.index;
	}

	public void setupSegments(Timeline timeline) {
		// Order matters: the select methods cast positions 0, 1 and 2 to Timeline, Throttle and
		// ThresholdTimer.
		this.segments.clear();
		timeline.setBaseTime(this.baseTime);
		this.segments.add(timeline);
		Throttle throttle = new Throttle();
		throttle.setBaseTime(this.baseTime);
		this.segments.add(throttle);
		ThresholdTimer thresholdTimer = new ThresholdTimer();
		thresholdTimer.setBaseTime(this.baseTime);
		this.segments.add(thresholdTimer);
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public void restart(long time, long baseTime) {
		this.baseTime = baseTime;
		this.reset(time);
		this.updateBaseTime();
		// selectRun restarts the Timeline at the same time and replaces the state that reset set.
		this.selectRun(time);
	}

	public void markFirstTick() {
		if (this.startTime == 0L) {
			this.startTime = SystemClock.elapsedRealtime();
		}
	}

	public void updateBaseTime() {
		if (this.segments.size() == 3) {
			Iterator iterator = this.segments.iterator();
			while (iterator.hasNext()) {
				((BaseTimer) iterator.next()).setBaseTime(this.baseTime);
			}
		}
	}

	@Override
	protected int getModeFlag() {
		// Flag 0 keeps the walk's own status equal to its index.
		return 0;
	}

	@Override
	public boolean isRunning() {
		return this.startTime2 != 0L && this.baseTime > 0L &&
					this.segmentStart != 0L;
	}

	@Override
	public int resume() {
		int resume = super.resume();
		this.state = this.getStatus();
		return resume;
	}

	@Override
	public void reset(long time) {
		super.reset(time);
		this.halted = false;
		this.startTime2 = time;
		// With index 0 after the reset, state becomes 0 and the walk itself is selected.
		this.state = this.getStatus();
	}

	@Override
	public int update(long time) {
		lastUpdate = time;
		// Take durations of 60 and 120 seconds at index 0 with 150000 ms elapsed. The loop passes
		// the first segment, leaving index 1, segmentStart 60000 ms later and a remainder of 90000
		// ms as the partial values. The 60000 ms consumed are booked under the type of the segment
		// the update began in.
		long elapsed = this.getEndTime() - this.segmentStart - this.pausedTotal;
		int newIndex = this.index;
		int cursor = this.index;
		long start = this.segmentStart;
		long remainder = elapsed;
		// skip over every segment that has already been completed
		while (cursor < this.count &&
				remainder >= (long)(this.durations.get(cursor).intValue() * 1000)) {
			++newIndex;
			long segmentMillis = (long)(this.durations.get(cursor).intValue() * 1000);
			long nextStart = segmentMillis + start;
			remainder -= segmentMillis;
			cursor++;
			start = nextStart;
		}
		long consumed;
		if(newIndex < this.count) {
			partialWeighted = (float)remainder * Session.Interval.getWeight(this.getType(newIndex));
			partialElapsed = (float)remainder;
		}
		else{
			if(looping) {
				// When looping, time past the last segment is weighted by the type at position 1.
				partialWeighted = (float)remainder * Session.Interval.getWeight(this.getType(1));
				partialElapsed = (float)remainder;
			}
			else{
				partialWeighted = 0f;
				partialElapsed = 0f;
			}
		}
		if(this.index != newIndex && this.index < this.count) {
			consumed = elapsed - remainder;
			weightedElapsed += (float)consumed * Session.Interval.getWeight(this.getType(this.index));
			totalElapsed += (float)consumed;
		}
		this.segmentStart = start;
		this.index = newIndex;
		// getType returns -1 past the end, so reaching the end also sets firstLapTime if no
		// segment with a non-zero type did.
		if(this.firstLapTime == 0L && this.getType(this.index) != 0) {
			this.firstLapTime = start;
		}
		if(this.index == this.count && !this.looping) {
			this.markFirstTick();
		}
		return this.index;
	}

	/**
	 * null reads the flag; any other value stores it and returns it.
	 */
	public boolean halted(Boolean halted) {
		boolean result;
		if (halted == null) {
			result = this.halted;
		} else {
			this.halted = halted.booleanValue();
			result = halted.booleanValue();
		}
		return result;
	}

	public void copyState(SegmentTimer segmentTimer) {
		super.copyFrom(segmentTimer);
		this.startTime2 = segmentTimer.startTime2;
		this.weightedElapsed = segmentTimer.weightedElapsed;
		this.partialWeighted = segmentTimer.partialWeighted;
		this.totalElapsed = segmentTimer.totalElapsed;
		this.partialElapsed = segmentTimer.partialElapsed;
		this.shifted = false;
	}

	public void syncState() {
		if (this.segments.size() == 3) {
			this.state = ((ThresholdTimer) this.segments.get(2)).getStatus();
		}
	}

	/** The voice coach's switches the walk runs with (mute, counts, tips). */
	public void setSettings(boolean[] settings) {
		this.settings = settings;
	}

	public boolean[] getSettings() {
		return settings;
	}

	/** Restored from the saved summary after the app was closed. */
	public void setRestored(boolean restored) {
		this.restored = restored;
	}

	public boolean isRestored() {
		return restored;
	}

	/**
	 * Starts the current part: the walk itself goes on from where it was (a restored walk waits
	 * paused); from the warm-up the count-down to the walk begins.
	 */
	public void startCurrent(long time) {
		if (this.getCurrent() == this) {
			this.resume();
		} else {
			this.nextSegment(time);
		}
	}

	/** Moves on at this time: the warm-up ends in the count-down, the count-down in the walk. */
	public void nextSegment(long time) {
		switch (this.state & ~0xfff) {
			case 32768:
			// Both the Timeline and the Throttle hand over to the countdown; the time must be
			// positive for it to restart.
			case 16384:
				this.selectRest(time);
				break;
			case 8192:
				this.reset(time);
				break;
			default:
				break;
		}
	}

	/** True when the part that runs now is over and the next one is due. */
	public boolean isPartOver(long time) {
		switch (this.state & ~0xfff) {
			case 32768:
				Timeline timeline = this.selectRun(0L);
				// Both checks update the chosen timer as a side effect; the countdown reports over
				// once its index reaches 1, four seconds in.
				timeline.update(time);
				return timeline.remainingMs() <= 0L;
			case 8192:
				ThresholdTimer countDown = this.selectRest(0L);
				return countDown.update(time) == 1;
			default:
				return false;
		}
	}

	public SegmentTimer copy() {
		return new SegmentTimer(this);
	}

	public ThresholdTimer selectRest(long time) {
		ThresholdTimer thresholdTimer;
		if (this.segments.size() != 3) {
			thresholdTimer = null;
		} else {
			thresholdTimer = (ThresholdTimer) this.segments.get(2);
			if (time > 0L) {
				thresholdTimer.reset(time);
				this.state = thresholdTimer.getStatus();
			}
		}
		return thresholdTimer;
	}

	public long[] getSummary() {
		long[] summary = new long[]{0L, -1L, -1L, -1L};
		// Without three sub-timers the summary stays 0, -1, -1, -1.
		if (this.segments != null) {
			if (this.segments.size() == 3) {
				summary[0] = this.getBaseTime();
				BaseTimer baseTimer = null;
				switch (this.state & -4096) {
					case 8192:
						baseTimer = this.segments.get(2);
						break;
					case 16384:
						baseTimer = this.segments.get(1);
						break;
					case 32768:
						baseTimer = this.segments.get(0);
						break;
					default:
						baseTimer = this;
						break;
				}
				summary[1] = (long) baseTimer.getStatus();
				summary[2] = (long) baseTimer.getSeconds();
				// The weighted total is saved only while the walk runs, otherwise 0.
				if (this.isRunning()) {
					summary[3] = this.getWeightedTotal();
				} else {
					summary[3] = 0L;
				}
			}
		}
		return summary;
	}

	public float[] diffFrom(SegmentTimer segmentTimer) {
		float[] diff = null;
		// With the same segment and booked totals, this returns the change in partial seconds and
		// in partial weighted value times ten. Otherwise it returns four values, and the booked
		// differences drop the other timer's partial share. For example, an other partial of 20000
		// and total of 100000 against this total of 130000 gives 10 seconds newly booked.
		if (this.index == segmentTimer.index &&
				this.totalElapsed == segmentTimer.totalElapsed &&
				this.weightedElapsed == segmentTimer.weightedElapsed) {
			diff = new float[]{(this.partialElapsed -
											  segmentTimer.partialElapsed) /
											 1000.0f,
					(this.partialWeighted - segmentTimer.partialWeighted) *
							10.0f};
		} else {
			diff = new float[]{this.partialElapsed / 1000.0f,
					(this.totalElapsed - segmentTimer.totalElapsed -
							 segmentTimer.partialElapsed) / 1000.0f,
					this.partialWeighted * 10.0f,
					(this.weightedElapsed - segmentTimer.weightedElapsed -
							 segmentTimer.partialWeighted) * 10.0f};
		}
		return diff;
	}

	public int getRemainingSeconds() {
		return (int) (this.remainingMillis() * 0.001f);
	}
}

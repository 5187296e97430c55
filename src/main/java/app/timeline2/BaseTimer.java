/*
 * Tracks elapsed milliseconds of SystemClock.elapsedRealtime across count consecutive segments,
 * where index reaching count means finished. Elapsed time is the end time minus segmentStart minus
 * pausedTotal. The end time is startTime once set, else pauseStart while paused, else lastUpdate.
 * Subclasses supply update(time), which records lastUpdate and moves index, and getModeFlag, which
 * is ORed into getStatus.
 */
package app.timeline2;

import android.os.SystemClock;

public abstract class BaseTimer {
	public final int count;
	protected int index = 0;
	protected long baseTime = 0L;
	protected long pauseStart = 0L;
	protected long lastUpdate = 0L;
	protected long pausedTotal = 0L;
	protected long segmentStart = 0L;
	protected long startTime = 0L;
	/**
	 * Set by subclasses on copies so getIndex reports one less; copyFrom clears it.
	 */
	protected boolean shifted = false;

	protected BaseTimer(int count) {
		this.count = count;
	}

	public void copyFrom(BaseTimer other) {
		this.baseTime = other.baseTime;
		this.index = other.index;
		this.segmentStart = other.segmentStart;
		this.pausedTotal = other.pausedTotal;
		this.pauseStart = other.pauseStart;
		this.lastUpdate = other.lastUpdate;
		this.startTime = other.startTime;
		this.shifted = false;
	}

	public boolean isFinished() {
		return this.index == this.count;
	}

	public void start(int index, long duration, long lastUpdate) {
		// Clamping keeps a restored timer from reporting finished. segmentStart is backdated by
		// duration seconds and the timer is left paused at lastUpdate, so start(2, 30, 100000)
		// with a count of 3 gives index 2 and 30000 ms elapsed.
		this.index = index >= this.count ? this.count - 1 : index;
		this.segmentStart = lastUpdate - duration * 1000L;
		this.pausedTotal = 0L;
		this.pauseStart = lastUpdate;
	}

	public int getSeconds() {
		return (int) (this.getElapsed() * 0.001f);
	}

	public long getElapsed() {
		long elapsed = 0;
		if (this.index != this.count && this.getEndTime() != 0L) {
			elapsed = this.getEndTime() - this.segmentStart - this.pausedTotal;
		}
		return elapsed;
	}
	
	public int getIndex() {
		return this.shifted ? this.index - 1 : this.index;
	}
	
	protected abstract int getModeFlag();
	
	public int getStatus() {
		return this.getIndex() | this.getModeFlag();
	}

	protected long getEndTime() {
		long endTime = this.startTime;
		if (this.startTime == 0L) {
			endTime = this.pauseStart == 0L ? this.lastUpdate :
											  this.pauseStart;
		}
		return endTime;
	}

	public boolean isPaused() {
		return this.pauseStart != 0L;
	}

	public boolean hasStartMark() {
		return this.startTime != 0L;
	}

	public boolean isRunning() {
		return this.baseTime > 0L && this.segmentStart != 0L;
	}

	public int pause() {
		if (this.pauseStart == 0L) {
			this.pauseStart = SystemClock.elapsedRealtime();
		}
		return this.index;
	}

	public int resume() {
		if (this.pauseStart > 0L) {
			long time = SystemClock.elapsedRealtime();
			long delta = time - this.pauseStart;
			// A pause from 5000 to 8000 adds 3000 to pausedTotal before update re-evaluates the
			// segment.
			this.pausedTotal += delta;
			this.pauseStart = 0L;
			this.update(time);
		}
		return this.index;
	}

	public void setBaseTime(long baseTime) {
		this.baseTime = baseTime;
	}

	public void reset(long segmentStart) {
		this.index = 0;
		this.segmentStart = segmentStart;
		this.pausedTotal = 0L;
		this.startTime = 0L;
		this.pauseStart = 0L;
	}

	public abstract int update(long time);
}

/*
 * A one-segment four-second countdown that reports flag 8192. update moves index from 0 to 1 once
 * 4000 ms have elapsed, and setting startTime to that mark freezes elapsed at exactly 4000.
 */
package app.timeline2;

public class ThresholdTimer extends BaseTimer {
	public ThresholdTimer() {
		super(1);
	}

	@Override
	protected int getModeFlag() {
		return 8192;
	}

	@Override
	public int update(long time) {
		this.lastUpdate = time;
		long elapsed = this.getElapsed();
		if (this.index == 0 && elapsed >= 4000L) {
			this.index = 1;
			this.startTime = this.segmentStart + this.pausedTotal + 4000L;
		} else if (this.index == 1) {
		} else {
			this.index = 0;
		}
		return this.index;
	}

	public ThresholdTimer copy() {
		ThresholdTimer copy = new ThresholdTimer();
		copy.copyFrom(this);
		copy.shifted = true;
		return copy;
	}

	public long getRemainingMillis() {
		long remaining = 0L;
		if (this.index != this.count) {
			remaining = 4000L - this.getElapsed();
		}
		return remaining;
	}

	public void alignToSecond() {
		if (this.isPaused()) {
			long elapsed = this.getElapsed();
			// Paused time grows by the part of a second still open, 700 ms for 2300 ms elapsed,
			// before resuming.
			int alignment = (int) (1000L - elapsed % 1000L);
			this.pausedTotal += (long) alignment;
			this.resume();
		}
	}
}

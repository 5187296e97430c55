/*
 * Models a stream cut into equal-size segments spanning the range from startUs to endUs, with
 * segment times derived from rate and config.timescale. The constructor derives the segment count
 * and total duration once. getPoints maps a requested time to a segment and returns one or two
 * positions, each a scaled time paired with the segment's start offset.
 */
package app.seek;

import media.SeekPosition;
import media.SeekTable;
import util.SearchUtil;

final class FixedSeekMap implements SeekTable {
  private final SeekConfig config;
  private final int rate;
  private final long segmentCount;
  private final long startUs;
  private final long durationUs;

  public FixedSeekMap(
      SeekConfig config, int rate, long startUs, long endUs) {
    this.config = config;
    this.rate = rate;
    this.startUs = startUs;
    segmentCount = (endUs - startUs) / config.segmentDuration;
    durationUs = scaleTime(segmentCount);
  }

   private long scaleTime(long segment) {
      return SearchUtil.scaleLargeValue(
          segment * rate,
          1_000_000L,
          config.timescale);
   }

  @Override
  public Points getPoints(long timestampUs) {
    // Segment is floor(timescale * timestampUs / (rate * 1e6)), clamped to valid segments; e.g.
    // timescale 48000, rate 1024, 50000 → 2. If that segment's time falls before the request and a
    // next segment exists, both bracketing points are returned.
    long segment =
        SearchUtil.clamp(
            config.timescale * timestampUs
                / (rate * 1_000_000L),
            0L,
            segmentCount - 1);
    long seekOffset = startUs + segment * config.segmentDuration;
    long timeUs = scaleTime(segment);
    SeekPosition seekPoint = new SeekPosition(timeUs, seekOffset);
    if (timeUs < timestampUs && segment != segmentCount - 1) {
      long secondOffset =
          startUs + (segment + 1) * config.segmentDuration;
      long time = scaleTime(segment + 1);
      SeekPosition secondPoint = new SeekPosition(time, secondOffset);
      return new Points(seekPoint, secondPoint);
    } else {
      return new Points(seekPoint);
    }
  }

  @Override
  public boolean isSeekable() {
    return true;
  }

  @Override
  public long getDurationUs() {
    return durationUs;
  }
}

/*
 * A subtitle with a single event at time 0: the same cue list applies at every non-negative time,
 * and no cues apply before it. getNextEventTimeIndex gives index 0 for negative times and -1
 * otherwise, meaning no later event.
 */
package subtitle;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.Subtitle;

import java.util.Collections;
import java.util.List;

import androidx.media3.common.util.Assertions;

final class StaticSubtitle implements Subtitle {
  private final List<Cue> cues;

  public StaticSubtitle(final List<Cue> cues) {
    this.cues = cues;
  }

  @Override
  public int getNextEventTimeIndex(final long timeUs) {
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public List<Cue> getCues(final long timeUs) {
    return timeUs >= 0 ? this.cues : Collections.emptyList();
  }

  @Override
  public long getEventTime(final int index) {
    Assertions.checkArgument(index == 0);
    return 0;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }
}

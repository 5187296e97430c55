/*
 * Serves WebVTT cues as a subtitle. Each cue's start and end sit in intervals at the same position
 * as the cue in the list, and a sorted copy of all those edges supplies the event times. getCues
 * checks every cue against a time and stacks cues that have no set line.
 */
package timing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;

final class CueTimeline implements Subtitle {

	/**
	 * Holds each cue's start at 2i and its end at 2i+1, matching the order of cues.
	 */
	private final long[] intervals;

	/**
	 * Duplicates are kept, so the count is always twice the number of cues.
	 */
	private final long[] sortedEdges;

	private final List<WebvttCueInfo> cues;

	public CueTimeline(List<WebvttCueInfo> list) {
		cues = Collections.unmodifiableList(new ArrayList<>(list));
		intervals = new long[list.size() * 2];
		for (int i = 0; i < list.size(); i++) {
			WebvttCueInfo fragmentAtIndex = list.get(i);
			int idx = i * 2;
			long[] array = intervals;
			array[idx] = fragmentAtIndex.startTimeUs;
			array[idx + 1] = fragmentAtIndex.endTimeUs;
		}
		long[] j = intervals;
		sortedEdges = Arrays.copyOf(j, j.length);
		Arrays.sort(sortedEdges);
	}

	@Override
	public int getNextEventTimeIndex(long after) {
		// Finds the first edge strictly after the given time. For edges [0,2,2,5] and after=2 it
		// gives 3 (time 5). Past the last edge it gives -1.
		int index = Util.binarySearchCeil(sortedEdges, after, false, false);
		return index < sortedEdges.length ? index : -1;
	}

	@Override
	public List<Cue> getCues(long time) {
		ArrayList<Cue> activeCues = new ArrayList<>();
		ArrayList<WebvttCueInfo> definedCues = new ArrayList<>();
		for (int i = 0; i < cues.size(); i++) {
			long[] intervalArray = intervals;
			int idx = i * 2;
			// The end is exclusive, so a cue spanning [1s,3s) is not active at 3s.
			if (intervalArray[idx] <= time && time < intervalArray[idx + 1]) {
				WebvttCueInfo fragment = cues.get(i);
				Cue cue = fragment.cue;
				if (cue.line == Cue.DIMEN_UNSET) {
					definedCues.add(fragment);
				} else {
					activeCues.add(cue);
				}
			}
		}
		// Sorting by start gives earlier cues the lower line positions.
		Collections.sort(definedCues, (fragment, fragment2) -> Long.compare(fragment.startTimeUs, fragment2.startTimeUs));
		for (int i2 = 0; i2 < definedCues.size(); i2++) {
			// Line type 1 is a line number, and negative values count up from the bottom. The
			// first unset cue gets -1 (the bottom line), the next -2, and so on.
			activeCues.add(definedCues.get(i2).cue.buildUpon().setLine(-1 - i2, 1).build());
		}
		return activeCues;
	}

	@Override
	public long getEventTime(int i) {
		Assertions.checkArgument(i >= 0);
		Assertions.checkArgument(i < sortedEdges.length);
		return sortedEdges[i];
	}

	@Override
	public int getEventTimeCount() {
		return sortedEdges.length;
	}
}

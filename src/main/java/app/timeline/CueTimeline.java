/*
 * Exposes a CueProvider's cues through the TimeIndex interface. The provider's event times are
 * fetched once when the timeline is built and are then used for index lookups. Cue queries go back
 * to the provider with the cue, style and label maps held here.
 */
package app.timeline;

import app.util.SearchUtil;

import app.text.TimeIndex;

import app.cue.Cue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class CueTimeline implements TimeIndex {
    private final CueProvider provider;
    private final Map<String, CueStyle> styles;
    private final Map<String, String> labels;
    private final Map<String, CueSpec> cues;
    private final long[] times;

    public CueTimeline(CueProvider provider, Map<String, CueSpec> cueMap, Map<String, CueStyle> styles, Map<String, String> labels) {
        this.provider = provider;
        this.styles = styles;
        this.labels = labels;
        // A null cue map becomes an empty map, so the provider never receives null for it.
        if (cueMap != null) {
            cueMap = Collections.unmodifiableMap(cueMap);
        } else {
            cueMap = Collections.emptyMap();
        }

        this.cues = cueMap;
        this.times = provider.getEventTimes();
    }

    @Override
    public int indexOfTime(long at) {
        long[] times = this.times;
        int index = SearchUtil.binarySearchCeil(times, at, false, false);
        // An index equal to the array length is reported as -1.
        return index < times.length ? index : -1;
    }

    @Override
    public List<Cue> getCues(long at) {
        return this.provider.getCues(at, this.cues, this.styles, this.labels);
    }

    @Override
    public long getTime(int index) {
        return this.times[index];
    }

    @Override
    public int size() {
        return this.times.length;
    }
}

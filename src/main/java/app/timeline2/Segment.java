/*
 * Describes one timed segment whose visible label changes with time. The label follows a cyclic
 * schedule of weights or, without usable weights, changes every interval ms. Running sums of the
 * weights are cached and rebuilt lazily, and each setter drops the cache.
 */
package app.timeline2;

import app.base.StringDecoder;

import java.util.ArrayList;

public class Segment implements Cloneable {
    public String type;
    public String name, label, url, path;
    private int interval;
    private ArrayList<String> labels;
    private ArrayList<Integer> weights;
    private int total = 0;
    private int[] cumulative = null;
    public int duration, width;
    public ArrayList<String> words;
    public float scale;

    /**
     * Weights [100, 300, 200] give cumulative [100, 400, 600] and total 600. Null lists or lists
     * of different lengths give an empty array and total 0, which sends lookupPosition to the
     * interval rule.
     */
    private void buildCumulative() {
        if (cumulative != null) return;
        if (weights == null || labels == null ||
            weights.size() != labels.size()) {
            cumulative = new int[0];
            total = 0;
            return;
        }
        int sz = weights.size();
        cumulative = new int[sz];
        int acc = 0;
        for (int i = 0; i < sz; i++) {
            acc += weights.get(i);
            cumulative[i] = acc;
        }
        total = acc;
    }
    @Override
    public Segment clone() {
        // Both paths copy references only, so the label, word and weight lists and the cumulative
        // array are shared with the original.
        try {
            return (Segment) super.clone();
        } catch (Throwable t) {
            t.printStackTrace();
            Segment clone = new Segment();
            clone.name = this.name;
            clone.label = this.label;
            clone.url = this.url;
            clone.path = this.path;
            clone.type = this.type;
            clone.duration = this.duration;
            clone.width = this.width;
            clone.scale = this.scale;
            clone.interval = this.interval;
            clone.labels = this.labels;
            clone.words = this.words;
            clone.weights = this.weights;
            clone.cumulative = this.cumulative;
            clone.total = this.total;
            return clone;
        }
    }
    public float getScaledDuration() {
        // For one type the duration counts a quarter, e.g. 60 gives 15.0.
        if (StringDecoder.decode("cw==", "QsSkBzRC").equals(type))
            return duration / 4.0f;
        return duration;
    }
    /**
     * Packs the ms until the label changes above the low eight bits and the label index in them,
     * matching how Timeline unpacks the value. With the weights above and ms 1250: pos is 50, and
     * the first sum over 50 is 100 at index 0, giving (50 << 8) + 0. 256000 is 1000 << 8 with
     * index 0.
     */
    public int lookupPosition(int ms) {
        buildCumulative();
        int pos;
        if (total != 0) {
            pos = ms % total;
            if (cumulative.length == 0) {
                return 256000;
            }
            for (int i = 0; i < cumulative.length; i++) {
                int c = cumulative[i];
                if (pos < c) return (c - pos << 8) + i;
            }
            return 256000;
        }
        int n = labels.size();
        if ((n == 0) || (interval == 0)) {
            return 256000;
        }
        // Interval 500, three labels, ms 1200: slot 2, index 2, 300 ms left, giving (300 << 8) +
        // 2.
        int slot = ms / interval;
        int idx = slot % n;
        return ((interval * (slot + 1) - ms) << 8) + idx;
    }
    public String getLabel(int idx) {
        if ((labels.size() <= idx) || (idx < 0)) return "";
        return labels.get(idx);
    }
    public ArrayList<String> getLabels() { return labels; }
    public void setLabels(ArrayList<String> labels) {
        this.cumulative = null;
        this.labels = labels;
    }
    public void setInterval(int ms) {
        this.cumulative = null;
        this.interval = ms;
    }
    public void setWeights(ArrayList<Integer> weights) {
        this.cumulative = null;
        this.weights = weights;
    }
}

/*
 * Builds a drawable route spec from JSON, keeps it in public fields, and writes it back to JSON.
 * parse reads the scalar fields and, depending on kind, the padding and radii arrays plus raw
 * point data. parsePoints then turns the raw data into LatLngPoint objects and fits builder around
 * them, so a spec parsed with skipParse true has no points until parsePoints is called.
 * computeTotals runs after the arrays are set and may replace duration, color and size with their
 * sums. toJson always writes the point list as an encoded polyline, together with the three
 * arrays.
 */
package app.timeline2;

import app.base.StringDecoder;
import java.util.Objects;
import app.util.PolylineUtils;

import android.graphics.Path;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathSpec implements Cloneable {

    public float duration;
    public float[] innerPadding;
    public float[] outerPadding;
    public int order;
    public float size;
    public int color;
    public float[] radii;
    public String name;
    public boolean enabled;
    public Path path;
    public int style;
    public List<LatLngPoint> points;
    public String rawData;
    /**
     * Filled only by parsePoints: the first point sets it, later points extend it, then it is
     * snapped. It is final and shared by reference with any clone.
     */
    public final LongitudeBounds builder;
    public int count;
    public float[] endValues;
    public float[] startValues;
    /**
     * Selects how parse and parsePoints read the raw data: 1 and 2 mean an array of two-number
     * arrays, 3 an encoded polyline string, and any other value an array of objects with two
     * numeric members.
     */
    public int kind;
    public int flags;
    /**
     * Set true only by computeTotals, and only when at least one array sums to a nonzero value;
     * nothing here sets it back to false.
     */
    public boolean parsed = false;
    /** The route line built for a map thumbnail of this size (RouteTrackerView), in px. */
    public int pathWidth, pathHeight;

    /**
     * Starts each array as four zeros so computeTotals, clone and writeFloats find non-null arrays
     * even when the JSON or create supplies none.
     */
    PathSpec() {
        innerPadding = new float[4];
        outerPadding = new float[4];
        radii = new float[4];
        builder = new LongitudeBounds();
    }
    /**
     * Required fields use getDouble and getInt, so a missing or non-numeric value throws
     * JSONException; the rest fall back to the given defaults. With skipParse true the raw data
     * stays in rawData and points stays null until parsePoints runs.
     */
    public static PathSpec parse(String json, boolean skipParse) throws JSONException {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError this collects garbage and parses once more; a second failure
            // propagates to the caller.
            e.printStackTrace();
            System.gc();
            System.runFinalization();
            obj = new JSONObject(json);
        }
        PathSpec spec = new PathSpec();
        spec.duration = (float)obj.getDouble(StringDecoder.decode("", ""));
        spec.color = obj.getInt(StringDecoder.decode("", ""));
        spec.size = (float)obj.getDouble(StringDecoder.decode("", ""));
        spec.name = obj.optString(StringDecoder.decode("", ""), "");
        spec.order = obj.optInt(StringDecoder.decode("", ""), 0);
        spec.enabled = obj.optBoolean(StringDecoder.decode("", ""), false);
        spec.style = obj.optInt(StringDecoder.decode("", ""), 0);
        spec.kind = obj.optInt(StringDecoder.decode("", ""), 0);
        // Kind 3 reads raw data and then the arrays. Kind 2 reads the arrays, computes totals and
        // falls through to read raw data like kind 1 and unknown kinds. Kind 1 and unknown kinds
        // never call computeTotals, so their duration, color and size stay as read.
        switch (spec.kind) {
            case 3:
                spec.rawData = obj.optString(StringDecoder.decode("", ""));
                readFloats(spec, obj, StringDecoder.decode("", ""));
                readFloats(spec, obj, StringDecoder.decode("", ""));
                readFloats(spec, obj, StringDecoder.decode("", ""));
                // Runs after the scalar fields are read, so nonzero array sums overwrite them; for
                // example inner padding [1, 2, 0, 0] turns duration into 3.
                spec.computeTotals();
                break;
            case 2:
                readFloats(spec, obj, StringDecoder.decode("", ""));
                readFloats(spec, obj, StringDecoder.decode("", ""));
                readFloats(spec, obj, StringDecoder.decode("", ""));
                spec.computeTotals();
                // fall through
            case 1:
            default:
                spec.rawData = obj.optString(StringDecoder.decode("", ""));
                break;
        }
        if (!skipParse) spec.parsePoints();
        return spec;
    }
    /**
     * Null arrays keep the four-zero defaults, and the points list is stored as given, not copied.
     * rawData stays null, so a later parsePoints does nothing and builder is never fitted for
     * specs made here.
     */
    public static PathSpec create(final float duration, final int color, final float size, final float[] innerPadding, final float[] radii, final float[] outerPadding, final String name, final int order, final boolean enabled, final int style, final ArrayList<LatLngPoint> points) {
        final PathSpec pathSpec = new PathSpec();
        pathSpec.duration = duration;
        pathSpec.color = color;
        pathSpec.size = size;
        if (innerPadding != null) {
            pathSpec.innerPadding = innerPadding;
        }
        if (radii != null) {
            pathSpec.radii = radii;
        }
        if (outerPadding != null) {
            pathSpec.outerPadding = outerPadding;
        }
        pathSpec.name = name;
        pathSpec.points = points;
        pathSpec.order = order;
        pathSpec.enabled = enabled;
        pathSpec.style = style;
        pathSpec.computeTotals();
        return pathSpec;
    }
    /**
     * A missing or empty JSON array leaves the target untouched, and a key that matches none of
     * the three leaves every array as it was. A matching key gets a fresh array sized to the JSON
     * array, which may differ from four.
     */
    private static void readFloats(final PathSpec pathSpec, final JSONObject jsonObject, final String key) throws JSONException {
        final JSONArray values = jsonObject.optJSONArray(key);
        if (values == null || values.length() == 0) {
            return;
        }
        final int length = values.length();
        float[] target = null;
        if (StringDecoder.decode("", "").equals(key)) {
            target = (pathSpec.innerPadding = new float[length]);
        }
        else if (StringDecoder.decode("", "").equals(key)) {
            target = (pathSpec.outerPadding = new float[length]);
        }
        else if (StringDecoder.decode("", "").equals(key)) {
            target = (pathSpec.radii = new float[length]);
        }
        if (target != null) {
            for (int i = 0; i < length; ++i) {
                target[i] = (float)values.getDouble(i);
            }
        }
    }
    /**
     * Sums each array, treating null as zero. When all three sums are zero nothing changes.
     * Otherwise duration takes the inner sum, color takes the radii sum cut toward zero (2.7
     * becomes 2), size takes the outer sum, and parsed becomes true.
     */
    private void computeTotals() {
        final float[] innerPadding = this.innerPadding;
        float innerSum = 0.0f;
        float innerTotal;
        if (innerPadding != null) {
            for (int length = innerPadding.length, i = 0; i < length; ++i) {
                innerSum += innerPadding[i];
            }
            innerTotal = innerSum;
        }
        else {
            innerTotal = 0.0f;
        }
        final float[] radii = this.radii;
        float radiiSum = 0.0f;
        float radiiTotal;
        if (radii != null) {
            for (int length = radii.length, j = 0; j < length; ++j) {
                radiiSum += radii[j];
            }
            radiiTotal = radiiSum;
        }
        else {
            radiiTotal = 0.0f;
        }
        final float[] outerPadding = this.outerPadding;
        float outerTotal = 0.0f;
        if (outerPadding != null) {
            for (int length = outerPadding.length, k = 0; k < length; ++k) {
                outerTotal += outerPadding[k];
            }
        }
        else {
            outerTotal = 0.0f;
        }
        if (innerTotal == 0.0f && radiiTotal == 0.0f && outerTotal == 0.0f) {
            return;
        }
        this.duration = innerTotal;
        this.color = (int)radiiTotal;
        this.size = outerTotal;
        this.parsed = true;
    }
    /**
     * Looks up the array for the key and writes it as a JSON array; an unknown key or a null array
     * writes nothing.
     */
    private void writeFloats(final JSONObject jsonObject, final String key) throws JSONException {
        float[] array = null;
        if (StringDecoder.decode("", "").equals(key)) {
            array = this.innerPadding;
        }
        else if (StringDecoder.decode("", "").equals(key)) {
            array = this.outerPadding;
        }
        else if (StringDecoder.decode("", "").equals(key)) {
            array = this.radii;
        }
        if (array != null) {
            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < array.length; ++i) {
                // Keeps three decimals by truncating toward zero: 1.23456 times 1000 is 1234.56,
                // which is cast to 1234 and divided back to 1.234; -1.23456 becomes -1.234.
                jsonArray.put((int)(array[i] * 1000.0f) / 1000.0f);
            }
            jsonObject.put(key, jsonArray);
        }
    }
    @Override
    public PathSpec clone() {
        PathSpec pathSpec = null;
        try {
            pathSpec = (PathSpec) super.clone();
            if (this.points != null) {
                pathSpec.points = new ArrayList<>(this.points);
            }
            else {
                pathSpec.points = null;
            }
            pathSpec.radii = this.radii.clone();
            pathSpec.innerPadding = this.innerPadding.clone();
            pathSpec.outerPadding = this.outerPadding.clone();
        }
        catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return pathSpec;
    }
    /**
     * Writes points as an encoded polyline and leaves that entry out when points is null. rawData
     * itself is never written, so points must be parsed first to appear in the output. Parsing the
     * result again recomputes duration, color and size from the written arrays when any sum is
     * nonzero.
     */
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(StringDecoder.decode("", ""), this.duration);
        jsonObject.put(StringDecoder.decode("", ""), this.color);
        jsonObject.put(StringDecoder.decode("", ""), this.size);
        jsonObject.put(StringDecoder.decode("", ""), this.name);
        jsonObject.put(StringDecoder.decode("", ""), this.order);
        jsonObject.put(StringDecoder.decode("", ""), this.enabled);
        jsonObject.put(StringDecoder.decode("", ""), this.style);
        if (this.points != null) {
            jsonObject.put(StringDecoder.decode("", ""), PolylineUtils.encodePolyline(this.points));
        }
        // Writes the constant 3 no matter which kind this spec was read as.
        jsonObject.put(StringDecoder.decode("", ""), 3);
        this.writeFloats(jsonObject, StringDecoder.decode("", ""));
        this.writeFloats(jsonObject, StringDecoder.decode("", ""));
        this.writeFloats(jsonObject, StringDecoder.decode("", ""));
        return jsonObject.toString();
    }
    @Override
    public boolean equals(final Object o) {
        if (o instanceof PathSpec) {
            final PathSpec pathSpec = (PathSpec)o;
            if (this.duration == pathSpec.duration && this.color == pathSpec.color && this.size == pathSpec.size && this.order == pathSpec.order && this.enabled == pathSpec.enabled && this.style == pathSpec.style && Objects.equals(this.order, pathSpec.order)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Does nothing when rawData is null or empty, which is the case after a successful call and
     * for specs made by create. Bad JSON throws JSONException with rawData kept, and points may
     * already be replaced by a partly filled list.
     */
    public void parsePoints() throws JSONException {
        if (!TextUtils.isEmpty(this.rawData)) {
            if (this.kind != 1 && this.kind != 2) {
                if (this.kind != 3) {
                    final JSONArray jsonArray = new JSONArray(this.rawData);
                    final int length = jsonArray.length();
                    this.points = new ArrayList<>(length);
                    for (int i = 0; i < length; ++i) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        this.points.add(new LatLngPoint(jsonObject.getDouble(StringDecoder.decode("", "")), jsonObject.getDouble(StringDecoder.decode("", ""))));
                    }
                }
                else {
                    // Presizes the list from the string length; the ArrayList grows if more points
                    // are decoded.
                    final ArrayList<LatLngPoint> decoded = new ArrayList<>(this.rawData.length() / 2);
                    this.points = decoded;
                    PolylineUtils.decodePolylineToList(this.rawData, decoded);
                }
            }
            else {
                final JSONArray pairs = new JSONArray(this.rawData);
                final int length = pairs.length();
                this.points = new ArrayList<>(length);
                for (int j = 0; j < length; ++j) {
                    final JSONArray pair = pairs.getJSONArray(j);
                    this.points.add(new LatLngPoint(pair.getDouble(0), pair.getDouble(1)));
                }
            }
            // Clearing rawData makes later calls return at once, so points and builder are built
            // only once.
            this.rawData = null;
            if (this.points != null) {
                final int size = this.points.size();
                LatLngPoint point;
                // The first point seeds the bounds and the rest extend them, passing longitude
                // before latitude; with no points, builder is snapped without being seeded.
                if (size > 0) {
                    point = this.points.get(0);
                    this.builder.setPoint(point.longitude,point.latitude);
                }
                for (int k = 1; k < size; ++k) {
                    point = this.points.get(k);
                    this.builder.extend(point.longitude,point.latitude);
                }
                this.builder.snapToGrid();
            }
        }
    }
}

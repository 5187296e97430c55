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
    public final LongitudeBounds builder;
    public int count;
    public float[] endValues;
    public float[] startValues;
    public int kind;
    public int flags;
    public boolean parsed = false;
    /** The route line built for a map thumbnail of this size (RouteTrackerView), in px. */
    public int pathWidth, pathHeight;

    PathSpec() {
        innerPadding = new float[4];
        outerPadding = new float[4];
        radii = new float[4];
        builder = new LongitudeBounds();
    }
    public static PathSpec parse(String json, boolean skipParse) throws JSONException {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (OutOfMemoryError e) {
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
        switch (spec.kind) {
            case 3:
                spec.rawData = obj.optString(StringDecoder.decode("", ""));
                readFloats(spec, obj, StringDecoder.decode("", ""));
                readFloats(spec, obj, StringDecoder.decode("", ""));
                readFloats(spec, obj, StringDecoder.decode("", ""));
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
    private static void readFloats(final PathSpec pathSpec, final JSONObject jsonObject, final String s) throws JSONException {
        final JSONArray optJSONArray = jsonObject.optJSONArray(s);
        if (optJSONArray == null || optJSONArray.length() == 0) {
            return;
        }
        final int length = optJSONArray.length();
        float[] target = null;
        if (StringDecoder.decode("", "").equals(s)) {
            target = (pathSpec.innerPadding = new float[length]);
        }
        else if (StringDecoder.decode("", "").equals(s)) {
            target = (pathSpec.outerPadding = new float[length]);
        }
        else if (StringDecoder.decode("", "").equals(s)) {
            target = (pathSpec.radii = new float[length]);
        }
        if (target != null) {
            for (int i = 0; i < length; ++i) {
                target[i] = (float)optJSONArray.getDouble(i);
            }
        }
    }
    private void computeTotals() {
        final float[] innerPadding = this.innerPadding;
        float innerSum = 0.0f;
        float innerTotal;
        if (innerPadding != null) {
            final float[] array = innerPadding;
            for (int length = array.length, i = 0; i < length; ++i) {
                innerSum += array[i];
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
            final float[] array2 = radii;
            for (int length2 = array2.length, j = 0; j < length2; ++j) {
                radiiSum += array2[j];
            }
            radiiTotal = radiiSum;
        }
        else {
            radiiTotal = 0.0f;
        }
        final float[] outerPadding = this.outerPadding;
        float outerTotal = 0.0f;
        if (outerPadding != null) {
            final float[] array3 = outerPadding;
            for (int length3 = array3.length, k = 0; k < length3; ++k) {
                outerTotal += array3[k];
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
    private void writeFloats(final JSONObject jsonObject, final String s) throws JSONException {
        float[] array = null;
        if (StringDecoder.decode("", "").equals(s)) {
            array = this.innerPadding;
        }
        else if (StringDecoder.decode("", "").equals(s)) {
            array = this.outerPadding;
        }
        else if (StringDecoder.decode("", "").equals(s)) {
            array = this.radii;
        }
        if (array != null) {
            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < array.length; ++i) {
                jsonArray.put((int)(array[i] * 1000.0f) / 1000.0f);
            }
            jsonObject.put(s, (Object)jsonArray);
        }
    }
    @Override
    public PathSpec clone() {
        PathSpec pathSpec = null;
        try {
            final PathSpec pathSpec2 = pathSpec = (PathSpec) super.clone();
            if (this.points != null) {
                pathSpec2.points = new ArrayList<>(this.points);
            }
            else {
                pathSpec2.points = null;
            }
            pathSpec2.radii = this.radii.clone();
            pathSpec2.innerPadding = this.innerPadding.clone();
            pathSpec2.outerPadding = this.outerPadding.clone();
        }
        catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return pathSpec;
    }
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(StringDecoder.decode("", ""), (float)this.duration);
        jsonObject.put(StringDecoder.decode("", ""), this.color);
        jsonObject.put(StringDecoder.decode("", ""), (float)this.size);
        jsonObject.put(StringDecoder.decode("", ""), this.name);
        jsonObject.put(StringDecoder.decode("", ""), this.order);
        jsonObject.put(StringDecoder.decode("", ""), this.enabled);
        jsonObject.put(StringDecoder.decode("", ""), this.style);
        final List<LatLngPoint> points = this.points;
        if (points != null) {
            jsonObject.put(StringDecoder.decode("", ""), (Object)PolylineUtils.encodePolyline(points));
        }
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
    public void parsePoints() throws JSONException {
        if (!TextUtils.isEmpty((CharSequence)this.rawData)) {
            final int kind = this.kind;
            if (kind != 1 && kind != 2) {
                if (kind != 3) {
                    final JSONArray jsonArray = new JSONArray(this.rawData);
                    final int length = jsonArray.length();
                    this.points = new ArrayList<>(length);
                    for (int i = 0; i < length; ++i) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final LatLngPoint latLngPoint = new LatLngPoint(jsonObject.getDouble(StringDecoder.decode("", "")), jsonObject.getDouble(StringDecoder.decode("", "")));
                        this.points.add(latLngPoint);
                    }
                }
                else {
                    final ArrayList<LatLngPoint> decoded = new ArrayList<>(this.rawData.length() / 2);
                    this.points = decoded;
                    PolylineUtils.decodePolylineToList(this.rawData, decoded);
                }
            }
            else {
                final JSONArray jsonArray2 = new JSONArray(this.rawData);
                final int length2 = jsonArray2.length();
                this.points = new ArrayList<>(length2);
                for (int j = 0; j < length2; ++j) {
                    final JSONArray jsonArray3 = jsonArray2.getJSONArray(j);
                    final LatLngPoint latLngPoint2 = new LatLngPoint(jsonArray3.getDouble(0), jsonArray3.getDouble(1));
                    this.points.add(latLngPoint2);
                }
            }
            this.rawData = null;
            final List<LatLngPoint> points = this.points;
            if (points != null) {
                final int size = points.size();
                LatLngPoint latLngPoint3;
                if (size > 0) {
                    latLngPoint3 = this.points.get(0);
                    this.builder.setPoint(latLngPoint3.longitude,latLngPoint3.latitude);
                }
                for (int k = 1; k < size; ++k) {
                    latLngPoint3 = this.points.get(k);
                    this.builder.extend(latLngPoint3.longitude,latLngPoint3.latitude);
                }
                this.builder.snapToGrid();
            }
        }
    }
}

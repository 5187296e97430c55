/*
 * Accumulates a tracked route from a stream of Android location fixes. update() screens each fix
 * and holds inaccurate ones in a queue; once enough pile up, it blends the new fix toward the most
 * accurate queued one before adding distance, speed and bearing. Accepted fixes go through
 * addPoint(), which extends the point list, the lazily built map polyline and the longitude
 * bounds, and raises a change flag that consumeChanged() reads. Totals for distance, time and
 * height sit beside four-slot per-segment arrays, which the setters keep in step through
 * smoothSegment(). One shared instance is reached through getInstance(), can be rebuilt from a
 * PathSpec with fromState() and exported with toState().
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import app.base.StringDecoder;
import app.timeline2.LatLngPoint;
import app.timeline2.LongitudeBounds;
import app.timeline2.PathSpec;
import app.timeline2.SegmentTimer;
import app.timeline2.Session;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class PathTracker {

    /**
     * Shared instance. getInstance creates it on demand, reset() clears it and fromState()
     * replaces it, each under the lock object.
     */
    private static PathTracker instance = null;

    /**
     * Per-segment accumulators, indexed 0..3. update() adds distance into the slot chosen by the
     * listener, and fromState may swap in arrays taken from a PathSpec.
     */
    public float[] distanceBySegment;
    public float[] timeBySegment;
    public float[] heightBySegment;
    private int mode;
    private int provider;
    private Location latestLocation;


    // Returns the element at idx; negative indices count from the end of the list.
    public static <T> T elementAt(List<T> list, int idx) {
        // Example: with size 5, idx -1 becomes 4 (the last element), idx -6 becomes -1 and yields
        // null, and any idx of 5 or more also yields null.
        final int size = list.size();
        if (size <= 0)
            return null;
        if (idx < 0)
            idx += size;
        if (idx >= 0 && idx < size)
            return list.get(idx);
        return null;
    }

    /**
     * Running totals paired with the per-segment arrays. The setters route through smoothSegment
     * so that a total and its segments move together.
     */
    private float totalDistance;
    private float bearing;
    private float totalTime;
    private String label;
    private LongitudeBounds bounds;
    /**
     * Static flag read and written only by isEnabled/setEnabled.
     */
    private static boolean debug = false;
    private PolylineOptions polyline;
    private boolean finished;
    private float totalHeight;
    private ArrayList<LatLngPoint> points;
    /**
     * Set whenever points or the latest location change. consumeChanged reports it and may clear
     * it.
     */
    private boolean pointsChanged;
    private Session sink;
    public static boolean isEnabled() {
        return debug;
    }

    public static void setEnabled(boolean val) {
        debug = val;
    }

    private Comparator<Location> timeOrder = new Comparator<Location>() {
        @Override
        public int compare(Location l1, Location l2) {
            return (int) (l1.getTime() - l2.getTime());
        }
    };
    private SegmentTimer listener;

    /**
     * True while updateStationary works on queued inaccurate fixes, and getSpeed then returns
     * speedEstimate instead of smoothedSpeed. update() clears it on every reliable fix.
     */
    private boolean stationary;
    private float speedEstimate;
    private float smoothedSpeed;
    /**
     * Counts updateStationary calls that found no queued fix better than the reference. Past 3,
     * the queue is dropped.
     */
    private int repeatCount;

    /**
     * Zero-length array used only as a monitor for the static instance.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Starts true and is overwritten only by fromState from the PathSpec. isReady reports it.
     */
    private boolean ready = true;

    /**
     * Checks for null outside the lock to skip locking on later calls, then rechecks inside so
     * that only one thread creates the instance.
     */
    public static PathTracker getInstance() {
        if (PathTracker.instance == null) {
            synchronized (lock) {
                if (PathTracker.instance == null) {
                    PathTracker.instance = new PathTracker();
                }
            }
        }
        return PathTracker.instance;
    }

    public static void reset() {
        synchronized (lock) {
            PathTracker.instance = null;
        }
    }

    /**
     * Starts with empty points, no polyline, no bounds and zeroed segment arrays. getPolyline
     * builds the polyline later.
     */
    public PathTracker() {
        stationary = false;
        speedEstimate = 0;
        repeatCount = 0;
        recentLocations = new ArrayDeque<>();
        outlierCount = 0;
        lastLocation = null;
        latestLocation = null;
        ready = true;
        points = new ArrayList<>();
        pointsChanged = false;
        polyline = null;
        distanceBySegment = new float[4];
        timeBySegment = new float[4];
        heightBySegment = new float[4];
    }

    /**
     * The first point seeds the bounds, and later points widen them.
     */
    private void addToBounds(LatLngPoint pt) {
        if (bounds == null) {
            bounds = new LongitudeBounds();
            bounds.setPoint(pt.longitude, pt.latitude);
        } else
            bounds.extend(pt.longitude, pt.latitude);
    }

    /**
     * Total height is truncated toward zero to an int for the PathSpec.
     */
    public PathSpec toState() {
        return PathSpec.create(totalDistance, (int) totalHeight, totalTime,
            distanceBySegment, heightBySegment, timeBySegment,
            label, mode, finished, provider, points);
    }

    /**
     * Replaces the shared instance. Points are replayed through addPoint with no Location, which
     * rebuilds the bounds and the change flag but leaves bearing and latest location unset. The
     * totals and flags are then copied from the PathSpec fields. Each segment array is taken from
     * the state only when it is non-null; otherwise the fresh zeroed array stays.
     */
    public static PathTracker fromState(PathSpec state) {
        synchronized (lock) {
            PathTracker.instance = new PathTracker();
            List<LatLngPoint> pts = state.points;
            if (pts != null) {
                for (LatLngPoint pt : pts) {
                    PathTracker.instance.addPoint(pt, null);
                }
            }
            PathTracker.instance.totalDistance = state.duration;
            PathTracker.instance.totalHeight = state.color;
            PathTracker.instance.totalTime = state.size;
            PathTracker.instance.label = state.name;
            PathTracker.instance.finished = state.enabled;
            PathTracker.instance.provider = state.style;
            PathTracker.instance.ready = state.parsed;
            if (state.innerPadding != null)
                PathTracker.instance.distanceBySegment = state.innerPadding;
            if (state.radii != null)
                PathTracker.instance.heightBySegment = state.radii;
            if (state.outerPadding != null)
                PathTracker.instance.timeBySegment = state.outerPadding;
            return PathTracker.instance;
        }
    }

    public int getMode() {
        return mode;
    }

    // Fills in a missing or zero speed from the distance covered since the last location.
    private float updateSpeed(Location newLoc, long deltaMs, StringBuilder sb) {
        // Needs a non-null lastLocation. The raw distance is returned whether or not the speed was
        // replaced, so callers always count it.
        float distance = GeoUtils.distanceBetween(lastLocation, newLoc);
        final float calcSpeed = GeoUtils.speedMps(distance, deltaMs);
        // A missing speed or a zero-or-negative speed is overwritten with the computed one. A
        // positive reported speed is kept, and the computed value is only logged.
        if (!newLoc.hasSpeed()) {
            sb.append(StringDecoder.decode("", ""));
            sb.append(calcSpeed);
            newLoc.setSpeed(calcSpeed);
        } else if (newLoc.getSpeed() <= 0.0f) {
            sb.append(StringDecoder.decode("", ""));
            sb.append(calcSpeed);
            newLoc.setSpeed(calcSpeed);
        } else {
            sb.append(StringDecoder.decode("", ""));
            sb.append(calcSpeed);
        }
        return distance;
    }

    // For a segment index 0..3 stores the value and returns the new sum of all segments;
    // otherwise the value becomes the new total and the difference is spread over the segments.
    private static float smoothSegment(float[] arr, int idx, float total, float value) {
        try {
            // Out-of-range index: the change in total is pushed into the first slot that can
            // absorb it. Example: arr {2,1,5,0}, total 8, value 5 gives diff -3. Slot 0 would be
            // -1, so it becomes 0 and -1 carries on; slot 1 becomes 0 and the loop stops, leaving
            // {0,0,5,0} and total 5. If the drop exceeds every slot, all slots end at zero while
            // the total still takes the new value.
            if (idx < 0 || idx > 3) {
                float diff = value - total;
                total = value;
                int i = 0;
                while (i < 4) {
                    float newVal = diff + arr[i];
                    if (newVal >= 0.0f) {
                        arr[i] = newVal;
                        break;
                    }
                    diff = newVal;
                    arr[i] = 0.0f;
                    i += 1;
                }
            } else {
                // In range: the old total is ignored and recomputed as the sum of all slots.
                // Example: arr {1,2,3,4}, idx 2, value 10 gives {1,2,10,4} and total 17.
                arr[idx] = value;
                total = 0.0f;
                for (int i = 0, l = arr.length; i < l; i++)
                    total += arr[i];
            }
        } catch (IndexOutOfBoundsException e) {
            // Reached when an array has fewer than four slots, which fromState can install. The
            // total returned is whatever had been computed when the access failed.
            e.printStackTrace();
        }
        return total;
    }

    /**
     * Reference fix. update measures distances and time gaps from it.
     */
    private Location lastLocation;

    /**
     * Inaccurate fixes, newest at the head (push/peek) and oldest at the tail.
     */
    private Deque<Location> recentLocations;

    /**
     * Returns 0 when the fix is unreliable, is the first fix, comes under 500 ms after the
     * reference or goes back in time. Returns -1 from filterOutlier while inaccurate fixes are
     * still being queued. Returns 1 when the fix is at least 500 ms later and its distance was
     * counted.
     */
    public synchronized int update(Location loc, boolean addPath, StringBuilder sb) {
        if (!GeoUtils.isReliableFix(loc)) {
            sb.append(StringDecoder.decode("", ""));
            return 0;
        }
        stationary = false;
        int rv = 0;
        // The first reliable fix only becomes the reference; no distance or point is recorded for
        // it.
        if (lastLocation == null) {
            sb.append(StringDecoder.decode("", ""));
            setLatest(loc);
            lastLocation = loc;
            return 0;
        }

        int drop = filterOutlier(loc, sb);
        if (drop < 0)
            return drop;
        else if (drop > 0) {
            // Enough inaccurate fixes have been queued. Walk from the newest entry down to the one
            // matching the reference, counting entries passed, and keep the one with the smallest
            // accuracy radius as the new reference.
            int offset = 0;
            Location anchor = recentLocations.peek();
            for (Location l : recentLocations) {
                if (lastLocation.getTime() == l.getTime()
                        && lastLocation.getLatitude() == l.getLatitude()
                        && lastLocation.getLongitude() == l.getLongitude())
                    break;
                offset += 1;
                if (l.hasAccuracy() && anchor.hasAccuracy()
                        && l.getAccuracy() < anchor.getAccuracy()) {
                    anchor = l;
                }
            }
            lastLocation = anchor;
            if (anchor.hasAccuracy() && loc.hasAccuracy()) {
                final float acc = lastLocation.getAccuracy();
                // Weights the new fix by anchorAcc/(anchorAcc+newAcc). Example: anchor 10 m and
                // new 30 m give 0.25, so the result lies three quarters of the way toward the
                // anchor. The copy on the next line leaves the caller's object unchanged.
                float fraction = acc / (acc + loc.getAccuracy());
                loc = new Location(loc);
                loc.setLatitude(fraction * loc.getLatitude() + (1 - fraction) * lastLocation.getLatitude());
                loc.setLongitude(fraction * loc.getLongitude() + (1 - fraction) * lastLocation.getLongitude());
                sb.append(String.format(Locale.getDefault(), StringDecoder.decode("", ""),
                        StepHelper.fractionalPart(loc.getLatitude()),
                        StepHelper.fractionalPart(loc.getLongitude())));
            }
            sb.append(StringDecoder.decode("", ""));
            sb.append(offset);
            sb.append(StringDecoder.decode("", ""));
            // rv = 1 keeps the anchor as the reference below instead of the blended fix.
            rv = 1;
        }

        sb.append(StringDecoder.decode("", ""));
        sb.append(addPath ? 1 : 0);
        final long dt = loc.getTime() - lastLocation.getTime();
        sb.append(StringDecoder.decode("", ""));
        sb.append(dt / 1000L);

        // Fixes under 500 ms after the reference fall through to return 0 without changing any
        // state.
        if (dt >= 500) {
            final float distance = updateSpeed(loc, dt, sb);
            // Zero movement adds no path point, only a latest-location update.
            if (distance == 0.0f)
                addPath = false;
            if (!loc.hasBearing())
                loc.setBearing(lastLocation.bearingTo(loc));
            if (listener != null) {
                // Only a non-negative segment type from the listener receives the distance;
                // otherwise it counts toward the total alone.
                final int segment = listener.getType(listener.getIndex());
                if (segment >= 0)
                    distanceBySegment[segment] += distance;
            }
            totalDistance += distance;
            // Exponential smoothing weighted 0.9 toward the new speed, restarting from the raw
            // value when either side is zero. Example: previous 5 and new 10 give 9.5.
            if (loc.getSpeed() == 0.0f || smoothedSpeed == 0.0f)
                smoothedSpeed = loc.getSpeed();
            else {
                smoothedSpeed = loc.getSpeed() * 0.9f + smoothedSpeed * 0.1f;
                sb.append(StringDecoder.decode("", ""));
                sb.append(smoothedSpeed);
            }
            if (rv == 0)
                lastLocation = loc;
            if (addPath)
                addPoint(new LatLngPoint(loc.getLatitude(), loc.getLongitude()), loc);
            else
                setLatest(loc);
            return 1;
        } else if (dt < 0) {
            totalDistance += lastLocation.distanceTo(loc);
            if (!loc.hasBearing())
                loc.setBearing(lastLocation.bearingTo(loc));
            smoothedSpeed = loc.getSpeed();
            if (rv == 0)
                lastLocation = loc;
            recentLocations.clear();
            if (addPath)
                addPoint(new LatLngPoint(loc.getLatitude(), loc.getLongitude()), loc);
            else
                setLatest(loc);
        }
        return 0;
    }

    /**
     * Inaccurate fixes counted toward the current burst. It is capped at the queue size and reset
     * on an accurate fix or when a burst triggers.
     */
    private int outlierCount = 0;

    // Queues inaccurate fixes; returns -1 while fewer than three were seen, 1 once enough piled up, 0 for an accurate fix.
    private int filterOutlier(Location loc, StringBuilder sb) {
        // Accuracy radii above 40 m count as outliers. A copy is queued so that later changes to
        // the caller's object don't reach the queue.
        if (loc.getAccuracy() > 40.0f) {
            recentLocations.push(new Location(loc));
            int queueSize = recentLocations.size();
            sb.append(StringDecoder.decode("", ""));
            sb.append(queueSize);
            sb.append(StringDecoder.decode("", ""));
            sb.append(outlierCount);
            // From the oldest end, drops fixes more than 40 s older than the reference, stopping
            // at the first one within 40 s.
            Iterator<Location> it = recentLocations.descendingIterator();
            while (it.hasNext()) {
                Location stored = it.next();
                long age = lastLocation.getTime() - stored.getTime();
                if (age <= 40000L)
                    break;
                it.remove();
            }
            outlierCount += 1;
            final int size = recentLocations.size();
            // After pruning, the count can't exceed the entries held. Example: count 3 with one
            // fix left becomes 1 and returns -1.
            if (outlierCount > size) {
                outlierCount = size;
                sb.append(StringDecoder.decode("", ""));
                sb.append(size);
            }
            // The third counted outlier returns 1 and resets the count, so the next burst again
            // needs three.
            if (outlierCount < 3) {
                sb.append(StringDecoder.decode("", ""));
                return -1;
            } else {
                outlierCount = 0;
                sb.append(StringDecoder.decode("", ""));
                return +1;
            }
        } else {
            recentLocations.clear();
            outlierCount = 0;
            return 0;
        }
    }

    /**
     * A null Location leaves the latest location alone, and the point keeps its own bearing. The
     * polyline is extended only if getPolyline has already built it. Both methods are
     * synchronized, so building and appending don't overlap.
     */
    public synchronized void addPoint(LatLngPoint geo, Location loc) {
        if (loc != null) {
            setLatest(loc);
            if (loc.hasBearing()) {
                bearing = loc.getBearing();
                geo.bearing = bearing;
            }
        }
        points.add(geo);
        if (polyline != null)
            polyline.add(new LatLng(geo.latitude, geo.longitude));
        addToBounds(geo);
        pointsChanged = true;
    }

    public float getTotalDistance() {
        return getDistanceAt(-1);
    }

    public float getSpeed() {
        // While stationary, reports the estimate from updateStationary instead of the smoothed
        // speed.
        return !stationary ? smoothedSpeed : speedEstimate;
    }

    public float getDistanceAt(int pos) {
        // Both -1 and any index outside 0..3 give the total.
        return pos == -1 ? totalDistance :
                pos < 0 || pos > 3 ? totalDistance :
                        distanceBySegment[pos];
    }

    public float getTimeAt(int pos) {
        return pos == -1 ? totalTime :
                pos < 0 || pos > 3 ? totalTime :
                        timeBySegment[pos];
    }

    public List<LatLngPoint> getPoints() {
        // Returns the held list itself, so callers see later additions.
        return points;
    }

    public LatLngPoint getPointAt(int pos) {
        return elementAt(points, pos);
    }

    public static MarkerOptions createMarkerOptions(Context ctx, int resId) {
        MarkerOptions mo = new MarkerOptions();
        // Flat marker centred on its position, at z-index 1.5 above overlays with a lower index.
        mo.flat(true).zIndex(1.5f).anchor(0.5f, 0.5f);
        Bitmap b = BitmapCache.loadResourceBitmap(ctx, resId);
        mo.icon(BitmapDescriptorFactory.fromBitmap(b));
        return mo;
    }

    public static <T> MarkerOptions createMarkerFromPoints(Context ctx,
                                                           List<T> points, int pos, int resId) {
        // Negative pos counts from the end as in elementAt. A missing index or any element type
        // other than LatLngPoint or LatLng gives null.
        T raw = elementAt(points, pos);
        if (raw == null)
            return null;
        MarkerOptions mo = createMarkerOptions(ctx, resId);
        if (raw instanceof LatLngPoint) {
            LatLngPoint model = (LatLngPoint) raw;
            mo.position(new LatLng(model.latitude, model.longitude));
        } else if (raw instanceof LatLng) {
            mo.position((LatLng) raw);
        } else
            return null;
        return mo;
    }

    public MarkerOptions createMarkerAt(Context ctx, int pos, int resId) {
        return createMarkerFromPoints(ctx, points, pos, resId);
    }

    public String getLabel() {
        return label;
    }

    public float getBearing() {
        return bearing;
    }

    public Location getLatestLocation() {
        return latestLocation;
    }

    public void setLatest(Location loc) {
        if (loc != null) {
            // Copies into a held Location instead of keeping the caller's object, so later changes
            // to loc don't alter it. Null is ignored.
            if (latestLocation == null)
                latestLocation = new Location(loc);
            else
                latestLocation.set(loc);
            pointsChanged = true;
        }
    }

    public Session getSink() {
        return sink;
    }

    public synchronized PolylineOptions getPolyline() {
        // Built from all current points on first call; afterwards addPoint appends to it directly.
        if (polyline == null) {
            polyline = new PolylineOptions();
            for (LatLngPoint pt : points)
                polyline.add(new LatLng(pt.latitude, pt.longitude));
        }
        return polyline;
    }

    public synchronized boolean consumeChanged(boolean reset) {
        final boolean rv = pointsChanged;
        // With reset false, the flag is only peeked.
        if (reset)
            pointsChanged = false;
        return rv;
    }

    public LongitudeBounds getBounds() {
        return bounds;
    }

    public void setDistance(int pos, float distance) {
        // pos 0..3 sets one segment and re-sums the total. Any other pos sets the total and
        // spreads the difference over the segments.
        totalDistance = smoothSegment(distanceBySegment, pos, totalDistance, distance);
    }

    public void setTimeAt(int pos, float time) {
        totalTime = smoothSegment(timeBySegment, pos, totalTime, time);
    }

    public void setHeightAt(int pos, float height) {
        totalHeight = smoothSegment(heightBySegment, pos, totalHeight, height);
    }

    public SegmentTimer getListener() {
        return listener;
    }

    private float valueAt(float[] arr, int idx, float def) {
        // Same fallback rule as getDistanceAt: an index outside 0..3 gives def.
        return idx < 0 || idx > 3 ? def : arr[idx];
    }

    public int getProvider() {
        return provider;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getHeightAt(int pos) {
        return valueAt(heightBySegment, pos, totalHeight);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSink(Session meta) {
        this.sink = meta;
    }

    public void setListener(SegmentTimer listener) {
        this.listener = listener;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public boolean isReady() {
        return ready;
    }
    public void setPaused(boolean paused) {
        // Stored in the finished flag that toState exports.
        this.finished = paused;
    }

    // While inaccurate fixes are queued, estimates the speed from the most accurate queued fix.
    public void updateStationary(StringBuilder sb) {
        // Without a reference or queued fixes, the tracker is not stationary and getSpeed returns
        // the smoothed speed.
        if (lastLocation == null || recentLocations.size() == 0) {
            stationary = false;
            return;
        }
        stationary = true;
        int offset = 0;
        Location anchor = recentLocations.peek();
        // Newest to the entry matching the reference, keeping the fix with the smallest accuracy
        // radius.
        for (Location l : recentLocations) {
            if (l.getLatitude() == lastLocation.getLatitude()
                && l.getLongitude() == lastLocation.getLongitude()
                && l.getTime() == lastLocation.getTime())
                break;
            offset += 1;
            if (anchor.getAccuracy() > l.getAccuracy()) {
                anchor = l;
            }
        }
        // No queued fix beat the reference. Report the smoothed speed with up to ±0.5% random
        // jitter; for example, 10 m/s gives 9.95 to 10.05. After more than three such calls, take
        // the anchor's speed and drop the queue.
        if (anchor.getLatitude() == lastLocation.getLatitude() &&
                anchor.getLongitude() == lastLocation.getLongitude() &&
                anchor.getTime() == lastLocation.getTime()) {
            Random rnd = new Random();
            speedEstimate = smoothedSpeed + (0.01f * smoothedSpeed * (rnd.nextFloat() - 0.5f));
            repeatCount += 1;
            sb.append(StringDecoder.decode("", ""));
            sb.append(repeatCount);
            sb.append(StringDecoder.decode("", ""));
            sb.append(speedEstimate);
            if (repeatCount > 3) {
                smoothedSpeed = anchor.getSpeed();
                recentLocations.clear();
            }
            return;
        }
        // updateSpeed measures from the old reference, so lastLocation moves to the anchor only
        // afterwards. The copy keeps the queued fix's own speed unchanged.
        long dt = anchor.getTime() - lastLocation.getTime();
        Location loc = new Location(anchor);
        updateSpeed(loc, dt, sb);
        speedEstimate = loc.getSpeed();
        lastLocation = anchor;
        sb.append(StringDecoder.decode("", ""));
        sb.append(offset);
        sb.append(StringDecoder.decode("", ""));
        sb.append(StringDecoder.decode("", ""));
        sb.append(speedEstimate);
    }
}

/*
 * Shows the user's live route on a Google map, driven by local location-update broadcasts and by
 * the shared PathTracker point list. Each matching broadcast runs updateView, which appends only
 * the new points to trackPoints and, when the overlay is visible, projects them to screen and adds
 * them as overlay segments; it then posts handler messages to redraw and recenter. Map drawing,
 * camera moves and log flushing go through the WeakHandler, so they run in the order their
 * messages arrive. The first camera zoom needs both onMapReady and a drawn size, which meet in
 * updateCamera. getLinePoint reprojects the whole route on a worker thread whenever the overlay
 * needs a fresh set of screen points.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import java.util.ArrayList;
import java.util.List;

import app.timeline2.LatLngPoint;
import app.timeline2.LongitudeBounds;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.device.DeviceUtils;

import bj.LogHelper;
import app.util.PathTracker;

import widget.TrackOverlayView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Draws the live track from PathTracker points in one of two ways. When overlayView is visible,
 * points are projected to screen and drawn there. Otherwise refreshRoute builds currentPolyline,
 * polylines and markers on the map. Handler messages are: 1 refresh route, 2 move to location, 4
 * apply projected points, 5 recompute projected points, 6 flush log.
 */
public class LocationLiveTrackerView extends MapView
        implements WeakHandler.Callback,
        OnMapReadyCallback,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        WeakActionReceiver.Listener, GoogleMap.OnCameraMoveCanceledListener {
    /**
     * Vertex count above which refreshRoute archives currentPolyline into polylines and starts a
     * new one.
     */
    final int maxPoints = 100;
    TrackOverlayView overlayView;
    Marker endMarker;
    Marker runningMarker;
    Marker startMarker;
    /**
     * Points not yet archived; updateView appends to them and refreshRoute draws them as
     * currentPolyline.
     */
    private PolylineOptions trackPoints = new PolylineOptions();

    /**
     * When set, updateView still consumes points and passes them to the overlay with drawing
     * turned off, but posts no redraw or camera messages.
     */
    boolean shouldSkipDraw;
    private float startZoom = 6;
    private Polyline currentPolyline;
    private List<Polyline> polylines = new ArrayList<Polyline>();

    float maxZoom = 6.5f;
    float minZoom = 4;
    GoogleMap map = null;

    /**
     * Canvas size from the last onDraw; while it is zero, updateCamera holds back and getZoomLevel
     * falls back to 16.
     */
    int mapWidth = 0;
    int mapHeight = 0;
    int trackingMode = 1;
    int routeColor = Color.parseColor("#33DF93");
    double lastLat = 0;
    double lastLng = 0;

    public boolean followLocation = true;

    LatLng cameraTarget = null;
    /**
     * Camera state captured once in updateCamera; it stays null and -1 until then.
     */
    float cameraZoom = -1, cameraBearing = -1, cameraTilt = -1;
    /**
     * Set once the initial zoom has been applied; it gates refreshRoute and moveToLocation and
     * makes updateCamera run only once.
     */
    boolean mapReady = false;
    boolean zoomPending = false;
    /**
     * Count of PathTracker points already consumed; updateView only handles points from this
     * index on.
     */
    public int updatedCount = 0;
    /**
     * Screen point and coordinate of the last overlay anchor, which onCameraMove uses to shift the
     * overlay while the map pans; lastTrackLatLng is where the next projected segment starts.
     */
    private Point lastPoint;
    private LatLng lastLatLng;
    private LatLng lastTrackLatLng;
    private float density;
    WeakActionReceiver<LocationLiveTrackerView> receiver = null;
    LongitudeBounds mapProvider;

    public LocationLiveTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationLiveTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        density = context.getResources().getDisplayMetrics().density;

        receiver = new WeakActionReceiver<LocationLiveTrackerView>(this);
        IntentFilter intentFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE");

        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(receiver, intentFilter);
        getMapAsync(this);
        setWillNotDraw(false);

    }

    /**
     * Moves the marker only when the coordinate differs, then sets the rotation from the last
     * argument on every call; refreshRoute passes the tracker's bearing into it.
     */
    private void updateMarker(Marker marker, double lat, double lng, float zoom) {

        if (marker == null) return;

        LatLng old = marker.getPosition();

        if (old == null || old.latitude != lat || old.longitude != lng) {
            marker.setPosition(new LatLng(lat, lng));
        }

        marker.setRotation(zoom);

    }

    // Fits the route bounds into 80% of the view, capped at zoom 17.
    private float getZoomLevel() {

        // Without a measured view or route bounds there is nothing to fit, so zoom 16 is used;
        // zoomPending is cleared on both paths.
        if (mapHeight == 0 || mapWidth == 0 || mapProvider == null) {
            zoomPending = false;
            return 16;
        }

        float maxZoom = 17f;

        double bounceX = mapWidth;
        double bounceY = mapHeight;
        bounceX *= 0.8;
        bounceY *= 0.8;

        // With a 1000 by 2000 px view at density 2 and span() and height() both 0.01, each axis
        // gives 288000 / 5.12 = 56250, and log2 of that is about 15.8, below the cap. The smaller
        // axis ratio is used, so the route fits in both directions.
        double tileWidth = mapProvider.span() * 256d;

        double zoomX = (bounceX * 360d / (tileWidth * density));
        double zoomY = (bounceY * 180d / (mapProvider.height() * 256d * density));

        float zoomLevel = (float) (Math.log(Math.min(zoomX, zoomY)) / Math.log(2));

        if (zoomLevel > maxZoom) zoomLevel = maxZoom;

        zoomPending = false;

        return zoomLevel;

    }

    /**
     * Makes the addition start on a new line: an empty builder, or one not ending in a newline,
     * gets a newline first, so appending a to an empty builder yields a newline followed by a.
     */
    public static void appendLine(final StringBuilder sb, final String addition) {
        if (sb.length() == 0 || sb.charAt(sb.length() - 1) != '\n') {
            sb.append('\n');
        }
        sb.append(addition);
    }

    /**
     * Writes buffered text to LogHelper when forced, when more than 4096 chars are pending, or
     * when 5000 ms have passed since the last flush, and then empties the buffer. Otherwise it
     * ends the buffer with a newline and queues message 6 after 5000 ms, unless one is already
     * queued, so the pending text gets another chance to flush.
     */
    private synchronized void flushLog(boolean force, StringBuilder pendingInfo) {
        final long now = SystemClock.elapsedRealtime();

        int len = pendingInfo.length();
        int logBatchSize = 4096;
        long logTimeout = 5000L;
        if (force || len > logBatchSize ||
                lastFlushTime + logTimeout < now) {
            lastFlushTime = now;
            if (len > 0 && getContext() != null)
                LogHelper.getInstance().write(getContext(), pendingInfo.toString());
            pendingInfo.setLength(0);
        } else if (len > 0) {
            if (pendingInfo.charAt(len - 1) != '\n') {
                pendingInfo.append('\n');
            }
            if (!handler.hasMessages(6)) {
                handler.sendEmptyMessageDelayed(6, logTimeout);

            }
        }
    }

    /**
     * Acts only while both this view and the overlay are visible, because the overlay then draws
     * the route itself. The start marker is removed outright and rebuilt by refreshRoute, while
     * the other marker and polylines are only hidden.
     */
    private void hideMarkers() {
        if (getVisibility() != View.VISIBLE) return;
        if (overlayView == null || overlayView.getVisibility() != View.VISIBLE) return;

        if (endMarker != null) endMarker.setVisible(false);
        if (runningMarker != null) runningMarker.setVisible(false);

        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }

        if (polylines != null) {
            for (Polyline el : polylines) {
                if (el == null) continue;
                el.setVisible(false);
            }
        }
        if (currentPolyline != null) currentPolyline.setVisible(false);
    }

    private CameraUpdate createCameraUpdate(double lat, double lng) {

        float zoomLevel = getZoomLevel();
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoomLevel);

        return (update);

    }

    private void updateCamera() {

        // The initial zoom needs both the map and a drawn size; if either is missing,
        // postInvalidate asks for another onDraw, which records the size and calls back here, and
        // after success mapReady stops further runs.
        if (mapReady) return;

        if (map == null || mapWidth == 0 || mapHeight == 0) {
            postInvalidate();
            return;
        }

        float zoomLevel = getZoomLevel();
        map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
        CameraPosition cameraPosition = map.getCameraPosition();
        cameraZoom = cameraPosition.zoom;
        cameraBearing = cameraPosition.bearing;
        cameraTilt = cameraPosition.tilt;
        cameraTarget = cameraPosition.target;
        handler.sendEmptyMessage(1);
        mapReady = true;
    }

    /**
     * Showing the overlay resets it and posts message 5, so the whole route is reprojected onto
     * it.
     */
    public void showOverlay() {
        if (overlayView != null && overlayView.getVisibility() != View.VISIBLE) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.reset();
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Chooses map type 4 or 1; the value is kept so onMapReady can apply it if the map is not
     * available yet.
     */
    public void setTrackingMode(boolean stopFollow) {
        trackingMode = stopFollow ? 4 : 1;
        if (map != null) {
            map.setMapType(trackingMode);
        }
    }

    public void updateView() {
        List<LatLngPoint> pointsList = PathTracker.getInstance().getPoints();

        DeviceUtils.log("LocationUpdate", "updateView " + pointsList + ", pos " + updatedCount);

        // With nothing new to consume, at most one diagnostic line per 30 s is logged, holding the
        // consumed count and the list size, or -1 for a null list.
        if (pointsList == null || updatedCount >= pointsList.size()) {
            if (getContext() != null && (0 == lastLogTime || SystemClock.elapsedRealtime() - lastLogTime >= 30 * 1000)) {
                lastLogTime = SystemClock.elapsedRealtime();
                logBuilder.setLength(0);
                logBuilder.append("map not update o:");
                logBuilder.append(updatedCount);
                lastLogSize = (pointsList != null) ? pointsList.size() : -1;
                logBuilder.append(" n:").append(lastLogSize);

                logMessage(logBuilder.toString());
            }
            return;
        }

        int n = pointsList.size();

        Projection projection = null;
        boolean canConvert = false;

        // The projection is fetched only while the overlay shows; otherwise points are only
        // collected for the map polyline.
        if (map != null && overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            projection = map.getProjection();
            canConvert = true;
        }

        Point prevPt = null;

        for (int i = updatedCount; i < n; i++) {
            LatLngPoint pi = pointsList.get(i);

            LatLng pt = new LatLng(pi.latitude, pi.longitude);

            trackPoints.add(pt);

            if (!canConvert) continue;

            Point nextPt = projection.toScreenLocation(pt);
            float radius = PathTracker.getInstance().getBearing();

            // The first new point either starts the overlay track, when nothing was tracked yet,
            // or continues from the projected position of the previous batch's last point.
            if (prevPt == null) {
                if (lastTrackLatLng == null) {
                    lastPoint = nextPt;
                    lastLatLng = pt;
                    lastTrackLatLng = pt;
                    overlayView.setStartPoint(nextPt, radius);
                    prevPt = nextPt;
                } else {
                    prevPt = projection.toScreenLocation(lastTrackLatLng);
                }
            }

            lastTrackLatLng = pt;

            // Segments are passed as screen deltas from the previous point, so moving from
            // (100,200) to (110,195) gives (10,-5).
            overlayView.addSegment(nextPt.x - prevPt.x, nextPt.y - prevPt.y, radius, !shouldSkipDraw);

            prevPt = nextPt;

        }

        // All points are marked as consumed even on the skip-draw path, so they are never added to
        // trackPoints twice.
        updatedCount = n;

        if (shouldSkipDraw) {
            return;
        }

        // While the overlay shows, the route is already drawn there, so only the camera message is
        // posted.
        if (!canConvert) {
            handler.sendEmptyMessage(1); // refresh route
        }

        handler.sendEmptyMessage(2); // refresh camera

    }


    int lastLogSize = -1;
    protected StringBuilder logBuilder = new StringBuilder(80);
    private long lastLogTime = 0;

    @Override
    public void onCameraMoveStarted(int reason) {
        // Reason 1 is a user gesture in the Maps API; panning by hand stops the camera from
        // following new locations until resetFollow runs.
        if (reason == 1) {
            followLocation = false;
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent inIntent) {
        if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(action))
            updateView();
    }

    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onCameraMoveCanceled() {
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        // With route bounds the camera opens centred on them at the fitted zoom; without any,
        // resetFollow moves to the latest location or queues a retry.
        mapProvider = PathTracker.getInstance().getBounds();
        if (mapProvider != null)
            this.map.moveCamera(createCameraUpdate(mapProvider.centerLat(), mapProvider.centerLng()));
        else
            resetFollow();

        this.map.setOnCameraIdleListener(this);
        this.map.setOnCameraMoveStartedListener(this);
        this.map.setOnCameraMoveListener(this);
        this.map.setOnCameraMoveCanceledListener(this);

        UiSettings uiSettings = this.map.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setMapToolbarEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setIndoorLevelPickerEnabled(false);
        uiSettings.setZoomControlsEnabled(false);

        // Applies any mode that setTrackingMode chose before the map was available.
        this.map.setMapType(trackingMode);

        // updateCamera also needs a drawn size, so here it may only post an invalidate.
        updateCamera();
    }

    public void getLinePoint() {

        List<Point> points = new ArrayList<Point>();
        if (map == null) {
            // An empty list makes the message 4 handler fall back to the latest location as the
            // start point.
            handler.obtainMessage(4, points).sendToTarget();
            return;
        }

        final Projection projection = map.getProjection();
        // Gathers the full route in drawing order: archived polylines first, then the live
        // trackPoints.
        final List<LatLng> ln = new ArrayList<>();

        for (Polyline el : polylines) {
            if (el == null) continue;
            ln.addAll(el.getPoints());
        }

        ln.addAll(trackPoints.getPoints());

        // Anchors are cleared before projection so the worker thread can fill them again with the
        // last projected point.
        lastPoint = null;
        lastLatLng = null;
        lastTrackLatLng = null;

        hideMarkers();

        // Projection runs on a separate thread, and the result list comes back through message 4,
        // so the overlay is updated on the handler's thread.
        Thread thd = new Thread() {
            @Override
            public void run() {
                super.run();

                Point pt;
                LatLng pos;

                for (int i = 0; i < ln.size(); i++) {
                    pos = ln.get(i);
                    if (pos == null) continue;
                    pt = projection.toScreenLocation(pos);
                    lastPoint = pt;
                    lastLatLng = pos;
                    lastTrackLatLng = pos;
                    points.add(pt);
                }

                handler.obtainMessage(4, points).sendToTarget();

            }
        };

        thd.start();

    }


    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                refreshRoute();
                break;
            case 2:
                moveToLocation(false);
                break;
            case 6: // logs
                Object o = msg.obj;
                if (o instanceof String) appendLine(pendingLog, String.valueOf(o));
                flushLog(false, pendingLog);

                break;
            case 5:
                if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
                    getLinePoint();
                }

                break;
            case 4:
                if (overlayView == null) break;
                Object ln = msg.obj;
                if (!(ln instanceof List)) break;

                List<Point> view = (List<Point>) ln;
                PathTracker lkm = PathTracker.getInstance();
                int pts = view.size();

                // A non-empty list replaces the overlay's points. An empty one means there is no
                // route yet, so the latest location, if any, becomes the start point and the
                // anchor that onCameraMove uses.
                if (pts > 0) overlayView.setPoints(view, lkm.getBearing());
                else {
                    Location lctn = lkm.getLatestLocation();
                    if (lctn == null || map == null || getVisibility() != View.VISIBLE)
                        return;

                    final Projection projection = map.getProjection();
                    LatLng pos = new LatLng(lctn.getLatitude(), lctn.getLongitude());

                    Point pt = projection.toScreenLocation(pos);

                    overlayView.setStartPoint(pt, lkm.getBearing());
                    lastPoint = pt;
                    lastLatLng = pos;
                    lastTrackLatLng = pos;
                }


                break;
            default:
                break;
        }

    }

    StringBuilder pendingLog = new StringBuilder(4096);
    long lastFlushTime = 0;
    WeakHandler<LocationLiveTrackerView> handler = new WeakHandler<>(this);

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        // Pending messages are dropped on detach, then buffered log text is written at once,
        // because message 6 will no longer run.
        handler.removeCallbacksAndMessages(null);
        flushLog(true, pendingLog);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        // Records the size for getZoomLevel and retries the one-time camera setup.
        mapWidth = canvas.getWidth();
        mapHeight = canvas.getHeight();

        updateCamera();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A size change moves screen coordinates, so one reprojection (message 5) is queued in
        // place of any pending one.
        handler.removeMessages(5);
        handler.sendEmptyMessage(5);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any queued route refresh is dropped; when the view becomes visible again after setup,
        // the route is redrawn and following is turned back on.
        handler.removeMessages(1);
        if (visibility == View.VISIBLE && mapReady) {
            handler.sendEmptyMessage(1);
            resetFollow();

        }
    }

    public void logMessage(String message) {
        if (message == null || message.length() == 0) return;
        String ln = LogHelper.getInstance().getPrefix() + "->" + message;
        // Log lines are prefixed and sent through message 6, so they are appended to pendingLog on
        // the handler thread.
        Message.obtain(handler, 6, ln).sendToTarget();
    }

    public void refreshRoute() {

        long t = System.currentTimeMillis();

        // Map drawing happens only after setup, while this view is visible and while the overlay
        // is not drawing the route.
        if (!mapReady) return;
        if (getVisibility() != View.VISIBLE) return;
        if (overlayView != null && overlayView.getVisibility() == View.VISIBLE) return;

        // The end marker is removed on each refresh, and this method never creates it again.
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }

        PathTracker manager = PathTracker.getInstance();
        if (polylines != null) {
            for (Polyline el : polylines) {
                if (el == null) continue;
                if (!el.isVisible()) el.setVisible(true);
            }
        }
        if (currentPolyline != null && !currentPolyline.isVisible()) currentPolyline.setVisible(true);

        // The first call builds the polyline from trackPoints; later calls replace its vertices.
        if (currentPolyline == null) {
            trackPoints.width(density * startZoom).jointType(1).color(routeColor);
            currentPolyline = map.addPolyline(trackPoints);
        } else {
            currentPolyline.setPoints(trackPoints.getPoints());
        }

        int pts = maxPoints;

        int lastN = currentPolyline.getPoints().size() - 1;
        // Once the live polyline passes maxPoints, it is archived and trackPoints restarts from
        // its last two vertices so the next polyline continues from it: with 101 points lastN is
        // 100, and vertices 99 and 100 are carried over. currentPolyline becomes null, so the next
        // call creates a new one.
        if (currentPolyline.getPoints().size() > pts) {
            polylines.add(currentPolyline);
            trackPoints.getPoints().clear();
            trackPoints.add(currentPolyline.getPoints().get(lastN - 1));
            trackPoints.add(currentPolyline.getPoints().get(lastN));
            currentPolyline = null;
        }

        if (startMarker == null) {
            // start marker
            List<LatLng> route = null;

            // The start marker is built from index 0 of the oldest stored route, archived or live.
            if (polylines.size() > 0) route = polylines.get(0).getPoints();
            else route = trackPoints.getPoints();

            MarkerOptions startOptions = PathTracker.createMarkerFromPoints(getContext(), route, 0, R.drawable.ic_wp_route_start_workout);

            if (startOptions != null)
                startMarker = map.addMarker(startOptions);
        } else if (!startMarker.isVisible()) startMarker.setVisible(true);

        if (runningMarker == null) {
            Context context = getContext();
            // Index -1 is passed for the running marker; if that gives no options, the latest
            // location and its bearing are used, and with no location no marker is added on this
            // call.
            MarkerOptions options = PathTracker.createMarkerFromPoints(context, trackPoints.getPoints(), -1, R.drawable.ic_wp_route_running);
            if (options == null) {
                Location lctn = manager.getLatestLocation();
                if (lctn != null) {
                    options = PathTracker.createMarkerOptions(context, R.drawable.ic_wp_route_running);
                    options.position(new LatLng(lctn.getLatitude(), lctn.getLongitude()));
                    options.rotation(lctn.getBearing());

                }
            }

            if (options != null) {
                options.zIndex(100f);
                runningMarker = map.addMarker(options);
            }

        } else {
            if (!runningMarker.isVisible()) runningMarker.setVisible(true);
            // The marker follows the last track point, or the latest location when there are no
            // points; with neither, the method returns and the marker stays where it was.
            LatLng position = PathTracker.elementAt(trackPoints.getPoints(), -1);

            if (position == null) {
                Location lctn = manager.getLatestLocation();
                if (lctn == null) return;

                updateMarker(runningMarker, lctn.getLatitude(), lctn.getLongitude(), manager.getBearing());

            } else {
                updateMarker(runningMarker, position.latitude, position.longitude, manager.getBearing());
            }

        }
    }

    @Override
    public void onCameraMove() {

        if (overlayView == null || overlayView.getVisibility() != View.VISIBLE || lastLatLng == null || lastPoint == null) {
            return;
        }

        if (map == null) return;

        // While the map pans, the overlay is shifted by how far the anchor's screen position has
        // moved since it was recorded, so an anchor recorded at (300,400) and now projected at
        // (280,430) gives offset (-20,30).
        Point nextPt = map.getProjection().toScreenLocation(lastLatLng);

        overlayView.setOffset(nextPt.x - lastPoint.x, nextPt.y - lastPoint.y);

    }

    public void setShouldSkipDraw(boolean skip) {
        this.shouldSkipDraw = skip;
    }

    public void hideOverlay() {
        // Hiding cancels pending reprojection and clears the overlay, and refreshRoute then draws
        // the route on the map instead.
        if (overlayView != null && overlayView.getVisibility() != View.INVISIBLE) {
            overlayView.setVisibility(View.INVISIBLE);
            handler.removeMessages(5);
            overlayView.reset();

        }
        refreshRoute();
    }

    public void initOverlay(Context context) {
        overlayView = new TrackOverlayView(context);
        overlayView.setBackgroundColor(0x66000000);
        // -1 for both dimensions makes the overlay fill this view.
        addView(overlayView, -1, -1);

        // Existing points are loaded straight into trackPoints and counted as consumed, so
        // updateView handles only later ones; the route and camera messages are then posted.
        List<LatLngPoint> pointsList = PathTracker.getInstance().getPoints();
        if (pointsList != null && pointsList.size() > 0) {

            for (LatLngPoint pt : pointsList) {
                trackPoints.add(new LatLng(pt.latitude, pt.longitude));
            }

            updatedCount = pointsList.size();
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(2);

        }
    }

    public void resetFollow() {
        followLocation = true;
        moveToLocation(true);
    }

    public void moveToLocation(boolean forceFollow) {
        Location location = PathTracker.getInstance().getLatestLocation();

        // Nothing moves while following is off, as after a user gesture.
        if (!followLocation) return;

        if (location == null || !mapReady) {
            // Before setup, or when forced with no location, one retry is queued 1000 ms later;
            // the hasMessages check keeps at most one of them pending.
            if (!mapReady || forceFollow) {
                if (!handler.hasMessages(2)) handler.sendEmptyMessageDelayed(2, 1000);
            }
            return;
        }

        LatLng newLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        CameraPosition cameraPosition = this.map.getCameraPosition();
        float zoomLevel = cameraPosition.zoom;

        // Keeps the current zoom but never below 16, so a zoomed-out view snaps in to 16 while a
        // closer zoom is kept.
        if (zoomLevel < 16) zoomLevel = 16;

        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(newLatLng, zoomLevel);

        map.moveCamera(update);

    }

    public void refreshOverlay() {
        // When the overlay cannot show the route, a map route refresh is posted in place of
        // redrawing the overlay; the camera message follows in both cases.
        if (map == null || lastTrackLatLng == null || overlayView == null || overlayView.getVisibility() != View.VISIBLE) {
            handler.sendEmptyMessage(1);
        } else {
            overlayView.invalidate();
        }

        handler.sendEmptyMessage(2);
    }
}

/*
 * Shows a route as a fixed, non-interactive map snapshot: the map camera is fitted to the route's
 * bounds, and the route line with start and end markers is drawn on an overlay view above the map.
 * setMapRouteInfo, measuring, attaching and map readiness each post MSG_BUILD_PATH, and the
 * handler then runs updateRoute. updateRoute moves the camera, projects the bounds' four corners
 * to screen points and starts a PathBuildTask thread. That thread turns every route point into an
 * android Path and stores it in the PathSpec, then posts MSG_DRAW_PATH so drawRoute hands the path
 * to the overlay. A placeholder image covers the map until the map reports it has loaded.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import route.RouteProjection;

import widget.RouteOverlayView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.ref.WeakReference;
import java.util.List;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.widget.WeakHandler;

import app.timeline2.LatLngPoint;
import app.timeline2.LongitudeBounds;
import app.timeline2.PathSpec;

public class RouteTrackerView extends MapView implements WeakHandler.Callback, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * MSG_BUILD_PATH refits the camera and starts a new projection; MSG_DRAW_PATH passes the
     * finished path to the overlay. Both are posted through postMessageOnce.
     */
    final static int MSG_BUILD_PATH = 1;
    final static int MSG_DRAW_PATH = 2;

    ImageView placeholderView;

    RouteOverlayView routeOverlay;
    /**
     * Width in dp; addOverlays multiplies it by density, so at density 3 the line is 6 px.
     */
    float lineWidth = 2f;
    GoogleMap map = null;
    /**
     * Camera from the last projection that was started; updateRoute compares it by identity to
     * decide whether the cached path is still valid.
     */
    CameraPosition lastCameraPosition = null;

    /**
     * onMeasure forces the view to a realSize square, and both overlays fill that square; showSize
     * is the centred part the placeholder image and the fitted route occupy.
     */
    int realSize;
    int showSize;

    int viewWidth = 0;
    int viewHeight = 0;

    float density;

    int mapType = 1;

    int routeColor = Color.parseColor("#D6FD45");

    int backgroundColor = Color.parseColor("#6601070F");

    /**
     * Set in setMapRouteInfo before any build message is posted; updateRoute fits the camera to
     * it.
     */
    LatLngBounds routeBounds = null;

    float zoomLevel = -1f;

    /**
     * Held weakly, so once the caller drops the PathSpec, building and drawing silently stop.
     */
    WeakReference<PathSpec> mapRouteInfoRef;

    WeakHandler<RouteTrackerView> handler = new WeakHandler<>(this);

    /**
     * Newest worker. It is written under the lock on this, and a worker publishes only while this
     * field still points to it.
     */
    volatile PathBuildTask pathTask;

    public RouteTrackerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RouteTrackerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;

        placeholderView = new ImageView(context);
        placeholderView.setImageResource(R.drawable.route_default);

        routeOverlay = new RouteOverlayView(context);
        routeOverlay.setMarkers(context, R.drawable.ic_wp_route_start_small,
                R.drawable.ic_wp_route_end_small, 0);

        Resources res = context.getResources();
        realSize = res.getDimensionPixelSize(R.dimen.map_real_size);
        showSize = res.getDimensionPixelSize(R.dimen.map_show_size);

        // onMapReady arrives later; until then map is null and updateRoute returns early.
        getMapAsync(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the rest of the gesture is not delivered here, so
        // performClick fires once per touch-down and the touch goes on to the parent.
        performClick();
        return false;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event keeps the map and overlay children from ever receiving touches.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the parent's mode but replaces the size; with realSize 300 an EXACTLY spec of any
        // size becomes EXACTLY 300.
        int w = MeasureSpec.makeMeasureSpec(realSize, MeasureSpec.getMode(widthMeasureSpec));
        int h = MeasureSpec.makeMeasureSpec(realSize, MeasureSpec.getMode(heightMeasureSpec));
        super.onMeasure(w, h);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Only a real size change asks for a new projection, since the screen points depend on the
        // view size.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            postMessageOnce(MSG_BUILD_PATH);
        }
    }

    public void addOverlays() {
        if (placeholderView.getParent() != this) {
            // Once onMapLoaded() has run, the placeholder is never added.
            if (!hidden) {
                // Centres the image in the showSize area: realSize 300 and showSize 200 give 50 px
                // padding on each side.
                int padding = (realSize - showSize) / 2;
                placeholderView.setPadding(padding, padding, padding, padding);
                addView(placeholderView, realSize, realSize);
            }
        }

        if (routeOverlay.getParent() != this) {
            // Added after the map's own children, so the overlay is drawn on top; its style is set
            // only the first time it is added.
            routeOverlay.setBackgroundColor(backgroundColor);
            routeOverlay.setLineStyle(routeColor, lineWidth * density);
            addView(routeOverlay, realSize, realSize);
        }
    }

    @Override
    public void onMapReady(GoogleMap map_) {
        map = map_;
        map.setOnMapLoadedCallback(this);
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setCompassEnabled(false);
        // Together with the touch overrides, this makes the map a static picture.
        uiSettings.setAllGesturesEnabled(false);
        map.setMapType(mapType);

        // The route may already have been set before the map was ready, so the build is retried
        // here.
        postMessageOnce(MSG_BUILD_PATH);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        postMessageOnce(MSG_BUILD_PATH);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending build and draw messages; onAttachedToWindow posts a fresh build when the
        // view returns.
        handler.removeCallbacksAndMessages(null);
    }

    private void drawRoute() {
        if (mapRouteInfoRef == null) {
            return;
        }

        PathSpec info = mapRouteInfoRef.get();
        if (info == null) {
            return;
        }

        // Start and end values come from the worker's first and last projected points.
        routeOverlay.setRoute(info.path, info.startValues, info.endValues, null);

    }

    /**
     * Collapses bursts into one queued message: onMeasure and onMapReady in the same pass lead to
     * a single updateRoute.
     */
    private void postMessageOnce(int msg) {
        if (!handler.hasMessages(msg)) {
            handler.sendEmptyMessage(msg);
        }
    }

    private void updateRoute() {
        // Without the map or a measured size nothing can be projected. A later MSG_BUILD_PATH from
        // onMeasure, onMapReady(), onAttachedToWindow or setMapRouteInfo retries.
        if (map == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        if (mapRouteInfoRef == null || mapRouteInfoRef.get() == null) {
            return;
        }

        PathSpec info = mapRouteInfoRef.get();

        // The route is fitted into 80% of showSize, for example 160 px when showSize is 200, with
        // no extra padding.
        int size = (int) (showSize * 0.8f);
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, size, size, 0));

        // Reuse the cached path when neither the camera nor the view size changed
        CameraPosition cameraPosition = map.getCameraPosition();
        // The cached path is reused only if it was built for the same view size and the camera
        // object is identical.
        if (cameraPosition == lastCameraPosition && viewWidth == info.pathWidth && viewHeight == info.pathHeight && info.path != null) {
            drawRoute();
            return;
        }

        lastCameraPosition = cameraPosition;

        Projection projection = map.getProjection();

        LatLngBounds bounds = routeBounds;

        LatLng sw_ = bounds.southwest;
        LatLng ne_ = bounds.northeast;

        // The remaining corners are built from the southwest latitude and the northeast longitude,
        // and the reverse.
        LatLng se_ = new LatLng(sw_.latitude, ne_.longitude);
        LatLng nw_ = new LatLng(ne_.latitude, sw_.longitude);

        // These screen points are read after moveCamera, so they reflect the fitted camera.
        Point ss_ = projection.toScreenLocation(sw_);
        Point nn_ = projection.toScreenLocation(ne_);

        Point sn_ = projection.toScreenLocation(nw_);
        Point ns_ = projection.toScreenLocation(se_);

        // Geographic and screen corners are passed in the same order (sw, nw, ne, se) so they pair
        // up.
        RouteProjection mapRoute = new RouteProjection(new LatLngPoint(sw_), new LatLngPoint(nw_), new LatLngPoint(ne_), new LatLngPoint(se_), ss_, sn_, nn_, ns_);

        synchronized (this) {
            // Replacing pathTask under the lock makes any older worker fail its currentThread
            // check and discard its result.
            pathTask = new PathBuildTask(this, info, mapRoute, viewWidth, viewHeight);
        }
        pathTask.start();

    }

    // Builds the route path off the UI thread and hands it back through the handler
    static class PathBuildTask extends Thread {

        /**
         * Weak references keep a running worker from holding the view or the route data in memory.
         */
        final WeakReference<RouteTrackerView> viewRef;

        final WeakReference<PathSpec> routeInfoRef;

        final RouteProjection route;

        final int width;
        final int height;

        public PathBuildTask(RouteTrackerView view, PathSpec routeInfo, RouteProjection mapRoute,
                             int width, int height) {
            viewRef = new WeakReference<>(view);
            routeInfoRef = new WeakReference<>(routeInfo);
            route = mapRoute;
            this.width = width;
            this.height = height;
        }

        @Override
        public void run() {
            PathSpec routeInfo = routeInfoRef.get();
            // With no data or no point list, nothing is published and no draw is posted.
            if (routeInfo == null || routeInfo.points == null) {
                return;
            }

            List<LatLngPoint> list_ = routeInfo.points;
            int size = list_.size();

            float[] start = null;
            float[] end = null;
            android.graphics.Path path = new android.graphics.Path();

            // The first point starts the path; a one-point route uses the same point as start and
            // end.
            if (size > 0) {
                float[] point = route.project(routeInfo.points.get(0));
                path.moveTo(point[0], point[1]);
                start = point;

                if (size == 1) {
                    end = point;
                }
            }

            // For an empty list the path stays empty and start and end stay null.
            for (int p = 1; p < size; p++) {
                float[] point = route.project(routeInfo.points.get(p));
                path.lineTo(point[0], point[1]);

                if (p == size - 1) {
                    end = point;
                }
            }

            RouteTrackerView view = viewRef.get();
            if (view == null) {
                return;
            }

            // Only the latest task may publish its result
            synchronized (view) {
                // Same lock as updateRoute, so the check and the writes cannot interleave with a
                // newer task being set.
                if (view.pathTask == currentThread()) {
                    routeInfo.path = path;
                    routeInfo.pathWidth = width;
                    routeInfo.pathHeight = height;
                    routeInfo.startValues = start;
                    routeInfo.endValues = end;
                    view.postMessageOnce(MSG_DRAW_PATH);
                    // Clearing the field means a finished task no longer counts as the current
                    // one.
                    view.pathTask = null;
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_BUILD_PATH:
                updateRoute();
                break;

            case MSG_DRAW_PATH:
                drawRoute();
                break;
        }
    }

    public void setMapRouteInfo(PathSpec mapRouteInfo) {
        // Held weakly, so the caller must keep the PathSpec alive for the route to be drawn.
        mapRouteInfoRef = new WeakReference<PathSpec>(mapRouteInfo);
        addOverlays();
        LongitudeBounds pos1 = mapRouteInfo.builder;
        LongitudeBounds pos2 = mapRouteInfo.builder;
        // Both corners come from the same builder's south/west and north/east edges.
        routeBounds = new LatLngBounds(new LatLng(pos1.south, pos1.west), new LatLng(pos2.north, pos2.east));
        postMessageOnce(MSG_BUILD_PATH);
    }

    /**
     * Set once the map has loaded; addOverlays then stops adding the placeholder.
     */
    boolean hidden;

    @Override
    public void onMapLoaded() {
        hidden = true;
        if (placeholderView.getVisibility() != INVISIBLE) {
            // Hidden rather than removed, so the overlay above keeps its position.
            placeholderView.setVisibility(INVISIBLE);
        }
    }

}

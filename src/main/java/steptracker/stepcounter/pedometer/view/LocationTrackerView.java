/*
 * Shows the recorded route on a map held by this view. Location broadcasts and visibility changes
 * post messages to uiHandler, which adds or updates a tile overlay filled by BlankTileProvider,
 * the route polyline and the start and end markers, and moves the camera to the last known
 * location while follow mode is on. updateCamera sets the camera up once, and only when both the
 * map from a() and a non-zero size from onDraw are present; until then cameraReady stays false and
 * updateOverlays returns at once. A gesture reported to E0 turns follow mode off until
 * enableFollow or setInWorkout turns it back on.
 */
package steptracker.stepcounter.pedometer.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import helper.LocationHelper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;

import model.RouteBounds;
import model.RoutePoint;

import pedometer.steptracker.calorieburner.stepcounter.R;

import app.widget.WeakActionReceiver;
import app.widget.WeakHandler;

import x8.a_2;
import x8.b_2;
import x8.c_2;
import x8.d_2;
import x8.f_2;
import x8.i_2;

import z8.e_2;
import z8.h_2;
import z8.k_2;
import z8.l_2;
import z8.m_2;
import z8.n_2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class LocationTrackerView extends d_2 implements WeakHandler.Callback, f_2, c_2.a_2, c_2.d_2, c_2.b_2, WeakActionReceiver.Listener
{
    /**
     * Route width in dp; updateOverlays multiplies it by density, so at density 3 the line is 18
     * px wide.
     */
    float routeWidth = 6;
    float markerRadius = 6.5f;
    float borderWidth = 4;
    float density;
    /**
     * Null until a() receives it; code that uses it checks it for null or checks cameraReady,
     * which updateCamera sets only after seeing it non-null.
     */
    c_2 map = null;

    /**
     * Both sizes come from the canvas in onDraw and stay 0 until the first draw, which keeps
     * getZoomLevel at 17 and updateCamera waiting.
     */
    int viewWidth = 0;
    int viewHeight = 0;
    int mapType = 1;

    int routeColor = Color.parseColor("#33DF93");
    int routeHighlightColor = Color.parseColor("#88FFB0");
    int runningColor = Color.parseColor("#0BD14E");
    int idleColor = Color.parseColor("#FFAAB6");
    int alertColor = Color.parseColor("#FF0025");
    int cameraPadding = 0;

    /**
     * Set once by updateCamera and never cleared here; it gates the overlay refresh and the camera
     * move in moveToLocation.
     */
    boolean cameraReady = false;
    /**
     * Chooses the running icon for a new end marker and stops a start marker from being added.
     */
    boolean workoutActive = false;
    /**
     * Cleared by a gesture in E0, set again by enableFollow and setInWorkout; moveToLocation does
     * nothing while it is false.
     */
    private boolean followEnabled = true;
    protected boolean userTouching = false;
    /**
     * Camera state saved by updateCamera, null and -1 before that; S0 compares against it and
     * applyCameraPosition restores it.
     */
    LatLng cameraTarget = null;
    float cameraZoom = -1;
    float cameraBearing = -1;
    float cameraTilt = -1;

    l_2 tileOverlay;
    h_2 routePolyline;
    e_2 startMarker;
    e_2 endMarker;
    /**
     * Route bounds read from LocationHelper in a(); getZoomLevel fits its zoom to them.
     */
    RouteBounds savedLocation;
    /**
     * Registered in the constructor and unregistered and cleared on detach, so a detached view
     * gets no more location broadcasts.
     */
    WeakActionReceiver<LocationTrackerView> locationReceiver = null;
    private View centerButton;
    // Messages: 1 refreshes the overlays, 2 moves the camera to the current location
    WeakHandler<LocationTrackerView> uiHandler;

    /**
     * Built on the first tile request and shared by every instance and request; blankTileLock
     * guards its creation.
     */
    private static k_2 blankTile;
    private final static byte[] blankTileLock = new byte[0];

    /**
     * Stored by setTransparency and applied to the tile overlay only at the next updateOverlays.
     */
    protected float transparency = 1;

    public LocationTrackerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LocationTrackerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        uiHandler  = new WeakHandler<>(this);
        density = context.getResources().getDisplayMetrics().density;

        locationReceiver = new WeakActionReceiver<LocationTrackerView>(this);
        IntentFilter locationFilter = new IntentFilter("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE");
        // Broadcasts can arrive before the map exists; they only post messages, and the handlers
        // return early until the camera is ready.
        LocalBroadcastManager.getInstance(context).registerReceiver(locationReceiver, locationFilter);
        b(this);
        // Lets onDraw run, which is where the view size is read and updateCamera is retried.
        setWillNotDraw(false);
    }

    // Zoom that fits the route bounds into 80% of the view, or 17 when nothing is known yet
    private float getZoomLevel()
    {
        if (viewHeight != 0 && viewWidth != 0 && savedLocation != null)
        {
            double maxDiffLongitude = savedLocation.getLongitudeSpan() * 256.0;
            double maxDiffLatitude = savedLocation.getLatitudeSpan() * 256.0;

            // Example: width 1080 px, density 3 and a longitude span of 0.01 give
            // log2(0.8*1080*360 / (0.01*256*3)) = log2(40500), about 15.3.
            float zoomWidth = (float)(Math.log(0.8 * (double)viewWidth * 360 / (maxDiffLongitude * (double)density)) / Math.log(2));
            float zoomHeight = (float)(Math.log(0.8 * (double)viewHeight * 180 / (maxDiffLatitude * (double)density)) / Math.log(2));
            // The smaller zoom shows the larger area, so the route fits in both directions.
            if (zoomWidth < zoomHeight)
            {
                return zoomWidth;
            }
            else
            {
                return zoomHeight;
            }
        }
        else
        {
            return 17.0f;
        }
    }

    private a_2 buildCameraUpdate(double latitude, double longitude)
    {
        float zoom = getZoomLevel();
        return b_2.c(new LatLng(latitude, longitude), zoom);
    }

    /**
     * Called from a() and on every draw but works only once: while the map or the size is missing
     * it requests another draw and returns, otherwise it sets the zoom, saves the resulting camera
     * position and posts the first overlay refresh.
     */
    private void updateCamera()
    {
        if (cameraReady)
        {
            return;
        }
        if (map == null || viewWidth == 0 || viewHeight == 0)
        {
            postInvalidate();
            return;
        }
        float zoom = getZoomLevel();
        map.h(b_2.d(zoom));
        CameraPosition currentPosition = map.e();
        cameraZoom = currentPosition.b;
        cameraBearing = currentPosition.d;
        cameraTilt = currentPosition.c;
        cameraTarget = currentPosition.a;
        uiHandler.sendEmptyMessage(1);
        cameraReady = true;
    }

    /**
     * Sets the position only when it differs exactly from the current one, and the rotation only
     * when non-zero, so a bearing of 0 keeps the previous rotation.
     */
    private void updateMarker(e_2 marker, double latitude, double longitude, float rotation)
    {
        if (marker != null)
        {
            LatLng position = marker.a();
            if (position == null || position.a != latitude || position.b != longitude)
            {
                marker.d(new LatLng(latitude, longitude));
            }
            if (rotation != 0.0f)
            {
                marker.e(rotation);
            }
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent)
    {
        if ("pedometer.steptracker.calorieburner.stepcounter.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE".equals(action))
        {
            uiHandler.sendEmptyMessage(1);
            uiHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void E0(int reason)
    {
        // 1: the camera move was started by a user gesture
        if (reason == 1)
        {
            // Any gesture stops moveToLocation from pulling the camera back until follow mode is
            // turned on again.
            userTouching = true;
            followEnabled = false;
        }
    }

    @Override
    public void Q0()
    {
        userTouching = false;
    }

    /**
     * Floats are compared exactly, so any pan, zoom, rotation or tilt makes the button visible;
     * before updateCamera has run, cameraTarget is null, equals returns false and the button
     * shows.
     */
    @Override
    public void S0()
    {
        if (map != null && centerButton != null)
        {
            CameraPosition cameraPosition = map.e();
            if (cameraPosition.b == cameraZoom && cameraPosition.a.equals(cameraTarget)
                    && cameraPosition.d == cameraBearing && cameraPosition.c == cameraTilt)
            {
                centerButton.setVisibility(INVISIBLE);
            }
            else
            {
                centerButton.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Keeps the map, then either centres on the saved route bounds or turns follow mode on, passes
     * this view to map.j, map.m and map.k, switches two settings off, applies mapType and tries
     * updateCamera.
     */
    @Override
    public void a(c_2 googleMap)
    {
        map = googleMap;

        savedLocation = LocationHelper.getInstance().getRouteBounds();

        if (savedLocation != null)
        {
            map.h(buildCameraUpdate(savedLocation.getCenterLatitude(), savedLocation.getCenterLongitude()));
        }
        else
        {
            // The camera is not ready yet, so the forced move in enableFollow schedules a retry
            // one second later.
            enableFollow();
        }

        map.j(this);
        map.m(this);
        map.k(this);

        i_2 settings = map.g();

        settings.c(false);
        settings.b(false);

        map.i(mapType);
        // Returns early if the view has not been drawn yet; the next onDraw calls it again.
        updateCamera();
    }

    @Override
    public void handleMessage(Message message)
    {
        switch (message.what)
        {
            case 1:
                updateOverlays();
                break;

            case 2:
                moveToLocation(false);
                break;
        }
    }

    /**
     * Rebuilds a CameraPosition from the state saved in updateCamera and hands it to map.d; before
     * updateCamera the fields still hold null and -1.
     */
    public void applyCameraPosition()
    {
        if (map != null)
        {
            CameraPosition position = new CameraPosition.a_2()
                    .c(cameraTarget)
                    .a(cameraBearing)
                    .d(cameraTilt)
                    .e(cameraZoom)
                    .b();
            map.d(b_2.a(position));
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Drops pending refreshes and delayed retries so none run after detach.
        uiHandler.removeCallbacksAndMessages(null);
        if (locationReceiver != null)
        {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        viewWidth = canvas.getWidth();
        viewHeight = canvas.getHeight();
        updateCamera();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        // A pending refresh is dropped on any change; updateOverlays also refuses to run while the
        // view is not visible.
        uiHandler.removeMessages(1);
        if (visibility == VISIBLE)
        {
            if (cameraReady)
            {
                uiHandler.sendEmptyMessage(1);
                // Becoming visible again turns follow mode back on even if a gesture had turned it
                // off.
                enableFollow();
            }
        }
        else
        {
            userTouching = false;
        }
    }

    /**
     * Creates each overlay on its first call and only updates it afterwards, so repeated refreshes
     * add no duplicates: the polyline gets width and color only when created and later just
     * polylineOptions.Z(), and the end marker follows route point -1 or, in a workout with no
     * route point, the last location.
     */
    protected void updateOverlays()
    {
        if (!cameraReady)
        {
            return;
        }
        if (getVisibility() != VISIBLE)
        {
            return;
        }
        LocationHelper locationHelper = LocationHelper.getInstance();
        if (tileOverlay == null)
        {
            m_2 tileOverlayOptions = new m_2();
            tileOverlayOptions.P(false).Z(transparency).Y(new BlankTileProvider()).a0(0.5f);
            tileOverlay = map.c(tileOverlayOptions);
        }
        else
        {
            tileOverlay.a(transparency);
        }

        z8.i_2 polylineOptions = locationHelper.getRoutePolylineOptions();
        if (routePolyline == null)
        {
            polylineOptions.g0(density * routeWidth).h0(1.0f).R(routeColor);
            routePolyline = map.b(polylineOptions);
        }
        else
        {
            routePolyline.c(polylineOptions.Z());
        }

        if (!workoutActive)
        {
            // Added once and not moved afterwards; if LocationHelper returns no options it is
            // tried again on the next refresh.
            if (startMarker == null)
            {
                z8.f_2 startMarkerOptions = locationHelper.getMarkerOptions(getContext(), 0, R.drawable.ic_wp_route_start);
                if (startMarkerOptions != null)
                {
                    startMarker = map.a(startMarkerOptions);
                }
            }
        }

        // The icon is picked only here, so changing workoutActive later does not change an
        // existing end marker.
        if (endMarker == null)
        {
            int resourceId;
            if (workoutActive)
            {
                resourceId = R.drawable.ic_wp_route_running;
            }
            else
            {
                resourceId = R.drawable.ic_wp_route_end;
            }
            Context context = getContext();
            z8.f_2 endMarkerOptions = locationHelper.getMarkerOptions(context, -1, resourceId);
            // During a workout with no options from LocationHelper, the marker is built from the
            // last location and its bearing instead.
            if (workoutActive && endMarkerOptions == null)
            {
                Location currentLocation = locationHelper.getLastLocation();
                if (currentLocation != null)
                {
                    endMarkerOptions = LocationHelper.createMarkerOptions(context, resourceId);
                    endMarkerOptions.j0(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
                    endMarkerOptions.k0(currentLocation.getBearing());
                }
            }
            if (endMarkerOptions != null)
            {
                endMarker = map.a(endMarkerOptions);
            }
        }
        else
        {
            RoutePoint lastPoint = locationHelper.getRoutePoint(-1);
            if (lastPoint == null)
            {
                if (workoutActive)
                {
                    Location currentLocation = locationHelper.getLastLocation();
                    if (currentLocation != null)
                    {
                        updateMarker(endMarker, currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getBearing());
                    }
                }
            }
            else
            {
                updateMarker(endMarker, lastPoint.latitude, lastPoint.longitude, lastPoint.bearing);
            }
        }
    }

    /**
     * Forced, so a retry is scheduled when the location or the camera is not ready yet.
     */
    public void enableFollow()
    {
        followEnabled = true;
        moveToLocation(true);
    }

    public void setCenterBtn(View centerBtn)
    {
        centerButton = centerBtn;
    }

    public void setInWorkout(boolean inWorkout)
    {
        workoutActive = inWorkout;
        followEnabled = true;
    }

    public void setTransparency(float transparency)
    {
        this.transparency = transparency;
    }

    /**
     * Centres on the last location at zoom 17 or closer, keeping a closer zoom already set: 15
     * becomes 17, 18 stays 18. Without a location or a ready camera it schedules message 2 one
     * second later, with at most one pending; with the camera ready but no location, only a forced
     * call retries.
     */
    public void moveToLocation(boolean force)
    {
        Location location = LocationHelper.getInstance().getLastLocation();
        if (!followEnabled)
        {
            return;
        }
        if (location != null && cameraReady)
        {
            LatLng target = new LatLng(location.getLatitude(), location.getLongitude());
            float zoom = map.e().b;
            if (zoom < 17)
            {
                zoom = 17;
            }
            a_2 cameraUpdate = b_2.c(target, zoom);
            map.d(cameraUpdate);
        }
        else
        {
            if (!cameraReady || force)
            {
                // retry once the location or the camera is available
                if (!uiHandler.hasMessages(2))
                {
                    uiHandler.sendEmptyMessageDelayed(2, 1000L);
                }
            }
        }
    }

    // Supplies one opaque black tile, shared by all requests
    static class BlankTileProvider implements n_2
    {
        @Override
        public k_2 r0(int x, int y, int zoom)
        {
            // The outer check skips the lock once the tile exists; the inner one keeps two threads
            // from both building it.
            if (blankTile == null)
            {
                synchronized (blankTileLock)
                {
                    if (blankTile == null)
                    {
                        int size = 16;
                        Bitmap blank = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(blank);
                        canvas.drawColor(0xff000000);
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        blank.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        blankTile = new k_2(size, size, outStream.toByteArray());
                    }
                }
            }
            return blankTile;
        }
    }
}

package route;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.timeline2.LatLngPoint;

/** A route point lands between the screen corners as it lies between the box's corners. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RouteProjectionTest {

    @Test
    public void pointsAreMixedFromTheCorners() {
        RouteProjection projection = new RouteProjection(
                new LatLngPoint(10.0, 20.0), new LatLngPoint(12.0, 20.0),
                new LatLngPoint(12.0, 24.0), new LatLngPoint(10.0, 24.0),
                new Point(0, 200), new Point(0, 0), new Point(400, 0), new Point(400, 200));

        float[] corner = projection.project(new LatLngPoint(12.0, 24.0));
        assertEquals(400f, corner[0], 0.01f);
        assertEquals(0f, corner[1], 0.01f);

        float[] middle = projection.project(new LatLngPoint(11.0, 21.0));
        assertEquals(100f, middle[0], 0.01f);
        assertEquals(100f, middle[1], 0.01f);
    }
}

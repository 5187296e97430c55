/*
 * Checks that CompositeStackTraceFilter applies its strategies in the order given, each one
 * working on the output of the one before.
 */
package stacktrace;

import static org.junit.Assert.assertArrayEquals;

import com.google.firebase.crashlytics.internal.stacktrace.MiddleOutStrategy;
import com.google.firebase.crashlytics.internal.stacktrace.RemoveRepeatsStrategy;

import org.junit.Test;

public class CompositeStackTraceFilterTest {

    /**
     * All frames share class, file and line and differ only in method name, so which frames count
     * as equal or repeated depends on the method alone.
     */
    private static StackTraceElement frame(String method) {
        return new StackTraceElement("app.Job", method, "Job.java", 1);
    }

    @Test
    public void eachFilterWorksOnWhatTheOneBeforeLeft() {
        StackTraceElement a = frame("a"), b = frame("b"), c = frame("c"), d = frame("d"), e = frame("e"),
                f = frame("f"), g = frame("g"), r1 = frame("r1"), r2 = frame("r2");
        StackTraceElement[] trace = {a, b, c, d, e, f, g, r1, r2, r1, r2};
        // RemoveRepeatsStrategy drops the second r1,r2 pair, leaving nine frames.
        // MiddleOutStrategy(6) then keeps three from each end of those nine: a,b,c and g,r1,r2.
        CompositeStackTraceFilter filter = new CompositeStackTraceFilter(6,
                new RemoveRepeatsStrategy(), new MiddleOutStrategy(6));
        // the repeat goes first (9 frames are left), then the middle of what is left
        assertArrayEquals(new StackTraceElement[] {a, b, c, g, r1, r2}, filter.getTrimmedStackTrace(trace));
    }
}

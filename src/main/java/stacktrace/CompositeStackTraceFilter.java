/*
 * Brings a stack trace down to at most maxFrames. Traces already within the limit pass through
 * unchanged. Longer ones go through the filters in constructor order until one result fits, and a
 * MiddleOutStrategy built with the same limit trims whatever still exceeds it.
 */
package stacktrace;

import com.google.firebase.crashlytics.internal.stacktrace.MiddleOutStrategy;
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

public class CompositeStackTraceFilter implements StackTraceTrimmingStrategy {
    private final int maxFrames;
    private final StackTraceTrimmingStrategy[] filters;
    private final MiddleOutStrategy truncator;

    public CompositeStackTraceFilter(int maxFrames, StackTraceTrimmingStrategy... filters) {
        this.maxFrames = maxFrames;
        this.filters = filters;
        truncator = new MiddleOutStrategy(maxFrames);
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        // 如果已经在限制内，直接返回
        if (stackTrace.length <= maxFrames) {
            return stackTrace;
        }

        StackTraceElement[] result = stackTrace;
        for (StackTraceTrimmingStrategy filter : filters) {
            // Stopping early keeps later filters from reworking a trace that already fits; with a
            // limit of 1024, if the first filter turns 3000 frames into 900, the remaining filters
            // and the truncator are skipped.
            if (result.length <= maxFrames) {
                break;
            }
            result = filter.getTrimmedStackTrace(result);
        }

        // 如果应用所有过滤后栈仍超过限制，应用截断
        if (result.length > maxFrames) {
            result = truncator.getTrimmedStackTrace(result);
        }

        return result;
    }
}

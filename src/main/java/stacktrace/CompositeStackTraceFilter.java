package stacktrace;

public class CompositeStackTraceFilter implements StackTraceFilter {
    private final int maxFrames;
    private final StackTraceFilter[] filters;
    private final TruncatingStackTraceFilter truncator;

    public CompositeStackTraceFilter(int maxFrames, StackTraceFilter... filters) {
        this.maxFrames = maxFrames;
        this.filters = filters;
        truncator = new TruncatingStackTraceFilter(maxFrames);
    }

    @Override
    public StackTraceElement[] filter(StackTraceElement[] stackTrace) {
        // 如果已经在限制内，直接返回
        if (stackTrace.length <= maxFrames) {
            return stackTrace;
        }

        StackTraceElement[] result = stackTrace;
        for (StackTraceFilter filter : filters) {
            if (result.length <= maxFrames) {
                break;
            }
            result = filter.filter(stackTrace);
        }

        // 如果应用所有过滤后栈仍超过限制，应用截断
        if (result.length > maxFrames) {
            result = truncator.filter(result);
        }

        return result;
    }
}

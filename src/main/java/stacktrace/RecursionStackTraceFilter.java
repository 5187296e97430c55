/*
 * Shortens stack traces by collapsing back-to-back repeats of the same block of frames, keeping at
 * most maxRepeats copies of each run; since it is a StackTraceTrimmingStrategy, it can serve as
 * one of CompositeStackTraceFilter's filters.
 */
package stacktrace;

import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;

import java.util.HashMap;
import java.util.Map;

public class RecursionStackTraceFilter implements StackTraceTrimmingStrategy {
    private final int maxRepeats;

    public RecursionStackTraceFilter(int maxRepeats) {
        this.maxRepeats = maxRepeats;
    }

    /**
     * Checks whether the block from start up to end repeats right after end, comparing frames with
     * equals, so the same method at another line number does not match.
     */
    private static boolean isRepeatingSequence(StackTraceElement[] trace,
                                               int start, int end) {
        int length = end - start;
        // A repeat that would run past the end of the array counts as no repeat, which also keeps
        // the comparison in bounds.
        if (end + length > trace.length) {
            return false;
        }

        for (int i = 0; i < length; i++) {
            if (!trace[start + i].equals(trace[end + i])) {
                return false;
            }
        }
        return true;
    }

    private static StackTraceElement[] collapseRecursion(StackTraceElement[] stack, int maxOccurrences) {
        Map<StackTraceElement, Integer> lastOccurrence = new HashMap<>();
        StackTraceElement[] result = new StackTraceElement[stack.length];
        int resultIndex = 0;
        // Starts at 1 because the first copy of a block has already been appended frame by frame
        // before its repeat is detected.
        int occurrenceCount = 1;

        for (int i = 0; i < stack.length; i++) {
            StackTraceElement frame = stack[i];
            Integer lastIndex = lastOccurrence.get(frame);

            if (lastIndex != null) {
                boolean isRecursion = isRepeatingSequence(stack, lastIndex, i);

                if (isRecursion) {
                    int recursionLength = i - lastIndex;
                    // With maxRepeats 2, A B A B A B C becomes A B A B C: the second A B is copied
                    // and the third is dropped.
                    if (occurrenceCount < maxOccurrences) {
                        System.arraycopy(stack, i, result, resultIndex, recursionLength);
                        resultIndex += recursionLength;
                        occurrenceCount++;
                    }
                    lastOccurrence.put(frame, i);
                    // Jumps past the whole repeated block; the loop's increment supplies the last
                    // step.
                    i += recursionLength - 1;
                    continue;
                }
            }

            result[resultIndex++] = stack[i];
            occurrenceCount = 1;
            lastOccurrence.put(frame, i);
        }

        StackTraceElement[] trimmed = new StackTraceElement[resultIndex];
        System.arraycopy(result, 0, trimmed, 0, resultIndex);
        return trimmed;
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        StackTraceElement[] collapsed = collapseRecursion(stackTrace, maxRepeats);
        // When nothing collapsed, the caller gets back the same array it passed in.
        return collapsed.length < stackTrace.length ? collapsed : stackTrace;
    }
}

package app.util;

/** LogUtils under the name its other callers use. */
public class ErrorReporter extends LogUtils {
}

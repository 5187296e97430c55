/*
 * Declares one callback reporting success, a result object and an int code.
 */
package app.backup;

public interface Callback {
    void onResult(boolean success, Object result, int code);

}

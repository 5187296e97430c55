/*
 * Callback that receives a single success flag; AdLoadResultListener implements it.
 */
package ads2;

public interface LoadCallback {
    public abstract void onComplete(boolean success);
}

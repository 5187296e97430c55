/*
 * Single-method callback that receives one String message.
 */
package app.callback;

public interface StringCallback {
    void onMessage(String str);
}

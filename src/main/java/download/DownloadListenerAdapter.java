/*
 * Abstract base with an empty onStart, so subclasses implement only the other three callbacks.
 */
package download;

public abstract class DownloadListenerAdapter implements  DownloadListener {
    @Override
    public void onStart() {

    }
}

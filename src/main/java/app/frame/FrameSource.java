package app.frame;

import app.download.DownloadTask;

/** The frames of a workout, as the download task that fetches them. */
public class FrameSource {
    private final DownloadTask task;

    public FrameSource(DownloadTask task) {
        this.task = task;
    }
}

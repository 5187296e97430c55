/*
 * Holds the settings of one download request, built through the nested Builder. The builder sets
 * only showProgress, force reload and the listener; name, folder, URL, local path and labels keep
 * their defaults of empty strings and an empty map. After build, the force-reload flag is the only
 * value that can change, through setForceReload.
 */
package app.support;

import app.workout.WorkoutManager;

import java.util.HashMap;
import java.util.Map;

public class DownloadConfig{

    /**
     * Each with method sets one field and returns this for chaining. build can be called more than
     * once, and every config it builds gets the builder's own labels map.
     */
    public static class Builder {
        private String name = "";
        private String folder = "";
        private String url = "";
        private String localPath = "";
        private Map<Long, String> labels = new HashMap<>();
        private WorkoutManager.ResultCallback listener;
        private boolean isForce;
        /**
         * Progress display and verification default to on; force reload defaults to off.
         */
        private boolean showProgress = true;
        private boolean verify = true;

        public DownloadConfig build() {
            return new DownloadConfig(name, folder, url, localPath,
                    labels, listener, isForce, showProgress, verify);
        }

        public Builder withShowProgress(boolean showProgress){
            this.showProgress = showProgress;
            return this;
        }

        public Builder withForceReload(boolean isForce) {
            this.isForce = isForce;
            return this;
        }

        public Builder withListener(WorkoutManager.ResultCallback listener) {
            this.listener = listener;
            return this;
        }
    }

    private boolean isForce;
    private String name;
    private String localPath;
    private Map<Long, String> labels;
    private String folder;
    private WorkoutManager.ResultCallback listener;
    private String remoteUrl;
    private boolean showProgress;
    private boolean verify;

    /**
     * Private, so instances come only from Builder.build; the builder's url is stored as
     * remoteUrl.
     */
    private DownloadConfig(String name, String folder, String url, String localPath,
                           Map<Long, String> labels, WorkoutManager.ResultCallback listener,
                           boolean isForce, boolean showProgress, boolean verify) {
        this.name = name;
        this.folder = folder;
        this.remoteUrl = url;
        this.localPath = localPath;
        this.labels = labels;
        this.listener = listener;
        this.isForce = isForce;
        this.showProgress = showProgress;
        this.verify = verify;
    }

    public String getName(){
        return name;
    }


    public String getLocalPath() {
        return localPath;
    }

    public String getFolder(){
        return folder;
    }

    /**
     * Returns the stored map itself, so changes made through it show in this config and in any
     * other config built from the same builder.
     */
    public Map<Long, String> getLabels() {
        return labels;
    }

    public String getRemoteUrl(){
        return remoteUrl;
    }

    public WorkoutManager.ResultCallback getListener() {
        return listener;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public boolean isForceReload() {
        return isForce;
    }

    public boolean isVerify() {
        return verify;
    }

    /**
     * The only setter, so a built config can switch force reload on or off later.
     */
    public void setForceReload(boolean isForce) {
        this.isForce = isForce;
    }
}

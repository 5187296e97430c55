/*
 * Shows a status view that polls a download helper once a second while a download runs.
 * onCreateView inflates the view and creates a Handler that, on each update message, sets the
 * status text and the helper's message. The Handler reschedules itself only while downloading.
 * onPause and onDistory drop pending messages, and onResume restarts polling when a download is
 * active and a view has already been created.
 */
package com.cylalor.explore.module;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylalor.explore.util.DownloadHelper;

import org.json.JSONObject;

import unnamed.BaseModuleVo;
import unnamed.ClickEventCallback;
import unnamed.IdRes;
import unnamed.LayoutRes;

public final class UiTestViewModule extends ExploreModuleBase<UiTestViewModule.UiTestViewVo> {
    public static final int TYPE = 99999;

    /**
     * The only message code the Handler acts on.
     */
    private static final int HANLDER_UPDATE = 1;

    private Handler mHanlder;

    public UiTestViewModule(Activity activity) {
        super(activity);
    }

    @Override
    public int getModuleType() {
        return TYPE;
    }

    @Override
    public void initData(UiTestViewVo vo) {
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.explore_module_ui_test, parent, false);
        TextView statueTv = convertView.findViewById(IdRes.explore_statue_tv);
        TextView messageTv = convertView.findViewById(IdRes.explore_message_tv);

        // The Handler is bound to the looper of the thread calling onCreateView. It captures this
        // call's two text views, and each new call replaces the field with a Handler for the
        // newest view.
        mHanlder = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // While downloading, the first status text is shown and the next check is queued
                // 1000 ms later. Once downloading stops, the second status text is shown and
                // nothing more is queued, which ends the loop. The helper's message text is
                // refreshed on every pass.
                if (msg.what == HANLDER_UPDATE) {
                    if (DownloadHelper.Companion.getInstance().isDownloading()) {
                        statueTv.setText("正在下载");
                        mHanlder.sendEmptyMessageDelayed(HANLDER_UPDATE, 1000);
                    } else {
                        statueTv.setText("正在加载");
                    }
                    messageTv.setText(DownloadHelper.Companion.getInstance().getMessage());
                }
            }
        };

        // The first check runs at once instead of after a delay.
        mHanlder.sendEmptyMessage(HANLDER_UPDATE);

        return convertView;
    }

    @Override
    public void onDistory() {
        if (mHanlder != null) {
            mHanlder.removeCallbacksAndMessages(null);
        }
        super.onDistory();
    }

    @Override
    public void onPause() {
        // Clearing the queue stops polling while paused; onResume starts it again only if a
        // download is still running.
        if (mHanlder != null) {
            mHanlder.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (DownloadHelper.Companion.getInstance().isDownloading()) {
            if (mHanlder != null) {
                mHanlder.sendEmptyMessage(HANLDER_UPDATE);
            }
        }
        super.onResume();
    }

    public static class UiTestViewVo extends BaseModuleVo {

        @Override
        public int getModuleType() {
            return TYPE;
        }

        @Override
        public boolean init(int moduleId, JSONObject moduleJson, ClickEventCallback clickEvent, Object data) {
            return true;
        }
    }
}

/*
 * Turns per-action frame metadata into frame lists with file paths, and parses a JSON array of
 * training days into DayVo objects. buildActionFrames delegates to buildActionFramesFromDownload.
 * When async support is requested, that method first calls resolveGender, which uses
 * listAssetFiles and hasAllActionIds to pick the man or woman base path whose listing holds an
 * entry for every action id. Paths containing ASSETS_MARKER are listed through the Android asset
 * manager after stripBasePath cuts them at the marker; other paths are listed on the file system.
 */
package app.support;

import app.base.StringDecoder;
import app.workout.WorkoutManager;
import plan.DayListBuilder;
import plan.DayListParser;
import plan.SimpleDayListBuilder;
import app.action.ActionCache;
import frames.FrameInfo;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.cylalor.workouthelper.vo.ActionFrame;
import com.cylalor.workouthelper.vo.ActionFrames;
import com.cylalor.workouthelper.vo.ActionListVo;
import com.cylalor.workouthelper.vo.DayVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers that build action frames from cached frame info and parse day lists from JSON.
 */
public class ActionFrameUtils {
    /**
     * Substring that marks a path as pointing into bundled assets; isAssetPath tests for it and
     * stripBasePath cuts at its first occurrence.
     */
    public static final String ASSETS_MARKER = StringDecoder.decode("", "");

    /**
     * Returns the entry names under path. A null context or a non-asset path goes to File.list,
     * which returns null for a missing directory; asset paths go to AssetManager.list with
     * everything through the marker removed.
     */
    private static String[] listAssetFiles(Context context, String path) throws IOException {
        if (context == null || !isAssetPath(path)) {
            return new File(path).list();
        }
        return context.getAssets().list(stripBasePath(path));
    }

    /**
     * Returns the text after the first ASSETS_MARKER; listAssetFiles calls it only for paths that
     * isAssetPath accepted, so the marker is present there.
     */
    public static String stripBasePath(String path) {
        int index = path.indexOf(ASSETS_MARKER);
        return path.substring(index + ASSETS_MARKER.length());
    }

    /**
     * Same as buildActionFramesFromDownload with isFromDownload false, so every ActionFrames built
     * here is marked as not downloaded.
     */
    public static Map<Integer, ActionFrames> buildActionFrames(Context context, boolean isMan, String manBaseUrl,
                                                        String womanBaseUrl, Map<Integer, ActionCache> infoMap,
                                                        boolean isSupportAsync) {
        return buildActionFramesFromDownload(context, isMan, manBaseUrl, womanBaseUrl, infoMap, isSupportAsync, false);
    }

    /**
     * Builds one ActionFrames per infoMap entry that yields a frame list; entries with a null
     * cache or an unusable list are skipped, so the result can hold fewer keys than infoMap. A
     * null infoMap gives an empty map.
     */
    public static Map<Integer, ActionFrames> buildActionFramesFromDownload(Context context, boolean isMan, String manBaseUrl,
                                                                    String womanBaseUrl, Map<Integer, ActionCache> infoMap,
                                                                    boolean isSupportAsync, boolean isFromDownload) {
        Map<Integer, ActionFrames> actionFramesMap = new HashMap<>();
        if (infoMap == null) {
            return actionFramesMap;
        }
        // Gender is re-resolved only when async support is on; otherwise the caller's isMan
        // decides both the base path and the frame list.
        if (isSupportAsync) {
            isMan = resolveGender(context, isMan, manBaseUrl, womanBaseUrl, infoMap);
        }
        // basePath follows the resolved gender even when the loop below borrows the other gender's
        // frames, so those file names are joined to this folder.
        String basePath = isMan ? manBaseUrl : womanBaseUrl;
        for (Integer key : infoMap.keySet()) {
            ActionCache actionFrameInfo = infoMap.get(key);
            if (actionFrameInfo == null) {
                continue;
            }
            List<FrameInfo> frameInfoList;
            if (isMan) {
                frameInfoList = actionFrameInfo.manFrames;
            } else {
                frameInfoList = actionFrameInfo.womanFrames;
            }
            // Falls back to the other gender's frames when the preferred list is null or empty. If
            // that one is also null or empty, the preferred list is restored, so an empty but
            // non-null preferred list still yields an ActionFrames with no frames.
            if (frameInfoList == null || frameInfoList.size() <= 0) {
                if (isMan) {
                    frameInfoList = actionFrameInfo.womanFrames;
                } else {
                    frameInfoList = actionFrameInfo.manFrames;
                }
                if (frameInfoList == null || frameInfoList.size() <= 0) {
                    if (isMan) {
                        frameInfoList = actionFrameInfo.manFrames;
                    } else {
                        frameInfoList = actionFrameInfo.womanFrames;
                    }
                }
            }
            // Null here means the preferred list was null and the other gender had nothing usable;
            // the action is left out of the map.
            if (frameInfoList == null) {
                continue;
            }
            List<ActionFrame> actionFrameList = new ArrayList<>();
            for (FrameInfo frameInfo : frameInfoList) {
                if (frameInfo == null) {
                    continue;
                }
                // No separator is inserted between base path and id: base "/data/m/", key 12 and
                // file "a.png" give "/data/m/12/a.png".
                actionFrameList.add(new ActionFrame(basePath + key +
                        File.separator + frameInfo.fileName, frameInfo.duration));
            }
            ActionFrames actionFrames = new ActionFrames(actionFrameList);
            actionFrames.setMan(isMan);
            actionFrames.setManPath(manBaseUrl);
            actionFrames.setWomanPath(womanBaseUrl);
            actionFrames.setActionId(key);
            actionFrames.setFromDownload(isFromDownload);
            actionFramesMap.put(key, actionFrames);
        }
        return actionFramesMap;
    }

    /**
     * Null or empty paths always count as non-asset paths.
     */
    public static boolean isAssetPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.indexOf(ASSETS_MARKER) >= 0;
    }

    /**
     * Compares this thread's Looper with the main one; a thread with no Looper gets null from
     * myLooper and so returns false.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Each day's action array becomes ActionListVo items, which a DayListBuilder turns into the
     * day's dayList. Malformed JSON or a missing required key makes an org.json getter throw,
     * which aborts the whole parse.
     */
    public static ArrayList<DayVo> parseDayList(String data, boolean isInputData) throws Exception {
        ArrayList<DayVo> dayList = new ArrayList<>();
        JSONArray jArray = new JSONArray(data);
        // Premium status is read once before the loop, so every action in this call is treated the
        // same way.
        boolean isPremiumUser = WorkoutManager.getInstance().isPremium();

        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jObject = jArray.getJSONObject(i);
            DayVo dayVo = new DayVo();
            dayVo.name = jObject.getString(StringDecoder.decode("", ""));
            JSONArray actionArray = jObject.getJSONArray(StringDecoder.decode("", ""));
            // isInputData selects a plain SimpleDayListBuilder; otherwise DayListParser.parse
            // picks a builder from the day object itself.
            DayListBuilder dayListBuilder = isInputData ? new SimpleDayListBuilder() : DayListParser.parse(jObject);
            ArrayList<ActionListVo> actionList = new ArrayList<>();
            for (int j = 0; j < actionArray.length(); j++) {
                JSONObject actionObject = actionArray.getJSONObject(j);
                ActionListVo action = new ActionListVo();
                // srcActionId and actionId start with the same id.
                action.srcActionId = action.actionId = actionObject.getInt(StringDecoder.decode("", ""));
                action.time = actionObject.getInt(StringDecoder.decode("", ""));
                // unit and rest are optional; when their keys are absent they keep the defaults
                // ActionListVo gives them.
                if (actionObject.has(StringDecoder.decode("", ""))) {
                    action.unit = actionObject.getString(StringDecoder.decode("", ""));
                }
                if (actionObject.has(StringDecoder.decode("", ""))) {
                    action.rest = actionObject.getInt(StringDecoder.decode("", ""));
                }
                // Premium users get odd durations rounded up to the next even value.
                if (isPremiumUser && action.time % 2 == 1) {
                    action.time += 1;
                }
                actionList.add(action);
            }
            // 一天的训练动作列表生成dayVo.dayList
            dayVo.dayList = dayListBuilder.build(actionList);
            dayList.add(dayVo);
        }
        return dayList;
    }

    /**
     * Returns the gender whose base path lists every action id. The preferred gender is tried
     * first, then the other; a listing that throws counts as a miss. If neither path has all ids,
     * the final negation undoes the flip and the caller's original isMan is returned.
     */
    private static boolean resolveGender(Context context, boolean isMan, String manBaseUrl, String womanBaseUrl,
                                         Map<Integer, ActionCache> infoMap) {
        String targetPath = isMan ? manBaseUrl : womanBaseUrl;
        boolean hasTargetPathAction = false;
        try {
            hasTargetPathAction = hasAllActionIds(listAssetFiles(context, targetPath), infoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasTargetPathAction) {
            return isMan;
        }
        isMan = !isMan;
        targetPath = isMan ? manBaseUrl : womanBaseUrl;
        boolean hasTmpPathAction = false;
        try {
            hasTmpPathAction = hasAllActionIds(listAssetFiles(context, targetPath), infoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasTmpPathAction) {
            return isMan;
        }
        return !isMan;
    }

    /**
     * A null listing or a null map gives false; an empty infoMap gives true, since no id is
     * checked.
     */
    private static boolean hasAllActionIds(String[] files, Map<Integer, ActionCache> infoMap) {
        if (files == null || infoMap == null) {
            return false;
        }
        // Collect the entry names found under this path.
        Set<String> set = new HashSet<>();
        for (String file : files) {
            set.add(file);
        }
        // True only if every action id has a matching entry.
        boolean containAll = true;
        for (Integer key : infoMap.keySet()) {
            // Entries are matched by the decimal form of the id, so key 7 needs an entry named
            // "7".
            if (!set.contains("" + key)) {
                containAll = false;
                break;
            }
        }
        return containAll;
    }

}

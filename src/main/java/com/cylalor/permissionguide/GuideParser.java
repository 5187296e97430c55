package com.cylalor.permissionguide;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cylalor.permissionguide.guide.GuideItem;

/**
 * Reads the paged guide from a downloaded resource folder: guide.json there is an array of
 * {"type", "image", "text"} pages, the images being files of the folder. Only the pages of the
 * asked type are taken (a type of -1 takes all).
 */
public class GuideParser {
    public static final String GUIDE_FILE = "guide.json";

    /** Null when there is no folder or no guide file in it. */
    public static InputStream openGuideFile(File resourceDir) {
        if (resourceDir == null) {
            return null;
        }
        try {
            return new FileInputStream(new File(resourceDir, GUIDE_FILE));
        } catch (Exception e) {
            return null;
        }
    }

    public static void parse(InputStream inputStream, List<GuideItem> items, File resourceDir, int guideType) {
        if (inputStream == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            inputStream.close();
            JSONArray pages = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < pages.length(); i++) {
                JSONObject page = pages.getJSONObject(i);
                int type = page.optInt("type", -1);
                if (guideType != -1 && type != guideType) {
                    continue;
                }
                String image = page.optString("image", "");
                items.add(new GuideItem(image.isEmpty() ? null : new File(resourceDir, image), page.optString("text", "")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

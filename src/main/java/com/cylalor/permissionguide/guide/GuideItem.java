package com.cylalor.permissionguide.guide;

import java.io.File;

/** One page of the paged guide: a picture file (may be null) and its text. */
public class GuideItem {
    public final File image;
    public final String text;

    public GuideItem(File image, String text) {
        this.image = image;
        this.text = text;
    }
}

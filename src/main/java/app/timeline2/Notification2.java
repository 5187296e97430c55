/*
 * Mutable bundle of a notification's text, layout spans, colour, priority and image, filled
 * through setters and read back through getters. Integers default to 0 and text to null until set.
 * mode stores only the ordinal of the CardType2 passed to setMode.
 */
package app.timeline2;

import android.graphics.Bitmap;

/**
 * Content of a notification
 */
public class Notification2 {

    private int type, kind;
    private int columnSpan, rowSpan;
    /**
     * Package access: other classes in this package can read and write headline and subhead
     * directly, bypassing the accessors.
     */
    CharSequence headline, subhead;
    private CharSequence body, footer, actionLabel;
    /**
     * mode holds a CardType2 ordinal, not the enum, so getMode returns an index tied to the
     * constants' declaration order.
     */
    private int color, mode/*BaseDialogFragment*/, width, priority, level;
    private Bitmap image;

    public void setType(int type) {
	    this.type = type;
    }

    public void setHeadline(CharSequence head) {
	    // Stores the reference as given, so a mutable CharSequence changed later shows through
	    // getHeadline.
	    headline = head;
    }

    public void setKind(int kind) {
	this.kind = kind;
    }

    /**
     * @return the width
     */
    public int getWidth() {
	return width;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    /**
     * @return the subhead
     */
    public CharSequence getSubhead() {
        return subhead;
    }

    /**
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * @return the color
     */
    public int getColor() {
        return color;
    }

    /**
     * @return the mode
     */
    public int getMode() {
        return mode;
    }

    /**
     * @return the image
     */
    public Bitmap getImage() {
        return image;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public int getLevel() {
        return level;
    }

    /**
     * @return the body
     */
    public CharSequence getBody() {
        return body;
    }

    public CharSequence getActionLabel() {
        return actionLabel;
    }

    public CharSequence getFooter() {
        return footer;
    }

    public int getType() {
	return type;
    }

    public CharSequence getHeadline() {
	return headline;
    }

    public int getKind() {
	return kind;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public void setSubhead(CharSequence subhead) {
        this.subhead = subhead;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMode(CardType2 mode) {
        // A null mode throws NullPointerException from ordinal().
        this.mode = mode.ordinal();
    }

    public void setColumnSpan(int columnSpan) {
        // Spans are stored as given; zero or negative values are not rejected.
        this.columnSpan = columnSpan;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBody(CharSequence body) {
        this.body = body;
    }

    public void setActionLabel(CharSequence actionLabel) {
        this.actionLabel = actionLabel;
    }

    public void setFooter(CharSequence footer) {
        this.footer = footer;
    }
}

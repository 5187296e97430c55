/*
 * Card that shows a cover image with a gradient layer over it and keeps both in step with the
 * card's corner radius. initView clears radius and elevation and sets the card background. It then
 * adds the image view and a full-size background view, so the gradient view is drawn above the
 * image. The setRadius override pushes each radius to the image view and, on a change, rebuilds
 * the gradient from the stored colors so its corners match. Circle mode sets the radius to half
 * the smaller side.
 */
package com.cylalor.explore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;

import com.cylalor.explore.util.GradientUtils;

import unnamed.DimenRes;
import unnamed.ExploreParser;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import imageloader.ImageLoader;

public class CoverView extends CardView {

    private RadiusImageView imageView;
    private View backgroundView;

    private int shadowElevation;
    private boolean isCircle;

    private int gradientColors[]; //用于动态修改圆角大小后调整渐变

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    private void updateCornerRadius(int width, int height) {
        if (isCircle && width > 0 && height > 0) {
            // For example, 120 by 80 gives a radius of 40. Non-positive sizes, such as unresolved
            // MATCH_PARENT or WRAP_CONTENT values, leave the radius unchanged.
            int radius = Math.min(width, height) / 2;
            setRadius(radius);
        }
    }

    private void initView(Context context){
        // Truncated to whole pixels and kept for setShowShadow.
        shadowElevation = (int) context.getResources().getDimension(DimenRes.coverShadowElevation);
        // Runs before the child views exist, which is why setRadius checks imageView for null.
        setRadius(0f); //无圆角
        setCardElevation(0f);// 无阴影

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            setCardBackgroundColor(Color.TRANSPARENT);
        }else{
            setCardBackgroundColor(ExploreParser.getInstance().cardBackgroundColor);
        }

        //add child views
        addChildViews(context);
        setPreventCornerOverlap(false);
        setUseCompatPadding(false);
    }

    protected void addBackgroundView(Context context){
        backgroundView = new View(context);
        backgroundView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(backgroundView);
    }

    protected void addImageView(Context context){
        imageView = new RadiusImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView);
    }

    /**
     * Order decides layering: the view added later covers the one added first.
     */
    protected void addChildViews(Context context){
        addImageView(context);
        addBackgroundView(context);
    }

    public void setCircleEnabled(boolean isCircle, int width, int height) {
        this.isCircle = isCircle;
        updateCornerRadius(width, height);
    }

    public void setGradient(int[] colors){
        // Colors are kept even when null or when no drawable can be built, so every later radius
        // change retries with them.
        gradientColors = colors;
        if(colors != null && backgroundView != null) {
            GradientDrawable gd = GradientUtils.createGradient(colors);
            if(gd != null) {
                float radius = getRadius();
                // GradientDrawable takes eight values, an x and a y radius per corner, all set to
                // the card radius so the gradient follows the rounded shape.
                float radiiArray[] = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
                gd.setCornerRadii(radiiArray);
                backgroundView.setBackground(gd);
            }
        }

    }

    public void setImage(String imgUrl){
        // Null or empty URLs, and calls made before the image view exists, are ignored. Load
        // errors are caught and printed rather than thrown.
        if(!TextUtils.isEmpty(imgUrl) && imageView != null){
            RequestBuilder<Drawable> lit;
            try {
                lit = ImageLoader.load(getContext(), imgUrl);
                lit.dontAnimate();
                lit.into(imageView);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void setMaxRadius(boolean isMax) {
        // Passing false only clears the flag and keeps the current radius. The size comes from the
        // layout params, which must already be set.
        isCircle = isMax;
        if (!isMax){
            return;
        }
        updateCornerRadius(getLayoutParams().width, getLayoutParams().height);
    }

    @Override
    public void setRadius(float radius) {
        // The old radius is read first so the gradient is rebuilt only on a real change.
        // setGradient reads getRadius, so it must run after super.setRadius.
        float oldRadius = getRadius();
        super.setRadius(radius);
        if(imageView != null){
            imageView.setRadus(radius);
        }
        //调整渐变图层圆角大小
        if(oldRadius != radius){
            setGradient(gradientColors);
        }
    }

    public void setShowShadow(boolean isShowShadow){
        // Switches between the stored resource elevation and none.
        setCardElevation(isShowShadow ? shadowElevation : 0);
    }
}

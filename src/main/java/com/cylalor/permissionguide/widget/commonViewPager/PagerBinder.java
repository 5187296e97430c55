package com.cylalor.permissionguide.widget.commonViewPager;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/** Puts a list of items into a ViewPager, one page each, through CommonViewPagerAdapter. */
public class PagerBinder {
    private final ViewPager viewPager;

    public PagerBinder(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public <T> void setData(List<T> items, ItemFactory itemFactory) {
        viewPager.setAdapter(new CommonViewPagerAdapter<T>(items, itemFactory));
    }
}

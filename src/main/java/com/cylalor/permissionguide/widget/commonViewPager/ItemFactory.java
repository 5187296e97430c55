package com.cylalor.permissionguide.widget.commonViewPager;

/** Gives each new pager page its own binder. */
public interface ItemFactory {
    ItemBinder createItemBinder();
}

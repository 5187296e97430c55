/*
 * Pager adapter whose pages are views made by binders from an ItemFactory; each page's view object
 * is both the page and its key, and binders fill the view with the item at its position.
 */
package com.cylalor.permissionguide.widget.commonViewPager;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter that binds each item to a view through an {@link ItemBinder},
 * which is created by the provided {@link ItemFactory}.
 */
public class CommonViewPagerAdapter<T> extends PagerAdapter {

    private List<T> items;
    private ItemFactory itemFactory;

    public CommonViewPagerAdapter(List<T> items, ItemFactory itemFactory) {
        this.items = items;
        this.itemFactory = itemFactory;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Passing null makes bindItemView create a new binder and view for this page.
        View view = bindItemView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the view that instantiateItem added, so the cast holds.
        container.removeView((View) object);
    }

    private View bindItemView(int position, View view, ViewGroup parent){
        ItemBinder itemBinder;
        if(view == null){
            itemBinder = itemFactory.createItemBinder();
            view = itemBinder.createView(parent.getContext());
            view.setTag(Integer.valueOf(view.getId()));
        }else{
            itemBinder = (ItemBinder)view.getTag(view.getId());
        }

        if(itemBinder != null){
            // With no items, the view is returned unbound.
            if(items != null && items.size() > 0){
                itemBinder.bindData(parent.getContext(), position, items.get(position));
            }
        }
        return view;
    }

}

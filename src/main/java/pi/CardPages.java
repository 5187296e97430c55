package pi;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

/**
 * What the main screen reads from the card pager of its first tab: which card is the first one
 * visible and how far the pager is scrolled past it, and whether the page has a popup up.
 */
class CardPages {
    /** The page's card pager: the first one in its view tree. */
    static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    /** Keeps state[0] (first visible card) and state[1] (scroll offset in pixels) current. */
    static void watch(View root, final int[] state) {
        ViewPager pager = findPager(root);
        if (pager != null) {
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    state[0] = position;
                    state[1] = positionOffsetPixels;
                }
            });
        }
    }

    /** 1 while one of the page's dialogs shows, else 0. */
    static int popupState(Fragment page) {
        if (!page.isAdded()) {
            return 0;
        }
        for (Fragment child : page.getChildFragmentManager().getFragments()) {
            if (child instanceof DialogFragment && ((DialogFragment) child).getDialog() != null
                    && ((DialogFragment) child).getDialog().isShowing()) {
                return 1;
            }
        }
        return 0;
    }
}

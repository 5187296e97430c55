/*
 * Adds page titles and list-change handling to the tab pager adapter. getItemPosition reports a
 * fragment's current index in the list, or POSITION_NONE when it is no longer there, so the pager
 * can update its pages after the list changes. Titles need a Context, which is held weakly, and
 * the title is an empty string once that context is gone.
 */
package adapter;

import app.device.SpannableHelper;
import app.fragments.ReceiverFragment;

import android.content.Context;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import steptracker.stepcounter.pedometer.R;

public class TitledTabPagerAdapter extends TabPagerAdapter {
    /**
     * Held weakly so that the adapter does not keep the Context alive.
     */
    WeakReference<Context>	contextRef = null;
    public TitledTabPagerAdapter(Context c, FragmentManager fm, ArrayList<ReceiverFragment> fragments) {
        super(fm, fragments);
        contextRef = new WeakReference<>( c );
    }

    @Override
    public int getItemPosition (Object object) {
        if ( object instanceof Fragment) {
            // A fragment removed from the list gets POSITION_NONE, and the pager then drops its
            // page; fragments still present report their current index.
            if ( fragments.contains(object))
                return fragments.indexOf( object );

            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = "";
        Context ctx = null;
        if ( contextRef != null && ( ctx = contextRef.get()) != null )
        {
            if ( fragments != null ) {
                ReceiverFragment f = fragments.get(position);
                if ( f != null ) {
                    // A flag of 1 puts a white icon before the title text; any other value gives
                    // the plain text.
                    int flag = f.getLayoutHeight(ctx);	// 1 表示标题带图标
                    String text = ctx.getString( f.getTitleResId());
                    if ( flag == 1 ) {
                        title = SpannableHelper.buildIconText( ctx,
                                text, R.drawable.ic_peek_label, Color.WHITE);
                    } else {
                        title =text;
                    }
                }
            }
        }
        return title;
    }

    @Override
    public long getItemId(int position) {
        // Delegates to the default implementation, whose id for each page is its position.
        return super.getItemId(position);
    }
}

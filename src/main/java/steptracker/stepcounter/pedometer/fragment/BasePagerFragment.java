/*
 * Base for pager pages: it holds the title that the pager adapter shows and applies LocaleUtils'
 * current locale when each fragment is created.
 */
package steptracker.stepcounter.pedometer.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.LocaleUtils;

public abstract class BasePagerFragment extends Fragment {
    /**
     * Starts as an empty string, so getTitle returns null only if setTitle was given null.
     */
    protected CharSequence title = "";

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return this.title;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.applyCurrentLocale(getContext());
    }

}

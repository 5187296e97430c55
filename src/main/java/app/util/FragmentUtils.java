/*
 * Works on a shared FragmentTransaction, opening one from the FragmentManager only when a fragment
 * is actually found in the container. Callers can therefore chain several operations and commit
 * once themselves. Each method returns the transaction it was given, which is still null if it was
 * null and nothing was done. No method commits.
 */
package app.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtils {
    /**
     * Returns the given transaction, or begins a new one when it is null.
     */
    public static FragmentTransaction fragmentOrDefault(FragmentManager fm, FragmentTransaction fragment) {
        if (fragment == null) {
            fragment = fm.beginTransaction();
        }
        return fragment;
    }

    /**
     * Hides the fragment currently in the container rather than attaching anything. The fragment
     * stays added to the manager.
     */
    public static FragmentTransaction attachFragmentById(FragmentManager fm, FragmentTransaction fragment, int container) {
        Fragment existingFragment = fm.findFragmentById(container);
        if (existingFragment != null) {
            fragment = fragmentOrDefault(fm, fragment);
            fragment.hide(existingFragment);
        }
        return fragment;
    }

    /** Takes the fragment shown in the container, if any, out within the transaction. */
    public static FragmentTransaction removeFragment(FragmentManager fm, FragmentTransaction fragment, int container) {
        Fragment existingFragment = fm.findFragmentById(container);
        if (existingFragment != null) {
            fragment = fragmentOrDefault(fm, fragment);
            fragment.remove(existingFragment);
        }
        return fragment;
    }
}

/*
 * Static helpers that run fragment transactions on one container. Each commits with state loss
 * allowed and prints and swallows exceptions. showFragment and the switch methods combine add,
 * hide, remove and show steps. Apart from hideFragmentNow, commits are scheduled rather than run
 * at once, so their effect appears only after the FragmentManager executes them.
 */
package app.countdown;

import config.ViewIds;
import app.exercise.ui.BaseExerciseFragment;
import app.base.StringDecoder;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentTransactions {

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        try {
            // popBackStackImmediate always runs first and pops the entries above the one named
            // tag, with flags 0 keeping that entry. If anything popped, or the fragment is added,
            // or the tag is in use, the fragment is hidden before being added again.
            if (fragmentManager.popBackStackImmediate(tag, 0) || fragment.isAdded() || fragmentManager.findFragmentByTag(tag) != null) {
                hideFragmentNow(fragmentManager, fragment);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // This adds rather than replaces, so other fragments stay in the container.
            transaction.add(ViewIds.FRAGMENT_CONTAINER, fragment, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideFragment(FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideFragmentNow(FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(fragment);
            // The synchronous commit makes the hide take effect before showFragment queues its
            // add.
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        try {
            FragmentTransaction transation = fragmentManager.beginTransaction();
            // Replace removes every fragment in the container before adding this one.
            transation.replace(ViewIds.FRAGMENT_CONTAINER, fragment, tag);
            transation.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void attachFragment(FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction transation = fragmentManager.beginTransaction();
            transation.show(fragment);
            transation.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void switchFragment(FragmentManager fragmentManager, BaseExerciseFragment from, BaseExerciseFragment to, boolean z) {
        switchFragmentWithArgs(fragmentManager, from, to, z, 0);
    }

    public static void switchFragmentWithArgs(FragmentManager fragmentManager, BaseExerciseFragment from, BaseExerciseFragment to, boolean z, int arg) {
        // With z set, arg goes under a decoded key in new arguments and to replaces the container,
        // ignoring from. If to is already added with saved state, setArguments throws and the
        // catch ends the call. Otherwise a new to is added after from is removed, and an added to
        // is shown in the same transaction that removes from.
        try {
            if (z) {
                Bundle args = new Bundle();
                args.putInt(StringDecoder.decode("", ""), arg);
                to.setArguments(args);
                replaceFragment(fragmentManager, to, to.getFragmentTag());
                return;
            }
            if (!to.isAdded()) {
                removeFragment(fragmentManager, from);
                showFragment(fragmentManager, to, to.getFragmentTag());
            } else {
                FragmentTransaction transation = fragmentManager.beginTransaction();
                transation.remove(from);
                transation.show(to);
                transation.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

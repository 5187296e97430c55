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
            if (fragmentManager.Y0(tag, 0) || fragment.s0() || fragmentManager.g0(tag) != null) {
                hideFragmentNow(fragmentManager, fragment);
            }
            FragmentTransaction transaction = fragmentManager.n();
            transaction.c(ViewIds.FRAGMENT_CONTAINER, fragment, tag);
            transaction.i();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.n();
            transaction.o(fragment);
            transaction.i();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideFragment(FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.n();
            transaction.q(fragment);
            transaction.i();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideFragmentNow(FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction transaction = fragmentManager.n();
            transaction.q(fragment);
            transaction.k();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, String tag) {
        try {
            FragmentTransaction transation = fragmentManager.n();
            transation.s(ViewIds.FRAGMENT_CONTAINER, fragment, tag);
            transation.i();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void attachFragment(FragmentManager fragmentManager, Fragment fragment) {
        try {
            FragmentTransaction transation = fragmentManager.n();
            transation.y(fragment);
            transation.i();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void switchFragment(FragmentManager fragmentManager, BaseExerciseFragment from, BaseExerciseFragment to, boolean z) {
        switchFragmentWithArgs(fragmentManager, from, to, z, 0);
    }

    public static void switchFragmentWithArgs(FragmentManager fragmentManager, BaseExerciseFragment from, BaseExerciseFragment to, boolean z, int arg) {
        try {
            if (z) {
                Bundle args = new Bundle();
                args.putInt(StringDecoder.decode("", ""), arg);
                to.T1(args);
                replaceFragment(fragmentManager, to, to.getFragmentTag());
                return;
            }
            if (!to.s0()) {
                removeFragment(fragmentManager, from);
                showFragment(fragmentManager, to, to.getFragmentTag());
            } else {
                FragmentTransaction transation = fragmentManager.n();
                transation.o(from);
                transation.y(to);
                transation.i();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

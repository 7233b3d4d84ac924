/*
 * Small working replacement for blankj utilcode (served only with androidx, under other names):
 * adds a fragment to a container under its class name as tag, finds it again by class, and
 * removes it. The app's own RkFragmentUtils calls these. An added fragment without arguments
 * gets an empty bundle, as the fragments read getArguments() unchecked after being added here.
 */
package com.blankj.utilcode.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public final class FragmentUtils {
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        if (fragment.getArguments() == null) {
            fragment.setArguments(new Bundle());
        }
        fragmentManager.beginTransaction()
                .add(containerId, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public static Fragment findFragment(FragmentManager fragmentManager, Class<?> fragmentClass) {
        return fragmentManager.findFragmentByTag(fragmentClass.getName());
    }

    public static void removeFragment(Fragment fragment) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}

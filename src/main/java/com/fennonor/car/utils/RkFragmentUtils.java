package com.fennonor.car.utils;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.blankj.utilcode.util.FragmentUtils;

/**
 * The app's name for the fragment helpers: the same three operations as FragmentUtils, which does
 * the work.
 */
public class RkFragmentUtils {

    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, @IdRes int containerId) {
        FragmentUtils.addFragment(fragmentManager, fragment, containerId);
    }

    public static Fragment findFragment(FragmentManager fragmentManager, Class<?> findClazz) {
        return FragmentUtils.findFragment(fragmentManager, findClazz);
    }

    public static void removeFragment(Fragment fragment) {
        FragmentUtils.removeFragment(fragment);
    }
}

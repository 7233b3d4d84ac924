package com.fennonor.car.activity.fragment;

/**
 * A fragment told when it becomes visible to the user or stops being so: as a ViewPager page
 * (setUserVisibleHint while resumed) and when it is resumed or paused while visible. Subclasses
 * load their data when it turns visible.
 */
public class UserVisibleFragment extends BaseFragment {

    /**
     * @param isVisibleToUser       whether the fragment is now visible to the user
     * @param invokeInResumeOrPause true when called from onResume or onPause, false when the
     *                              pager changed the page
     */
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && isResumed()) {
            onVisibleToUserChanged(isVisibleToUser, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisibleToUserChanged(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibleToUserChanged(false, true);
        }
    }
}

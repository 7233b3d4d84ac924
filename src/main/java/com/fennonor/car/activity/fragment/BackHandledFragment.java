package com.fennonor.car.activity.fragment;

import com.fennonor.car.utils.BackHandledInterface;

/**
 * A fragment that gets the back key first: once started it makes itself the host activity's
 * selected fragment, and the activity asks onBackPressed() before handling back itself.
 */
public abstract class BackHandledFragment extends BaseFragment {

    /**
     * True when the back press was handled here.
     */
    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() instanceof BackHandledInterface) {
            ((BackHandledInterface) getActivity()).setSelectedFragment(null);
        }
    }
}

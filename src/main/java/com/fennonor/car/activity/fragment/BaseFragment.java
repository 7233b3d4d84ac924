/*
 * Base for the app's fragments, holding what they share: a subscription container that is cleared
 * when the view is destroyed, a toolbar title and message button wired up by initToolbar, a single
 * progress dialog, and a one-button alert. Subclasses pass each Rx subscription to addSub, call
 * initToolbar before setToolbarTitle, and pair showProgressDialog with cancelProgressDialog.
 */
package com.fennonor.car.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennonor.car.R;
import com.fennonor.car.activity.UserMsgActivity;
import com.fennonor.car.content.ReusableCompositeSubscription;
import com.fennonor.car.utils.LoginManager;

import rx.Subscription;

public class BaseFragment extends Fragment {
    /**
     * Shared by addSub and clearSub; onDestroyView calls clearSub, so subscriptions tied to this
     * fragment are unsubscribed with its view.
     */
    protected ReusableCompositeSubscription subscription = new  ReusableCompositeSubscription();
    private TextView toolbarTitle;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Caches the toolbar_title view for setToolbarTitle and makes msgBtn open UserMsgActivity;
     * with a null toolbar, or a toolbar that has no msgBtn, that part stays unset.
     */
    protected void initToolbar(Toolbar toolbar) {
        if(toolbar != null) {
            toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
            ImageView msgBtn = (ImageView)toolbar.findViewById(R.id.msgBtn);
            if(msgBtn != null) {
                msgBtn.setOnClickListener(v -> {
                    // EmptyFragment and UeContentFragment check login through their parent
                    // fragment, and every other fragment checks through itself; when isLogin
                    // returns false the click does nothing.
                    if(this instanceof EmptyFragment || this instanceof UeContentFragment) {
                        if(!LoginManager.isLogin(getParentFragment())) {
                            return;
                        }
                    } else {
                        if(!LoginManager.isLogin(this)) {
                            return;
                        }
                    }
                    startActivity(new Intent(getActivity(),UserMsgActivity.class));
                });
            }
        }
    }

    /**
     * Does nothing unless initToolbar found a toolbar_title view.
     */
    protected void setToolbarTitle(String title) {
        if(toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }
    /**
     * Null or already-unsubscribed subscriptions are skipped, so only live ones are tracked.
     */
    protected void addSub(Subscription sub) {
        if(sub != null && !sub.isUnsubscribed()) {
            subscription.add(sub);
        }
    }

    /**
     * Unsubscribes only when something has been added.
     */
    protected void clearSub()  {
        if(subscription.hasSubscriptions()) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSub();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private MaterialDialog mProgressDialog;
    /**
     * Cancels any open dialog first, so at most one is referenced; progress(true, 0) makes the
     * spinner indeterminate.
     */
    protected void showProgressDialog(Context cxt, String content) {
        cancelProgressDialog();

        MaterialDialog.Builder builder = new MaterialDialog.Builder(cxt)
                .content(content)
                .progress(true, 0);
        mProgressDialog = builder.show();
    }

    protected void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * Shows a titled note whose confirm button only dismisses it; nothing is reported back to the
     * caller.
     */
    protected void showAlertDialog(Context cxt, String msg) {
        new AlertDialogWrapper.Builder(cxt)
                .setTitle(getString(R.string.please_note))
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}

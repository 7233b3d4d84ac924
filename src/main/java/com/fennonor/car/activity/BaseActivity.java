package com.fennonor.car.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennonor.car.R;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base for the app's screens: the toolbar with its back arrow, the status bar, Rx subscriptions
 * that end with the screen, and the progress and alert dialogs.
 */
public class BaseActivity extends AppCompatActivity {

    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private MaterialDialog mProgressDialog;
    private TextView toolbarTitle;

    /**
     * Installs the toolbar as the action bar with a back arrow that calls clickBackArrow(). A
     * toolbar holding a toolbar_title view shows the screen's title there instead.
     */
    protected void initToolbar(Toolbar toolbar) {
        initToolbar(toolbar, getResources().getDrawable(R.drawable.ic_arrow_back));
    }

    /**
     * The same with a white back arrow, for toolbars on a dark or coloured background.
     */
    protected void initWhiteArrowToolbar(Toolbar toolbar) {
        Drawable arrow = getResources().getDrawable(R.drawable.ic_arrow_back).mutate();
        arrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        initToolbar(toolbar, arrow);
    }

    private void initToolbar(Toolbar toolbar, Drawable arrow) {
        if (toolbar == null) {
            return;
        }
        // The action bar would show the activity's label: a title the layout gives the toolbar
        // stays.
        CharSequence layoutTitle = toolbar.getTitle();
        setSupportActionBar(toolbar);
        if (!TextUtils.isEmpty(layoutTitle)) {
            setTitle(layoutTitle);
        }
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(toolbarTitle == null);
        }
        if (toolbarTitle != null) {
            toolbarTitle.setText(getTitle());
        }
        toolbar.setNavigationIcon(arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBackArrow();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    /**
     * The toolbar's back arrow: leaves the screen like the back key.
     */
    protected void clickBackArrow() {
        onBackPressed();
    }

    /**
     * Lets the content reach under a translucent status bar and navigation bar.
     */
    protected void tranStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    /**
     * Height in pixels of the system navigation bar, 0 when the system has none.
     */
    protected int getNavigationBarHeight() {
        Resources resources = getResources();
        int showId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId > 0 && !resources.getBoolean(showId)) {
            return 0;
        }
        int heightId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return heightId > 0 ? resources.getDimensionPixelSize(heightId) : 0;
    }

    /**
     * Keeps the subscription until the screen is destroyed.
     */
    protected void addSub(Subscription sub) {
        if (sub != null && !sub.isUnsubscribed()) {
            subscriptions.add(sub);
        }
    }

    /**
     * A spinning progress dialog with the message; an earlier one is closed first.
     */
    protected void showProgressDialog(String content) {
        cancelProgressDialog();
        mProgressDialog = new MaterialDialog.Builder(this)
                .content(content)
                .progress(true, 0)
                .show();
    }

    protected void cancelProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }
    }

    /**
     * A note with the message and a confirm button that closes it.
     */
    public void showAlertDialog(String msg) {
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelProgressDialog();
        subscriptions.unsubscribe();
    }
}

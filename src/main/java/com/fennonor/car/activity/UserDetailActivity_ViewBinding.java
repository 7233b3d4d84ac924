/*
 * Wires UserDetailActivity's views to its fields and clears them again. The constructor looks up
 * each view by id and stores it in the target. unbind sets every field back to null, so the views
 * are not held after the screen ends. unbind may follow the constructor only once; a second call
 * throws.
 */
package com.fennonor.car.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserDetailActivity_ViewBinding<T extends UserDetailActivity> implements Unbinder {
  /**
   * Held until unbind, so the same activity's fields can be cleared later.
   */
  protected T target;

  /**
   * Every lookup is required: a missing id or a view of the wrong class makes the Finder throw,
   * with the quoted field description in its message. A layout change must therefore keep all
   * sixteen ids.
   */
  public UserDetailActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mPullToRefreshLayout = finder.findRequiredViewAsType(source, R.id.ptr_layout, "field 'mPullToRefreshLayout'", SwipeRefreshLayout.class);
    target.logoutLayout = finder.findRequiredViewAsType(source, R.id.logout_layout, "field 'logoutLayout'", LinearLayout.class);
    target.bindPhoneLayout = finder.findRequiredViewAsType(source, R.id.bind_phone_layout, "field 'bindPhoneLayout'", LinearLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.headIconLayout = finder.findRequiredViewAsType(source, R.id.head_icon_layout, "field 'headIconLayout'", LinearLayout.class);
    target.headImageView = finder.findRequiredViewAsType(source, R.id.head_image_view, "field 'headImageView'", CircleImageView.class);
    target.nickNameText = finder.findRequiredViewAsType(source, R.id.nick_name_text, "field 'nickNameText'", TextView.class);
    target.sexText = finder.findRequiredViewAsType(source, R.id.sex_text, "field 'sexText'", TextView.class);
    target.phoneNum = finder.findRequiredViewAsType(source, R.id.phoneNum, "field 'phoneNum'", TextView.class);
    target.realNameLayout = finder.findRequiredViewAsType(source, R.id.real_name_layout, "field 'realNameLayout'", LinearLayout.class);
    target.realNameStatus = finder.findRequiredViewAsType(source, R.id.realNameStatus, "field 'realNameStatus'", TextView.class);
    // The two store divider lines are bound as plain Views, with no cast.
    target.ebikeStoreTopLine = finder.findRequiredView(source, R.id.ebikeStoreTopLine, "field 'ebikeStoreTopLine'");
    target.ebikeStoreBottomLine = finder.findRequiredView(source, R.id.ebikeStoreBottomLine, "field 'ebikeStoreBottomLine'");
    target.ebikeStoreLayout = finder.findRequiredViewAsType(source, R.id.ebikeStoreLayout, "field 'ebikeStoreLayout'", LinearLayout.class);
    target.nickNameLayout = finder.findRequiredViewAsType(source, R.id.nick_name_layout, "field 'nickNameLayout'", LinearLayout.class);
    target.sexLayout = finder.findRequiredViewAsType(source, R.id.sex_layout, "field 'sexLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a repeat call fails here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPullToRefreshLayout = null;
    target.logoutLayout = null;
    target.bindPhoneLayout = null;
    target.toolbar = null;
    target.headIconLayout = null;
    target.headImageView = null;
    target.nickNameText = null;
    target.sexText = null;
    target.phoneNum = null;
    target.realNameLayout = null;
    target.realNameStatus = null;
    target.ebikeStoreTopLine = null;
    target.ebikeStoreBottomLine = null;
    target.ebikeStoreLayout = null;
    target.nickNameLayout = null;
    target.sexLayout = null;

    // Clearing target last is what lets the check above catch a repeat call.
    this.target = null;
  }
}

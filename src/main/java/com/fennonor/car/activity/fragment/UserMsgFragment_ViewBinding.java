/*
 * Fills UserMsgFragment's toolbar, NestViewPager, Segment and back-arrow layout fields from a
 * source view and clears them again. Each lookup goes by resource id through the Finder and throws
 * if the view is missing or of another class. unbind nulls the same four fields and then the
 * target.
 */
package com.fennonor.car.activity.fragment;

import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;
import com.fennonor.car.widgets.NestViewPager;
import com.fennonor.car.widgets.Segment;

public class UserMsgFragment_ViewBinding<T extends UserMsgFragment> implements Unbinder {
  protected T target;

  public UserMsgFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NestViewPager.class);
    target.segment = finder.findRequiredViewAsType(source, R.id.segment, "field 'segment'", Segment.class);
    target.arrowBackLayout = finder.findRequiredViewAsType(source, R.id.arrowBackLayout, "field 'arrowBackLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throwing on a null target stops unbind from running twice on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.viewPager = null;
    target.segment = null;
    target.arrowBackLayout = null;

    this.target = null;
  }
}

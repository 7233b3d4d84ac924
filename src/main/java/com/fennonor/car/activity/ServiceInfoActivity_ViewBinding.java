/*
 * Fills ServiceInfoActivity's toolbar and four text fields from the given source, and clears them
 * again in unbind. No click handler is bound here, so unbind has no listener to remove.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class ServiceInfoActivity_ViewBinding<T extends ServiceInfoActivity> implements Unbinder {
  protected T target;

  public ServiceInfoActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name when the view is absent or of
    // another type.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.simNumText = finder.findRequiredViewAsType(source, R.id.simNumText, "field 'simNumText'", TextView.class);
    target.curMonthFlowText = finder.findRequiredViewAsType(source, R.id.curMonthFlowText, "field 'curMonthFlowText'", TextView.class);
    target.usededFlowText = finder.findRequiredViewAsType(source, R.id.usededFlowText, "field 'usededFlowText'", TextView.class);
    target.serviceExpireText = finder.findRequiredViewAsType(source, R.id.serviceExpireText, "field 'serviceExpireText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind. target becomes null once the bindings have been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.simNumText = null;
    target.curMonthFlowText = null;
    target.usededFlowText = null;
    target.serviceExpireText = null;

    this.target = null;
  }
}

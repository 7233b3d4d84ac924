/*
 * Assigns the activity's toolbar and two text fields from the source and routes clicks on the
 * register view to register(); unbind later reverses every assignment. Each lookup fails if the
 * view is absent or of the wrong type, naming the field or method in the message.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.fennonor.car.R;

public class MoblieBindOpenPlatformActivity_ViewBinding<T extends MoblieBindOpenPlatformActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View view2131296840;

  public MoblieBindOpenPlatformActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.username = finder.findRequiredViewAsType(source, R.id.username, "field 'username'", MaterialEditText.class);
    target.password = finder.findRequiredViewAsType(source, R.id.password, "field 'password'", MaterialEditText.class);
    view2131296840 = finder.findRequiredView(source, R.id.register, "method 'register'");
    // ButterKnife's DebouncingOnClickListener filters rapid repeat clicks before calling
    // register().
    view2131296840.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.username = null;
    target.password = null;

    view2131296840.setOnClickListener(null);
    view2131296840 = null;

    this.target = null;
  }
}

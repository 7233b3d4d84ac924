/*
 * Looks up RegisterActivity's annotated views in the given source and stores them in its fields.
 * It also attaches a click listener to the register button that calls register(). unbind reverses
 * both steps, clearing the fields and the listener, and may run only once.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.fennonor.car.R;

public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can detach the click listener set in the constructor.
   */
  private View registerView;

  public RegisterActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description when the id is missing or the view has another
    // type.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.username = finder.findRequiredViewAsType(source, R.id.username, "field 'username'", MaterialEditText.class);
    target.vericode = finder.findRequiredViewAsType(source, R.id.vericode, "field 'vericode'", MaterialEditText.class);
    target.password = finder.findRequiredViewAsType(source, R.id.password, "field 'password'", MaterialEditText.class);
    target.getVeriCode = finder.findRequiredViewAsType(source, R.id.getVeriCode, "field 'getVeriCode'", TextView.class);
    view = finder.findRequiredView(source, R.id.register, "method 'register'");
    registerView = view;
    // ButterKnife's debouncing listener ignores a click that follows too closely after one it has
    // just handled, so a double tap does not start two registrations.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target was set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.username = null;
    target.vericode = null;
    target.password = null;
    target.getVeriCode = null;

    registerView.setOnClickListener(null);
    registerView = null;

    this.target = null;
  }
}

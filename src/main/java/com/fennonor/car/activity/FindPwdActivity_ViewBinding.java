/*
 * Butter Knife binding for FindPwdActivity: the constructor finds the toolbar, the three text
 * inputs and the get-code view, stores them in the activity's fields, and wires the findPwd view
 * to the activity's findPwd method. unbind undoes all of this and can run only once.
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

public class FindPwdActivity_ViewBinding<T extends FindPwdActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener set on this view.
   */
  private View findPwdView;

  public FindPwdActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.username = finder.findRequiredViewAsType(source, R.id.username, "field 'username'", MaterialEditText.class);
    target.vericode = finder.findRequiredViewAsType(source, R.id.vericode, "field 'vericode'", MaterialEditText.class);
    target.password = finder.findRequiredViewAsType(source, R.id.password, "field 'password'", MaterialEditText.class);
    target.getVeriCode = finder.findRequiredViewAsType(source, R.id.getVeriCode, "field 'getVeriCode'", TextView.class);
    View view = finder.findRequiredView(source, R.id.findPwd, "method 'findPwd'");
    findPwdView = view;
    // DebouncingOnClickListener is meant to drop repeated clicks that arrive in quick succession,
    // which limits repeat submissions of findPwd.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.findPwd();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.username = null;
    target.vericode = null;
    target.password = null;
    target.getVeriCode = null;

    // Clearing the listener releases the reference to the activity that it holds through the
    // captured target.
    findPwdView.setOnClickListener(null);
    findPwdView = null;

    this.target = null;
  }
}

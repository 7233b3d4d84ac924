/*
 * Fills and clears the @BindView fields of a MenuMoreFragment. The constructor looks up each view
 * id in source and assigns it, and unbind nulls the same fields.
 */
package com.fennonor.car.activity.fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class MenuMoreFragment_ViewBinding<T extends MenuMoreFragment> implements Unbinder {
  protected T target;

  /**
   * The required lookups throw if an id is missing from the layout, and the quoted field name goes
   * into that error. The AsType variants also check the view's class, so fragment_menu_more must
   * contain all nine ids with matching types.
   */
  public MenuMoreFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.backgroundLayout = finder.findRequiredView(source, R.id.background_layout, "field 'backgroundLayout'");
    target.menu_more_container = finder.findRequiredView(source, R.id.menu_more_container, "field 'menu_more_container'");
    target.menuMoreContainer2 = finder.findRequiredViewAsType(source, R.id.menu_more_container2, "field 'menuMoreContainer2'", LinearLayout.class);
    target.menu_1 = finder.findRequiredViewAsType(source, R.id.menu_1, "field 'menu_1'", LinearLayout.class);
    target.menu_2 = finder.findRequiredViewAsType(source, R.id.menu_2, "field 'menu_2'", LinearLayout.class);
    target.menu_3 = finder.findRequiredViewAsType(source, R.id.menu_3, "field 'menu_3'", LinearLayout.class);
    target.menu_4 = finder.findRequiredViewAsType(source, R.id.menu_4, "field 'menu_4'", LinearLayout.class);
    target.menu_5 = finder.findRequiredViewAsType(source, R.id.menu_5, "field 'menu_5'", LinearLayout.class);
    target.snShare = finder.findRequiredViewAsType(source, R.id.snShare, "field 'snShare'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A binding can be cleared only once; a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backgroundLayout = null;
    target.menu_more_container = null;
    target.menuMoreContainer2 = null;
    target.menu_1 = null;
    target.menu_2 = null;
    target.menu_3 = null;
    target.menu_4 = null;
    target.menu_5 = null;
    target.snShare = null;

    // Dropping the target reference marks the binding as cleared, which the check above relies on.
    this.target = null;
  }
}

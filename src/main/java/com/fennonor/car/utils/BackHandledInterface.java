/*
 * Declares one callback through which an implementer receives the selected BackHandledFragment.
 */
package com.fennonor.car.utils;

import com.fennonor.car.activity.fragment.BackHandledFragment;

public interface BackHandledInterface {

	public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
	
}

/*
 * Keeps a list of badge views without duplicates and shows or hides them all together, based on
 * the integer preference "MSG" read through PreferenceUtils.
 */
package com.fennonor.car.utils;

import android.content.Context;
import android.view.View;

import com.dalbetia.rkserverapi.common.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class BadgeBus {

	Context context;
	List<View> viewList;
	
	public BadgeBus(Context context) {
		this.context = context;
		viewList = new ArrayList<View>();
	}
	
	public void add(View v) {
		if(v != null && !viewList.contains(v)) {
			viewList.add(v);
			// Syncs the new view at once; every view already registered is refreshed too.
			check();
		}
	}
	
	public void remove(View v) {
		if(v != null) {
			viewList.remove(v);
		}
	}
	
	public void check() {
		
		int showRed = PreferenceUtils.getPrefInt(context, "MSG", 0);
		
		// Values 1, 2 and 3 show the badges; 0, the default when the preference is unset, or any
		// other value hides them with GONE.
		boolean visibility = (showRed == 1 || showRed == 2 || showRed == 3);
		
		for(View v : viewList) {
			v.setVisibility(visibility ? View.VISIBLE : View.GONE);
		}
	}
	
}

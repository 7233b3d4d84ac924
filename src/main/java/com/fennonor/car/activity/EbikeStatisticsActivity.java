/*
 * Hosts EbikeStatisticsFragment directly in the window's content area and lets it hand this
 * activity its toolbar to set up.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

import com.fennonor.car.R;
import com.fennonor.car.activity.fragment.EbikeStatisticsFragment;
import com.fennonor.car.content.FragmentHandleBack;

public class EbikeStatisticsActivity extends BaseActivity implements FragmentHandleBack {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentById(android.R.id.content);
		// After recreation the fragment manager restores the fragment itself, so a new one is
		// added only on first creation, with the intent extras as its arguments.
		if(fragment==null)	{
			EbikeStatisticsFragment ebikeStatisticsFragment = new EbikeStatisticsFragment();
			ebikeStatisticsFragment.setArguments(getIntent().getExtras());
			ebikeStatisticsFragment.setFragmentHandleBack(this);
			manager.beginTransaction().add(android.R.id.content,ebikeStatisticsFragment).commit();
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		
	}
	@Override
	public void handleToolBar(Toolbar toolbar) {
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		// The fragment calls this with its own toolbar; the back arrow closes the activity.
		toolbar.setNavigationOnClickListener((view)->finish());
	}
}

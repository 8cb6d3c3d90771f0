/*
 * Switches fragments in one container as the RadioGroup's checked button changes. The constructor
 * adds only the first fragment and registers this object as the group's listener. Each later check
 * finds the checked child's index and adds that fragment if needed. It then shows that fragment
 * and hides every other one in a single transaction, and finally passes the index to the optional
 * extra listener.
 */
package com.belvebex.ttlapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows one fragment of the list in the container for each checked child of the RadioGroup
 * (child i shows fragment i); fragments are added the first time they are shown, then shown and
 * hidden.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments, int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// Only fragment 0 is added at start; the others are added the first time their button is
		// checked.
		ft.add(fragmentContentId, fragments.get(0));
		ft.commit();
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// The child's position in the group is its index into fragments, so the list must follow
		// the buttons' order.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
				// FragmentManager throws if a fragment is added twice, so it is added only on its
				// first selection.
				if (!fragment.isAdded()) {
					ft.add(fragmentContentId, fragment);
				}
				for (int j = 0; j < fragments.size(); j++) {
					if (j == i) {
						ft.show(fragments.get(j));
					} else {
						ft.hide(fragments.get(j));
					}
				}
				ft.commit();
				// Runs after the commit, with i as the index of the checked child.
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
			}
		}
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	public interface OnRgsExtraCheckedChangedListener {
		void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}
}

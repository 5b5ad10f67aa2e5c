/*
 * Ties a RadioGroup to a list of fragments, so that the child at index i selects fragment i in the
 * container. Only the initial fragment is added in the constructor; the others are added the first
 * time their tab is checked. switchTo then shows the chosen fragment, hides the rest and records
 * it in currentIndex, which getCurrentFragment reads.
 */
package com.solsano.mlyx.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solsano.mlyx.fragment.YajolBaseFragment;

import java.util.List;

/**
 * Fragment Tab选项卡的Adapter
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private static String FRAGMENT_TAB_TAG = "FragmentTabAdapter";
	private List<YajolBaseFragment> fragments;
	private RadioGroup radioGroup;
	private FragmentActivity activity;

	private int containerId;
	public int currentIndex;
	private OnTabChangeListener listener;

	public FragmentTabAdapter(FragmentActivity activity, List<YajolBaseFragment> fragments, int containerId,
							  RadioGroup radioGroup,int initPosition) {
		this.fragments = fragments;
		this.radioGroup = radioGroup;
		this.activity = activity;
		this.containerId = containerId;
		this.currentIndex = initPosition;
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		// The fragment's userType field serves as its FragmentManager tag.
		transaction.add(containerId, fragments.get(initPosition), fragments.get(initPosition).userType);
		transaction.commit();
		this.radioGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 选择到指定position的tab
	 */
	public void selectTab(int position){
		((RadioButton)radioGroup.getChildAt(position)).performClick();
	}

	public FragmentTabAdapter() {

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {

		// Matching is by child index, so the group's children must be radio buttons in the same
		// order as the fragment list.
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i).getId() == checkId) {
				YajolBaseFragment fragment = fragments.get(i);
				FragmentTransaction transaction = obtainTransaction(i);

				// The lazy add is committed on its own transaction before switchTo runs;
				// commitAllowingStateLoss lets it go through even after the state has been saved.
				if (!fragment.isAdded()) {
					transaction.add(containerId, fragment, fragment.userType);
					transaction.commitAllowingStateLoss();
				}

				switchTo(i);
				if (listener != null) {
					listener.onTabChanged(group, checkId, i);
				}
			}
		}
	}

	public void switchTo(int index) {
		// Each fragment gets its own transaction that either shows it (the chosen index) or hides
		// it.
		for (int i = 0; i < fragments.size(); i ++) {
			YajolBaseFragment fragment = fragments.get(i);
			FragmentTransaction transaction = obtainTransaction(index);
			// 判断是当前的，就显示否则隐藏
			if(index == i){
				transaction.show(fragment);
			}else {
				transaction.hide(fragment);
			}
			transaction.commitAllowingStateLoss();
		}
		currentIndex = index;
	}

	private FragmentTransaction obtainTransaction(int position) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if (position > currentIndex) {
		}

		return transaction;
	}

	public YajolBaseFragment getCurrentFragment() {
		return fragments.get(currentIndex);
	}

	public void setOnTabChangeListener(OnTabChangeListener l){
		this.listener = l;
	}

	public interface OnTabChangeListener{
		void onTabChanged(RadioGroup group, int checkId, int index);
	}
}

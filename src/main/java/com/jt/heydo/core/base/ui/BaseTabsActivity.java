/*
 * Hosts a bottom radio bar whose buttons switch between fragments in one container. Subclasses
 * register tabs with addTab from addTabs; onCreate builds a button per tab, creates only the
 * fragment at currentIndex and checks its button, and each later check runs changeTab. Fragments
 * are created on first selection and then hidden and shown rather than removed, so each keeps its
 * state while the activity lives. onTabChanged runs after every tab commit.
 */
package com.jt.heydo.core.base.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jt.heydo.R;
import com.jt.heydo.core.base.widget.CenterRadioButton;

import java.util.ArrayList;

public abstract class BaseTabsActivity extends BaseActivity {

	/**
	 * 所有的标签数组
	 */
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * 最后一个显示的
	 */
	private TabInfo mLastTab;

	protected int currentIndex;
	private RadioGroup mRadioGroup_Fragment;

	/**
	 * One tab's registration; fragment stays null until the tab is first created.
	 */
	static final class TabInfo {
		private final String tag;
		private final int indicatorId;
		private Fragment fragment;
		private final Class<?> clss;
		private final Bundle args;
		private final int nameId;

		TabInfo(int _indicatorId, int name, String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clss = _class;
			args = _args;
			indicatorId = _indicatorId;
			nameId = name;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The base onCreate runs first; the setContentView call after it replaces whatever content
		// the base set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_tabs);
		// Runs before the radio group lookup and before any tab is added.
		importantInit();
		mRadioGroup_Fragment = (RadioGroup) findViewById(R.id.rg_fragments);
		addAllTabs();

		// Set the first tab to be active.
		((RadioButton) mRadioGroup_Fragment.findViewWithTag(mTabs
				.get(currentIndex).tag)).setChecked(true);

		// The listener is attached only after the initial button is checked, so that check does
		// not call changeTab; addAllTabs has already placed the fragment. With no tabs registered,
		// the mTabs.get call above throws IndexOutOfBoundsException.
		mRadioGroup_Fragment
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Each button carries its tab's tag, which maps the checked id back to a
						// tab.
						String tag = (String)group.findViewById(checkedId).getTag();
						changeTab(tag);
					}
				});
	}

	/**
	 * 添加Tabs 然后判断创建哪一个
	 */
	private void addAllTabs() {
		currentIndex = 0;// 初始化
		FragmentTransaction localFragmentTransaction;
		final FragmentManager localFragmentManager = getSupportFragmentManager();
		localFragmentTransaction = localFragmentManager.beginTransaction();
		mTabs.clear();// 初始化清除源数据
		// 添加所有的Tabs
		addTabs();
		// 初始化根据 currentIndex 来创建哪一个最上层显示
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo barBottom = mTabs.get(i);
			if (i == currentIndex) {
				// A fragment already under this tag, such as one the FragmentManager restored, is
				// removed and replaced by a fresh instance, so the tab's fragment field points at
				// the one shown.
				if (localFragmentManager.findFragmentByTag(barBottom.tag) != null) {
					localFragmentTransaction.remove(localFragmentManager
							.findFragmentByTag(barBottom.tag));
				}
				barBottom.fragment = Fragment.instantiate(this,
						barBottom.clss.getName(), barBottom.args);
				localFragmentTransaction.add(R.id.main_fragment_container,
						barBottom.fragment, barBottom.tag);
				mLastTab = barBottom;
				localFragmentTransaction.show(barBottom.fragment);
			}
			CenterRadioButton tempButton = (CenterRadioButton) LayoutInflater.from(this)
					.inflate(R.layout.main_tab_radio, null);
			tempButton.setTag(barBottom.tag);
			tempButton.setButtonDrawable(barBottom.indicatorId);
			// Width 0 with weight 1 gives every button an equal share of the bar.
			LinearLayout.LayoutParams layoutParams = new LinearLayout
					.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			mRadioGroup_Fragment.addView(tempButton, layoutParams);
			tempButton.setLayoutParams(layoutParams);
		}
		// Lets the transaction run even after state has been saved, at the cost of it not being
		// restored.
		localFragmentTransaction.commitAllowingStateLoss();
		onTabChanged();
	}

	/**
	 * 切换
	 */
	protected void changeTab(String tag) {
		FragmentManager localFragmentManager = getSupportFragmentManager(); // 获得管理器
		FragmentTransaction localFragmentTransaction = localFragmentManager
				.beginTransaction();
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo barBottom = mTabs.get(i);
			// Example: with tags a, b, c and tag b, a and c are hidden if they exist, b is shown
			// or created, and currentIndex becomes 1.
			if (barBottom.tag.equals(tag)) {// 找到对应的
				// Existence is checked by tag in the FragmentManager, and the fragment it holds
				// under the tag (one it restored, too) is the one shown.
				if (localFragmentManager.findFragmentByTag(barBottom.tag) != null) {
					barBottom.fragment = localFragmentManager.findFragmentByTag(barBottom.tag);
					localFragmentTransaction.show(barBottom.fragment);
				} else {// 如果没被创建过
					barBottom.fragment = Fragment.instantiate(this,
							barBottom.clss.getName(), barBottom.args);
					localFragmentTransaction.add(R.id.main_fragment_container,
							barBottom.fragment, barBottom.tag);
				}

				currentIndex = i;
				mLastTab = barBottom;
				localFragmentTransaction.show(barBottom.fragment);
			} else {// 不是我们找的
				if (localFragmentManager.findFragmentByTag(barBottom.tag) != null) {
					localFragmentTransaction.hide(localFragmentManager.findFragmentByTag(barBottom.tag));
				}
			}
		}
		localFragmentTransaction.commitAllowingStateLoss();
		onTabChanged();
	}

	/**
	 * Checking the button fires the listener and so changeTab, unless it is already checked; an
	 * index outside the tab list throws IndexOutOfBoundsException.
	 */
	protected void setCurrentTab(int index) {
		((RadioButton) mRadioGroup_Fragment.findViewWithTag(mTabs
				.get(index).tag)).setChecked(true);
	}
	/**
	 * 记录TAB
	 */
	protected void addTab(int indicatorResId, int name, Class<?> clss,
			Bundle args, String tag) {
		// Tabs keep the order they are added in, which is both the button order and the index
		// order used by currentIndex.
		TabInfo info = new TabInfo(indicatorResId, name, tag, clss, args);
		mTabs.add(info);
	}
	/**
	 * 提供添加Fragment的方法给子类 根据所传的activity中的数据动态显示
	 */
	protected abstract void addTabs();
	/**
	 * 执行一些必要的初始化工作 在onCreate中添加Tabs之前被调用
	 */
	protected abstract void importantInit();
	public int getTabPosition() {
		return currentIndex;
	}

	public void showTabHost(boolean show) {
		if (show) {
			mRadioGroup_Fragment.setVisibility(View.VISIBLE);
		} else {
			mRadioGroup_Fragment.setVisibility(View.GONE);
		}
	}

	public void onTabChanged(){
		
	}
}

/*
 * Builds and reads the argument Bundle for screens whose fragments sit behind a segmented tab bar.
 * createNavigationTarget packs tab names, fragment classes, per-tab bundles and the selected index
 * into the target's arguments. createSegmentedControl reads those same keys back to add one
 * segment per name and, on a click, swap the shown fragment through the host activity.
 * isTabEnabled reports whether a Bundle carries that tab setup.
 */
package net.pelvevik.androidcolocator.common;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.widget.segmented.SegmentedControl;
import com.allevan.android.goevent.gcframework.widget.segmented.SegmentedItem;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.NavigationListener;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import net.pelvevik.androidcolocator.navigation.ActivityLauncher;

import java.util.LinkedHashMap;

public class SegmentedTabHelper {

	/**
	 * Names and classes follow the map's key and value order, which a LinkedHashMap keeps as
	 * inserted, so index i in each array is the same tab. When bundles is non-null its first
	 * element is also merged into the top level, so it needs at least one element.
	 */
	private static Bundle buildTabArgs(LinkedHashMap<String, Class> fragments, int currentId, Bundle[] bundles) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED", true);
		bundle.putInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", currentId);

		bundle.putStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES", fragments.keySet().toArray(new String[fragments.keySet().size()]));
		bundle.putSerializable("com.allevan.android.goevent.goframework.util.TAB_CLASSES", fragments.values().toArray(new Class[fragments.keySet().size()]));
		bundle.putParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES", bundles);

		if(bundles != null)	{
			bundle.putAll(bundles[0]);
		}

		return bundle;
	}

	public static ActivityLauncher.NavigationTarget createNavigationTarget(LinkedHashMap<String, Class> fragments, int currentId, Bundle[] bundles) {
		// The first map entry's class becomes the root fragment; an empty map makes
		// iterator().next() throw NoSuchElementException.
		Class rootFragment = fragments.entrySet().iterator().next().getValue();
		ActivityLauncher.NavigationTarget ret = new ActivityLauncher.NavigationTarget(rootFragment);
		ret.arguments = SegmentedTabHelper.buildTabArgs(fragments, currentId, bundles);
		return ret;
	}

	public static SegmentedControl createSegmentedControl(final FragmentActivity activity, final Bundle args) {
		if (!(activity instanceof NavigationListener)) {
			return null;
		}

		// args must not be null, since getInt is called on it before any null check; currentId
		// must also be a valid tab index, or tab stays null in onSetup and setSelected throws.
		final int currentId  = args.getInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", 0);
		SegmentedControl.Listener listener = new SegmentedControl.Listener() {

			@Override
			public void onSetup(SegmentedControl segmentedControl) {
				if(args != null) {
					String[] tabNames = args.getStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES");
					if(tabNames != null)	{
						SegmentedItem tab = null;
						int index = 0;
						for(String tabName : tabNames) {
							SegmentedItem currentTab = segmentedControl.addSegment(tabName, index, tabName);
							if(index == currentId) {
								tab = currentTab;
							}
							index++;
						}
						tab.setSelected(true);
						// Loads the fragment for the starting tab once the segments are built.
						onTabClicked(currentId);
					}
				}
			}

			@Override
			public void onSegmentClicked(View view, int position) {
				if(currentId != position) {
					onTabClicked(position);
				}
			}

			public void onTabClicked(int position) {
				Object[] classes = (Object[]) args.getSerializable("com.allevan.android.goevent.goframework.util.TAB_CLASSES");
				Parcelable[] bundles = args.getParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES");
				String[] names = args.getStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES");

				Bundle b = new Bundle();
				b.putBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED", true);
				b.putInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", position);
				b.putStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES", names);
				b.putSerializable("com.allevan.android.goevent.goframework.util.TAB_CLASSES", classes);
				b.putParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES", bundles);

				// Per-tab extras are merged over the rebuilt tab keys, so an entry in them with
				// one of those keys replaces it.
				if(bundles != null && bundles[position] != null) {
					b.putAll((Bundle) bundles[position]);
				}

				// Exact class comparison: any other activity, subclasses of GOOneFragmentActivity
				// included, is cast to MainMobileActivity, which throws ClassCastException if it
				// is not one.
				if(activity.getClass().equals(GOOneFragmentActivity.class)) {
					((GOOneFragmentActivity) activity).replaceSegmentedFragment((Class) classes[position], b);
				} else {
					((MainMobileActivity) activity).replaceSegmentedFragment((Class) classes[position], b);
				}
			}
		};

		return new SegmentedControl(activity, listener);
	}

	public static boolean isTabEnabled(Bundle bundle) {
		return bundle != null && bundle.getBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED");
	}
}

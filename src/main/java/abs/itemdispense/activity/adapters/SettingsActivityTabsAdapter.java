package abs.itemdispense.activity.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The settings tabs: 0 General, 1 Device, 2 Admin. Each fragment is created once and the same
 * instance is returned every time, because SettingsActivity reaches the tabs through getItem.
 */
public class SettingsActivityTabsAdapter extends FragmentPagerAdapter {

    private final Fragment[] tabs;

    public SettingsActivityTabsAdapter(FragmentManager fm, int numberOfTabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        tabs = new Fragment[numberOfTabs];
    }

    @Override
    public Fragment getItem(int position) {
        if (tabs[position] == null) {
            switch (position) {
                case 0:
                    tabs[position] = new ActivityScreenGeneralFragment();
                    break;
                case 1:
                    tabs[position] = new ActivityScreenDeviceFragment();
                    break;
                default:
                    tabs[position] = new ActivityScreenAdminFragment();
                    break;
            }
        }
        return tabs[position];
    }

    /**
     * After the screen is re-created the pager takes back the fragments it already had: keep those.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        tabs[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }
}

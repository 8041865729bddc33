/*
 * Builds the tab titles for MainPagerAdapter from string resources, then links the pager to the
 * action bar's tabs. setupPager sets the adapter, keeps the selected tab in step with swipes, and
 * adds one tab per adapter page.
 */
package app.pager;

import android.content.Context;
import android.content.res.Resources;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import earth.rasull.forestgrass.alarmclock.MainActivity;
import earth.rasull.forestgrass.alarmclock.R;

import java.util.HashMap;

public class PagerHelper {

    /**
     * Builds the page titles keyed by page name.
     */
    public static HashMap<String, String> buildPageTitles(Context context) {
        final Resources res = context.getResources();
        HashMap<String, String> titles = new HashMap<>();
        // Keys must be the adapter's page-name constants, because getTabTitle looks titles up by
        // those names.
        titles.put(MainPagerAdapter.PAGE_PHRASES, res.getString(R.string.phrases_groups));
        titles.put(MainPagerAdapter.PAGE_ALARM_LIST, res.getString(R.string.alarmsList));
        return titles;
    }

    /**
     * Sets up user interface.
     *
     * @param activity the Main activity.
     * @param viewPager the ViewPager.
     * @param adapter the adapter associated with the ViewPager.
     */
    public static void setupPager(final MainActivity activity, ViewPager viewPager, MainPagerAdapter adapter) {
        // setup action bar
        final ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The adapter is set before any tab is added, so getCount and getTabTitle are ready for
        // the loop below.
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Tab i is taken to be page i; this holds because tabs are added in index order
                // below.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // Adds exactly getCount tabs, and the activity receives the tab selection events.
        for(int i=0; i<adapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(adapter.getTabTitle(i)).setTabListener(activity));
        }
    }
}

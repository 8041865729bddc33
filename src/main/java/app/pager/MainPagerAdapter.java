/*
 * Supplies the two pages of a ViewPager, the alarm list at index 0 and the phrases page at index
 * 1, each as a thin Fragment that forwards view creation, menus and permission results to a
 * delegate object. Page names map both ways to indexes, and tab titles are looked up by page name
 * in a map handed in by the caller. Each fragment the pager creates or restores is kept by
 * position in a SparseArray and dropped on destroy. setPrimaryItem records the shown position, so
 * menu, context-menu and permission calls from the activity reach only the fragment at that
 * position.
 */
package app.pager;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.controller.MainPresenter;
import app.phrases.PhrasesFragment;
import app.phrases.PhrasesView;
import earth.rasull.forestgrass.alarmclock.pages.alarms.AlarmsPageFragment;

import java.util.HashMap;
import java.util.Map;

/**
 *  An adapter for the phrases and alarms pages in the main activity.
 *
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index to page name; the constructor fills it, and lookups of unknown indexes fall back to
     * the phrases page.
     */
    private Map<Integer, String> pageNames;
    /**
     * Reverse of pageNames, built from it in the constructor.
     */
    private Map<String, Integer> pageIndexes;
    /**
     * Tab titles keyed by page name; the constructor keeps the caller's map itself, so later
     * changes to it show up in getTabTitle.
     */
    private HashMap<String, String> titles;
    private int pageCount = 2;
    /**
     * Stays -1 until the pager first calls setPrimaryItem; SparseArray.get(-1) returns null, so
     * nothing is forwarded before then.
     */
    private int currentPosition;
    /**
     * Holds the last boolean returned by the primary fragment's handleBackPressed or handleBack,
     * and is used to skip repeated setPrimaryItem calls.
     */
    private boolean phrasesVisible;

    // note: the array index must be same as page index.
    SparseArray<Fragment> fragments;

    /**
     * Alarm page wrapper that passes each callback to an AlarmsPageFragment made along with it; it
     * always reports itself as not dirty.
     */
    public static class AlarmListFragment extends Fragment implements MenuCallback {
        private AlarmsPageFragment delegate = new AlarmsPageFragment();

        @Override
        public boolean onMenuItemSelected(MenuItem item) {
            return delegate.onItemSelected(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return delegate.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            delegate.onCreateMenu(menu, v, menuInfo);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        public boolean handleBack() {
            return delegate.handleBack();
        }

        @Override
        public boolean isDirty() {
            return false;
        }
    }

    /**
     * Phrases page wrapper; isDirty reports the delegate's retained-state flag and refresh redraws
     * the delegate's phrases view.
     */
    public static class PhrasesPageFragment extends Fragment implements PhrasesView {

        private PhrasesFragment delegate = new PhrasesFragment();

        @Override
        public boolean handleBackPressed() {
            return delegate.handleBackPressed();
        }

        @Override
        public boolean isDirty() {
            return delegate.isRetainingState();
        }

        @Override
        public void refresh() {
            delegate.showPhrasesView();
        }

        @Override
        public boolean onMenuItemSelected(MenuItem item) {
            return delegate.onContextItemSelected(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return delegate.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            delegate.onCreateContextMenu(menu, v, menuInfo);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static final String PAGE_PHRASES = "PAGE_PHRASES";
    public static final String PAGE_ALARM_LIST = "PAGE_ALARM_LIST";

    /**
     * Constructs the adapter object for managing pages in activity.
     *
     * @param fm the fragment manager
     * @param context the context.
     */
    public MainPagerAdapter(FragmentManager fm, Context context, HashMap<String, String> pageTitles) {
        super(fm);

        pageCount = 2;
        titles = pageTitles;
        fragments = new SparseArray<>();
        currentPosition = -1;
        pageNames = new HashMap<>();
        pageIndexes = new HashMap<>();

        pageNames.put(0, PAGE_ALARM_LIST);
        pageNames.put(1, PAGE_PHRASES);
        pageCount = 2;

        // build the map of page indexes.
        for (int index : pageNames.keySet()) {
            // Inverts pageNames, so PAGE_PHRASES maps to 1; page names must stay unique, or a
            // later index overwrites an earlier one.
            pageIndexes.put(pageNames.get(index), index);
        }
    }

    /**
     * Also holds the pages that the fragment manager restores after the activity is recreated,
     * for which getItem is not called.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // Until both pages are held, each page is reported as gone, so notifyDataSetChanged makes
        // the pager rebuild it; with 2 held and pageCount 2 it returns POSITION_UNCHANGED.
        return (fragments.size() >= pageCount)? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        Log.d("AFFIRM_ALARM_CLOCK", "setPrimaryItem: " +position);

        // The pager calls this again on every layout pass; the delegate calls and the tutorial
        // request below are skipped only while the same position stays primary and phrasesVisible
        // is true.
        if(phrasesVisible && currentPosition == position) {
            return;
        }

        currentPosition = position;

        if(object instanceof PhrasesPageFragment) {
            // The delegate's return value is stored, and when it is true, tutorial 2 is requested
            // without a finish notification.
            phrasesVisible = ((PhrasesPageFragment)object).handleBackPressed();
            if(phrasesVisible) {
                MainPresenter.getInstance().showTutorial(2, false);
            }
        } else if (object instanceof AlarmListFragment){
            phrasesVisible = ((AlarmListFragment)object).handleBack();
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        String pageName = getPageName(position);
        // getPageName never returns null, so the switch cannot throw; an unknown position such as
        // 5 maps to PAGE_PHRASES and gets a PhrasesPageFragment.
        switch (pageName) {
            case PAGE_ALARM_LIST:
                result = new AlarmListFragment();
                break;

            case PAGE_PHRASES:
                result = new PhrasesPageFragment();
                break;
        }

        if(result != null) {
            // Recorded here as well, so the fragment can be reached by position as soon as it is
            // created.
            fragments.put(position, result);
        }
        return result;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getPageName(int index) {
        return pageNames.containsKey(index)? pageNames.get(index) : PAGE_PHRASES;
    }

    public int getPageIndex(String pageName) {
        // An unknown name gives 0, the alarm list page.
        return pageIndexes.containsKey(pageName)? pageIndexes.get(pageName) : 0;
    }

    public CharSequence getTabTitle(int position) {
        String pageName = getPageName(position);
        // A page with no entry in the title map gets an empty tab label rather than null.
        return titles.containsKey(pageName)? titles.get(pageName) : "";
    }

    public Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    private MenuCallback currentFragment() {
        // the current active fragment
        MenuCallback fragment = null;
        if(fragments != null) {
            // Each stored fragment must implement MenuCallback, or this cast throws
            // ClassCastException.
            fragment = (MenuCallback) fragments.get(currentPosition);
        }
        return fragment;
    }

    public boolean onMenuItemSelected(MenuItem item) {
        boolean handled = false;
        MenuCallback fragment = currentFragment();
        if(fragment != null) {
            handled = fragment.onMenuItemSelected(item);
        }
        return handled;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuCallback fragment = currentFragment();
        if(fragment != null) {
            fragment.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MenuCallback fragment = currentFragment();
        if(fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
} // MainPagerAdapter

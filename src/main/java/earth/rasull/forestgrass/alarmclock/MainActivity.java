/*
 * Hosts the paged main screen. onCreate either shows a language selector and stops, or builds the
 * layout, shows a wait screen, attaches MainPresenter, enables the boot receiver and registers for
 * alarm-state broadcasts. The pages are built only when finishInit runs, so pagerAdapter stays
 * null until then and several handlers check for it. Back steps to the previous page; on the first
 * page only a second press in a row reaches the default back handling.
 */
package earth.rasull.forestgrass.alarmclock;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.controller.MainPresenter;
import app.locale.LocaleSwitcher;
import app.permission.PermissionUtils;
import app.pager.MainPagerAdapter;
import app.pager.MainPagerAdapter.AlarmListFragment;
import app.pager.MenuCallback;
import app.pager.PagerHelper;
import app.phrases.PhrasesView;
import butterknife.ButterKnife;
import earth.rasull.forestgrass.alarmclock.broadcast.AlarmClockBootBroadcast;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
        ActionBar.TabListener {
    /**
     * Null until finishInit builds the pages.
     */
    private MainPagerAdapter pagerAdapter;
    /**
     * Set in the constructor and not cleared in onDestroy, so getInstance returns the most
     * recently constructed activity, even one that has been destroyed.
     */
    private static MainActivity instance;
    /**
     * Counts back presses in a row on the first page; it is reset when back moves to an earlier
     * page.
     */
    private int backPressCount;
    private ViewPager viewPager;
    /**
     * True only when onCreate got past the language selector. onDestroy and onActivityResult check
     * it, so they act only when that setup ran.
     */
    private boolean initialized = false;

    public MainActivity() {
        instance = this;
    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case AlarmScheduler.INTENT_UPDATE_ALARM_STATE:
                    // The pages may not exist yet, because they are built only in finishInit.
                    AlarmListFragment alarmList = pagerAdapter != null ? getAlarmListPage() : null;
                    if (alarmList != null)
                        alarmList.handleBack();
                    break;
            }
        }
    };

    private void initPages() {
        // The viewPager is assigned here, and finishInit needs that before it calls
        // setCurrentItem.
        viewPager = findViewById(R.id.affirmator_pages);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), getApplicationContext(),
                PagerHelper.buildPageTitles(this));

        PagerHelper.setupPager(this, viewPager, pagerAdapter);
    }

    private void enableBootReceiver() {
        // The receiver is switched on at runtime. DONT_KILL_APP keeps the running process alive
        // while the component state changes.
        ComponentName receiver = new ComponentName(this, AlarmClockBootBroadcast.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter(AlarmScheduler.INTENT_UPDATE_ALARM_STATE);
        registerReceiver(updateReceiver, filter);
    }

    private AlarmListFragment getAlarmListPage() {
        // The page index comes from the adapter's constant lookup; the cast assumes that slot
        // holds an AlarmListFragment.
        return (AlarmListFragment) pagerAdapter
                .getFragmentAt(pagerAdapter.getPageIndex(MainPagerAdapter.PAGE_ALARM_LIST));
    }

    public static MainActivity getInstance() {
        return instance;
    }

    private PhrasesView getPhrasesPage() {
        return (PhrasesView) pagerAdapter
                .getFragmentAt(pagerAdapter.getPageIndex(MainPagerAdapter.PAGE_PHRASES));
    }

    private boolean showLanguageSelector() {
        // A true result means the selector took over the screen, and onCreate returns before
        // setContentView.
        return new LocaleSwitcher().attach(this, R.layout.select_language_layout,
                R.id.languageSelectorLayout, R.string.currentLanguage,
                R.id.buttonSaveLanguage, R.id.languageSelector);
    }

    public void hideWaitScreen() {
        findViewById(R.id.waitScreen).setVisibility(View.GONE);
    }

    public void finishInit() {
        // The wait screen is hidden first, then the pages are built, the first page is shown, and
        // overlay permission is requested with request code 4.
        hideWaitScreen();
        initPages();
        viewPager.setCurrentItem(0);
        PermissionUtils.requestOverlayPermission(this, 4);
    }

    public void onPhrasesShown() {
        PhrasesView page = getPhrasesPage();
        if (page != null)
            page.refresh();
    }

    public void onPhrasesHidden() {
        PhrasesView page = getPhrasesPage();
        if (page != null) {
            page.handleBackPressed();
        }
    }

    public void onAppShown() {

    }

    public void showWaitScreen(int messageId) {
        ((TextView) findViewById(R.id.waitScreenText)).setText(getString(messageId));
        findViewById(R.id.waitScreen).setVisibility(View.VISIBLE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the chosen locale apply to all resources this activity
        // loads.
        super.attachBaseContext(LocaleSwitcher.wrapContext(newBase));
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (tab.getPosition() == pagerAdapter.getPageIndex(MainPagerAdapter.PAGE_PHRASES)) {
            MenuCallback page = getPhrasesPage();
            if (page != null) {
                page.isDirty();
            }
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (initialized)  {
            // The presenter gets the result first. Then the same request code is replayed to the
            // pages as a permission result with null arrays, so pages also see results that arrive
            // as activity results.
            MainPresenter.getInstance().onActivityResult(requestCode, resultCode, data);
            onRequestPermissionsResult(requestCode, null, null);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        // Example: on page 2, back shows page 1 and resets the counter.
        if (pagerAdapter != null && pagerAdapter.getCurrentPosition() > 0) {
            backPressCount = 0;
            viewPager.setCurrentItem(pagerAdapter.getCurrentPosition() - 1);
            handled = true;
        }

        if (!handled) {
            // On the first page the first press only counts. The second press in a row calls the
            // default handler, which normally finishes the activity.
            backPressCount++;
            if (backPressCount >= 2)
                super.onBackPressed();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return pagerAdapter.onMenuItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (showLanguageSelector())
            return;

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initialized = true;
        // The wait screen stays visible until finishInit hides it.
        showWaitScreen(R.string.wait_while_app_init);

        MainPresenter.getInstance().attach(this);
        enableBootReceiver();
        registerUpdateReceiver();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        pagerAdapter.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void onDestroy() {
        // The receiver and presenter were set up only when initialized is true, so they are undone
        // only then.
        if (initialized)  {
            unregisterReceiver(updateReceiver);
            MainPresenter.getInstance().detach();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Results arriving before finishInit are dropped, because no pages exist yet.
        if (pagerAdapter != null)
            pagerAdapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

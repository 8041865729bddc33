/*
 * Drives MainActivity as a user would: each test starts the app through AppTestSupport, opens the
 * phrases tab by finding its label text in the view tree, taps rows, long-presses them for context
 * menus and fills the app's dialogs. It then checks the result twice, on screen through the lists'
 * adapters and in the database that MainPresenter's repository holds. The helpers share one
 * pattern: act, then idle the main looper so posted work runs before anything is read.
 * MainPresenter is one instance for the process, so it is detached after every test to drop that
 * test's activity.
 */
package earth.rasull.forestgrass.alarmclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.controller.MainPresenter;
import app.tutorial.TutorialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phrase jobs as a user runs them on the phrases tab: the app's own tabs, lists,
 * context menus and dialogs, checked against the database and the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PhraseJobsTest {

    /**
     * The four seeded group titles in the order the groups list shows them; tests compare whole
     * lists with it, so the order counts as well as the titles.
     */
    private static final List<String> SEEDED =
            Arrays.asList("Good morning", "Calm and focus", "Health", "Gratitude");

    /** The presenter is one for the process: it lets go of this test's activity, dialogs and database. */
    @After
    public void detachPresenter() {
        MainPresenter.getInstance().detach();
    }

    /** The first start seeds the groups, their phrases and alarm links and the radio channels, once. */
    @Test
    public void firstLaunchSeedsOnce() {
        MainActivity activity = AppTestSupport.startMain("en");
        // One query of four scalar subqueries, so row() gives the four counts as one string joined
        // by spaces.
        String counts = "SELECT (SELECT COUNT(*) FROM groups), (SELECT COUNT(*) FROM phrases),"
                + " (SELECT COUNT(*) FROM alarmPhrasesMultiple WHERE alarmId=0),"
                + " (SELECT COUNT(*) FROM radioChannels)";
        // Expected after seeding: 4 groups, 18 phrases, 4 phrase links for alarm 0 and 5 radio
        // channels.
        assertEquals("4 18 4 5", row(counts));
        // Of those 18 phrases, 5 belong to the group whose alias is good_morning.
        assertEquals("5", row("SELECT COUNT(*) FROM phrases p JOIN groups g ON p.groupId=g.id"
                + " WHERE g.alias='good_morning'"));
        // row() joins the two selected columns with a single space.
        assertEquals("Morning Classics Germany", row("SELECT stationName, country FROM radioChannels WHERE id=1"));
        // true closes the tutorial that the phrases page shows on its first opening, so the groups
        // list can be read.
        assertEquals(SEEDED, texts(openPhrases(activity, true)));

        // A second start over the same database must not seed again, so the same four counts are
        // expected.
        AppTestSupport.startMain("en");
        assertEquals("4 18 4 5", row(counts));
    }

    /** The tab lists the groups, a tap opens one, the filter narrows it, back returns to the groups. */
    @Test
    public void browseOpenFilterAndBack() {
        MainActivity activity = AppTestSupport.startMain("en");
        ListView groups = openPhrases(activity, true);
        // Group id 2 is Calm and focus; openGroup finds its row by the stored title rather than by
        // a fixed position.
        ListView phrases = openGroup(activity, groups, 2);
        assertEquals("Calm and focus", text(activity, R.id.phrasesGroupsTitle));
        // The expected phrases come straight from the database in query order, to match the list's
        // order.
        List<String> all = column("SELECT phrase FROM phrases WHERE groupId=2");
        assertEquals(all, texts(phrases));

        EditText filter = activity.findViewById(R.id.filterPhrases);
        // The upper-case filter still leaves exactly one row whose lower-cased text contains
        // breath, so matching ignores case.
        filter.setText("BREATH");
        // Idling lets the filtered result reach the adapter before its count is read.
        idle();
        assertEquals(1, phrases.getCount());
        assertTrue(texts(phrases).get(0).toLowerCase().contains("breath"));
        // Clearing the filter must bring back every phrase in the same order as before.
        filter.setText("");
        idle();
        assertEquals(all, texts(phrases));

        // Back from a group's phrases leaves the phrases page: the pager returns to item 0, and
        // reopening the tab shows the groups again.
        activity.onBackPressed();
        ViewPager pager = activity.findViewById(R.id.affirmator_pages);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(SEEDED, texts(openPhrases(activity, false)));
        // The group's phrases list is no longer on screen.
        assertFalse(phrases.isShown());
    }

    /** Add a group (empty and duplicate titles warn), rename it, delete one with its phrases and links. */
    @Test
    public void addRenameDeleteGroup() {
        MainActivity activity = AppTestSupport.startMain("en");
        ListView groups = openPhrases(activity, true);
        activity.findViewById(R.id.buttonAddMyPhrase).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A title of only spaces counts as empty and shows the dialog's error text rather than
        // saving.
        save(dialog, "   ");
        assertEquals(activity.getString(R.string.groupTitleEmptyWarning), text(dialog, R.id.errorMessage));
        // Surrounding spaces do not hide a duplicate: " Health " matches the seeded Health, a
        // toast warns, the dialog stays open and no group is added.
        save(dialog, " Health ");
        assertEquals(activity.getString(R.string.duplicateGroupTitle), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("4", row("SELECT COUNT(*) FROM groups"));
        // The new group takes id 5, after the four seeded ones, is stored with its title and
        // appears as the fifth row.
        save(dialog, "Travel");
        assertFalse(dialog.isShowing());
        assertEquals("Travel", row("SELECT title FROM groups WHERE id=5"));
        assertEquals("Travel", texts(groups).get(4));

        // Row 4 is the new group; its edit dialog opens with the current title already in the
        // field.
        contextItem(groups, 4, R.string.editMyGroup);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Travel", text(dialog, R.id.userPhraseField));
        save(dialog, "Trips");
        assertEquals("Trips", row("SELECT title FROM groups WHERE id=5"));
        assertEquals("Trips", texts(groups).get(4));

        // Row 2 is Health, id 3; the negative button cancels, so the count stays at 5.
        contextItem(groups, 2, R.string.remove);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("5", row("SELECT COUNT(*) FROM groups"));
        contextItem(groups, 2, R.string.remove);
        // Confirming removes group 3 together with its phrases and its alarm links, which the
        // three counts below check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0 0 0", row("SELECT (SELECT COUNT(*) FROM groups WHERE id=3),"
                + " (SELECT COUNT(*) FROM phrases WHERE groupId=3),"
                + " (SELECT COUNT(*) FROM alarmPhrasesMultiple WHERE phrasesGroupId=3)"));
        // The other groups keep their order with Health gone.
        assertEquals(Arrays.asList("Good morning", "Calm and focus", "Gratitude", "Trips"), texts(groups));
    }

    /** Add a phrase typed and dictated (a cancelled dictation leaves the field), edit, move, delete it. */
    @Test
    public void addEditMoveDeletePhrase() {
        MainActivity activity = AppTestSupport.startMain("en");
        // Group id 3 is Health.
        ListView phrases = openGroup(activity, openPhrases(activity, true), 3);
        activity.findViewById(R.id.buttonAddMyPhrase).performClick();
        save(ShadowDialog.getLatestDialog(), "I drink water");
        // A phrase added from a group's page is stored in that group.
        assertEquals("3", row("SELECT groupId FROM phrases WHERE phrase='I drink water'"));
        assertTrue(texts(phrases).contains("I drink water"));

        activity.findViewById(R.id.buttonAddMyPhrase).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userPhraseField)).setText("typed");
        // The microphone button starts speech recognition for a result under request code 2.
        dialog.findViewById(R.id.microphoneButton).performClick();
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        assertEquals(2, speech.requestCode);
        // A cancelled result leaves the typed text untouched.
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_CANCELED, null);
        assertEquals("typed", text(dialog, R.id.userPhraseField));
        // With two results, only the first fills the field.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("I walk every day", "I work every day")));
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK, result);
        assertEquals("I walk every day", text(dialog, R.id.userPhraseField));
        // null keeps the dictated text in the field and only presses save.
        save(dialog, null);
        assertEquals("3", row("SELECT groupId FROM phrases WHERE phrase='I walk every day'"));

        // The newly saved phrase is expected as the list's last row.
        int last = phrases.getCount() - 1;
        // The id is read before editing so the row can still be found after its text changes.
        String id = row("SELECT id FROM phrases WHERE phrase='I walk every day'");
        contextItem(phrases, last, R.string.editMyPhrase);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("I walk every day", text(dialog, R.id.userPhraseField));
        save(dialog, "I walk every evening");
        assertEquals("I walk every evening", row("SELECT phrase FROM phrases WHERE id=" + id));
        assertEquals("I walk every evening", texts(phrases).get(last));

        // The move dialog marks the current group: Health is the third group, so position 2 is
        // checked; clicking position 0 picks Good morning, id 1, and the save button applies it.
        contextItem(phrases, last, R.string.movePhraseToGroup);
        dialog = ShadowDialog.getLatestDialog();
        ListView targets = dialog.findViewById(R.id.listView);
        assertEquals(2, targets.getCheckedItemPosition());
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        dialog.findViewById(R.id.buttonSaveSettings).performClick();
        idle();
        assertEquals("1", row("SELECT groupId FROM phrases WHERE id=" + id));
        // Moved away, the phrase leaves this group's list.
        assertFalse(texts(phrases).contains("I walk every evening"));

        int count = phrases.getCount();
        // The first row's text is kept so the database can be checked after the row is gone.
        String first = texts(phrases).get(0);
        contextItem(phrases, 0, R.string.remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // No phrase with that text remains, and the list is one row shorter.
        assertEquals("0", row("SELECT COUNT(*) FROM phrases WHERE phrase='" + first + "'"));
        assertEquals(count - 1, phrases.getCount());
    }

    /** The tutorial shows by itself once, when the phrases page first shows, and always from its button. */
    @Test
    public void tutorialOnceAndFromButton() {
        MainActivity activity = AppTestSupport.startMain("en");
        // false leaves open the tutorial that the phrases page shows by itself on its first
        // opening.
        openPhrases(activity, false);
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial instanceof TutorialDialog && tutorial.isShowing());
        assertEquals(activity.getString(R.string.phrases_groups_title), text(tutorial, R.id.titleTutor));
        tutorial.findViewById(R.id.buttonTutorForward).performClick();
        assertFalse(tutorial.isShowing());
        // Closing the tutorial marks step 2 done in the repository.
        assertTrue(MainPresenter.getInstance().getRepository().isStepDone(2));

        activity.onBackPressed();
        openPhrases(activity, false);
        // Reopening shows no new dialog: the latest one is still the first tutorial.
        assertSame(tutorial, ShadowDialog.getLatestDialog());
        // The page's help button shows a new tutorial each time, even after the step is done.
        activity.findViewById(R.id.tutorShowButtonPhrases).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(tutorial, again);
        assertTrue(again.isShowing());
        again.findViewById(R.id.buttonTutorForward).performClick();

        // After a fresh start the step is still done, so opening the page shows no tutorial by
        // itself.
        openPhrases(AppTestSupport.startMain("en"), false);
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    /** Selects the phrases tab by its tab view; optionally finishes the tutorial it shows first. */
    private static ListView openPhrases(MainActivity activity, boolean finishTutorial) {
        ((View) find(activity.getWindow().getDecorView(), activity.getString(R.string.phrases_groups))
                .getParent()).performClick();
        // The tab view is the label's parent; idling lets the page switch and any tutorial dialog
        // appear.
        idle();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        // Only a showing TutorialDialog is closed; the latest dialog may be a different one or one
        // already closed.
        if (finishTutorial && tutorial instanceof TutorialDialog && tutorial.isShowing()) {
            tutorial.findViewById(R.id.buttonTutorForward).performClick();
        }
        // The groups list of the phrases page.
        return activity.findViewById(R.id.listViewPhrasesGroups);
    }

    /** Taps the group's row and waits for its phrases. */
    private static ListView openGroup(MainActivity activity, ListView groups, int groupId) {
        // The row is looked up by title, so adds and deletes that shift positions don't matter.
        int position = texts(groups).indexOf(row("SELECT title FROM groups WHERE id=" + groupId));
        // The group id is passed as the clicked row's id.
        groups.performItemClick(groups.getChildAt(position), position, groupId);
        // The phrases arrive after background work, so the looper runs until the list is shown and
        // has rows.
        AppTestSupport.idleUntil(() -> {
            ListView list = activity.findViewById(R.id.listViewPhrases);
            return list != null && list.isShown() && list.getCount() > 0;
        });
        idle();
        return activity.findViewById(R.id.listViewPhrases);
    }

    /** Scrolls to the row, long-presses it and picks the context menu item of that title. */
    private static void contextItem(ListView list, int position, int title) {
        // setSelection scrolls the row into view; only visible rows have child views, so the child
        // index is position minus the first visible position, e.g. position 5 with row 2 first
        // visible gives child 3.
        list.setSelection(position);
        idle();
        assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        String wanted = list.getContext().getString(title);
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by text, so the wanted title is read in the app's current
            // language.
            if (wanted.equals(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        // Reached only when no item has that title.
        throw new AssertionError("no menu item " + wanted);
    }

    /** Types the text (unless null) into the dialog's field and presses its save button. */
    private static void save(Dialog dialog, String text) {
        // null leaves whatever the field already holds.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.userPhraseField)).setText(text);
        }
        dialog.findViewById(R.id.buttonSave).performClick();
        idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; null when none
     * does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the list's rows as its adapter draws them. */
    private static List<String> texts(ListView list) {
        // Each row is built by the adapter with no recycled view, so rows off screen are read too;
        // which text field is read depends on the list's id.
        idle();
        List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            result.add(((TextView) row.findViewById(list.getId() == R.id.listViewPhrases
                    ? R.id.phraseField : R.id.groupTitleField)).getText().toString());
        }
        return result;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The first row of the query, its columns joined by spaces. */
    private static String row(String sql) {
        // The query goes to the database the presenter's repository uses, so it sees what the app
        // wrote.
        try (Cursor cursor = MainPresenter.getInstance().getRepository().getDatabase()
                .getReadableDatabase().rawQuery(sql, null)) {
            // A query with no rows fails the test; every column is read as a string, so counts 4,
            // 18, 4 and 5 become "4 18 4 5".
            assertTrue(cursor.moveToFirst());
            StringBuilder result = new StringBuilder(cursor.getString(0));
            for (int i = 1; i < cursor.getColumnCount(); i++) {
                result.append(' ').append(cursor.getString(i));
            }
            return result.toString();
        }
    }

    /**
     * Every row's first column, in query order; an empty result gives an empty list.
     */
    private static List<String> column(String sql) {
        List<String> result = new ArrayList<>();
        try (Cursor cursor = MainPresenter.getInstance().getRepository().getDatabase()
                .getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        }
        return result;
    }

    /**
     * Runs only the tasks already posted to the main looper and does not wait for background work,
     * unlike AppTestSupport.idleUntil.
     */
    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}

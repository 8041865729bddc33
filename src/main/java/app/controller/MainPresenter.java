package app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import app.billing.Inventory;
import app.billing.Purchase;
import app.billing.purchase.PurchaseCallback;
import app.billing.purchase.PurchaseFlow;
import app.billing.setup.InventoryCallback;
import app.data.DatabaseHelper;
import app.dialog.DialogUtils;
import app.dialog.MovePhraseDialog;
import app.garnetor.GarneTorInfo;
import app.garnetor.GarneTorStates;
import app.login.LoginPanel;
import app.net.io.StreamReader;
import app.tutor.Lesson;
import app.tutor.TutorPhrase;
import app.tutor.TutorRepository;
import app.tutor.content.TutorialFactory;
import app.tutorial.TutorialDialog;
import app.tutorial.TutorialProvider;
import app.tutorial.model.TutorialText;
import app.unzip.ZipExtractor;
import app.util.EmptyChecks;
import app.util.NetworkUtils;
import ui.garnetor.selector.GarneTorSelectable;
import ui.garnetor.selector.GarneTorSelectorDialog;
import ui.group.AddGroupDialog;
import ui.group.GroupDialogListener;
import ui.phrase.AddPhraseDialog;
import ui.phrase.PhraseDialogListener;

import earth.rasull.forestgrass.alarmclock.MainActivity;
import earth.rasull.forestgrass.alarmclock.R;
import earth.rasull.forestgrass.alarmclock.tools.billing.CoverFiller;
import earth.rasull.forestgrass.alarmclock.tools.billing.loader.AppCoverList;
import earth.rasull.forestgrass.alarmclock.ui.alarm.sound.data.AlarmWithSounds;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The one presenter of the main screen: it owns the repository, opens the phrase, group, tutorial,
 * move and cover pack dialogs and the login overlay, and runs purchases and pack downloads.
 */
public class MainPresenter implements GroupDialogListener, PhraseDialogListener, TutorialProvider,
        PurchaseCallback, InventoryCallback {

    /**
     * The store's public key is not part of this tree; an empty key verifies no purchase.
     */
    private static final String BILLING_KEY = "";

    private static MainPresenter instance;

    private MainActivity activity;
    private TutorRepository repository;
    private AddGroupDialog groupDialog;
    private AddPhraseDialog phraseDialog;
    private TutorialDialog tutorialDialog;
    private MovePhraseDialog movePhraseDialog;
    private GarneTorSelectorDialog garneTorSelector;
    private LoginPanel loginPanel;
    private PurchaseFlow purchaseFlow;
    private AppCoverList coverList;
    /**
     * The pack whose purchase runs, recorded by onPurchaseFinished.
     */
    private int purchasePackId;

    /**
     * Created on the first call and kept afterwards; detach clears the fields but not the
     * instance.
     */
    public static MainPresenter getInstance() {
        if (instance == null) {
            instance = new MainPresenter();
        }
        return instance;
    }

    /**
     * Host of the cover pack files: the system property "garnetor.host" when set, else the host
     * that CoverPreviewAdapter loads the previews from.
     */
    private static String getCoverHost() {
        return System.getProperty("garnetor.host", "https://covers.example");
    }

    /**
     * Keeps the activity and opens the repository; the first launch seeds the database off the
     * main thread, then the purchases are read and the activity finishes its start.
     */
    public void attach(final MainActivity activity) {
        this.activity = activity;
        DialogUtils.setDefaults(activity.getString(android.R.string.dialog_alert_title),
                activity.getString(android.R.string.ok), activity.getString(android.R.string.cancel));
        repository = new TutorRepository();
        repository.initialize(activity.getApplicationContext());

        // Final copies for the background task, which keeps using the repository opened here even
        // if the field changes before it runs.
        final TutorRepository seeded = repository;
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (seeded.isFirstAppLaunch()) {
                    seedDatabase(context, seeded.getDatabase());
                    // Reached even when the channel list fails to parse, because seedDatabase
                    // catches that error, so seeding is not retried.
                    seeded.clearFirstAppLaunch();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Skipped when the activity was detached or replaced meanwhile.
                if (MainPresenter.this.activity != activity) {
                    return;
                }
                // The store is read only after seeding, so its results go into a filled database.
                coverList = new AppCoverList(activity, BILLING_KEY, MainPresenter.this,
                        repository.getDatabase());
                coverList.start();
                activity.finishInit();
            }
        }.execute();
    }

    /**
     * The default groups and phrases, then one radio channel per element of the raw channel list.
     */
    private static void seedDatabase(Context context, DatabaseHelper database) {
        // Clears the database first, so any data already in it is lost.
        database.resetDatabase();
        String json = new StreamReader(context)
                .readToString(context.getResources().openRawResource(R.raw.radio_channels));
        try {
            JSONArray channels = new JSONArray(json);
            for (int i = 0; i < channels.length(); i++) {
                // An element that is not an object throws and ends the loop; the channels before
                // it stay saved.
                database.saveRadioChannel(channels.getJSONObject(i));
            }
        } catch (JSONException e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
        }
    }

    public void detach() {
        // Dialogs and the login close, and the purchase flow is disposed, before the repository
        // closes and activity is cleared. Callbacks arriving later see null and return.
        dismissMovePhraseDialog();
        dismissGarneTorSelector();
        onClose();
        if (tutorialDialog != null && tutorialDialog.isShowing()) {
            tutorialDialog.dismiss();
        }
        tutorialDialog = null;
        dismissLogin();
        if (purchaseFlow != null) {
            purchaseFlow.dispose();
            purchaseFlow = null;
        }
        // The loader releases itself once it reports; onResult ignores a report after detach.
        coverList = null;
        if (repository != null) {
            repository.close();
            repository = null;
        }
        activity = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code goes to its own receiver; a result that arrives while that receiver is
        // null is dropped.
        if (requestCode == 2) {
            // A cancelled dictation leaves the phrase field as it was.
            if (resultCode == Activity.RESULT_OK && data != null && phraseDialog != null) {
                phraseDialog.onSpeechResult(data);
            }
        } else if (requestCode == 10001) {
            if (purchaseFlow != null) {
                purchaseFlow.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 10002) {
            if (loginPanel != null) {
                loginPanel.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public TutorRepository getRepository() {
        return repository;
    }

    public void showMessage(String message) {
        if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reloads the phrases page with the group list.
     */
    private void refreshPhrases() {
        if (activity != null) {
            activity.onPhrasesHidden();
        }
    }

    /**
     * Reloads the phrases page with the open group's phrases.
     */
    private void refreshGroupPhrases() {
        if (activity != null) {
            activity.onPhrasesShown();
        }
    }

    /**
     * Without force the tutorial shows only until its step is finished.
     */
    public void showTutorial(int id, boolean force) {
        // With force, the step shows again even when it is done.
        if (!force && repository.isStepDone(id)) {
            return;
        }
        // Only one tutorial shows at a time; a request made while one is showing is ignored.
        if (tutorialDialog != null && tutorialDialog.isShowing()) {
            return;
        }
        tutorialDialog = new TutorialDialog(activity, id, true, this);
        tutorialDialog.show();
    }

    @Override
    public TutorialText getTutorialText(Context context, int tutorialId) {
        return TutorialFactory.buildTutorial(context, tutorialId);
    }

    @Override
    public void onTutorialFinished(int tutorialId) {
        repository.saveStep(tutorialId);
    }

    public void showNewGroupDialog() {
        groupDialog = new AddGroupDialog(activity, this, null);
        groupDialog.show();
    }

    /**
     * Opens the phrase dialog to add a phrase to the group.
     */
    public void showAddPhraseDialog(long groupId) {
        phraseDialog = new AddPhraseDialog(activity, activity.getWindowManager(), this, groupId, null);
        phraseDialog.show();
    }

    /**
     * Opens the group dialog to rename the group.
     */
    public void showRenameGroupDialog(long groupId) {
        groupDialog = new AddGroupDialog(activity, this, repository.getLesson(groupId));
        groupDialog.show();
    }

    public void showPhraseEditor(int phraseId) {
        phraseDialog = new AddPhraseDialog(activity, activity.getWindowManager(), this,
                repository.getSelectedId(), repository.getPhraseCopy(phraseId));
        phraseDialog.show();
    }

    /**
     * Closes the open group or phrase dialog.
     */
    @Override
    public void onClose() {
        if (groupDialog != null) {
            groupDialog.close();
            groupDialog = null;
        }
        if (phraseDialog != null) {
            phraseDialog.close();
            phraseDialog = null;
        }
    }

    @Override
    public void addGroup(String title) {
        repository.insertGroup(title);
        refreshPhrases();
    }

    @Override
    public void updateGroup(Lesson group, String title) {
        repository.renameLesson(group, title);
        refreshPhrases();
    }

    @Override
    public boolean groupExists(String title) {
        return repository.hasGroupWithTitle(title);
    }

    @Override
    public void addPhrase(long lessonId, String text) {
        repository.insertPhrase(lessonId, text);
        refreshGroupPhrases();
    }

    @Override
    public void updatePhrase(TutorPhrase tutorPhrase, String text) {
        repository.renamePhrase(tutorPhrase, text);
        refreshGroupPhrases();
    }

    @Override
    public String getString(int resourceId) {
        return activity.getString(resourceId);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the group: it becomes the selected one and the phrases page shows its phrases.
     */
    public void openGroup(long groupId) {
        repository.setSelectedId(groupId);
        activity.onPhrasesShown();
    }

    public void confirmDeleteGroup(final long groupId) {
        Lesson group = repository.getLesson(groupId);
        // A missing group still opens the dialog, with an empty title.
        String title = group != null ? group.getTitle() : "";
        DialogUtils.showDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                repository.deleteGroup(groupId);
                refreshPhrases();
            }
        }, activity.getString(R.string.remove) + ": " + title + "?",
                activity.getString(R.string.remove), null, null);
    }

    public void confirmDeletePhrase(final int phraseId) {
        TutorPhrase phrase = repository.getPhraseCopy(phraseId);
        String text = phrase != null ? phrase.getText() : "";
        DialogUtils.showDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                repository.deletePhrase(phraseId);
                refreshGroupPhrases();
            }
        }, activity.getString(R.string.remove) + ": " + text + "?",
                activity.getString(R.string.remove), null, null);
    }

    /**
     * Opens the dialog that moves the phrase, with its present group checked.
     */
    public void showMovePhraseDialog(int phraseId) {
        TutorPhrase phrase = repository.getPhraseCopy(phraseId);
        // A missing phrase falls back to the selected group.
        long groupId = phrase != null ? phrase.getGroupId() : repository.getSelectedId();
        movePhraseDialog = new MovePhraseDialog(activity, phraseId, groupId);
        movePhraseDialog.show();
    }

    public void dismissMovePhraseDialog() {
        if (movePhraseDialog != null) {
            movePhraseDialog.dismiss();
            movePhraseDialog = null;
        }
    }

    public void updatePhraseGroup(int phraseId, long groupId) {
        repository.setPhraseGroup(phraseId, groupId);
        refreshGroupPhrases();
    }

    public void showGarneTorSelector(int groupId, int packId, GarneTorSelectable table) {
        garneTorSelector = new GarneTorSelectorDialog(activity, groupId, packId, table);
        garneTorSelector.show();
    }

    public void dismissGarneTorSelector() {
        if (garneTorSelector != null) {
            garneTorSelector.dismiss();
            garneTorSelector = null;
        }
    }

    /**
     * Sets the cover pack of the group.
     */
    public void setGroupGarneTor(int groupId, int packId) {
        repository.setGroupGarneTor(groupId, packId);
        refreshGroupPhrases();
    }

    /**
     * A purchase needs the stored e-mail; without one the login overlay opens instead.
     */
    public void purchaseGarneTor(int packId) {
        // Checked before the pack lookup, so with no stored e-mail the login shows even for an
        // unknown pack.
        if (!repository.hasCachedName()) {
            showLogin();
            return;
        }
        GarneTorInfo pack = repository.getCoverPack(packId);
        if (pack == null) {
            return;
        }
        // The earlier flow is disposed so that only the new one can reach onPurchaseFinished.
        if (purchaseFlow != null) {
            purchaseFlow.dispose();
        }
        // Set before start so that onPurchaseFinished files the record under this pack.
        purchasePackId = packId;
        purchaseFlow = new PurchaseFlow(activity, BILLING_KEY, this);
        purchaseFlow.start(pack.getNotice());
    }

    @Override
    public void onPurchaseFinished(Purchase purchase, String errorMessage) {
        // Cleared first. After detach the result is dropped and no record is written.
        purchaseFlow = null;
        if (activity == null) {
            return;
        }
        if (purchase != null) {
            String message = GarneTorStates.getStateMessage(activity, 2);
            // The store's order id is stored with state 2 in the pack's record.
            repository.addRecord(purchasePackId, 2, message, purchase.getOrderId());
            showMessage(message);
        } else {
            // An empty or null error message falls back to the message of state 8.
            showMessage(EmptyChecks.isNotEmpty(errorMessage)
                    ? errorMessage : GarneTorStates.getStateMessage(activity, 8));
        }
    }

    private void showLogin() {
        // At most one login panel exists at a time.
        if (loginPanel != null) {
            return;
        }
        ViewGroup container = activity.findViewById(R.id.loginOverlay);
        loginPanel = new LoginPanel(activity, container);
        loginPanel.show();
    }

    /**
     * Removes the login panel, as after a login.
     */
    public void dismissLogin() {
        if (loginPanel != null) {
            loginPanel.destroy();
            loginPanel = null;
        }
    }

    /**
     * Downloads the pack's zip, next to its preview images, and unpacks it into the app's files;
     * offline it records state 5 at once.
     */
    public void loadGarneTor(final int packId) {
        final Context context = activity.getApplicationContext();
        // Offline, the state is saved at once and no download starts.
        if (!NetworkUtils.isOnlineOrNotify(context, true)) {
            saveGarneTorState(context, packId, 5, null);
            return;
        }
        // For example, pack 7 is read from "<host>/img/affirmator/garneTorPreview/7/pack.zip" into
        // "<files>/garneTor/7".
        final String url = getCoverHost() + "/img/affirmator/garneTorPreview/" + packId + "/pack.zip";
        final File dir = new File(context.getFilesDir(), "garneTor" + File.separator + packId);
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return unpackGarneTor(url, dir, context.getFilesDir());
            }

            @Override
            protected void onPostExecute(Integer state) {
                // Runs even after detach; saveGarneTorState then returns because the repository is
                // null.
                saveGarneTorState(context, packId, state, dir.getAbsolutePath());
            }
        }.execute();
    }

    /**
     * Returns 3 when the pack is unpacked, 6 when the files folder lacks the space, else 4.
     */
    private static int unpackGarneTor(String url, File dir, File filesDir) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status but 200 gives 4 without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 4;
            }
            // An unknown length is -1, so the space check passes and the unpack starts anyway.
            if (connection.getContentLength() > filesDir.getUsableSpace()) {
                return 6;
            }
            // Created before unpacking; a failed unpack does not remove the folder.
            dir.mkdirs();
            List<String> files = new ZipExtractor().unzip(connection.getInputStream(), dir.getAbsolutePath());
            // A zip with no entries counts as a failure.
            return files.isEmpty() ? 4 : 3;
        } catch (IOException e) {
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
            return 4;
        } finally {
            // Disconnected on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * State 3 keeps the folder of the unpacked pack; the others only the state and its message.
     */
    private void saveGarneTorState(Context context, int packId, int state, String dirPath) {
        if (repository == null) {
            return;
        }
        String message = GarneTorStates.getStateMessage(context, state);
        // Only state 3 stores the folder path. The offline call passes null, and this branch never
        // writes it.
        if (state == 3) {
            repository.getDatabase().updateGarneTorState(packId, dirPath, state, message);
        } else {
            repository.getDatabase().setGarneTorState(packId, state, message);
        }
        showMessage(message);
    }

    /**
     * Saves the alarm's choice of phrases.
     */
    public void saveAlarmPhrases(AlarmWithSounds alarm) {
        repository.saveAlarmPhrases(alarm);
    }

    /**
     * Owned purchases and prices from the store go into the database.
     */
    @Override
    public void onResult(Inventory inventory, List<String> skus, String errorMessage) {
        // Cleared first, so the loader is dropped whether or not the result is used.
        coverList = null;
        // An error is only logged; the covers are still filled with whatever inventory came back.
        if (errorMessage != null) {
            Log.d("AFFIRM_ALARM_CLOCK", errorMessage);
        }
        if (activity == null || repository == null) {
            return;
        }
        CoverFiller.fillCovers(activity, inventory, skus, repository.getDatabase());
    }
}

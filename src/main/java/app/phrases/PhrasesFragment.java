/*
 * Drives the phrases screen, which switches between a list of lesson groups and the phrases of one
 * group inside a single content layout. onCreateView inflates both sub-views once and must run
 * first. showPhrasesView and handleBackPressed swap the sub-views and record which one is shown in
 * listType. Opening a group starts an AlarmLoadTask; its onPhrasesLoaded callback stores the full
 * list and runs applyFilter, which narrows it by the stored query, restores the scroll position
 * and checks done phrases. Context-menu, add-button and cover actions all go through
 * MainPresenter.
 */
package app.phrases;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.controller.MainPresenter;
import app.garnetor.GarneTorInfo;
import app.loader.AlarmLoadTask;
import app.loader.AlarmsCallback;
import app.phrases.GroupListAdapter.GroupViewHolder;
import app.phrases.PhraseListAdapter.PhraseViewHolder;
import app.tutor.Lesson;
import app.tutor.TutorPhrase;
import app.tutor.TutorSource;
import app.util.EmptyChecks;
import app.util.ViewUtils;

import earth.rasull.forestgrass.alarmclock.MainActivity;
import earth.rasull.forestgrass.alarmclock.R;

import java.util.ArrayList;
import java.util.List;

import ui.garnetor.selector.GarneTorSelectable;

public class PhrasesFragment implements AlarmsCallback, GarneTorSelectable
{
    private View rootView;
    /**
     * Static and shared across instances; a positive value makes the next back press call
     * openGroup with it and then reset it to 0.
     */
    public static int pendingOpenGroupId = 0;
    private LinearLayout contentLayout;
    private View groupsView;
    private View phrasesView;
    private ListView phraseListView = null;
    private ListView groupListView = null;
    private PhraseListAdapter phraseAdapter;
    /**
     * Holds either LIST_TYPE_GROUP or LIST_TYPE_ITEMS; it decides what the add button creates and
     * what back does.
     */
    private String listType = "LIST_TYPE_GROUP";
    /**
     * This is the row to scroll to on the next applyFilter, or -1 for none; applyFilter resets it
     * to -1 after each use.
     */
    private int scrollPosition = -1;
    private int currentGroupCover = 0;
    private ArrayList<Lesson> groups = null;
    private GroupListAdapter groupAdapter = null;
    private AlarmLoadTask loadTask;
    private EditText filterEdit;
    /**
     * Holds the unfiltered result of the last accepted load. It is null until the first load
     * finishes, and while null the filter watcher does not filter.
     */
    private List<TutorPhrase> allPhrases;
    /**
     * Set while code writes the stored query into filterEdit, so the text watcher ignores that
     * change.
     */
    private boolean filterUpdating;
    private TutorSource phraseStore;
    private ProgressBar progressBar;
    private Lesson currentGroup;
    /**
     * Id of the group being shown or loaded; onPhrasesLoaded drops results for any other id.
     */
    private long currentGroupId;
    private View addButton;
    private TextView garneTorButton;


    private void setupPhraseList()
    {
        // The lookup runs once; later calls keep the same list view and its context-menu
        // registration.
        if (this.phraseListView != null)
        {
            return;
        }
        this.phraseListView = phrasesView.findViewById(R.id.listViewPhrases);
        this.phraseListView.setLongClickable(true);
        // Multiple-choice mode lets applyFilter mark several done phrases as checked at once.
        this.phraseListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        MainActivity.getInstance().registerForContextMenu(this.phraseListView);
    }

    /**
     * Releases the previous adapter after replacing it, so the old adapter is no longer attached
     * once release runs.
     */
    private void showPhrases(List<TutorPhrase> phraseList)
    {
        PhraseListAdapter previous = this.phraseAdapter;
        this.phraseAdapter = new PhraseListAdapter(phrasesView.getContext(), phraseList);
        this.phraseListView.setAdapter(this.phraseAdapter);
        if (previous != null)
        {
            previous.release();
        }
    }

    private boolean showGroups()
    {
        // Returns false when the groups view has not been built by onCreateView yet.
        if (groupsView == null)
        {
            return false;
        }
        this.setAddButtonVisible(true);
        this.progressBar.setVisibility(View.GONE);
        if (this.groupListView == null)
        {
            this.groupListView = this.groupsView.findViewById(R.id.listViewPhrasesGroups);
            this.groupListView.setLongClickable(true);
            this.groupListView.setOnItemClickListener(this.groupItemClickListener);
            MainActivity.getInstance().registerForContextMenu(groupListView);
        }
        // Groups are fetched from the repository on each call, so renamed, added or removed groups
        // show up when returning to this list.
        this.groups = phraseStore.getLessons();
        this.groupAdapter = new GroupListAdapter(this.groupsView.getContext(), this.groups);
        this.groupListView.setAdapter(this.groupAdapter);
        return true;
    }

    /**
     * Reopening the same group keeps its scroll position; switching groups starts at the top. Any
     * running load is cancelled and the list shows empty until onPhrasesLoaded.
     */
    private boolean showGroupPhrases()
    {
        if (phraseListView == null)
        {
            return false;
        }
        // filterUpdating wraps setText, so restoring the stored query neither rewrites it nor
        // triggers filtering.
        this.filterUpdating = true;
        this.filterEdit.setText(this.phraseStore.getQuery());
        this.filterUpdating = false;
        long groupId = phraseStore.getSelectedId();
        this.setAddButtonVisible(true);
        this.scrollPosition = -1;
        // Reopening the same group keeps the first visible row. For example, going back into group
        // 5 while group 5 is current keeps its row, while opening group 7 leaves -1 and starts at
        // the top.
        if (this.currentGroupId == groupId)
        {
            this.scrollPosition = this.phraseListView.getFirstVisiblePosition();
        }
        if (this.loadTask != null)
        {
            // Cancelling the running load before starting another keeps at most one load tracked
            // in loadTask.
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        this.currentGroup = phraseStore.getLesson(groupId);
        this.showPhrases(new ArrayList<TutorPhrase>());
        AlarmLoadTask task = new AlarmLoadTask(phrasesView.getContext(), this, groupId, phraseStore, this.progressBar);
        task.execute();
        TextView titleBar = phrasesView.findViewById(R.id.phrasesGroupsTitle);
        titleBar.setText(this.currentGroup.getTitle());
        // loadTask stays set until onPhrasesLoaded for this group clears it; meanwhile the filter
        // watcher only stores the query.
        this.loadTask = task;
        this.currentGroupId = groupId;
        this.currentGroupCover = this.currentGroup.getGarneTorId();
        this.updateCoverLabel(this.currentGroupCover);
        // The group id travels as the button's tag, and coverClickListener reads it back as the id
        // it passes to openCover.
        this.garneTorButton.setTag(Integer.valueOf((int) groupId));
        ViewUtils.underline(garneTorButton);
        return true;
    }

    private void updateCoverLabel(int garneTorId)
    {
        if (garneTorButton == null)
        {
            return;
        }
        Context context = this.garneTorButton.getContext();
        // A cover id of 0 shows the set-cover prompt; any other id is looked up in the repository
        // so its product id can be shown.
        if (garneTorId != 0)
        {
            GarneTorInfo garneTor = phraseStore.getCoverPack(garneTorId);
            String label = context.getString(R.string.garneTor) + ": " + garneTor.getProductId();
            garneTorButton.setText(label);
        }
        else
        {
            garneTorButton.setText(context.getString(R.string.setGarneTorForGroup));
        }
    }

    private void setAddButtonVisible(boolean visible)
    {
        if (visible == true)
        {
            addButton.setVisibility(View.VISIBLE);
        }
        else
        {
            addButton.setVisibility(View.INVISIBLE);
        }
    }

    private void applyFilter()
    {
        String filterValue = phraseStore.getQuery();
        List<TutorPhrase> filteredList = null;
        // A null or empty query shows the whole loaded list. Otherwise phrases whose lowercased
        // text contains the query string are kept, in their original order.
        if (EmptyChecks.isNullOrEmpty(filterValue))
        {
            filteredList = allPhrases;
        }
        else
        {
            filteredList = new ArrayList<TutorPhrase>();
            int length = allPhrases.size();
            String value;
            int pos;
            TutorPhrase phrase;
            for (int i = 0; i < length; i++)
            {
                phrase = allPhrases.get(i);
                value = phrase.getText();
                pos = value.toLowerCase().indexOf(filterValue);
                if (pos > -1)
                {
                    filteredList.add(phrase);
                }
            }
        }
        this.showPhrases(filteredList);
        // The saved row is clamped to the new list. For example, saved row 12 with 5 filtered
        // phrases scrolls to row 4, and with no phrases the value becomes -1, so no scroll
        // happens.
        if (scrollPosition > filteredList.size() - 1)
        {
            scrollPosition = filteredList.size() - 1;
        }
        if (scrollPosition > -1)
        {
            this.phraseListView.setSelectionFromTop(scrollPosition, 0);
        }
        this.scrollPosition = -1;
        int length = filteredList.size();
        // Row checks mirror each phrase's done flag, position for position with filteredList.
        for (int i = 0; i < length; i++)
        {
            this.phraseListView.setItemChecked(i, filteredList.get(i).isDone());
        }
    }

    View.OnClickListener coverClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            int id = (int)view.getTag();
            openCover(id);
        }
    };


    View.OnClickListener addButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            switch (id)
            {
                case R.id.buttonAddMyPhrase:
                    {
                        // In the groups view the add button creates a group; in the items view it
                        // adds a phrase to currentGroupId.
                        if (listType == "LIST_TYPE_GROUP")
                        {
                            MainPresenter.getInstance().showNewGroupDialog();
                        }
                        else
                        {
                            MainPresenter.getInstance().showAddPhraseDialog(currentGroupId);
                        }
                        break;
                    }

                case R.id.tutorShowButtonPhrases:
                    {
                        MainPresenter.getInstance().showTutorial(2, true);
                        break;
                    }
            }
        }
    };

    private void openCover(int id)
    {
        // The fragment passes itself as the GarneTorSelectable, together with the group id and the
        // group's current cover id.
        MainPresenter.getInstance().showGarneTorSelector(id, this.currentGroupCover, this);
    }

    public boolean handleBackPressed()
    {
        // Returns false only before onCreateView. Otherwise back is consumed: it opens the pending
        // group, leaves a group's phrases for the groups list, or refreshes the groups list.
        if (this.contentLayout == null)
        {
            return false;
        }
        if (pendingOpenGroupId > 0)
        {
            int gid = pendingOpenGroupId;
            pendingOpenGroupId = 0;
            MainPresenter.getInstance().openGroup(gid);
            return true;
        }
        if (this.listType == "LIST_TYPE_ITEMS")
        {
            // Leaving the phrases view swaps the groups view back in, and showGroups then reloads
            // it.
            this.contentLayout.removeAllViews();
            this.contentLayout.addView(this.groupsView);
            this.listType = "LIST_TYPE_GROUP";
        }
        return showGroups();
    }

    @Override
    public void onPhrasesLoaded(List<TutorPhrase> list, long selectedId)
    {
        // Results for a group other than the current one are ignored, and the current group's
        // loadTask stays in place.
        if (this.currentGroupId != selectedId)
        {
            return;
        }
        this.loadTask = null;
        this.allPhrases = list;
        this.applyFilter();
    }

    public boolean isRetainingState()
    {
        return true;
    }

    public void saveScrollPosition()
    {
        if (this.phraseListView != null)
        {
            this.scrollPosition = this.phraseListView.getFirstVisiblePosition();
        }
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        // Ids 1 and 2 come only from the groups list and ids 3 to 5 only from the phrases list, as
        // added in onCreateContextMenu, so each case casts the row tag to the matching holder
        // type.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        View targetView = info.targetView;
        switch (item.getItemId())
        {
            case 1:
                {
                    GroupViewHolder holder = (GroupViewHolder) targetView.getTag();
                    MainPresenter.getInstance().showRenameGroupDialog(holder.groupId);
                    return true;
                }

            case 2:
                {
                    GroupViewHolder holder = (GroupViewHolder) targetView.getTag();
                    MainPresenter.getInstance().confirmDeleteGroup(holder.groupId);
                    return true;
                }

            case 3:
                {
                    PhraseViewHolder holder = (PhraseViewHolder) targetView.getTag();
                    this.saveScrollPosition();
                    MainPresenter.getInstance().showPhraseEditor(holder.phraseId);
                    return true;
                }

            case 4:
                {
                    PhraseViewHolder holder = (PhraseViewHolder) targetView.getTag();
                    MainPresenter.getInstance().showMovePhraseDialog(holder.phraseId);
                    return true;
                }

            case 5:
                {
                    PhraseViewHolder holder = (PhraseViewHolder) targetView.getTag();
                    MainPresenter.getInstance().confirmDeletePhrase(holder.phraseId);
                    return true;
                }
        }
        return false;
    }


    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // The menu items depend on which list was long-pressed; their ids are the ones
        // onContextItemSelected switches on.
        int viewId = v.getId();
        switch (viewId)
        {
            case R.id.listViewPhrasesGroups:
            {
                menu.add(0, 1, 0, this.rootView.getContext().getString(R.string.editMyGroup));
                menu.add(0, 2, 0, this.rootView.getContext().getString(R.string.remove));
                break;
            }

            case R.id.listViewPhrases:
            {
                menu.add(0, 3, 0, this.rootView.getContext().getString(R.string.editMyPhrase));
                menu.add(0, 4, 0, this.rootView.getContext().getString(R.string.movePhraseToGroup));
                menu.add(0, 5, 0, this.rootView.getContext().getString(R.string.remove));
                break;
            }
            default:
            {
                return;
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

    }

    AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            GroupViewHolder holder = (GroupViewHolder) view.getTag();
            // The group id comes from the row's holder tag rather than the position, so it matches
            // the lesson the row shows.
            MainPresenter.getInstance().openGroup(holder.groupId);
        }
    };

    TextWatcher filterWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        // The query is always stored, but filtering waits while a load is running; onPhrasesLoaded
        // then applies it.
        @Override
        public void afterTextChanged(Editable s)
        {
            if (filterUpdating == true)
            {
                return;
            }
            phraseStore.setQuery(filterEdit.getText().toString());
            if (loadTask != null)
            {
                return;
            }
            if (allPhrases == null)
            {
                return;
            }
            // A changed query starts the filtered list at the top rather than at a saved row.
            scrollPosition = -1;
            applyFilter();
        }
    };



    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.phraseStore = MainPresenter.getInstance().getRepository();
        this.rootView = inflater.inflate(R.layout.phrases_root_layout, container, false);
        this.progressBar = this.rootView.findViewById(R.id.loadListProgress);
        this.contentLayout = this.rootView.findViewById(R.id.content);
        // Both sub-views are inflated without attaching, so showPhrasesView and handleBackPressed
        // can add and remove them from contentLayout; the groups view is shown first.
        this.groupsView = inflater.inflate(R.layout.phrases_groups_layout, this.contentLayout, false);
        this.contentLayout.addView(this.groupsView);
        this.groupsView.findViewById(R.id.tutorShowButtonPhrases).setOnClickListener(this.addButtonClickListener);
        this.phrasesView = inflater.inflate(R.layout.phrases_layout, this.contentLayout, false);
        this.setupPhraseList();
        // The phrase list starts with an empty adapter, so the first showPhrases call has an
        // adapter to release.
        this.showPhrases(new ArrayList());
        this.addButton = this.rootView.findViewById(R.id.buttonAddMyPhrase);
        this.addButton.setOnClickListener(this.addButtonClickListener);
        this.filterEdit = this.phrasesView.findViewById(R.id.filterPhrases);
        this.filterEdit.addTextChangedListener(this.filterWatcher);
        this.garneTorButton = this.phrasesView.findViewById(R.id.setGarneTorButton);
        this.garneTorButton.setVisibility(View.GONE);
        this.garneTorButton.setOnClickListener(this.coverClickListener);
        return this.rootView;
    }

    public void showPhrasesView()
    {
        // The list view must exist before showGroupPhrases runs, since that method returns false
        // without it.
        this.contentLayout.removeAllViews();
        this.setupPhraseList();
        this.showGroupPhrases();
        this.contentLayout.addView(this.phrasesView);
        this.listType = "LIST_TYPE_ITEMS";
    }
}

/*
 * Shows a full-screen dialog in which the user picks one lesson from the repository as the new
 * group for a phrase. The constructor inflates the layout and fills the list at once, with the
 * phrase's current group pre-checked. The groups and groupNames lists are filled in the same
 * order, so a list position indexes both. Saving asks MainPresenter to move the phrase only when a
 * different group was picked. Save, close and back all end through
 * MainPresenter.dismissMovePhraseDialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.controller.MainPresenter;
import app.tutor.Lesson;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.ArrayList;
import java.util.List;

public class MovePhraseDialog extends Dialog
{
    private ListView listView;
    private int phraseId;
    private long currentGroupId;
    private ArrayList<Lesson> groups;
    private List<String> groupNames;
    private Context context;

    public MovePhraseDialog(Context context, int phraseId, long currentGroup) {
        super(context);
        this.context = context;
        this.phraseId = phraseId;
        this.currentGroupId = currentGroup;
        // setContentView has to run before populateGroups, because populateGroups looks up the
        // list view and both buttons in this layout.
        setContentView(R.layout.move_phrase_to_group_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setTitle(getStringById(R.string.movePhraseToGroup));
        populateGroups();
    }

    // Get string
    private String getStringById(int resource)
    {
        return this.context.getResources().getString(resource);
    }

    private void populateGroups()
    {
        List<Lesson> lessons = MainPresenter.getInstance().getRepository().getLessons();
        Lesson group;
        this.groups = new ArrayList();
        this.groupNames = new ArrayList();
        // Lessons are copied in repository order, so position i in the adapter maps back to
        // groups.get(i) when saveListener reads the checked position.
        for (int i = 0; i < lessons.size(); i++)
        {
            group = lessons.get(i);
            this.groups.add(group);
            this.groupNames.add(group.getTitle());
        }

        this.listView = findViewById(R.id.listView);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter(this.context, R.layout.group_select_item_simple, this.groupNames));
        boolean checked;
        // Only the row whose lesson id equals currentGroupId ends up checked. If no lesson
        // matches, no row is checked, and pressing save without a choice just closes.
        for (int i = 0; i < this.groups.size(); i++)
        {
            group = this.groups.get(i);
            checked = group.getId() == this.currentGroupId;
            Log.i("AFFIRM_ALARM_CLOCK", "MovePhraseDialog currentGroupId:" + this.currentGroupId + " group.getId():" + group.getId() + " checked:" + checked);
            listView.setItemChecked(i, checked);
        }
        findViewById(R.id.buttonSaveSettings).setOnClickListener(saveListener);
        findViewById(R.id.buttonClose).setOnClickListener(closeListener);
    }

    // Close button listener
    View.OnClickListener closeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            MainPresenter.getInstance().dismissMovePhraseDialog();
        }
    };

    // Save button listener
    View.OnClickListener saveListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int position = listView.getCheckedItemPosition();
            // -1 (no selection) is skipped and just closes the dialog.
            if (position > -1)
            {
                Lesson group = groups.get(position);
                long newGroup = group.getId();
                // Picking the phrase's own group skips the update. For example, with
                // currentGroupId 3 and a checked row whose id is 3, save only closes the dialog.
                if (newGroup != currentGroupId)
                {
                    MainPresenter.getInstance().updatePhraseGroup(phraseId, newGroup);
                }
            }
            MainPresenter.getInstance().dismissMovePhraseDialog();
        }
    };

    // Dismiss window
    @Override
    public void dismiss()
    {
        // The references are cleared before the base dismiss runs. saveListener reads listView, so
        // neither button listener may run after this.
        this.listView = null;
        this.context = null;
        super.dismiss();
    }



    @Override
    public void onBackPressed()
    {
        MainPresenter.getInstance().dismissMovePhraseDialog();
    }


}

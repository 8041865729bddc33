/*
 * Adapts a list of phrases into list rows that show each phrase's text. Row views are reused
 * through a PhraseViewHolder tag, which also records the phrase id for the context-menu actions.
 * release drops the context and the list. After release, getCount and getView have no list to
 * read, so the adapter must already be detached.
 */
package app.phrases;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.tutor.TutorPhrase;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.List;

public class PhraseListAdapter extends BaseAdapter
{
    private Context context;
    private List<TutorPhrase> phrases;

    public PhraseListAdapter(Context context, List<TutorPhrase> phrases)
    {
        this.context = context;
        this.phrases = phrases;
    }

    /**
     * PhrasesFragment calls this only after a replacement adapter has been set on the list view.
     */
    public void release()
    {
        this.context = null;
        this.phrases = null;
    }

    @Override
    public int getCount()
    {
        return phrases.size();
    }

    @Override
    public long getItemId(int position)
    {
        return phrases.get(position).getId();

    }

    @Override
    public boolean hasStableIds()
    {
        // Returning true holds because row ids are phrase ids, not positions.
        return true;
    }

    @Override
    public Object getItem(int position)
    {
        return phrases.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PhraseViewHolder holder;
        if (convertView == null)
        {
            // The context must be an Activity, since the cast is how the layout inflater is
            // obtained.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.phrase_list_item_view, parent, false);
            holder = new PhraseViewHolder();
            holder.textView = convertView.findViewById(R.id.phraseField);
            convertView.setTag(holder);
        }
        else
        {
            holder = (PhraseViewHolder) convertView.getTag();
        }

        TutorPhrase phrase = this.phrases.get(position);
        // The long phrase id is narrowed to int here, matching the int ids that the edit, move and
        // delete actions take.
        holder.phraseId = (int)phrase.getId();
        holder.textView.setText(phrase.getText());
        return convertView;

    }

    public static class PhraseViewHolder
    {
        public TextView textView;
        public int phraseId;
    }
}

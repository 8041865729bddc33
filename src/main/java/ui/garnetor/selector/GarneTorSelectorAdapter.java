/*
 * Fills each row of the pack selector list with a title, a horizontal cover preview strip, a state
 * line and purchase, download and select buttons. Each visible button carries the pack id as its
 * tag. The shared listeners read that tag, close the selector through MainPresenter, then ask the
 * presenter to purchase, download or assign the pack to the group given at construction. A pack
 * with id 0 never gets a purchase or download button.
 */
package ui.garnetor.selector;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.controller.MainPresenter;
import app.garnetor.GarneTorInfo;
import app.util.EmptyChecks;
import app.util.NetworkUtils;
import ui.garnetor.CoverPreviewAdapter;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.ArrayList;

public class GarneTorSelectorAdapter extends BaseAdapter {

    /**
     * Used as passed in. getCount, getItem and getItemId index into it directly, and getItemId
     * reports the pack id as the stable row id.
     */
    private ArrayList<GarneTorInfo> packs;
    private Context context;
    /**
     * Id of the pack already assigned to the group; that row hides its select button.
     */
    private int selectedPackId;
    private int groupId;



    public GarneTorSelectorAdapter(Context context, int groupId, int selectedPackId, ArrayList<GarneTorInfo> packs) {
        this.context = context;
        this.groupId = groupId;
        this.selectedPackId = selectedPackId;
        this.packs = packs;
    }



    /**
     * bindPurchaseButton sets the tag to the pack id just before attaching this listener, so the
     * cast finds an Integer.
     */
    private View.OnClickListener purchaseListener = new View.OnClickListener() {
        @Override
        public void onClick(View source) {
            MainPresenter.getInstance().dismissGarneTorSelector();
            int garneTorId = (Integer) source.getTag();
            MainPresenter.getInstance().purchaseGarneTor(garneTorId);
        }
    };


    /**
     * bindDownloadButton sets the pack id tag before attaching this listener, and dismissal runs
     * before the presenter starts the load.
     */
    private View.OnClickListener downloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View source) {
            MainPresenter.getInstance().dismissGarneTorSelector();
            int garneTorId = (Integer) source.getTag();
            MainPresenter.getInstance().loadGarneTor(garneTorId);
        }
    };


    View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View source) {
            MainPresenter.getInstance().dismissGarneTorSelector();
            int garneTorId = (Integer) source.getTag();
            // Selecting a pack for the group is handled as setGroupGarneTor with the group and pack
            // ids.
            MainPresenter.getInstance().setGroupGarneTor(groupId, garneTorId);
        }
    };


    private void bindDownloadButton(View listItemView, GarneTorInfo garneTor) {
        Button button = listItemView.findViewById(R.id.garneTorDownloadButton);
        // Shown only for a pack with a nonzero id, an unfinished order and a reportable state. For
        // example, pack 5 with an unfinished order in a reportable state gets the button, while
        // pack 5 with no unfinished order does not. Each branch sets visibility because getView
        // reuses rows.
        if (garneTor.getGarneTorId() == 0 || !garneTor.hasUnfinishedOrder()) {
            button.setVisibility(View.GONE);
            return;
        }

        if (garneTor.isStateReportable()) {
            button.setTag(garneTor.getGarneTorId());
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(downloadListener);
        } else {
            button.setVisibility(View.GONE);
        }
    }



    private void bindPreview(View listItemView, GarneTorInfo garneTor) {
        // A downloadable pack that is not in state 3 needs remote images, so while offline the row
        // shows a no-internet placeholder instead of the strip.
        if (garneTor.getGarneTorId() > 0 && garneTor.getState() != 3 && !NetworkUtils.isOnlineOrNotify(context, false)) {
            listItemView.findViewById(R.id.gridViewBox).setVisibility(View.GONE);
            listItemView.findViewById(R.id.noGarneTorPreviewInternet).setVisibility(View.VISIBLE);
            return;
        }
        listItemView.findViewById(R.id.noGarneTorPreviewInternet).setVisibility(View.GONE);
        listItemView.findViewById(R.id.gridViewBox).setVisibility(View.VISIBLE);

        RecyclerView recyclerView = listItemView.findViewById(R.id.gridView);
        // A new layout manager and CoverPreviewAdapter are built on every bind, so a reused row is
        // refilled with getImagesAmount covers of the current pack.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL,false));
        recyclerView.setLongClickable(false);

        recyclerView.setAdapter(new CoverPreviewAdapter(garneTor, garneTor.getImagesAmount()));
    }



    private void bindPurchaseButton(View listItemView, GarneTorInfo garneTor) {
        Button button = listItemView.findViewById(R.id.garneTorPurchaseButton);
        // Purchase is offered only for a nonzero id with no unfinished order, which makes it the
        // opposite case of the download button.
        if (garneTor.getGarneTorId() == 0 || garneTor.hasUnfinishedOrder()) {
            button.setVisibility(View.GONE);
            return;
        }

        String price = garneTor.getPrice();
        if (price == null) {
            button.setVisibility(View.GONE);
            return;
        }

        // Every "{0}" in the buyGarneTor text is replaced by the price string.
        button.setText(context.getString(R.string.buyGarneTor).replace("{0}", price));
        button.setTag(garneTor.getGarneTorId());
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(purchaseListener);
    }



    private void bindSelectButton(View listItemView, GarneTorInfo garneTor) {
        Button button = listItemView.findViewById(R.id.garneTorSelectButton);
        // The tag is set before the check, so it holds the current pack id whichever way the
        // branch goes.
        button.setTag(garneTor.getGarneTorId());
        // With selectedPackId 4: pack 0 shows the button, pack 6 in state 3 shows it, pack 4 in
        // state 3 hides it, and pack 6 in another state hides it.
        if ((garneTor.getGarneTorId() == 0 || garneTor.getState() == 3) && selectedPackId != garneTor.getGarneTorId()) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(selectListener);
        } else {
            button.setVisibility(View.GONE);
        }
    }


    @Override
    public int getCount() {
        return packs.size();
    }


    @Override
    public Object getItem(int position) {
        return packs.get(position);
    }


    @Override
    public long getItemId(int position) {
        return packs.get(position).getGarneTorId();
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getView(int position, View garneTorInfoView, ViewGroup parent) {
        // A row view is inflated only when none is offered for reuse. The cast requires the
        // context passed to the constructor to be an Activity.
        if (garneTorInfoView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            garneTorInfoView = inflater.inflate(R.layout.cover_pack_selector_list_item_view, parent, false);
        }
        GarneTorInfo garneTorInfo = (GarneTorInfo) getItem(position);
        ((TextView) garneTorInfoView.findViewById(R.id.titleField)).setText(garneTorInfo.getProductId());
        bindPreview(garneTorInfoView, garneTorInfo);
        bindPurchaseButton(garneTorInfoView, garneTorInfo);
        bindDownloadButton(garneTorInfoView, garneTorInfo);
        bindSelectButton(garneTorInfoView, garneTorInfo);

        TextView stateField = garneTorInfoView.findViewById(R.id.garneTorStateField);
        // The state line is hidden for packs in state 3 or packs with an empty title; otherwise it
        // shows the pack's describe text. The title field itself shows the product id.
        if (garneTorInfo.getState() == 3 || EmptyChecks.isNullOrEmpty(garneTorInfo.getTitle())) {
            stateField.setVisibility(View.GONE);
        } else {
            stateField.setVisibility(View.VISIBLE);
            stateField.setText(garneTorInfo.describe(context));
        }

        return garneTorInfoView;
    }
}

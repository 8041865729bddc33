/*
 * Full-screen dialog for choosing the cover pack of one group. The constructor sets the layout,
 * stretches the window and sets the title, then loads the data. Loading reads packs from the
 * repository through MainPresenter, passes them to GarneTorNotice for the warning line, and hands
 * them to GarneTorSelectorAdapter with the group id and the current pack id. Closing goes through
 * MainPresenter rather than the dialog itself.
 */
package ui.garnetor.selector;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ListView;

import app.controller.MainPresenter;
import app.garnetor.GarneTorInfo;
import ui.garnetor.GarneTorNotice;

import earth.rasull.forestgrass.alarmclock.R;

import java.util.ArrayList;

public class GarneTorSelectorDialog extends Dialog {

    private Context context;
    private int groupId;
    private int selectedPackId;



    public GarneTorSelectorDialog(Context context, int groupId, int selectedPackId, GarneTorSelectable table) {
        super(context);
        this.context = context;
        this.groupId = groupId;
        this.selectedPackId = selectedPackId;
        setContentView(R.layout.cover_pack_selector_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setTitle(getString(R.string.setGarneTorForGroup));
        // Must follow setContentView, because loading looks up noticeField and listView in that
        // layout.
        loadCoverPacks();
    }



    private String getString(int resourceId) {
        return this.context.getResources().getString(resourceId);
    }


    private void loadCoverPacks() {
        ArrayList<GarneTorInfo> packs = MainPresenter.getInstance().getRepository().getCoverPacks();
        GarneTorNotice.showNotice(findViewById(R.id.noticeField), context, packs);
        GarneTorSelectorAdapter adapter = new GarneTorSelectorAdapter(context, groupId, selectedPackId, packs);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }



    /**
     * super is not called, so Back closes the dialog only through the presenter's
     * dismissGarneTorSelector.
     */
    @Override
    public void onBackPressed() {
        MainPresenter.getInstance().dismissGarneTorSelector();
    }
}

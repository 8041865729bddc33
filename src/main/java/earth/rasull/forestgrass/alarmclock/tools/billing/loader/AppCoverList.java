/*
 * Builds the SKU list the inventory loader queries. "application" is always first, followed by the
 * notice string of each cover pack from the database that has no unfinished order.
 */
package earth.rasull.forestgrass.alarmclock.tools.billing.loader;

import android.content.Context;

import app.data.DatabaseHelper;
import app.garnetor.GarneTorInfo;
import app.billing.setup.InventoryCallback;
import app.billing.setup.InventoryLoader;

import java.util.ArrayList;
import java.util.List;

public class AppCoverList extends InventoryLoader {

	public AppCoverList(Context context, String tag, InventoryCallback callbackF, DatabaseHelper dbHelper) {
		super(context, tag, callbackF, dbHelper);
	}

	@Override
	protected ArrayList<String> createSkuList(DatabaseHelper dbHelper) {
		ArrayList<String> skuList = new ArrayList<>();
		skuList.add("application");
		List<GarneTorInfo> packInfoList = dbHelper.getCoverPacks();
		for (int i = 0; i < packInfoList.size(); i++){
			GarneTorInfo info = packInfoList.get(i);
			// Packs with an unfinished order are left out; for example, three packs with one
			// unfinished give a list of three entries, including "application".
			if (!info.hasUnfinishedOrder()) {
				skuList.add(info.getNotice());
			}
		}
		return skuList;
	}
}

/*
 * Writes billing inventory data into the database in two passes. First it handles each requested
 * SKU that has details; then it handles each owned purchase whose SKU and token are non-empty and
 * whose state is 0. In both passes, SKUs containing "cover_pack" go to one kind of database call
 * and the exact SKU "application" goes to another.
 */
package earth.rasull.forestgrass.alarmclock.tools.billing;

import android.content.Context;

import app.data.DatabaseHelper;
import app.util.EmptyChecks;
import app.billing.Inventory;
import app.billing.Purchase;

import java.util.List;

public class CoverFiller {

	public static void fillCovers(Context context, Inventory inventory, List<String> skuList,
			DatabaseHelper dbHelper){
		// With no inventory, neither pass runs, so owned purchases are not written either.
		if (inventory == null){
			return;
		}

		if (EmptyChecks.isNotEmptyList(skuList)){
			for (int i = 0; i < skuList.size(); i++) {
				String sku = skuList.get(i);
				// SKUs containing "cover_pack" get the price the store lists on their record; the
				// "application" SKU's price goes to the app's purchase price.
				if (inventory.getSkuDetails(sku) != null) {
					// The test matches "cover_pack" anywhere in the SKU, so "extra_cover_pack_2"
					// counts as a match.
					int p = sku.indexOf("cover_pack");
					if (p > -1) {
						dbHelper.updateRecord(sku, inventory.getSkuDetails(sku).getPrice());
					} else if (sku.equals("application")) {
						dbHelper.deleteRecord(inventory.getSkuDetails(sku).getPrice());
					}
				}
			}
		}

		List<String> purchasedSkusList = inventory.getAllOwnedSkus();
		if (purchasedSkusList != null){
			for (int i = 0; i < purchasedSkusList.size(); i++) {
				String sku = purchasedSkusList.get(i);
				Purchase purchase = inventory.getPurchase(sku);
				if (purchase != null) {
					if (EmptyChecks.isNotEmpty(purchase.getSku())
							&& EmptyChecks.isNotEmpty(purchase.getToken())) {
						// Purchases in any state other than 0 are skipped.
						if (purchase.getPurchaseState() == 0) {
							// The match uses the SKU from the owned list, while the write uses the
							// purchase's own SKU and token.
							int p = sku.indexOf("cover_pack");
							if (p > -1) {
								dbHelper.updateUserSetting(purchase.getSku(), purchase.getToken());
							} else if (sku.equals("application")) {
								dbHelper.deleteSound(purchase.getToken());
							}
						}
					}
				}
			}
		}
	}
}

// Stand-in for the Play Store's in-app billing (In-app Billing v3 as its IabHelper reaches it),
// which these machines can't have. The store answers unpaid: an item counts as bought only after
// a test's own call to setBought, and stays owned until consumed.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The store: buy an item, read back what is owned, consume it.
 */
public class IabHelper {
    private static final Set<String> bought = new LinkedHashSet<>();
    private String purchasing;

    public IabHelper(Context context) {
    }

    /**
     * Stand-in only, for tests: the store counts sku as bought (paid and not yet consumed).
     */
    public static void setBought(String sku) {
        bought.add(sku);
    }

    /**
     * Starts the store's buy screen for sku; its answer comes back through the activity's
     * onActivityResult with requestCode, to be passed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode) {
        purchasing = sku;
        activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku), requestCode);
    }

    /**
     * The store's answer to the last launchPurchaseFlow: its sku when the buy screen ended OK and
     * the item is bought, otherwise null (unpaid).
     */
    public String handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the real helper, requestCode and data are ignored: the answer rests only on
        // resultCode and an earlier setBought.
        String sku = purchasing;
        purchasing = null;
        return resultCode == Activity.RESULT_OK && bought.contains(sku) ? sku : null;
    }

    /**
     * The items bought and not yet consumed.
     */
    public List<String> queryInventory() {
        return new ArrayList<>(bought);
    }

    public void consume(String sku) {
        bought.remove(sku);
    }
}

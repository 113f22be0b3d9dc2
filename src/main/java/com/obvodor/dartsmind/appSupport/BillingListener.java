/*
 * Adapts the billing client's two listener interfaces to static BillManager methods, passing the
 * stored manager along with the result and list that the client delivers.
 */
package com.obvodor.dartsmind.appSupport;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public final class BillingListener implements ProductDetailsResponseListener, PurchasesUpdatedListener {
    public final BillManager manager;
    /**
     * Affects only product details: 0 routes them to onInAppProductDetails and any other value
     * routes them to onSubscriptionProductDetails.
     */
    public final int mode;
    public BillingListener(BillManager billManager, int mode) {
        this.mode = mode;
        this.manager = billManager;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        switch (this.mode) {
            default: {
                BillManager.onSubscriptionProductDetails(this.manager, billingResult, list);
                return;
            }
            case 0: 
        }
        BillManager.onInAppProductDetails(this.manager, billingResult, list);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        // Mode is ignored here, so an instance of any mode forwards purchase updates the same way.
        BillManager.onPurchasesUpdated(this.manager, billingResult, list);
    }
}

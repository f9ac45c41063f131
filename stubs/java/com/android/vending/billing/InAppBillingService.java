// Stand-in for the app store's in-app billing service (the store app is a host these machines
// lack). The billing library (billing 4.0.0) binds to it as it binds to the store and speaks the
// store's binder protocol at API version 3: billing is supported, the one product the app sells
// has its details, the purchase flow gets a buy intent, and no purchase is ever made, so the
// owned purchases are none. The host registers it as the store (src/test/.../Start.kt).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;

public class InAppBillingService extends Service {
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final String STORE_PACKAGE = "com.android.vending";
    private static final int API_VERSION = 3;
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4;
    private static final int IS_BILLING_SUPPORTED = 1, GET_SKU_DETAILS = 2, GET_BUY_INTENT = 3, GET_PURCHASES = 4;
    /** The store's catalogue: the product that the app sells, an in-app item. */
    private static final String PRODUCT = "update_to_prof", PRODUCT_TYPE = "inapp";

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            if (code < IS_BILLING_SUPPORTED || code > GET_PURCHASES) return false;
            data.enforceInterface(DESCRIPTOR);
            int apiVersion = data.readInt();
            data.readString(); // the package of the app that asks
            reply.writeNoException();
            if (code == IS_BILLING_SUPPORTED) {
                reply.writeInt(apiVersion == API_VERSION ? OK : BILLING_UNAVAILABLE);
                return true;
            }
            Bundle answer = new Bundle();
            if (code == GET_SKU_DETAILS) {
                String type = data.readString();
                data.readInt(); // the bundle that follows is not null
                ArrayList<String> details = new ArrayList<>();
                for (String sku : Bundle.CREATOR.createFromParcel(data).getStringArrayList("ITEM_ID_LIST")) {
                    if (PRODUCT.equals(sku) && PRODUCT_TYPE.equals(type)) {
                        details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}");
                    }
                }
                answer.putStringArrayList("DETAILS_LIST", details);
            } else if (code == GET_BUY_INTENT) {
                String sku = data.readString();
                boolean sold = PRODUCT.equals(sku) && PRODUCT_TYPE.equals(data.readString());
                answer.putInt("RESPONSE_CODE", sold ? OK : ITEM_UNAVAILABLE);
                // The store's buy screen, which the user leaves without paying.
                if (sold) answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
                        new Intent(Intent.ACTION_VIEW).setPackage(STORE_PACKAGE).putExtra("sku", sku),
                        PendingIntent.FLAG_IMMUTABLE));
            } else {
                // Nothing was ever bought.
                answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
            }
            reply.writeInt(1);
            answer.writeToParcel(reply, 0);
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

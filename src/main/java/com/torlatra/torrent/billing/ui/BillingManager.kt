/*
 * Wraps a Google Play BillingClient for a single in-app product. startConnection builds the client
 * and connects it. When setup succeeds, it caches that product's SkuDetails and sets
 * App.analyticsEnabled if a current purchase already contains the product. launchPurchaseFlow
 * reads the cached details, so it only starts a purchase after the async query has filled
 * skuDetailsMap. New purchases arrive through purchaseListener and are acknowledged, and
 * PurchaseCallback is notified whenever billing state may have changed.
 */
package com.torlatra.torrent.billing.ui

import android.app.Activity
import android.text.TextUtils
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.torlatra.torrent.App
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BillingManager(
        private val activity: Activity,
        private val callback: PurchaseCallback
) {
    private val app by lazy { (activity.application as App) }

    /**
     * Stays null until startConnection runs; every use goes through ?., so earlier calls do
     * nothing.
     */
    private var billingClient: BillingClient? = null

    /**
     * Handles only OK results with a non-null list, and passes each purchase in turn to
     * acknowledgePurchase; the error handler is empty.
     */
    private val purchaseListener =
            PurchasesUpdatedListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
                    Observable
                            .fromIterable(purchases)
                            .subscribeBy (
                                    onComplete = { },
                                    onError = { },
                                    onNext = { purchase ->
                                        acknowledgePurchase(purchase)
                                    }
                            )
                }
            }

    /**
     * Keyed by sku and filled asynchronously by querySkuDetails; launchPurchaseFlow reads it.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()

    private fun acknowledgePurchase(purchase: Purchase) {
        // Pending purchases, allowed by enablePendingPurchases, fail this check. Already
        // acknowledged purchases fail the inner check, so they neither set the flag nor notify the
        // callback.
        if (purchase.purchaseState == PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                // The acknowledge call runs on an IO coroutine with an empty result listener, and
                // the two lines after the launch run without waiting for it.
                CoroutineScope(Dispatchers.IO).launch {
                    billingClient?.acknowledgePurchase(
                            acknowledgePurchaseParams.build()
                    ) { }
                }
                App.analyticsEnabled = true
                callback.onBillingStateChanged()
            }
        }
    }

    private fun startBillingConnection() {
        billingClient = BillingClient.newBuilder(activity)
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build()

        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    // The product query and the purchase check run only after setup returns OK.
                    querySkuDetails()

                    val result = billingClient?.queryPurchases(BillingClient.SkuType.INAPP)?.purchasesList

                    if (!result.isNullOrEmpty()) {
                        for (purchase in result) {
                            // If any owned purchase lists BUY_PRO_VERSION among its skus, the flag
                            // becomes true; nothing here sets it back to false.
                            if (purchase.skus.any { TextUtils.equals(BUY_PRO_VERSION, it) }) {
                                App.analyticsEnabled = true
                            }
                        }
                    }
                }
                // Called whether setup succeeded or failed, so the UI can refresh either way.
                callback.onBillingStateChanged()
            }
            override fun onBillingServiceDisconnected() {
                // Only notifies; no reconnection is attempted here.
                callback.onBillingStateChanged()
            }
        })
    }

    private fun querySkuDetails() {
        val updateToProf = BUY_PRO_VERSION
        val skuList = ArrayList<String>()
            .apply {
                add(updateToProf)
            }

        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build()

        // billingResult is not read. A null list leaves the map unchanged, and a repeated sku
        // replaces the earlier entry.
        billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (skuDetailsList != null) {
                skuDetailsList.forEach { item ->
                    skuDetailsMap[item.sku] = item
                }
            }
        }
    }

    fun launchPurchaseFlow() {
        try {
            // If the details have not loaded yet, !! throws; the catch below prints the trace and
            // no flow is launched.
            val skuDetails = skuDetailsMap[BUY_PRO_VERSION]!!
            val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
            billingClient?.launchBillingFlow(activity, flowParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun startConnection() {
        // Each call builds a new client and replaces the stored reference.
        startBillingConnection()
    }

    fun endConnection() {
        billingClient?.endConnection()
    }

    private companion object {
        /**
         * The one product id used for the details query, the purchase flow and the ownership
         * check.
         */
        const val BUY_PRO_VERSION = "update_to_prof"
    }

    interface PurchaseCallback {

        fun onBillingStateChanged()
    }
}

/*
 * Connects to the Play Billing client, loads product details for one yearly subscription and two
 * coin packs, launches purchases, and carries each purchase through acknowledgement, a receipt
 * saved to the LeanCloud backend, and a cloud-function verification. New purchases arrive in
 * purchasesUpdatedListener, which sends subscriptions to handleSubscriptionPurchase and coin packs
 * to handleInAppPurchase. Restores start in restorePurchases, and their results come back through
 * onQueryPurchasesResponse. Coin purchases wait in pendingFinishInAppPurchase and are consumed
 * only after verifyInAppPurchase succeeds. Several network steps retry once after a delay,
 * progress reaches the UI through broadcasts and the AppVars toast flags, and startConnection has
 * to succeed before queries or buyProduct can reach the client.
 */
package com.obvodor.dartsmind.appSupport

import android.app.Activity
import cn.leancloud.LCCloud
import cn.leancloud.LCException
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo
import com.obvodor.dartsmind.zlSupport.ZLDevice
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Date

/**
 * Implements PurchasesResponseListener so that restorePurchases can pass this instance as the
 * callback. The billing client, the fetched product lists and the pending coin purchases all
 * belong to the instance, so state is not shared between separate BillManager objects.
 */
class BillManager : PurchasesResponseListener {

    // region Main
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        zlPrint("purchasesUpdatedListener: billingResult responseCode : ${billingResult.responseCode}")
        zlPrint("purchasesUpdatedListener: billingResult debugMessage : ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                // Subscriptions are matched against every product in the purchase, but coin packs
                // only by the first product. A purchase that matches neither is skipped without
                // any broadcast.
                if (purchase.products.contains(subYearly)) {
                    handleSubscriptionPurchase(purchase)

                } else if (coinsList.contains(purchase.products.first())) {
                    handleInAppPurchase(purchase)
                }
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // A coin pack that is owned but not consumed cannot be bought again. Querying INAPP
            // purchases routes it through onQueryPurchasesResponse, which saves and verifies it
            // and so leads to consumption. This branch does not send
            // PurchaseProcessFinishedBroadcast; the restore path sends
            // RestoreProcessFinishedBroadcast instead.
            zlPrint("尝试再次处理这个未acknowledge的in-app item, $purchases")
            restorePurchases(BillingClient.ProductType.INAPP)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)

        } else if (listOf(
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.NETWORK_ERROR
            ).contains(billingResult.responseCode)) {
            // On connection or network errors the UI is released and a failure toast is shown.
            // After 2 seconds both product types are queried, so a purchase that went through
            // despite the error still gets processed.
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
            AppVars.toastInfoFlag.value = ToastInfo(R.string.purchaseFailed)
            delay(2000) {
                restorePurchases(BillingClient.ProductType.SUBS)
                restorePurchases(BillingClient.ProductType.INAPP)
            }

        } else {
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
        }
    }  // END OF purchasesUpdatedListener

    /**
     * Built when the object is constructed, using the app context. Pending purchases are enabled
     * for one-time products, so coin purchases can arrive in a non-PURCHASED state;
     * handleInAppPurchase's else branch handles that case.
     */
    val billingClient = BillingClient.newBuilder(MyApp.appContext)
        .setListener(purchasesUpdatedListener)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build()

    /**
     * The subscription is identified by this id alone, in the listener, the restore filter and the
     * details query.
     */
    private val subYearly = "dartsmind_pro_yearly"
    /**
     * The coin count shown to the user is taken from the id suffix: "coins_100" split on "_" gives
     * "100" (see verifyInAppPurchase).
     */
    private val coinsList = listOf("coins_50", "coins_100")

    /**
     * Stays empty until querySubsProducts succeeds, and is then replaced whole. SubsSkuListFetched
     * tells the UI when it has been filled.
     */
    var fetchedSubProductDetailsList = mutableListOf<ProductDetails>()

    /**
     * Filled the same way by queryInAppProducts, which announces it with InAppSkuListFetched.
     */
    var fetchedInAppProductDetailsList = mutableListOf<ProductDetails>()

    /**
     * Mirrors the shared-preferences key "needAddFreeCoins". It is set when a subscription receipt
     * is saved and cleared by addFreeCoinsWhenBuySubscription, so pending free coins survive app
     * restarts.
     */
    var needAddFreeCoins = false

    fun startConnection() {
        // On an invalid device the client is never connected, and buyProduct returns early for the
        // same check.
        if (ZLDevice.isInvalidDevice) {
            return
        }
        // The flag is reloaded on every connection attempt, reconnects included, before any
        // verification that reads it can run.
        needAddFreeCoins = MyApp.sharedPref.getBoolean(
            "needAddFreeCoins",
            false
        )
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    zlPrint("The BillingClient is ready")

                    // Both detail queries run concurrently, and each one broadcasts on its own
                    // when it finishes.
                    querySubsProducts()

                    queryInAppProducts()
                } else {
                    zlPrint("The BillingClient is not ready: ${billingResult.responseCode}")
                }
            }

            override fun onBillingServiceDisconnected() {
                zlPrint("The BillingClient is disconnected")
                // Ends the old connection and retries after 3 seconds. Because this goes back
                // through startConnection, a successful reconnect also re-reads the flag and
                // re-fetches product details. The retrying continues for as long as disconnects
                // keep happening.
                billingClient.endConnection()
                delay(3000) {
                    startConnection()
                }
            }
        })
    }
    // endregion Main

    // region fetch products detail
    private fun queryInAppProducts() {
        // Builds one INAPP product entry for each coin id.
        val productList = coinsList.map {
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(it)
                .setProductType(BillingClient.ProductType.INAPP).build()
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList).build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult ->
            val productDetailsList = productDetailsResult.productDetailsList
            // An empty details list counts as a failure, so the previously fetched list is kept.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                productDetailsList.isNotEmpty()) {
                fetchedInAppProductDetailsList = productDetailsList
                sendBroadcast(IntentActionName.InAppSkuListFetched)
                zlPrint("fetchedInAppSkuList: $productDetailsList")

            } else {
                zlPrint("fetchedInAppSkuList 获取失败：${billingResult.responseCode}")
            }
        }
    }  // END OF queryInAppProducts

    private fun querySubsProducts() {
        // Only the yearly subscription is requested, as a SUBS product.
        val productList = listOf(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(subYearly)
                .setProductType(BillingClient.ProductType.SUBS).build()
        )

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList).build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult ->
            val productDetailsList = productDetailsResult.productDetailsList
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                productDetailsList.isNotEmpty()
            ) {
                zlPrint("fetched productDetailsList: $productDetailsList")
                fetchedSubProductDetailsList = productDetailsList
                sendBroadcast(IntentActionName.SubsSkuListFetched)
            } else {
                zlPrint("fetched productDetailsList 获取失败：${billingResult.responseCode}, ${billingResult.debugMessage}")
            }
        }
    }  // END OF querySubsProducts
    // endregion fetch products detail

    // region restore
    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        // Runs once for each restorePurchases call, so restoring SUBS and INAPP back to back
        // produces two responses.
        zlPrint("onQueryPurchasesResponse, BillingResult = ${billingResult.responseCode}, p1 size: ${purchases.size}")
        // With no purchases, or with no logged-in user, this returns before any
        // RestoreProcessFinishedBroadcast is sent.
        if (purchases.isEmpty() || LCUser.currentUser() == null) {
            return
        }

        // 更新 Coins：
        val notFinishedInAppPurchases = purchases.filter {
            coinsList.contains(it.products.first())
        }

        // 更新 Pro：
        val subscriptions = purchases.filter {
            it.products.contains(subYearly)
        }

        // Each coin purchase is added again to the pending list, acknowledged if it has not been,
        // and saved again. Saving leads to verification, and verification leads to consumption.
        // Duplicate list entries for one order are harmless, because verifyInAppPurchase consumes
        // and then removes every entry with that orderId.
        if (notFinishedInAppPurchases.isNotEmpty()) {
            for (it in notFinishedInAppPurchases) {
                zlPrint("onQueryPurchasesResponse, ${it.products.first()}, ${it.orderId}")
                pendingFinishInAppPurchase.add(it)
                if (!it.isAcknowledged) {
                    acknowledgeThisPurchase(it.purchaseToken)
                }

                saveConsumableReceiptToServer(it.products.first(), it.purchaseToken, it.orderId!!)
            }
            // Sent as soon as the saves are started, not when the server replies.
            sendBroadcast(IntentActionName.RestoreProcessFinishedBroadcast)
        }

        if (subscriptions.isNotEmpty()) {
            // Keeps the purchase with the largest purchaseTime, and on ties the earliest one in
            // the list. For example, times 100, 300 and 200 select 300.
            var latestSub = subscriptions[0]
            for (it in subscriptions) {
                if (it.purchaseTime > latestSub.purchaseTime) {
                    latestSub = it
                }
            }
            // Asks the backend which user owns this purchase token. A success delivers that user's
            // id as a string in onNext.
            LCCloud.callFunctionInBackground<Any>(
                "findEncodedReceiptByData",
                mapOf("receiptData" to latestSub.purchaseToken),
            ).subscribe(object : Observer<Any> {
                override fun onSubscribe(p0: Disposable) {
                }

                override fun onError(p0: Throwable) {
                    // Only the error message "10" leads to acknowledging the purchase and saving
                    // its receipt for the current user. Any other message shows cannotRestoreNow.
                    if ((p0 as LCException).message == "10") {
                        if (!latestSub.isAcknowledged) {
                            acknowledgeThisPurchase(latestSub.purchaseToken)
                        }
                        // The orderId is passed as null, so originalTransactionIdentifier is left
                        // out of the saved receipt.
                        saveEncodedReceiptToServer(
                            latestSub.products.first(),
                            latestSub.purchaseToken,
                            latestSub.purchaseTime,
                            null,
                        )

                    } else {
                        AppVars.toastInfoFlag.value = ToastInfo(
                            R.string.cannotRestoreNow,
                            null,
                            duration = ToastDuration.Normal.duration
                        )

                    }
                }

                override fun onComplete() {
                }

                override fun onNext(t: Any) {
                    val replyUserId = t as String
                    // If no user is logged in at reply time, nothing happens.
                    LCUser.currentUser()?.objectId?.let { currentUserId ->
                        if (currentUserId == replyUserId) {
                            // If the token belongs to the current user, the subscription is
                            // verified and the result is shown.
                            verifySubscription(currentUserId, true)
                        } else {
                            // If it belongs to another account, both accounts are re-verified
                            // silently and the mismatch is recorded. verifySubscription ignores
                            // results for users other than the current one, so the first call has
                            // no local effect.
                            verifySubscription(replyUserId, false)
                            verifySubscription(currentUserId, false)
                            saveRestoreError(currentUserId, listOf(replyUserId), latestSub.orderId)

                            // An empty email, which can mean a lookup error or no email stored,
                            // fills the placeholder with "", so the message appears without the
                            // parenthesised address.
                            getEmailBy(replyUserId) { emailString ->
                                if (emailString.isEmpty()) {
                                    AppVars.actionToastInfoFlag.value = ActionToastInfo(
                                        R.string.subscriptionIsLinkedToAnotherAccount,
                                        listOf("")
                                    )
                                } else {
                                    AppVars.actionToastInfoFlag.value = ActionToastInfo(
                                        R.string.subscriptionIsLinkedToAnotherAccount,
                                        listOf(" ($emailString)")
                                    )
                                }
                            }
                        }
                    }
                }
            })
            // Sent after a fixed 3 seconds, whether or not the cloud reply has arrived.
            delay(3000) {
                sendBroadcast(IntentActionName.RestoreProcessFinishedBroadcast)
            }
        }

        // Also covers a non-empty purchase list where nothing matched a known product id.
        if (notFinishedInAppPurchases.isEmpty() && subscriptions.isEmpty()) {
            sendBroadcast(IntentActionName.RestoreProcessFinishedBroadcast)
        }
    }  // END OF onQueryPurchasesResponse

    /**
     * Pass BillingClient.ProductType.SUBS or INAPP; the results come back in
     * onQueryPurchasesResponse on this object.
     */
    fun restorePurchases(productType: String) {
        val queryPurchasesParams = QueryPurchasesParams.newBuilder()
            .setProductType(productType).build()
        billingClient.queryPurchasesAsync(queryPurchasesParams, this)
    }

    private fun getEmailBy(userId: String, doneFun: (String) -> Unit) {
        // Without a logged-in user, doneFun is never called.
        if (LCUser.currentUser() == null) {
            return
        }
        // Reads only the email field of the _User object with this id. Errors, a missing email and
        // an empty email all produce "".
        val query = LCQuery<LCObject>("_User")
        query.selectKeys(listOf("email"))
        query.getInBackground(userId).subscribe(object : Observer<LCObject> {
            override fun onError(p0: Throwable) {
                doneFun("")
            }

            override fun onSubscribe(p0: Disposable) {
            }

            override fun onNext(p0: LCObject) {
                val email = p0["email"] as? String
                if (email.isNullOrEmpty()) {
                    doneFun("")
                } else {
                    doneFun(email)
                }
            }

            override fun onComplete() {
            }

        })
    }
    // endregion restore

    fun buyProduct(productDetails: ProductDetails, activity: Activity) {
        if (ZLDevice.isInvalidDevice) {
            return
        }
        val params = mutableListOf<BillingFlowParams.ProductDetailsParams>()

        val flowPara = BillingFlowParams.ProductDetailsParams.newBuilder()
            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
            .setProductDetails(productDetails)
        // Use the offerToken of the first subscription offer, if there is one
        productDetails.subscriptionOfferDetails?.firstOrNull()?.let {
            flowPara.setOfferToken(it.offerToken)
        }
        params.add(flowPara.build())

        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(params).build()

        // Launch the billing flow
        val billingResult = billingClient.launchBillingFlow(activity, billingFlowParams)
        // The launch result is only logged, so a failed launch sends no
        // PurchaseProcessFinishedBroadcast from here.
        zlPrint("billingClient: Launch billing flow response: ${billingResult.responseCode}")
    }

    /**
     * A failure retries once after 2 seconds with tryAgainIfFailed set to false, so there are at
     * most two attempts. If the second attempt fails, nothing more is done.
     */
    private fun acknowledgeThisPurchase(purchaseToken: String, tryAgainIfFailed: Boolean = true) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams
        ) { billingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                zlPrint("成功 acknowledge")
            } else {
                if (tryAgainIfFailed) {
                    delay(2000) {
                        acknowledgeThisPurchase(purchaseToken, false)
                    }
                }
            }
        }
    }

    // region verify subscription
    fun tryToVerifySubscription() {
        // Needs a logged-in user with an objectId; otherwise it does nothing.
        LCUser.currentUser()?.let { currentUser ->
            currentUser.objectId?.let { userId ->
                val secondsFromLastTry =
                    (Date().time - AppVars.tryToVerifySubscriptionDate.time) / 1000
                if (secondsFromLastTry in 0..(3600 * 12)) {
                    zlPrint("离上次尝试验证还在12小时内，不用继续尝试了。")
                    return
                }

                // Returns before the timestamp is updated, so this check runs on every call.
                if (AppVars.isPermanentPro && !AppVars.isSubscribeBefore) {
                    zlPrint("永久Pro用户，且从未购买过订阅，无需验证收据")
                    return
                }

                zlPrint("tryToVerifySubscription: $userId")
                // The timestamp is stored before verifying, so a failed verification still blocks
                // new tries for 12 hours.
                AppVars.tryToVerifySubscriptionDate = Date()

                // 对购买过订阅、缓存为 Pro 的用户，进行是否失效的验证
                if (AppVars.isSubscribeBefore || AppVars.isProAccount) {
                    val expirationDateOfLatestCheck =
                        currentUser["expirationDateOfLatestCheck"] as? Date
                    // With no stored expiration date, verification always runs.
                    if (expirationDateOfLatestCheck == null) {
                        verifySubscription(userId, false)

                    } else {
                        // 86400000 ms is 24 hours. If expiry is 10 hours away, the difference is
                        // 36,000,000, which is less than that, so verification runs. An expiry in
                        // the past gives a negative difference and also runs it, and so does a
                        // user who is not currently Pro.
                        if (expirationDateOfLatestCheck.time - Date().time < 86400000 || !AppVars.isProAccount) {
                            zlPrint("有效期小于24小时或已过期，或当前非Pro用户但曾经订阅过，进行一次验证")
                            verifySubscription(userId, false)

                        } else {
                            zlPrint("已经是Pro，且离过期还有一段时间，无需验证收据")
                            // Pending free coins can be granted without verifying when Pro is
                            // still comfortably valid.
                            if (needAddFreeCoins) {
                                addFreeCoinsWhenBuySubscription(userId)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * needShowResult: whether the result of the verification is shown to the user.
     */
    fun verifySubscription(userId: String, needShowResult: Boolean) {
        // Captured before the asynchronous call, so the callbacks can tell whether this
        // verification turned a basic account into Pro, or whether a Pro account just failed.
        val isProBeforeVerify = AppVars.isProAccount
        LCCloud.callFunctionInBackground<Any>(
            "verifySubscription",
            mapOf("userId" to userId),
        ).subscribe(object : Observer<Any> {
            override fun onSubscribe(p0: Disposable) {
            }

            override fun onNext(p0: Any) {
                zlPrint("verifySubscription success: $p0")
                // Results for a user who is not the current one are dropped. This happens after a
                // login change and for the other account in a restore mismatch.
                if (LCUser.currentUser()?.objectId != userId) {
                    zlPrint("收据验证成功，但关联用户并非当前登录用户。")
                    return
                }

                if (needShowResult && !isProBeforeVerify) {
                    AppVars.toastInfoFlag.value = ToastInfo(
                        R.string.proIsActivated,
                        null,
                        duration = ToastDuration.Normal.duration,
                        color = ToastColor.Positive.color
                    )
                }

                // Waits 2 seconds, then refreshes the user so AppVars reflects the server before
                // ProActivatedBroadcast is sent. Pending free coins are granted at that point, and
                // the online user is pushed 2 seconds later.
                delay(2000) {
                    refreshLCUser {
                        WeakReference(this@BillManager).get()?.let {
                            sendBroadcast(IntentActionName.ProActivatedBroadcast)
                            if (it.needAddFreeCoins) {
                                it.addFreeCoinsWhenBuySubscription(userId)
                                delay(2000) {
                                    updateOnlineUserToCloud()
                                }
                            }
                        }
                    }
                }
            }

            override fun onError(p0: Throwable) {
                zlPrint("verifySubscription failed, errorMessage: ${p0.message}")
                if (LCUser.currentUser()?.objectId != userId) {
                    zlPrint("收据验证失败，但关联用户并非当前登录用户。")
                    return
                }

                if (needShowResult) {
                    // The message "103" selects subscriptionExpired; any other failure shows
                    // noValidSubscriptions when results are shown.
                    if (p0.message == "103") {
                        AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.subscriptionExpired, null)
                    } else {
                        AppVars.toastInfoFlag.value = ToastInfo(
                            R.string.noValidSubscriptions,
                            null,
                            duration = ToastDuration.Normal.duration
                        )
                    }
                } else {
                    // In silent mode the expiry toast appears only for "103" and only if the
                    // account was Pro before the call.
                    if (p0.message == "103" && isProBeforeVerify) {
                        AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.subscriptionExpired, null)
                    }
                }

                delay(2000) {
                    refreshLCUser({
                        // After the refresh, a user who is not Pro is demoted in the UI, and a
                        // user who was Pro before has the change pushed to the cloud.
                        if (!AppVars.isProAccount) {
                            sendBroadcast(IntentActionName.ShouldSetAsBasicBroadcast)
                        }
                        if (isProBeforeVerify) {
                            updateOnlineUserToCloud()
                        }
                    })
                }
            }

            override fun onComplete() {
            }
        })
    }
    // endregion verify subscription

    // region verify in-app
    private val pendingFinishInAppPurchase = mutableListOf<Purchase>()

    private fun verifyInAppPurchase(orderId: String, productId: String, tryAgainIfFailed: Boolean = true) {
        zlPrint("verifyInAppPurchase: $orderId")
        LCCloud.callFunctionInBackground<Any>(
            "verifyConsumableTransaction",
            mapOf("transactionId" to orderId),
        ).subscribe(object : Observer<Any> {
            override fun onSubscribe(p0: Disposable) {
            }

            override fun onNext(p0: Any) {
                zlPrint("verifyInAppPurchase success: $p0")
                zlPrint("此时，确定consumable物品的内容已经成功交付到用户账户中，可以对此笔交易放心标记为finish")
                // Consumption waits for this success, so an unverified purchase stays unconsumed
                // and shows up again in an INAPP restore.
                for (i in pendingFinishInAppPurchase) {
                    if (i.orderId == orderId) {
                        val consumeParams =
                            ConsumeParams.newBuilder()
                                .setPurchaseToken(i.purchaseToken).build()
                        billingClient.consumeAsync(consumeParams, consumeResponseListener)
                    }
                }
                pendingFinishInAppPurchase.removeAll { it.orderId == orderId }

                // Any successful reply consumes the purchase, but only the reply "0" refreshes the
                // user and shows the coins toast.
                if (p0.toString() == "0") {
                    // UI提示金币加成已发放
                    refreshLCUser({
                        WeakReference(this@BillManager).get()?.let {
                            sendBroadcast(IntentActionName.CoinsUpdatedBroadcast)
                            updateOnlineUserToCloud()
                        }
                    })

                    if (coinsList.contains(productId)) {
                        // For "coins_50" this gives "50".
                        val localizedCoinsString = productId.split("_").last()
                        AppVars.toastInfoFlag.value = ToastInfo(
                            R.string.xCoinsAreAdded,
                            listOf(localizedCoinsString),
                            ToastDuration.Long.duration,
                            ToastColor.Positive.color
                        )
                    }
                }
            }

            override fun onError(p0: Throwable) {
                zlPrint("verifyInAppPurchase failed, errorMessage: ${p0.message}")
                // These four messages retry once after 2 seconds. Otherwise, a numeric message of
                // 100 or more shows receiptValidationFailed: "105" shows it, "11" shows nothing,
                // and so does a non-numeric message.
                if (listOf("10", "12", "13", "14").contains(p0.message)) {

                    if (tryAgainIfFailed) {
                        delay(2000) {
                            verifyInAppPurchase(orderId, productId, false)
                        }
                    }
                } else {
                    val errorCode = p0.message?.toIntOrNull()
                    if (errorCode != null && errorCode >= 100) {
                        AppVars.toastInfoFlag.value = ToastInfo(
                            R.string.receiptValidationFailed,
                            null,
                            duration = ToastDuration.Normal.duration
                        )
                    }
                }
            }

            override fun onComplete() {
            }
        })
    }
    // endregion  verify in-app

    // region save receipt
    private fun saveEncodedReceiptToServer(
        productId: String,
        purchaseToken: String,
        purchaseTime: Long,
        orderId: String?,
        tryAgainIfFailed: Boolean = true,
    ) {
        // One receipt row per subscription purchase. The user id is written only when someone is
        // logged in.
        val obj = LCObject("EncodedReceipt")
        obj.put("maker", "Google_Play")
        obj.put("appVersion", "4227")
        LCUser.currentUser()?.let {
            obj.put("userID", it.objectId)
        }
        obj.put("originalSubscription", productId)
        obj.put("receiptData", purchaseToken)
        obj.put("purchaseTime", purchaseTime)
        if (!orderId.isNullOrEmpty()) {
            obj.put("originalTransactionIdentifier", orderId)
        }

        // The copy is taken before saving, so saveEventually can queue a separate object if both
        // attempts fail.
        val encodedReceiptCopy = LCObject(obj)
        // The flag is set and persisted before the save result is known, and only for users
        // without permanent Pro.
        updateNeedAddFreeCoins(!AppVars.isPermanentPro)
        obj.saveInBackground()?.subscribe(object : Observer<LCObject> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: LCObject) {
                    LCUser.currentUser()?.objectId?.let { currentUserId ->
                        delay(1000) {
                            // After a successful save, the current user is verified with the
                            // result shown, 1 second later.
                            verifySubscription(currentUserId, true)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    // One retry after 2 seconds; if that also fails, the copy is queued with
                    // saveEventually and no verification follows.
                    if (tryAgainIfFailed) {
                        delay(2000) {
                            saveEncodedReceiptToServer(productId, purchaseToken, purchaseTime, orderId, false)
                        }
                    } else {
                        encodedReceiptCopy.saveEventually()
                    }
                }

                override fun onComplete() {
                }
            })
    }

    private fun saveConsumableReceiptToServer(
        productId: String,
        purchaseToken: String,
        orderId: String,
        tryAgainIfFailed: Boolean = true,
    ) {
        zlPrint("saveConsumableReceiptToServer, orderId: $orderId")

        // Without a logged-in user, nothing is saved, so the purchase stays pending and
        // unconsumed.
        val userId = LCUser.currentUser()?.objectId ?: return
        val obj = LCObject("ConsumableReceipt")
        obj.put("maker", "Google_Play")
        obj.put("appVersion", "4227")
        obj.put("userID", userId)
        obj.put("productIdentifier", productId)
        obj.put("receiptData", purchaseToken)
        obj.put("originalTransactionIdentifier", orderId)

        val encodedReceiptCopy = LCObject(obj)
        obj.saveInBackground()?.subscribe(object : Observer<LCObject> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: LCObject) {
                zlPrint("saveConsumableReceiptToServer, success")
                // Verification starts 1 second after the save succeeds.
                delay(1000) {
                    verifyInAppPurchase(orderId, productId)
                }
            }

            override fun onError(e: Throwable) {
                zlPrint("saveConsumableReceiptToServer, failed")
                if ((e as LCException).code == 137) {  // 此交易已经从其他途径验证过
                    zlPrint("Error code 137, 对已经存在的ConsumableReceipt进行一次验证")
                    // Verification starts at once here, without the 1-second delay.
                    verifyInAppPurchase(orderId, productId)
                } else if (tryAgainIfFailed) {
                    delay(2000) {
                        saveConsumableReceiptToServer(productId, purchaseToken, orderId, false)
                    }
                } else {
                    // The queued copy is not followed by verification, so the purchase stays
                    // unconsumed until a later restore.
                    encodedReceiptCopy.saveEventually()
                }
            }

            override fun onComplete() {
            }
        })
    }
    // endregion save receipt

    // region handle purchases
    private fun handleSubscriptionPurchase(purchase: Purchase) {
        // Only unacknowledged PURCHASED subscriptions are acknowledged and saved. Purchases that
        // are already acknowledged only lead to the delayed broadcast.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user:
            if (!purchase.isAcknowledged) {
                val purchaseToken = purchase.purchaseToken
                acknowledgeThisPurchase(purchaseToken)

                saveEncodedReceiptToServer(
                    purchase.products.first(),
                    purchaseToken, purchase.purchaseTime, purchase.orderId
                )
            }

            delay(3000) {
                // Sent after 3 seconds, so the UI stays in its purchasing state while the save and
                // verification start.
                sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
            }
        } else {  // ".PENDING"更改状态/"UNSPECIFIED_STATE"
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
        }
    }

    private fun handleInAppPurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Unlike subscriptions, coin purchases are saved even when already acknowledged,
            // because the order finishes only when it is consumed after verification.
            if (!purchase.isAcknowledged) {
                val purchaseToken = purchase.purchaseToken
                acknowledgeThisPurchase(purchaseToken)
            }

            pendingFinishInAppPurchase.add(purchase)
            zlPrint(
                "pendingFinishInAppPurchase: ${pendingFinishInAppPurchase.map {
                    it.orderId
                }
                }")
            saveConsumableReceiptToServer(
                purchase.products.first(),
                purchase.purchaseToken, purchase.orderId!!,
            )
            delay(3000) {
                sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
            }

        } else {  // ".PENDING"更改状态/"UNSPECIFIED_STATE"
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
        }
    }

    /**
     * The consume result is only logged. A consume that does not succeed leaves the purchase
     * owned, so the next INAPP restore picks it up, even though it has already left the pending
     * list.
     */
    private val consumeResponseListener =
        ConsumeResponseListener { billingResult, _ ->
            // 检查 billingResult.responseCode
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                zlPrint("consumeResponseListener, OK")
            }
        }
    // endregion handle purchases

    fun getInAppProductPrice(productDetails: ProductDetails): String? {
        // Returns null for subscriptions, which have no one-time offer.
        return productDetails.oneTimePurchaseOfferDetails?.formattedPrice
    }

    fun getSubNormalPrice(productDetails: ProductDetails): String? {
        // Uses the first offer and prefers its infinitely recurring phase, which is the regular
        // renewal price. Phases [FINITE_RECURRING intro, INFINITE_RECURRING] give the second
        // phase's price, and a single non-infinite phase gives that phase's price. The result is
        // null when there are no offers.
        return productDetails.subscriptionOfferDetails?.firstOrNull()?.let {
            it.pricingPhases.pricingPhaseList.firstOrNull { phase ->
                phase.recurrenceMode == ProductDetails.RecurrenceMode.INFINITE_RECURRING
            }?.let { normalPhase ->
                normalPhase.formattedPrice
            } ?: it.pricingPhases.pricingPhaseList.firstOrNull()?.formattedPrice
        }
    }

    // region common

    private fun saveRestoreError(selfId: String, previousUserIds: List<String>, transactionId: String?) {
        val obj = LCObject("RestoreError")
        obj.put("currentUserId", selfId)
        obj.put("previousUserIds", previousUserIds)
        if (transactionId != null) {
            obj.put("transactionId", transactionId)
        }

        obj.saveInBackground()?.subscribe(object : Observer<LCObject> {
            override fun onNext(t: LCObject) {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Keeps the field and the persisted preference in step; apply() writes to disk asynchronously.
     */
    private fun updateNeedAddFreeCoins(needAdd: Boolean) {
        needAddFreeCoins = needAdd
        val editor = MyApp.sharedPref.edit()
        editor.putBoolean(
            "needAddFreeCoins",
            needAdd
        )
        editor.apply()
    }

    /**
     * The backend decides the amount. An Int reply shows it, refreshes coins and clears the flag.
     * A non-Int reply, or any error other than "100", leaves the flag set, so the grant is tried
     * again on a later verification.
     */
    private fun addFreeCoinsWhenBuySubscription(userId: String) {
        LCCloud.callFunctionInBackground<Any>(
            "addFreeCoinsWhenBuySubscription_new",
            mapOf("userId" to userId),
        ).subscribe(object : Observer<Any> {
            override fun onSubscribe(p0: Disposable) {
            }

            override fun onNext(p0: Any) {
                (p0 as? Int)?.let {
                    AppVars.toastInfoFlag.value = ToastInfo(
                        R.string.xCoinsAreAdded,
                        listOf(it.toString()),
                        ToastDuration.Long.duration,
                        ToastColor.Positive.color
                    )
                    refreshLCUser({
                        WeakReference(this@BillManager).get()?.let {
                            sendBroadcast(IntentActionName.CoinsUpdatedBroadcast)
                        }
                    })
                    updateNeedAddFreeCoins(false)
                }
            }

            override fun onError(p0: Throwable) {
                if (p0.message == "100") {
                    updateNeedAddFreeCoins(false)
                }
            }

            override fun onComplete() {
            }
        })
    }
    // endregion common
}  // END OF BillManager

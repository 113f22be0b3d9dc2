/*
 * Wraps the Google Play Billing client for one yearly subscription and two coin packs, and hands
 * receipts to LeanCloud for server checks. startConnection must succeed before the product lists
 * fill and before buySku can launch a flow. Play reports results to purchasesUpdatedListener,
 * which routes each purchase to the subscription or the coin handler. Both handlers acknowledge
 * with Play, save a receipt object to LeanCloud and then call a cloud function to verify it. Coin
 * purchases wait in pendingFinishInAppPurchase until verification succeeds and are consumed only
 * then. restorePurchases reruns this path through onQueryPurchasesResponse, and callers learn of
 * progress only through sendBroadcast and AppVars toast flags.
 */
package com.obvodor.dartsmind.support

import android.app.Activity

import cn.leancloud.LCCloud
import cn.leancloud.LCException
import cn.leancloud.LCObject
import cn.leancloud.LCUser

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.zlSupport.ActionToastInfo
import com.obvodor.dartsmind.zlSupport.MyApplication
import com.obvodor.dartsmind.zlSupport.ToastColor
import com.obvodor.dartsmind.zlSupport.ToastDuration
import com.obvodor.dartsmind.zlSupport.ToastInfo

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.lang.ref.WeakReference
import java.util.Date


/**
 * Single shared instance; constructing it builds the BillingClient at once, so
 * MyApplication.appContext must already be set when this is first read, or the non-null assertion
 * throws.
 */
val billManager = BillManager()

/**
 * Implements PurchasesResponseListener so restorePurchases can pass this object as the callback of
 * queryPurchasesAsync.
 */
class BillManager: PurchasesResponseListener {

    // Replaced by onSubsProductsResult after a successful connection and empty until then;
    // SubsSkuListFetched is broadcast each time it is replaced.
    var fetchedSubsSkuList:MutableList<SkuDetails> = mutableListOf()
    // Replaced by onInAppProductsResult after a successful connection and empty until then;
    // InAppSkuListFetched is broadcast each time it is replaced.
    var fetchedInAppSkuList:MutableList<SkuDetails> = mutableListOf()
    // Only a successful consume is logged; any other response code passes without action, and the
    // purchase has already left the pending list by then.
    private fun onConsumeResult(billingResult: BillingResult, purchaseToken: String){
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
            zlPrint("consumeResponseListener, OK")
        }
    }
    private fun onSubsProductsResult(billingResult: BillingResult, list: MutableList<SkuDetails>?){
        val errorMessage = "fetchedSubsSkuList 获取失败："
        // Code 0 is BillingResponseCode.OK; an OK result with a null or empty list is logged as a
        // failure and leaves the previous list in place.
        if(billingResult.responseCode == 0){
            if(list.isNullOrEmpty()){
                zlPrint(errorMessage + billingResult.responseCode)
            }else{
                zlPrint("fetchedSubsSkuList: $list")
                // toMutableList makes a new list, so later changes to the list passed by the
                // billing library do not reach fetchedSubsSkuList.
                fetchedSubsSkuList = list.toMutableList()
                sendBroadcast(IntentActionName.SubsSkuListFetched)
            }
        }else{
            zlPrint(errorMessage + billingResult.responseCode)
        }
    }
    private val purchasesUpdatedListener = PurchasesUpdatedListener{ billingResult, purchases ->
        zlPrint("purchasesUpdatedListener: billingResult responseCode : " + billingResult.responseCode)
        zlPrint("purchasesUpdatedListener: billingResult debugMessage : " + billingResult.debugMessage)
        if(billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null){
            //订阅和消耗品分别处理
            for(it in purchases){
                // Routing is by product id: the yearly id anywhere in products picks the
                // subscription path, otherwise only the first product id is checked against the
                // coin list, and a purchase matching neither is ignored.
                if(it.products.contains(dartsmindProYearly)){
                    handleSubscriptionPurchase(it)
                }else if(productIdListConsumable.contains(it.products.first())){
                    handleInAppPurchase(it)
                }
            }
        }else if(billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // This code means an earlier coin purchase was never consumed; querying INAPP
            // purchases sends it back through onQueryPurchasesResponse to be saved, verified and
            // consumed. No finished broadcast is sent on this branch.
            zlPrint("尝试再次处理这个未acknowledge的in-app item, $purchases")
            restorePurchases(BillingClient.ProductType.INAPP)
        }else if(billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED){
            // Cancel and every other failure end the purchase process with the same broadcast and
            // show no toast.
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
        }else{
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
        }
    }
    // Handles a coin-pack purchase; any state other than PURCHASED, such as pending, just ends the
    // process without storing the purchase.
    private fun handleInAppPurchase(it: Purchase) {
        if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!it.isAcknowledged) {
                val purchaseToken = it.purchaseToken
                // Acknowledging is separate from consuming, so Play keeps the purchase from being
                // refunded while the server still has to check the receipt.
                acknowledgeThisPurchase(purchaseToken)
            }
            //consume happens after receipt validation.
            pendingFinishInAppPurchase.add(it)
            zlPrint("pendingFinishInAppPurchase: ${pendingFinishInAppPurchase.map { it1 -> it1.orderId }}")
            //保存到服务器，验证，交付内容
            saveConsumableReceiptToServer(it.products.first(), it.purchaseToken, it.orderId!!)
            // The finished broadcast fires on a fixed 3 s timer, not when the server round trip
            // ends; the coins are reported later through CoinsUpdatedBroadcast.
            delay(3000) { sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast) }
        } else {
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
        }
    }

    // Handles the yearly subscription; the receipt is saved only when the purchase is not yet
    // acknowledged, so a repeated callback for an acknowledged purchase only sends the finished
    // broadcast again.
    private fun handleSubscriptionPurchase(it: Purchase) {
        if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
            //确认购买，并把收据上传到服务器
            if (!it.isAcknowledged) {
                val purchaseToken = it.purchaseToken
                acknowledgeThisPurchase(purchaseToken)
                // Saving the receipt then runs verifySubscription with its result shown, which
                // refreshes the user and broadcasts ProActivatedBroadcast.
                saveEncodedReceiptToServer(it.products.first(), it.purchaseToken, it.purchaseTime, it.orderId)
            }
            delay(3000) { sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast) }
        } else {
            sendBroadcast(IntentActionName.PurchaseProcessFinishedBroadcast)
        }
    }

    private fun saveConsumableReceiptToServer(productId: String, purchaseToken: String, orderId: String) {
        zlPrint("saveConsumableReceiptToServer, orderId: $orderId")
        // Requires a logged-in LeanCloud user; without one nothing is saved or verified, and the
        // purchase stays in the pending list unconsumed.
        val userId = LCUser.currentUser()?.objectId?: return
        val receiptObject = LCObject("ConsumableReceipt")
        receiptObject.put("maker", "Google_Play")
        // Literal equal to AppVersion.build (4121); it is kept separately from that constant.
        receiptObject.put("appVersion", "4121")
        receiptObject.put("userID", userId)
        receiptObject.put("productIdentifier", productId)
        receiptObject.put("receiptData", purchaseToken)
        receiptObject.put("originalTransactionIdentifier", orderId)
        // The copy is made before saving so the failure path can queue the same fields with
        // saveEventually.
        val objectDuplicate = LCObject(receiptObject)
        receiptObject.saveInBackground()?.subscribe(object : Observer<LCObject> {
            override fun onSubscribe(disposable: Disposable) {}
            override fun onNext(lcObject: LCObject) {
                zlPrint("saveConsumableReceiptToServer, success")
                delay(1000) { verifyInAppPurchase(orderId, productId) }
            }
            override fun onError(throwable: Throwable) {
                zlPrint("saveConsumableReceiptToServer, failed")
                // Code 137 is handled as a receipt that already exists for this order, so
                // verification still runs; any other error queues the copy with saveEventually and
                // does not verify now.
                if ((throwable as LCException).code == 137) {
                    zlPrint("Error code 137, 对已经存在的ConsumableReceipt进行一次验证")
                    verifyInAppPurchase(orderId, productId)
                } else {
                    objectDuplicate.saveEventually()
                }
            }
            override fun onComplete() {}
        })
    }

    // Calls the verifyConsumableTransaction cloud function with the orderId. On success every
    // pending purchase with that orderId is consumed and then removed from the pending list,
    // whatever the result value is.
    private fun verifyInAppPurchase(orderId: String, productId: String){
        zlPrint("verifyInAppPurchase: $orderId")
        LCCloud.callFunctionInBackground("verifyConsumableTransaction", mapOf("transactionId" to orderId)).subscribe(object : Observer<Any> {
            override fun onSubscribe(disposable: Disposable) {}
            override fun onNext(result: Any) {
                zlPrint("verifyInAppPurchase success: $result")
                zlPrint("此时，确定consumable物品的内容已经成功交付到用户账户中，可以对此笔交易放心标记为finish")
                pendingFinishInAppPurchase.forEach {
                    if(it.orderId == orderId){
                        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(it.purchaseToken).build()
                        billingClient.consumeAsync(consumeParams, consumeResponseListener)
                    }
                }
                //需要从要处理的列表里移除
                pendingFinishInAppPurchase.removeAll { it1 -> it1.orderId == orderId }
                // Only a result of 0 refreshes the user, broadcasts CoinsUpdatedBroadcast and
                // shows the coin toast; other successful results still consume the purchase.
                if(result.toString() == "0"){
                    refreshLCUser({
                        if(WeakReference(this@BillManager).get()!=null){
                            sendBroadcast(IntentActionName.CoinsUpdatedBroadcast)
                        }
                    })
                    if(productIdListConsumable.contains(productId)){
                        // The count shown is the text after the last underscore of the product id,
                        // e.g. coins_50 gives 50.
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.xCoinsAreAdded, listOf(productId.split("_").last()), ToastDuration.Long.duration, ToastColor.Positive.color)
                    }
                }
            }
            override fun onError(throwable: Throwable) {
                zlPrint("verifyInAppPurchase failed, errorMessage: ${throwable.message}")
                // Messages 10, 12 and 13 retry after 1 s, repeating for as long as these codes
                // come back; any other message shows receiptValidationFailed and leaves the
                // purchase pending and unconsumed.
                if(listOf("10", "12", "13").contains(throwable.message)){
                    //这些错误码稍后重试
                    delay(1000){verifyInAppPurchase(orderId, productId)}
                }else{
                    AppVars.toastInfoFlag.value = ToastInfo(R.string.receiptValidationFailed, null, ToastDuration.Normal.duration)
                }
            }
            override fun onComplete() {}
        })
    }

    // Acknowledges with Play and, on any code other than OK, tries again every 3 s until OK comes
    // back.
    private fun acknowledgeThisPurchase(purchaseToken: String){
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build()
        billingClient.acknowledgePurchase(params){
            if(it.responseCode == BillingClient.BillingResponseCode.OK){
                zlPrint("成功 acknowledge")
            }else{
                delay(3000){acknowledgeThisPurchase(purchaseToken)}
            }
        }
    }

    /**
     * 购买订阅后请求服务器赠送金币，错误码101时稍后重试。
     * */
    private fun addFreeCoinsWhenBuySubscription(userId: String){
        LCCloud.callFunctionInBackground("addFreeCoinsWhenBuySubscription_new", mapOf("userId" to userId)).subscribe(object : Observer<Any> {
            override fun onSubscribe(disposable: Disposable) {}
            override fun onNext(result: Any) {
                // The result must be an Int coin count; anything else returns without a toast or a
                // refresh, and errors other than 101 are ignored.
                val theResult = result as? Int?: return
                AppVars.toastInfoFlag.value = ToastInfo(R.string.xCoinsAreAdded, listOf(theResult.toString()), ToastDuration.Long.duration, ToastColor.Positive.color)
                refreshLCUser({ if(WeakReference(this@BillManager).get()!=null){sendBroadcast(IntentActionName.CoinsUpdatedBroadcast)} })
            }
            override fun onError(throwable: Throwable) {
                when(throwable.message){
                    "101" -> delay(2000){ addFreeCoinsWhenBuySubscription(userId) }
                }
            }
            override fun onComplete() {}
        })
    }


    // Properties initialize in declaration order, so this must stay below
    // purchasesUpdatedListener, which would otherwise still be null here. Play Billing requires
    // enablePendingPurchases before build.
    val billingClient = BillingClient.newBuilder(MyApplication.appContext!!).setListener(purchasesUpdatedListener).enablePendingPurchases().build()

    // Launches the Play purchase sheet for a SkuDetails from the fetched lists; the outcome
    // arrives later in purchasesUpdatedListener.
    fun buySku(sku:SkuDetails, activity: Activity){
        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(sku).build()
        val responseCode = billingClient.launchBillingFlow(activity, flowParams).responseCode
    }

    /**
     * 处理恢复购买的查询结果：消耗品重新保存并验证，订阅取最新的一笔去服务器查找归属用户并验证。
     * */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        zlPrint("onQueryPurchasesResponse, BillingResult = " + billingResult.responseCode)
        // An empty list or no logged-in user does nothing at all, not even a finished broadcast.
        if(purchases.isNotEmpty() && LCUser.currentUser()!=null){
            val consumablePurchases = mutableListOf<Purchase>()
            // Same routing as purchasesUpdatedListener: coins by first product id, subscriptions
            // by the yearly id anywhere in products.
            purchases.forEach { if(productIdListConsumable.contains(it.products.first())) consumablePurchases.add(it) }
            val subscriptionPurchases = mutableListOf<Purchase>()
            purchases.forEach { if(it.products.contains(dartsmindProYearly)) subscriptionPurchases.add(it) }

            if(consumablePurchases.isNotEmpty()){
                consumablePurchases.forEach {
                    zlPrint("onQueryPurchasesResponse, ${it.products.first()}, ${it.orderId}")
                    // Added without a duplicate check, so a purchase already pending from an
                    // earlier call can be listed twice; removeAll in verifyInAppPurchase clears
                    // every entry with that orderId.
                    pendingFinishInAppPurchase.add(it)
                    //保存到服务器，验证，交付内容
                    saveConsumableReceiptToServer(it.products.first(), it.purchaseToken, it.orderId!!)
                }
                // Sent as soon as the saves are started, without waiting for them to finish.
                sendBroadcast(IntentActionName.RestoreProcessFinishedBroadcast)
            }

            if(subscriptionPurchases.isNotEmpty()){
                // Only the newest subscription purchase is checked, e.g. of two with purchaseTime
                // 1000 and 2000 the one at 2000.
                val theLatestSub: Purchase = subscriptionPurchases.maxBy { purchase -> purchase.purchaseTime }
                LCCloud.callFunctionInBackground("findEncodedReceiptByData", mapOf("receiptData" to theLatestSub.purchaseToken)).subscribe(object : Observer<Any> {
                    override fun onSubscribe(disposable: Disposable) {}
                    override fun onNext(result: Any) {
                        //发现subscription收据，并获取到收据的归属用户，可以对这笔订阅收据进行验证。
                        val ownerId = result as String
                        val currentUserId = LCUser.currentUser()?.objectId ?: return
                        if(currentUserId == ownerId){
                            //当前登陆账号是这笔交易的归属账号
                            verifySubscription(currentUserId, true)
                        }else{
                            // Verifies for the owning account without showing a result;
                            // verifySubscription then changes nothing locally because that account
                            // is not the logged-in user.
                            verifySubscription(ownerId, false)
                            AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.subscriptionIsLinkedToAnotherAccount, null)
                        }
                    }
                    override fun onError(throwable: Throwable) {
                        val errorMessage = (throwable as LCException).message
                        // On message 10 the receipt is saved with no orderId, which then runs
                        // verifySubscription for the logged-in user; other errors show
                        // cannotRestoreNow.
                        if (errorMessage == "10") {
                            saveEncodedReceiptToServer(theLatestSub.products.first(), theLatestSub.purchaseToken, theLatestSub.purchaseTime, null)
                        } else {
                            AppVars.toastInfoFlag.value = ToastInfo(R.string.cannotRestoreNow, null, ToastDuration.Normal.duration)
                        }
                    }
                    override fun onComplete() {}
                })
                // Fixed 3 s timer; when both coin and subscription purchases are restored,
                // RestoreProcessFinishedBroadcast is sent twice.
                delay(3000){ sendBroadcast(IntentActionName.RestoreProcessFinishedBroadcast) }
            }

            if(consumablePurchases.isEmpty() && subscriptionPurchases.isEmpty()){
                sendBroadcast(IntentActionName.RestoreProcessFinishedBroadcast)
            }
        }
    }

    // Coin pack ids; the text after the last underscore is the count shown in the coin toast.
    private val productIdListConsumable = listOf("coins_50", "coins_100")
    // Purchases that are saved but not yet verified and consumed; entries leave only in
    // verifyInAppPurchase after a successful check.
    private val pendingFinishInAppPurchase = mutableListOf<Purchase>()
    // Fetches SkuDetails for the coin packs; startConnection calls it once setup returns OK.
    private fun queryInAppProducts(){
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(productIdListConsumable).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(builder.build(), SkuDetailsResponseListener { billingResult: BillingResult, list: MutableList<SkuDetails>? -> onInAppProductsResult(billingResult, list)})
    }
    private val consumeResponseListener = ConsumeResponseListener { billingResult, purchaseToken -> onConsumeResult(billingResult, purchaseToken) }
    private fun onInAppProductsResult(billingResult: BillingResult, list: MutableList<SkuDetails>?){
        val errorMessage = "fetchedInAppSkuList 获取失败："
        if(billingResult.responseCode == 0){
            if(list.isNullOrEmpty()){
                zlPrint(errorMessage + billingResult.responseCode)
            }else{
                fetchedInAppSkuList = list.toMutableList()
                sendBroadcast(IntentActionName.InAppSkuListFetched)
                zlPrint("fetchedInAppSkuList: $list")
            }
        }else{
            zlPrint(errorMessage + billingResult.responseCode)
        }
    }

    // The one subscription product id; both routing and restore pick subscription purchases by it.
    private val dartsmindProYearly = "dartsmind_pro_yearly"
    private fun querySubsProducts() {
        val idList = arrayListOf(dartsmindProYearly)
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(idList).setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(builder.build(), SkuDetailsResponseListener { billingResult: BillingResult, list: MutableList<SkuDetails>? -> onSubsProductsResult(billingResult, list)})
    }

    // productType is a BillingClient.ProductType value; the result arrives in
    // onQueryPurchasesResponse on this object.
    fun restorePurchases(productType: String){
        val queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(productType).build()// or BillingClient.ProductType.INAPP, SUBS
        billingClient.queryPurchasesAsync(queryPurchasesParams, this)
    }

    fun startConnection(){
        // On disconnect the listener ends the connection and calls startConnection again after 2
        // s, so the product queries repeat once setup succeeds.
        billingClient.startConnection(object: BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    zlPrint("The BillingClient is ready")
                    querySubsProducts()
                    queryInAppProducts()
                }else{
                    // A failed setup is only logged and not retried here; the product lists keep
                    // their old contents.
                    zlPrint("The BillingClient is not ready: " + billingResult.responseCode)
                }
            }
            override fun onBillingServiceDisconnected() {
                zlPrint("The BillingClient is ready")
                billingClient.endConnection()
                delay(2000){ startConnection() }
            }
        })
    }

    fun tryToVerifySubscription(){
        val currentUser = LCUser.currentUser()?:return
        val userId = currentUser.objectId?:return
        val currentTime = Date().time
        // e.g. a last attempt 10 h ago gives 36000 s, inside 0..43200 (12 h), so it returns; a
        // stored date in the future gives a negative value and does not stop the check.
        val timeDifferenceSec = (currentTime - AppVars.tryToVerifySubscriptionDate.time) / 1000
        if(timeDifferenceSec in 0..43200){
            zlPrint("离上次尝试验证还在12小时内，不用继续尝试了。")
            return
        }
        if(AppVars.isPermanentPro && !AppVars.isSubscribeBefore){
            zlPrint("永久Pro用户，且从未购买过订阅，无需验证收据")
            return
        }
        zlPrint("tryToVerifySubscription: $userId")
        // Stored before the remaining checks, so even a run that ends up skipping verification
        // starts a new 12 h window.
        AppVars.tryToVerifySubscriptionDate = Date()
        // A user who never subscribed and is not Pro is never verified here.
        if (AppVars.isSubscribeBefore || AppVars.isProAccount) {
            val expirationDate = currentUser.get("expirationDateOfLatestCheck") as? Date
            if (expirationDate != null) {
                val timeDifference = expirationDate.time - java.util.Date().time
                // Skipped only when the stored expiration is at least 24 h (86,400,000 ms) away
                // and the user is Pro; e.g. 30 h left and Pro skips, while 30 h left and not Pro
                // verifies.
                if( timeDifference >= 24*3600000 && AppVars.isProAccount){
                    zlPrint("已经是Pro，且离过期还有一段时间，无需验证收据")
                }else{
                    zlPrint("有效期小于24小时或已过期，或当前非Pro用户但曾经订阅过，进行一次验证")
                    verifySubscription(userId, false)
                }
            }else{
                verifySubscription(userId, false)
            }
        }
    }

    // Calls the verifySubscription cloud function for userId and acts only if that id is still the
    // logged-in user, so checking another account changes nothing locally. needShowResult controls
    // the toasts; addFreeCoinsIfNeed requests bonus coins after the refresh.
    fun verifySubscription(userId: String, needShowResult: Boolean, addFreeCoinsIfNeed:Boolean = false) {
        // Pro state is read before the call so the activation toast appears only on a change from
        // non-Pro, and the silent expired notice only for a user who was Pro.
        val isProBeforeVerify = AppVars.isProAccount
        LCCloud.callFunctionInBackground("verifySubscription", mapOf("userId" to userId)).subscribe(object : Observer<Any> {
            override fun onSubscribe(disposable: Disposable) {}
            override fun onNext(result: Any) {
                zlPrint("verifySubscription success: $result")
                val currentUserId = LCUser.currentUser()?.objectId
                if(currentUserId == userId){
                    if(needShowResult && !isProBeforeVerify){
                        AppVars.toastInfoFlag.value = ToastInfo(R.string.proIsActivated, null, ToastDuration.Normal.duration, ToastColor.Positive.color)
                    }
                    // After a 2 s pause the user is refreshed; ProActivatedBroadcast and the bonus
                    // coin request follow only once the refresh completes.
                    delay(2000){ refreshLCUser(doAfter = {
                        if(WeakReference(this@BillManager).get()!=null){
                            sendBroadcast(IntentActionName.ProActivatedBroadcast)
                            if(addFreeCoinsIfNeed){ addFreeCoinsWhenBuySubscription(userId) }
                        }
                    }) }
                }else{
                    zlPrint("收据验证成功，但关联用户并非当前登录用户。")
                }
            }
            override fun onError(throwable: Throwable) {
                zlPrint("verifySubscription failed, errorMessage: ${throwable.message}")
                val currentUserId = LCUser.currentUser()?.objectId
                if(currentUserId == userId){
                    val errorMessage = throwable.message
                    // When shown, 103 gives subscriptionExpired and any other message
                    // noValidSubscriptions; a silent check speaks up only for 103 when the user
                    // was Pro before.
                    if(needShowResult){
                        if(errorMessage == "103"){
                            AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.subscriptionExpired, null)
                        }else{
                            AppVars.toastInfoFlag.value = ToastInfo(R.string.noValidSubscriptions, null, ToastDuration.Normal.duration)
                        }
                    }else{
                        if(errorMessage == "103" && isProBeforeVerify){
                            AppVars.actionToastInfoFlag.value = ActionToastInfo(R.string.subscriptionExpired, null)
                        }
                    }
                    // The user is refreshed after failures too, 2 s later.
                    delay(2000){ refreshLCUser() }
                }else{
                    zlPrint("收据验证失败，但关联用户并非当前登录用户。")
                }
            }
            override fun onComplete() {}
        })
    }

    //保存失败时用副本稍后重存
    private fun saveEncodedReceiptToServer(productId: String, purchaseToken: String, purchaseTime: Long, orderId: String?) {
        // Saves the subscription receipt as EncodedReceipt; userID is set only when someone is
        // logged in, and the orderId only when it is non-empty, which a restore never supplies
        // since it passes null.
        val receiptObject = LCObject("EncodedReceipt")
        receiptObject.put("maker", "Google_Play")
        receiptObject.put("appVersion", "4121")
        val loginObject = LCUser.currentUser()
        if(loginObject!=null){ receiptObject.put("userID", loginObject.objectId) }
        receiptObject.put("originalSubscription", productId)
        receiptObject.put("receiptData", purchaseToken)
        receiptObject.put("purchaseTime", purchaseTime)
        if(!orderId.isNullOrEmpty()){ receiptObject.put("originalTransactionIdentifier", orderId) }
        val objectDuplicate = LCObject(receiptObject)
        receiptObject.saveInBackground()?.subscribe(object : Observer<LCObject> {
            override fun onSubscribe(disposable: Disposable) {}
            override fun onNext(lcObject: LCObject) {
                //已登录时验证订阅并显示结果，非永久Pro用户顺便赠送金币
                val mCurrentUserId = LCUser.currentUser()?.objectId
                if(mCurrentUserId!=null){
                    delay(1000){verifySubscription(mCurrentUserId, true, !AppVars.isPermanentPro)}
                }
            }
            override fun onError(throwable: Throwable) { objectDuplicate.saveEventually() }
            override fun onComplete() {}
        })
    }

}

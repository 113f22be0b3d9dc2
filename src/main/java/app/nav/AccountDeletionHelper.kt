/*
 * Drives account deletion and the bulk removal of a user's game records. deleteCurrentAccount
 * notifies contacts, stores the user id as an in-progress marker and removes the avatar. It then
 * calls deleteAllGameRecords, which resets the shared clearedGames list and schedules one
 * deleteLegsOfGame query per game. Each query's DeleteLegsObserver adds its game to clearedGames.
 * When resetAll is true, the observer that brings the count to the number of games calls
 * finishAccountDeletion, which asks a cloud function to remove the user object.
 */
package app.nav

import cn.leancloud.LCCloud
import cn.leancloud.LCFile
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCUser
import cn.leancloud.im.v2.messages.LCIMTextMessage
import com.obvodor.dartsmind.DeleteAccountFragment
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.MyApp
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.logoutAndPopToRoot
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.GameType
import com.obvodor.dartsmind.onlineGame.DartIMCat
import com.obvodor.dartsmind.onlineGame.imManager
import com.obvodor.dartsmind.views.TaggedActionRunner

object AccountDeletionHelper {

    @JvmStatic
    fun finishAccountDeletion(userId: String) {

        // Runs only once every game has been added to clearedGames; an earlier call does nothing.
        if (DeleteAccountFragment.clearedGames.size == GameType.allGames.size) {
            zlPrint("所有比赛记录已清理完毕")
            // DeleteAccountObserver logs out and shows the result toast whether this cloud call
            // returns or fails.
            LCCloud.callFunctionInBackground<Any>("deleteObjectWithArray", mapOf(
                "objectIdsToBeRemove" to listOf(userId),
                "className" to "_User"
            )).subscribe(
                DeleteAccountObserver()
            )
        }
    }

    @JvmStatic
    fun deleteCurrentAccount() {
        // With no signed-in user there is nothing to delete, so the user is just logged out.
        val userId = LCUser.currentUser()?.objectId
        if (userId == null) {
            logoutAndPopToRoot()
            return
        } else {

            val messageToContacts = LCIMTextMessage()
            messageToContacts.text = ""
            messageToContacts.setAttrs(mapOf(
                "msgCat" to DartIMCat.DeletingAccount.text,
                "appVersion" to "4.2.27"
            ))
            imManager.sendTextIM(messageToContacts, listOf(userId), "")

            // Saving the id marks a deletion as in progress; DeleteAccountObserver.onNext removes
            // this key again.
            val editor = MyApp.sharedPref.edit().apply {
                this.putString(AppVars.deletingAccountInProgressIdKey, userId)
            }
            editor.apply()
        }

        (LCUser.currentUser()?.get("avatarPhoto") as? LCFile)?.deleteInBackground()?.subscribe(NoOpObserver(6))

        val contactQuery: LCQuery<LCObject> = LCUser.currentUser().followeeQuery()
        contactQuery.orderByDescending("updatedAt")
        contactQuery.setLimit(500)
        contactQuery.cachePolicy = LCQuery.CachePolicy.NETWORK_ELSE_CACHE
        contactQuery.findInBackground().subscribe(
            MultiPurposeObserver(userId, 0)
        )

        // true selects the account-deletion ending in DeleteLegsObserver, so finishAccountDeletion
        // runs once all games are cleared.
        deleteAllGameRecords(true, null)

        LCCloud.callFunctionInBackground<Any>("markEncodedReceiptAsDeleted", mapOf(
            "userId" to userId
        ))
    }

    @JvmStatic
    fun deleteAllGameRecords(resetAll: Boolean, callback: TaggedActionRunner?) {
        val userId = LCUser.currentUser()?.objectId
        if (userId == null) {
            logoutAndPopToRoot()
            return
        }

        AppVars.deletingAllGames = true

        // A fresh list resets the count that finishAccountDeletion and DeleteLegsObserver compare
        // against the number of games.
        DeleteAccountFragment.clearedGames = ArrayList<GameName>()
        val currentUserId = LCUser.currentUser()!!.objectId
        var delay = 0L
        GameType.allGames.forEach {
            // Each game's query starts 250 ms after the previous one: with four games, at 0, 250,
            // 500 and 750 ms.
            delay(delay) {
                deleteLegsOfGame(it, currentUserId, resetAll, callback)
            }
            delay += 250
        }
    }

    @JvmStatic
    fun deleteLegsOfGame(gameName: GameName, userId: String, resetAll: Boolean, onFinished: (() -> Unit)?) {
        val className = gameName.serverLegInfoClassName()
        val query: LCQuery<LCObject> = LCQuery(className) //LCQuery是一个泛型类
        query.setLimit(1000)
        query.whereGreaterThan("legEndDate", LCUser.currentUser().createdAt)
        query.whereEqualTo("playerIds", userId)
        // Legs this user has already marked as deleted drop out, so a repeat call for the same
        // game returns the next batch.
        query.whereNotEqualTo("deleteLegPlayerIds", userId)
        query.selectKeys(listOf("objectId", "vsType"))
        query.cachePolicy = LCQuery.CachePolicy.NETWORK_ONLY
        query.findInBackground().subscribe(
            DeleteLegsObserver(gameName, className, userId, resetAll, onFinished)
        )
    }
}

/*
 * Takes one batch of leg records and clears them through two cloud functions. Records whose vsType
 * is the local value are deleted by objectId, and all others are only marked as deleted for
 * userId. When the batch held at least 1000 records, it waits 10 seconds and asks the fragment to
 * fetch and delete again with the same game, date and count. The subscribe, error and complete
 * callbacks do nothing.
 */
package app.nav

import cn.leancloud.LCCloud
import cn.leancloud.LCObject
import cn.leancloud.types.LCDate
import com.obvodor.dartsmind.ResetStatsFragment
import com.obvodor.dartsmind.appSupport.delay
import com.obvodor.dartsmind.appSupport.zlPrint
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.VsType
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LegDeleteObserver(
	private val className: String,
	private val userId: String,
	private val fragment: ResetStatsFragment,
	private val gameName: GameName,
	private val date: LCDate,
	private val count: Int?
) : Observer<Any> {

	override fun onSubscribe(disposable: Disposable) {
	}

	override fun onNext(legs: Any) {
		(legs as List<*>).run {
			zlPrint("legs need to delete: ${size}")
			// local legs are deleted outright, the others are only marked as deleted by this user
			if (isNotEmpty()) {
				// The two filters split the batch by the same test, so each record goes to exactly
				// one of the two calls.
				val localLegs = filter {
					(it as LCObject).get("vsType") as String == VsType.AtLocal.text
				}
				if (localLegs.isNotEmpty()) {
					// objectId is asserted non-null, so a record without one throws here.
					val objectIds = localLegs.map { (it as LCObject).objectId!! }
					LCCloud.callFunctionInBackground<Any>(
						"deleteObjectWithArray", mapOf(
							"objectIdsToBeRemove" to objectIds, "className" to className
						)
					).subscribe(NoOpObserver(2))
				}
				val remoteLegs = filter {
					(it as LCObject).get("vsType") as String != VsType.AtLocal.text
				}
				if (remoteLegs.isNotEmpty()) {
					val ids = remoteLegs.map { (it as LCObject).objectId!! }
					LCCloud.callFunctionInBackground<Any>(
						"markDeleteLegsByUser", mapOf(
							"legIds" to ids, "userId" to userId, "className" to className
						)
					).subscribe(NoOpObserver(3))
				}
				// a full batch may mean more legs are left, so fetch again later
				if (localLegs.isNotEmpty() || remoteLegs.isNotEmpty()) {
					// Example: a batch of 1000 schedules another pass after 10000 ms; a batch of
					// 999 ends the cycle.
					if (size >= 1000) {
						delay(10000L) {
							fragment.maybeTryToFetchAndDeleteMoreLeg(gameName, date, count)
						}
					}
				}
			}
		}
	}

	override fun onError(throwable: Throwable) {
	}

	override fun onComplete() {
	}

}

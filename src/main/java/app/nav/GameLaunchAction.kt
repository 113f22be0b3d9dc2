/*
 * Deferred action that, when invoked, asks AccountDeletionHelper to delete the legs of one game
 * for the given names string, passing ignore and the completion callback straight through.
 */
package app.nav

import com.obvodor.dartsmind.gameLogic.logicHelper.GameName

class GameLaunchAction(
    private val gameName: GameName,
    private val namesString: String?,
    private val ignore: Boolean,
    private val callback: () -> Unit,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        with(AccountDeletionHelper) {
            // Both branches make the same call, and namesString must be non-null by then: kind 0
            // fails on !! and every other kind fails on the cast.
            when (kind) {
                0 -> deleteLegsOfGame(
                    gameName,
                    namesString!!,
                    ignore,
                    callback
                )

                else -> deleteLegsOfGame(
                    gameName,
                    namesString as String,
                    ignore,
                    callback
                )
            }
        }
    }
}

/*
 * Shares one dialog cancel listener among ten screen types: the selector picks the type the stored
 * target is cast to, then forwards the cancel. Eight cases call that type's static
 * onDialogCancelled with the target and the dialog; the last two instead clear a value reached
 * through the target's view model. Because the target is typed as Object, only the code that
 * constructs the listener keeps the selector and the target in step.
 */
package com.obvodor.dartsmind.bluetoothConnect;

import android.content.DialogInterface;

import androidx.lifecycle.MutableLiveData;

import com.obvodor.dartsmind.DeleteAccountFragment;
import com.obvodor.dartsmind.LocalPlayersFragment;
import com.obvodor.dartsmind.gameHistory.GameHistoryListFragment;
import com.obvodor.dartsmind.gameHistory.LegDetailFragment;
import com.obvodor.dartsmind.gameHistory.MatchDetailFragment;
import com.obvodor.dartsmind.lobby.FloatingCircle;
import com.obvodor.dartsmind.onlineGame.CanSendGameInvitationFragment;
import com.obvodor.dartsmind.statsPage.HeatmapFragment;
import com.obvodor.dartsmind.statsPage.PlayerStatsFragment;

import java.util.ArrayList;

/**
 * Lambda class.
 */
public final class DialogCancelDispatcher implements DialogInterface.OnCancelListener {
    public final int selector;
    /**
     * Must be an instance of the type its selector names; otherwise the cast in onCancel throws
     * ClassCastException, and only when the dialog is cancelled, not at construction.
     */
    public final Object target;

    public DialogCancelDispatcher(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // For example, selector 3 with a HeatmapFragment target builds without error but throws on
        // cancel.
        switch (selector){
            case 0 :
                BluetoothHomeFragment.onDialogCancelled((BluetoothHomeFragment)target, dialogInterface);
                return;
            case 1 :
                GameHistoryListFragment.onDialogCancelled((GameHistoryListFragment) target, dialogInterface);
                return;

            case 2 :
                LegDetailFragment.onDialogCancelled((LegDetailFragment)target, dialogInterface);
                return;
            case 3 :
                MatchDetailFragment.onDialogCancelled((MatchDetailFragment)target, dialogInterface);
                return;
            case 4 :
                FloatingCircle.onDialogCancelled((FloatingCircle)target, dialogInterface);
                return;
            case 5:
                CanSendGameInvitationFragment.onDialogCancelled((CanSendGameInvitationFragment)target, dialogInterface);
                return;
            case 6:
                HeatmapFragment.onDialogCancelled((HeatmapFragment)target, dialogInterface);
                return;
            case 7 :
                PlayerStatsFragment.onDialogCancelled((PlayerStatsFragment)target, dialogInterface);
                return;

            case 8 :
                // The value held by the view model's liveData is itself cast to MutableLiveData
                // and set to null; if that value is null, the call throws NullPointerException.
                // setValue has to run on the main thread, where dialog cancel callbacks arrive.
                DeleteAccountFragment deleteAccountFragment = (DeleteAccountFragment)target;
                ArrayList items = DeleteAccountFragment.items;
                ((MutableLiveData)deleteAccountFragment.getViewModel().liveData.getValue()).setValue(null);
                return;
            // Any other selector, 9 included, expects a LocalPlayersFragment and clears its inner
            // MutableLiveData the same way as case 8.
            default:
                ((MutableLiveData)((LocalPlayersFragment)target).getViewModel().liveData.getValue()).setValue(null);
                return;
        }
    }
}

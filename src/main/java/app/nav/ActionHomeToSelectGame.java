/*
 * Describes one navigation action with a fixed action id and a single int argument. The navigation
 * component reads getActionId and getArguments when the action is followed.
 */
package app.nav;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import com.obvodor.dartsmind.R;

public final class ActionHomeToSelectGame implements NavDirections {
    public final int gameTypeStringId;

    public ActionHomeToSelectGame(int gameTypeStringId) {
        this.gameTypeStringId = gameTypeStringId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof ActionHomeToSelectGame) {
            ActionHomeToSelectGame other = (ActionHomeToSelectGame) object;
            if (this.gameTypeStringId == other.gameTypeStringId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getActionId() {
        return R.id.action_home_to_selectGame;
    }

    @Override
    public Bundle getArguments() {
        Bundle _args = new Bundle();
        // The value is stored under the key "gameTypeStringId". Any code that reads it back must
        // use the same string, so a rename here must change in both places.
        _args.putInt("gameTypeStringId", this.gameTypeStringId);
        return _args;
    }

    @Override
    public int hashCode() {
        // The hash depends only on the int, matching equals, so two instances built with the same
        // value (for example 5 and 5) compare equal and hash alike.
        return Integer.hashCode(this.gameTypeStringId);
    }

    @Override
    public String toString() {
        return "ActionHomeToSelectGame(gameTypeStringId=" + this.gameTypeStringId + ")";
    }
}

/*
 * Describes a navigation to the match detail destination through one global action id, carrying a
 * single allowDelete flag that is packed into the argument Bundle. Two instances are equal, and
 * hash alike, exactly when their flags match.
 */
package app.nav;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.obvodor.dartsmind.R;

public final class ActionGlobalMatchDetail implements NavDirections {

    public final boolean allowDelete;
    public ActionGlobalMatchDetail(boolean allowDelete){
        this.allowDelete = allowDelete;
    }
    @Override
    public int getActionId() {
        return R.id.action_global_matchDetail;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        // The Bundle key is the literal "allowDelete"; a reader that uses any other key will not
        // find the flag.
        result.putBoolean("allowDelete", allowDelete);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(!(o instanceof ActionGlobalMatchDetail)) {
            return false;
        }
        ActionGlobalMatchDetail other = (ActionGlobalMatchDetail)o;
        if(allowDelete != other.allowDelete) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(allowDelete);
    }

    @Override
    public String toString() {
        return "ActionGlobalMatchDetail(allowDelete=" + allowDelete + ")";
    }
}

/*
 * Navigation action that carries selfId and selfName as string arguments under those exact keys;
 * equality, hash and text form all depend on both values.
 */
package app.nav

import android.os.Bundle
import androidx.navigation.NavDirections
import com.obvodor.dartsmind.R

public class HomeToBluetoothHomeDirections(selfId: String, selfName: String) : NavDirections {
   public final val selfId: String
   public final val selfName: String

   public override val actionId: Int
      get() {
         return R.id.action_home_to_bluetoothHome;
      }

   public override val arguments: Bundle
      get() {
         // A new Bundle is built on each read, so changing a returned Bundle does not affect this
         // object or later reads.
         val bundle: Bundle = Bundle();
         bundle.putString("selfId", this.selfId);
         bundle.putString("selfName", this.selfName);
         return bundle;
      }

   init {
      this.selfId = selfId;
      this.selfName = selfName;
   }

   public override operator fun equals(other: Any?): Boolean {
      if (this === other) {
         return true;
      } else if (other !is HomeToBluetoothHomeDirections) {
         return false;
      } else {
         if (!(this.selfId == other.selfId)) {
            return false;
         } else {
            return this.selfName == other.selfName;
         }
      }
   }

   public override fun hashCode(): Int {
      // Example: if selfId hashes to 1 and selfName to 2, the result is 31 * 1 + 2 = 33; swapping
      // the two strings usually gives a different hash.
      return 31 * this.selfId.hashCode() + this.selfName.hashCode();
   }

   public override fun toString(): String {
      return "ActionHomeToBluetoothHome(selfId=" + this.selfId + ", selfName=" + this.selfName + ")";
   }
}

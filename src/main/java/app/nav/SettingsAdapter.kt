/*
 * Feeds a fixed list of nine account-settings rows into a RecyclerView, each row a SettingsCell
 * held by a CardViewHolder. onCreateViewHolder only builds the bare cell. onBindViewHolder styles
 * the title, empties the cell's rightView, and then walks a chain of title comparisons to add the
 * row's own widget: an account-type badge, a trust score view, a round avatar, the email with its
 * verification status, or the username. Taps send the row title to listener.fragment.onItemTapped,
 * and refreshItem rebinds a single row by title when its data changes.
 */
package app.nav

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCObject
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.TrustInfoManager
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.setAvatar
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.views.AccountTypeLabel
import com.obvodor.dartsmind.views.TrustInfoView
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont
import java.util.Locale

/**
 * Rows are matched to behaviour by comparing their title with freshly loaded string resources, so
 * the list order and the resource texts together decide what each row shows; two resources with
 * equal text would make the first matching branch win.
 */
public class SettingsAdapter(context: Context, listener: ProfileAdapterHolder) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
   public final val context: Context
   public final val listener: ProfileAdapterHolder
   /**
    * Account type, trust score and unmatched rows get arrowDrawable; profile photo, email,
    * username and password get presentArrowDrawable.
    */
   public final val arrowDrawable: Drawable?
   public final val presentArrowDrawable: Drawable?

   public final val items: List<String>

   init {
      this.context = context;
      this.listener = listener;
      var resources: Resources = context.getResources();
      this.arrowDrawable = ResourcesCompat.getDrawable(resources, R.drawable.tiny_arrow, context.getTheme());
      resources = context.getResources();
      this.presentArrowDrawable = ResourcesCompat.getDrawable(resources, R.drawable.tiny_arrow_present, context.getTheme());
      // This order is the display order, and it fixes getItemCount at nine.
      this.items = listOf(
         context.getString(R.string.accountType),
         context.getString(R.string.onlineTrustScore),
         context.getString(R.string.profilePhoto),
         context.getString(R.string.email),
         context.getString(R.string.username),
         context.getString(R.string.password),
         context.getString(R.string.resetStats),
         context.getString(R.string.deleteAccount),
         context.getString(R.string.logout)
      );
   }

   public override fun getItemCount(): Int {
      return this.items.size;
   }

   // Redraws the row whose title equals the given text, if there is one.
   public fun refreshItem(string: String) {
      // Matching is by display text, so the caller must pass the same localized string that built
      // the list; an unknown string is ignored.
      val index: Int = this.items.indexOf(string);
      if (index >= 0) {
         this.notifyItemChanged(index);
      }
   }

   public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val cardHolder: CardViewHolder = holder as CardViewHolder;
      // The logout row is drawn upper-cased, red and centered, with its arrow removed; Locale.ROOT
      // keeps the case mapping independent of the device locale.
      if (this.items.get(position) == this.context.getString(R.string.logout)) {
         val cell: SettingsCell = cardHolder.item;
         var title: String = this.items.get(position);
         title = title.uppercase(Locale.ROOT);
         cell.leftText.setText(title);
         cell.leftText.setTextColor(ZLColor.redSoft);
         cell.leftText.setGravity(Gravity.CENTER);
         cell.arrowIndicator.setVisibility(View.GONE);
      } else {
         // Every other row resets color, gravity and arrow visibility, because a recycled holder
         // may last have shown the logout row.
         val cell: SettingsCell = cardHolder.item;
         cell.leftText.setText(this.items.get(position));
         cell.leftText.setTextColor(ZLColor.blackSoft);
         cell.leftText.setGravity(Gravity.START or Gravity.CENTER_VERTICAL);
         cell.arrowIndicator.setVisibility(View.VISIBLE);
      }

      val cell: SettingsCell = cardHolder.item;
      // Holders are reused, so widgets added for a previous row are cleared before this row adds
      // its own; without this, views would pile up on each rebind.
      cell.rightView.removeAllViews();
      var label: String = this.context.getString(R.string.accountType);
      var matches: Boolean = this.items.get(position) == label;
      val arrow: Drawable? = this.arrowDrawable;
      if (matches) {
         cell.rightText.setVisibility(View.INVISIBLE);
         cell.arrowIndicator.setImageDrawable(arrow);
         val accountLabel: AccountTypeLabel = AccountTypeLabel(this.context, navRatio);
         accountLabel.setId(View.generateViewId());
         accountLabel.updateUI(AppVars.isProAccount);
         cell.rightView.addView(accountLabel);
         val set: ConstraintSet = ConstraintSet();
         set.clone(cell.rightView);
         // ConstraintSet sides 3, 4 and 2 are TOP, BOTTOM and RIGHT, and 0 is the parent, so the
         // badge is vertically centered and right-aligned inside rightView.
         set.connect(accountLabel.getId(), 3, 0, 3);
         set.connect(accountLabel.getId(), 4, 0, 4);
         set.connect(accountLabel.getId(), 2, 0, 2);
         set.applyTo(cell.rightView);
      } else {
         label = this.context.getString(R.string.onlineTrustScore);
         matches = this.items.get(position) == label;
         if (matches) {
            cell.rightText.setVisibility(View.INVISIBLE);
            cell.arrowIndicator.setImageDrawable(arrow);
            // With no logged-in user or no objectId, the trust view is added without an update
            // call; otherwise it gets TrustInfoManager.getData for that id.
            val trustView: TrustInfoView = TrustInfoView(this.context, navRatio, false, false);
            trustView.setId(View.generateViewId());
            val currentUser: LCObject? = LCUser.currentUser();
            if (currentUser != null) {
               val objectId: String? = currentUser.getObjectId();
               if (objectId != null) {
                  trustView.update(TrustInfoManager.getData(objectId));
               }
            }

            cell.rightView.addView(trustView);
            val set: ConstraintSet = ConstraintSet();
            set.clone(cell.rightView);
            set.connect(trustView.getId(), 3, 0, 3);
            set.connect(trustView.getId(), 4, 0, 4);
            set.connect(trustView.getId(), 2, 0, 2);
            set.applyTo(cell.rightView);
         } else {
            label = this.context.getString(R.string.profilePhoto);
            matches = this.items.get(position) == label;
            val presentArrow: Drawable? = this.presentArrowDrawable;
            if (matches) {
               cell.rightText.setVisibility(View.INVISIBLE);
               cell.arrowIndicator.setImageDrawable(presentArrow);
               val avatarView: ImageView = ImageView(this.context);
               // The avatar is a 38 dp square, and a corner radius equal to its size together with
               // clipToOutline rounds it into a circle on a light gray background.
               avatarView.setLayoutParams(ConstraintLayout.LayoutParams(dpToPxS(38, navRatio), dpToPxS(38, navRatio)));
               avatarView.setId(View.generateViewId());
               val background: GradientDrawable = GradientDrawable();
               background.setCornerRadius(dpToPxS(38, navRatio).toFloat());
               background.setColor(ZLColor.grayLight);
               avatarView.setBackground(background);
               avatarView.setClipToOutline(true);
               avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
               setAvatar(avatarView, "selfGeneralId");
               cell.rightView.addView(avatarView);
               val set: ConstraintSet = ConstraintSet();
               set.clone(cell.rightView);
               set.connect(avatarView.getId(), 3, 0, 3);
               // The bottom link goes through ViewHelpers.connectImageView, and the id it returns
               // is tied to the parent's right edge.
               set.connect(ViewHelpers.connectImageView(avatarView, set, 4, 0, 4), 2, 0, 2);
               set.applyTo(cell.rightView);
            } else {
               label = this.context.getString(R.string.email);
               matches = this.items.get(position) == label;
               if (matches) {
                  val rightText: TextView = cell.rightText;
                  rightText.setVisibility(View.VISIBLE);
                  val user: LCUser? = LCUser.currentUser();
                  // With no logged-in user, null is passed, which TextView shows as empty text.
                  rightText.setText(user?.getEmail());
                  cell.arrowIndicator.setImageDrawable(presentArrow);
                  val statusView: TextView = TextView(this.context);
                  // The email row pairs the address in rightText with a small verified or
                  // unverified label in rightView, colored green or red according to
                  // AppVars.isEmailVerified.
                  statusView.setMainFont(13.0F, ViewHelpers.setupTextViewLayout(-2, -2, statusView, Gravity.END or Gravity.CENTER_VERTICAL));
                  if (AppVars.isEmailVerified) {
                     statusView.setText(statusView.getContext().getString(R.string.verified));
                     statusView.setTextColor(ZLColor.greenSoft);
                  } else {
                     statusView.setText(statusView.getContext().getString(R.string.unverified));
                     statusView.setTextColor(ZLColor.redSoft);
                  }

                  cell.rightView.addView(statusView);
                  val set: ConstraintSet = ConstraintSet();
                  set.clone(cell.rightView);
                  // The bottom and right ties, with a 2 dp bottom margin, put the status label in
                  // the bottom right corner of rightView.
                  set.connect(statusView.getId(), 4, 0, 4, dpToPxS(2, navRatio));
                  set.connect(statusView.getId(), 2, 0, 2);
                  set.applyTo(cell.rightView);
               } else {
                  label = this.context.getString(R.string.username);
                  matches = this.items.get(position) == label;
                  if (matches) {
                     val rightText: TextView = cell.rightText;
                     rightText.setVisibility(View.VISIBLE);
                     val user: LCUser? = LCUser.currentUser();
                     rightText.setText(user?.getUsername());
                     cell.arrowIndicator.setImageDrawable(presentArrow);
                  } else {
                     label = this.context.getString(R.string.password);
                     matches = this.items.get(position) == label;
                     if (matches) {
                        cell.rightText.setVisibility(View.INVISIBLE);
                        cell.arrowIndicator.setImageDrawable(presentArrow);
                     } else {
                        label = this.context.getString(R.string.logout);
                        matches = this.items.get(position) == label;
                        // Logout sets no arrow image because its arrow was set to GONE above.
                        if (matches) {
                           cell.rightText.setVisibility(View.INVISIBLE);
                        } else {
                           // Rows with no dedicated branch, such as reset stats and delete
                           // account, show only the title and arrowDrawable.
                           cell.rightText.setVisibility(View.INVISIBLE);
                           cell.arrowIndicator.setImageDrawable(arrow);
                        }
                     }
                  }
               }
            }
         }
      }

      // The tap passes the row's title, not its index, to onItemTapped, wrapped in
      // listener.fragment.doIfPageActive.
      cell.setOnClickListener { listener.fragment.doIfPageActive { listener.fragment.onItemTapped(items[position]) } };
   }

   public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val cell: SettingsCell = SettingsCell(this.context);
      val cardHolder: CardViewHolder = CardViewHolder(cell);
      // The cell is stored on the holder as item, the reference onBindViewHolder reads back after
      // casting to CardViewHolder.
      cardHolder.item = cell;
      return cardHolder;
   }
}

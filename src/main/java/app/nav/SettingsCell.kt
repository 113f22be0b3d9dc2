/*
 * Builds one 50 dp settings row as a ConstraintLayout, with a title on the left and an arrow icon
 * pinned to the right edge. Between them sit a right-aligned text and an empty container,
 * rightView, that SettingsAdapter fills for each row. Every child gets a generated id so the
 * ConstraintSet at the end can place it.
 */
package app.nav

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.obvodor.dartsmind.appSupport.createRippleDrawable
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.coins.ViewHelpers
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.setMainFont

public class SettingsCell(context: Context) : ConstraintLayout(context) {
   public final val rightView: ConstraintLayout
   public final val leftText: TextView
   public final val rightText: TextView
   public final val arrowIndicator: ImageView

   init {
      this.rightView = ConstraintLayout(context);
      // -1 is MATCH_PARENT, so the row spans its parent's width; the height is 50 dp scaled by
      // navRatio.
      this.setLayoutParams(ConstraintLayout.LayoutParams(-1, dpToPxS(50, navRatio)));
      // The constraints below anchor to this id, so it must be set before they are built.
      this.setId(View.generateViewId());
      this.setBackground(createRippleDrawable(-1, ZLColor.grayLight));
      this.setPadding(0, 0, dpToPxS(14, navRatio), 0);
      val leftView: TextView = TextView(context);
      leftView.setMainFont(18.0F, ViewHelpers.setupTextViewLayout(0, -1, leftView, Gravity.START or Gravity.CENTER_VERTICAL));
      leftView.setTextColor(ZLColor.blackSoft);
      this.leftText = leftView;
      this.addView(this.leftText);
      val rightTextView: TextView = TextView(context);
      rightTextView.setMainFont(18.0F, ViewHelpers.setupTextViewLayout(-2, -2, rightTextView, Gravity.END or Gravity.CENTER_VERTICAL), true);
      rightTextView.setTextColor(ZLColor.grayDeep);
      this.rightText = rightTextView;
      this.addView(this.rightText);
      // Width 0 together with the percent constraint below makes rightView 40% of the cell's
      // width, and the -1 height fills the row.
      this.rightView.setLayoutParams(ConstraintLayout.LayoutParams(0, -1));
      this.rightView.setId(View.generateViewId());
      this.addView(this.rightView);
      val arrowView: ImageView = ImageView(context);
      arrowView.setLayoutParams(ConstraintLayout.LayoutParams(dpToPxS(15, navRatio), -1));
      arrowView.setId(View.generateViewId());
      arrowView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      arrowView.setImageTintList(ColorStateList.valueOf(withAlpha(ZLColor.grayDeep, 0.75F)));
      this.arrowIndicator = arrowView;
      this.addView(this.arrowIndicator);
      val constraints: ConstraintSet = ConstraintSet();
      constraints.clone(this);
      // The title is laid out between the left edge, with a 14 dp margin, and the right edge, so a
      // centered title lands mid-row.
      constraints.connect(this.leftText.getId(), 1, this.getId(), 1, dpToPxS(14, navRatio));
      constraints.connect(this.leftText.getId(), 2, this.getId(), 2);
      constraints.connect(this.arrowIndicator.getId(), 2, this.getId(), 2);
      constraints.connect(this.rightView.getId(), 3, this.getId(), 3);
      // rightView and rightText both end 8 dp left of the arrow, keeping the arrow in its own 15
      // dp column at the right.
      constraints.connect(this.rightView.getId(), 2, this.arrowIndicator.getId(), 1, dpToPxS(8, navRatio));
      // The percent width only takes effect because rightView's width was set to 0 above.
      constraints.constrainPercentWidth(this.rightView.getId(), 0.4F);
      constraints.connect(this.rightText.getId(), 3, this.getId(), 3);
      constraints.connect(this.rightText.getId(), 4, this.getId(), 4);
      constraints.connect(this.rightText.getId(), 2, this.arrowIndicator.getId(), 1, dpToPxS(8, navRatio));
      constraints.applyTo(this);
   }
}

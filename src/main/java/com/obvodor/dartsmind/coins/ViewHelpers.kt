/*
 * Gathers small static helpers, exposed to Java through @JvmStatic, that each do one step of
 * building views in code or one small value operation. The view helpers give a view layout params
 * and a freshly generated id, connect it in a ConstraintSet, or set its text, padding, image or
 * auto-size. The value helpers do arithmetic and add to lists or maps. Several return something
 * other than the object they change, such as navRatio, a view id or a zone button's sub text view,
 * so callers can keep going from the return value.
 */
package com.obvodor.dartsmind.coins

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.gameLogic.GameLogic
import com.obvodor.dartsmind.gameLogic.logicHelper.Shoot
import com.obvodor.dartsmind.lobby.LobbyViewModel
import com.obvodor.dartsmind.virtualBoard.ZoneButton

import android.util.Log

import java.lang.ref.WeakReference
import java.util.Locale

object ViewHelpers {
  @JvmStatic
  fun logException(e: Exception, sb: StringBuilder, tag: String) {
    // Appends to the caller's builder, so the builder stays changed afterwards; a null message is
    // appended as the text "null".
    sb.append(e.message)
    Log.e(tag, sb.toString())
  }

  @JvmStatic
  fun addDoubleValue(value: Number, list: ArrayList<Any>) {
    list.add(value.toDouble())
  }

  @JvmStatic
  fun setUpperCaseText(name: String, value: Locale, context: String, textView: TextView) {
    textView.text = name.uppercase(value)
  }

  @JvmStatic
  fun isSingletonSet(set: Set<Int>, value: Int) = set == setOf(value)

  @JvmStatic
  fun setupTextViewLayout(width: Int, height: Int, view: TextView, gravity: Int): Float =
      view.apply {
    layoutParams = ConstraintLayout.LayoutParams(width, height)
    id = View.generateViewId()
    this.gravity = gravity
  }.let { navRatio }

  @JvmStatic
  fun connectImageView(view: ImageView, set: ConstraintSet, startSide: Int, endID: Int, endSide: Int) =
        set.connect(view.id, startSide, endID, endSide).let { view.id }

  @JvmStatic
  fun connectTextView(view: TextView, set: ConstraintSet, startSide: Int, endID: Int, endSide: Int) =
        set.connect(view.id, startSide, endID, endSide).let { view.id }

  @JvmStatic
  fun connectLayout(layout: ConstraintLayout, set: ConstraintSet, startSide: Int, endID: Int, endSide: Int)
      = set.connect(layout.id, startSide, endID, endSide).let { layout.id }

  @JvmStatic
  fun addToUInt(b: UInt, a: Int) = b + a.toUInt()

  @JvmStatic
  fun applyImageLayoutParams(imageView: ImageView, params: ConstraintLayout.LayoutParams):
        Resources = imageView.apply {
    layoutParams = params
    id = View.generateViewId()
  }.resources

  @JvmStatic
  fun setZoneSubText(textView: TextView, name: String, zoneButton: ZoneButton): TextView {
    textView.text = name
    return zoneButton.subTextView!!
  }

  @JvmStatic
  fun setUpperZoneSubText(
    name: String,
    value: Locale,
    context: String,
    textView: TextView,
    zoneButton: ZoneButton,
  ): TextView {
    textView.text = name.uppercase(value)
    return zoneButton.subTextView!!
  }

  @JvmStatic
  fun cloneConstraints(layout: ConstraintLayout) = ConstraintSet().apply { clone(layout) }

  @JvmStatic
  fun addViewWithEmptyConstraints(layout: ConstraintLayout, textView: TextView) =
      ConstraintSet().let { layout.addView(textView); it }

  @JvmStatic
  fun addViewAndCloneConstraints(layout: ConstraintLayout, textView: TextView, from: ConstraintLayout): ConstraintSet {
    layout.addView(textView)
    return ConstraintSet().apply { clone(from) }
  }

  @JvmStatic
  fun divideByNumber(value: Number, start: Double) = start / value.toDouble()

  @JvmStatic
  fun <T> getRoundItem(logic: GameLogic, other: Int, list: List<T>): T =
      list[logic.roundFlag - other]

  @JvmStatic
  fun getCellDataValue(viewModel: LobbyViewModel) = viewModel.cellDataArray.value!!

  /**
   * Throws NullPointerException if the reference is null or its target has been cleared.
   */
  @JvmStatic
  fun <T : Any> getReferent(weakThisRef: WeakReference<T>?): T = weakThisRef!!.get()!!

  @JvmStatic
  fun getUpperCaseString(context: Context, resId: Int, key: String, other: Locale, otherKey: String) =
      context.getString(resId).uppercase(other)

  @JvmStatic
  fun getIntentAction(context: Context, param: String, intent: Intent, key: String) =
        intent.action

  @JvmStatic
  fun getContextString(textView: TextView?, context: Context, resId: Int, key: String): String {
    textView!!
    return context.getString(resId)
  }

  @JvmStatic
  fun putNewList(map: MutableMap<Any, Any>, key: Any): ArrayList<Any> {
    val holder = ArrayList<Any>()
    map.put(key, holder)
    return holder
  }

  @JvmStatic
  fun newLinkedHashMap(first: Function1<Float, Unit>, keyName: String, second: Function1<Float, Unit>, valueName: String) =
      LinkedHashMap<String, Any>()

  @JvmStatic
  fun setupTextView(width: Int, height: Int, view: TextView) {
    view.layoutParams = ConstraintLayout.LayoutParams(width, height)
    view.id = View.generateViewId()
  }

  @JvmStatic
  fun setImageFromResources(context: Context, value: Resources, resource: Int, otherValue: ImageView) {
    otherValue.setImageDrawable(ResourcesCompat.getDrawable(value, resource,
          context.theme))
  }

  @JvmStatic
  fun setPaddingWithNavRatio(textView: TextView, padding: Int, left: Int, top: Int, bottom: Int) {
    // Only the right padding is converted through dpToPxS with navRatio; left, top and bottom are
    // used exactly as given.
    textView.setPadding(left, top, padding.dpToPxS(navRatio), bottom)
  }

  @JvmStatic
  fun setUniformAutoSize(textView: TextView, minSize: Int, maxSize: Int, stepGranularity: Int, unit: Int) {
    // Goes through TextViewCompat so uniform auto-sizing also applies on platform versions that
    // lack the framework method.
    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, minSize, maxSize, stepGranularity, unit)
  }

  @JvmStatic
  fun setupLayoutSize(layout: ConstraintLayout, width: Int, height: Int) {
    layout.layoutParams = ConstraintLayout.LayoutParams(width, height)
    layout.id = View.generateViewId()
  }

  @JvmStatic
  fun setupLayoutParams(layout: ConstraintLayout, layoutParams: ConstraintLayout.LayoutParams) {
    layout.layoutParams = layoutParams
    layout.id = View.generateViewId()
  }

  @JvmStatic
  fun addZoneNumber(shoot: Shoot, list: MutableList<Int>) {
    list.add(shoot.zoneNumber)
  }
}

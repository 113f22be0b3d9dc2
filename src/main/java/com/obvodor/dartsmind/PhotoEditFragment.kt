/*
 * Builds a photo crop screen with a square area and a bar of two buttons below it. The square
 * shows the picked photo with pinch-to-zoom, under a circular mask. The photo starts as
 * AppVars.pickedPhoto and is swapped whenever viewModel.pickedBitmap emits. pickImageLauncher
 * passes the Uri of a successfully chosen image to viewModel.postImage. Both buttons hand their
 * clicks to PhotoEditClickListener, with indexes 0 and 1. The screen pops itself once dismissFlag
 * turns true.
 */
package com.obvodor.dartsmind

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.viewModels
import app.nav.PhotoEditClickListener
import app.nav.PhotoPickerViewModel
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.zlSupport.ZLButton
import com.obvodor.dartsmind.zlSupport.ZLButtonSize
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLEmptyNavFragment
import com.obvodor.dartsmind.zlSupport.ZLNavBar

class PhotoEditFragment : ZLEmptyNavFragment() {
   companion object {
      /**
       * Kept in the companion, so one value is shared by every instance and outlives any single
       * fragment.
       */
      var lastImagePath: String = ""
   }

   /**
    * Assigned in onViewCreated before it is added to mainLayout.
    */
   private lateinit var bottomBlock: View

   val viewModel: PhotoPickerViewModel by viewModels()
   /**
    * Fixed when the instance is constructed: 60dp in portrait, 44dp otherwise. It sets the bottom
    * bar's height and is also taken from the height left for the photo square.
    */
   private val bottomInset: Int =
      if (ZLDevice.orientation == Configuration.ORIENTATION_PORTRAIT) dpToPxS(60)
      else dpToPxS(44)

   lateinit var photo: ImageView
   /**
    * Registered as a property initializer, so it is in place before the fragment is created, as
    * the result API requires. A cancelled pick or a missing result Intent is ignored.
    */
   val pickImageLauncher =
      registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
         if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
               // The Intent's Uri may itself be null and is passed on unchanged.
               viewModel.postImage(data.data)
            }
         }
      }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      mainLayout.setBackgroundColor(ZLColor.grayLight)
      navBar.setBackgroundColor(ZLColor.navBarColor)
      navBar.setTitle(requireContext().getString(R.string.editImage))
      navBar.leftBarButton.iconImage.setImageDrawable(
         ResourcesCompat.getDrawable(
            navBar.resources, R.drawable.ic_cross, requireContext().theme
         )
      )
      // The square's side is 60% of the short screen side on pads and 90% otherwise. It is capped
      // so the nav bar, the bottom bar and a 10dp margin still fit. For example, a shortSide of
      // 1000 gives 900, but if only 700 px remain after those deductions, the side becomes 700.
      val percent = if (ZLDevice.isPadSize) 0.6f else 0.9f
      val topHeight = ((ZLDevice.shortSide * percent).toInt()).coerceAtMost(
         ZLDevice.winBounds.height() - ZLNavBar.navBarH - bottomInset - dpToPxS(10)
      )
      val topLayout = ConstraintLayout(requireContext()).apply {
         layoutParams = ViewGroup.LayoutParams(
            topHeight, topHeight
         )
         id = View.generateViewId()
         setBackgroundColor(ZLColor.graySoft)
         contentLayout.addView(this)
      }

      photo = ImageView(requireContext()).apply {
         layoutParams = ViewGroup.LayoutParams(
            MATCH_PARENT, MATCH_PARENT
         )
         id = View.generateViewId()
         // When no photo has been picked yet, the view stays empty until pickedBitmap emits.
         AppVars.pickedPhoto?.let { setImageBitmap(it) }
         scaleType = ImageView.ScaleType.CENTER_CROP
         setOnTouchListener(ImageMatrixTouchHandler(requireContext()))
         topLayout.addView(this)
      }

      // Circular mask drawn over the zoomable photo
      View(requireContext()).apply {
         layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
         id = View.generateViewId()
         // Added after the photo, so it draws above it; reordering the addView calls would hide
         // the mask.
         setBackgroundResource(R.drawable.ic_circle_mask)
         topLayout.addView(this)
      }

      bottomBlock = View(requireContext()).apply {
         layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, dpToPxS(40))
         id = View.generateViewId()
         setBackgroundColor(ZLColor.graySoft)
      }
      // Inserted at index 0 so the 40dp strip sits behind mainLayout's other children. The
      // ConstraintSet then pins its bottom to the parent's bottom, since 0 is
      // ConstraintSet.PARENT_ID.
      mainLayout.addView(bottomBlock, 0)
      ConstraintSet().apply {
         // clone must come after addView, or the new view would not be in the cloned set.
         clone(mainLayout)
         connect(bottomBlock.id, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM)
         applyTo(mainLayout)
      }

      val bottomLayout = ConstraintLayout(requireContext()).apply {
         layoutParams = ViewGroup.LayoutParams(
            MATCH_PARENT, bottomInset
         )
         id = View.generateViewId()
         setBackgroundColor(ZLColor.graySoft)
         contentLayout.addView(this@apply)
      }
      // The square is pinned left and right, and its top and bottom are tied to the content top
      // and the bar's top. With a fixed size, this centres it in the space above the bar. The bar
      // itself is pinned to the content bottom.
      ConstraintSet().apply {
         clone(contentLayout)
         connect(
            topLayout.id, ConstraintSet.TOP,
            contentLayout.id, ConstraintSet.TOP
         )
         connect(
            topLayout.id, ConstraintSet.BOTTOM,
            bottomLayout.id, ConstraintSet.TOP
         )
         connect(
            topLayout.id, ConstraintSet.LEFT,
            contentLayout.id, ConstraintSet.LEFT
         )
         connect(
            topLayout.id, ConstraintSet.RIGHT,
            contentLayout.id, ConstraintSet.RIGHT
         )
         connect(
            bottomLayout.id, ConstraintSet.BOTTOM,
            contentLayout.id, ConstraintSet.BOTTOM
         )
         applyTo(contentLayout)
      }


      val useImageButton = ZLButton(requireContext(), ZLButtonSize.Small).apply {
         layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, dpToPxS(34))
         id = View.generateViewId()
         buttonText = resources.getString(R.string.useImage)
         // Both TextView.minWidth and View.minimumWidth are set, since they are separate limits.
         textView.minWidth = dpToPxS(100)
         textView.minimumWidth = dpToPxS(100)
         setOnClickListener(PhotoEditClickListener(this@PhotoEditFragment, 0))
         bottomLayout.addView(this@apply)
      }


      val chooseAnotherImageButton = ZLButton(requireContext(), ZLButtonSize.Small).apply {
         layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, dpToPxS(34))
         id = View.generateViewId()
         buttonText = resources.getString(R.string.chooseAnotherImage)
         // Styled to match the bar, so it reads as secondary to the "use image" button.
         bgColor = ZLColor.graySoft
         textView.setTextColor(ZLColor.blackSoft)
         setOnClickListener(PhotoEditClickListener(this@PhotoEditFragment, 1))
         bottomLayout.addView(this@apply)
      }

      // Both buttons are centred vertically in the bar. "Use" sits 20dp from the right edge and
      // "choose another" 12dp from the left.
      ConstraintSet().apply {
         clone(bottomLayout)
         connect(
            useImageButton.id, ConstraintSet.TOP,
            bottomLayout.id, ConstraintSet.TOP
         )
         connect(
            useImageButton.id, ConstraintSet.BOTTOM,
            bottomLayout.id, ConstraintSet.BOTTOM
         )
         connect(
            useImageButton.id, ConstraintSet.RIGHT,
            bottomLayout.id, ConstraintSet.RIGHT, dpToPxS(20)
         )

         connect(
            chooseAnotherImageButton.id, ConstraintSet.TOP,
            bottomLayout.id, ConstraintSet.TOP
         )
         connect(
            chooseAnotherImageButton.id, ConstraintSet.BOTTOM,
            bottomLayout.id, ConstraintSet.BOTTOM
         )
         connect(
            chooseAnotherImageButton.id, ConstraintSet.LEFT,
            bottomLayout.id, ConstraintSet.LEFT, dpToPxS(12)
         )

         applyTo(bottomLayout)
      }
      // Bound to viewLifecycleOwner, so these updates stop once the view is destroyed.
      viewModel.pickedBitmap.observe(viewLifecycleOwner, ::photoPicked)
      // Set once the avatar is saved (or could not be made): the screen closes.
      viewModel.dismissFlag.observe(viewLifecycleOwner) { if (it == true) popBackIfCan() }
   }

   private fun photoPicked(bitmap: Bitmap) {
      photo.setImageBitmap(bitmap)
   }

}

/*
 * Builds and fills a statistics card for the AroundTheClock game of one player. The card has a
 * title row, two segmented controls, a square board section and a side panel. The board section
 * shows a hit-rate label for each number around the board and two overlaid performance views. The
 * side panel shows the overall hit rate and the best and weakest three numbers. Changing either
 * control bumps downloadGeneration, then reloads legs: SelfLocal players read them from the
 * device, and everyone else pages a LeanCloud query, newest first. The legs are cut into a current
 * period (the newest N) and a previous period (the N before those), kept on the ATCStatsViewModel
 * reached through the weak delegate, and rendered by updateUI once per period, previous first. The
 * delegate must be set before the view is attached, because the model getter force-unwraps it and
 * the methods that touch the model return early when it is gone.
 */
package com.obvodor.dartsmind.statsPage

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.LEFT
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.fragment.findNavController
import app.nav.GameHistoryListAction
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import cn.leancloud.LCQuery.CachePolicy
import cn.leancloud.LCUser
import com.obvodor.dartsmind.R
import com.obvodor.dartsmind.appSupport.AppVars
import com.obvodor.dartsmind.appSupport.darker
import com.obvodor.dartsmind.appSupport.dpToPxS
import com.obvodor.dartsmind.appSupport.getPlayerTypeById
import com.obvodor.dartsmind.appSupport.intToDartString
import com.obvodor.dartsmind.appSupport.legInfoQueryStartDate
import com.obvodor.dartsmind.appSupport.navRatio
import com.obvodor.dartsmind.appSupport.removeDuplicatedLegs
import com.obvodor.dartsmind.appSupport.withAlpha
import com.obvodor.dartsmind.dartBoard.perfectBoard
import com.obvodor.dartsmind.gameHistory.tmpHistoryLegs
import com.obvodor.dartsmind.gameLogic.LegSaverForLP
import com.obvodor.dartsmind.gameLogic.logicHelper.GameName
import com.obvodor.dartsmind.gameLogic.logicHelper.PlayerType
import com.obvodor.dartsmind.views.HitRatePerformanceView
import com.obvodor.dartsmind.zlSupport.ZLColor
import com.obvodor.dartsmind.zlSupport.ZLDashedLine
import com.obvodor.dartsmind.zlSupport.ZLDevice
import com.obvodor.dartsmind.zlSupport.ZLFragment
import com.obvodor.dartsmind.zlSupport.ZLPointF
import com.obvodor.dartsmind.zlSupport.ZLSegmentedControl
import com.obvodor.dartsmind.zlSupport.percentageString
import com.obvodor.dartsmind.zlSupport.setMainFont
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale

/**
 * playerId decides the player type, filters every server query and selects this player's slot
 * inside each multi-player leg. Children are placed either by ConstraintSet connections or by
 * absolute x/y inside fixed-size containers.
 */
class ATCStatsView(context: Context, private val playerId: String): ConstraintLayout(context), StatsViewProtocol {
    /**
     * Held weakly so the view does not keep the delegate alive. Assigning a non-null reference
     * also stores this view in model.atcStatsView, which updateUI and the visibility toggles read
     * back later. Assigning null leaves that back-reference untouched.
     */
    var delegate: WeakReference<StatsModelDelegate>? = null
        set(value) {
            field = value
            value?.let {
                model.atcStatsView = WeakReference(this)
            }
        }

    /**
     * Ratio passed to every dpToPxS call that must scale with navRatio. Calls written without it,
     * such as the 5dp gaps, use dpToPxS's own default instead.
     */
    private val maxRatio = navRatio

    private val titleViewH = 24.dpToPxS(maxRatio)

    private val gameName = GameName.AroundTheClock

    /**
     * Side length of the square board section: the smaller of a scaled 305dp and 72% of the
     * device's short side minus 8dp. Worked example: with a short side of 1080 and 8dp at 24 px,
     * the second term is (1080 − 24) × 0.72 = 760.32, truncated to 760. That value wins whenever
     * the scaled 305dp is larger.
     */
    private val leftSectionD = minOf(305.dpToPxS(maxRatio),
        ((ZLDevice.shortSide - 8.dpToPxS(maxRatio)) * 0.72).toInt())

    private val leftSection = ConstraintLayout(context)

    /**
     * Radius of each performance view as a fraction of leftSectionD. The container built in init
     * is twice this, 0.624 of the section, so each view exactly fills it.
     */
    private val performanceViewRRatio = 0.312f

    /**
     * Added to the shared container before performanceView, so the current-period drawing sits on
     * top of this previous-period one.
     */
    private val previousPeriodPerformanceView = HitRatePerformanceView(context, leftSectionD * performanceViewRRatio)

    private val performanceView = HitRatePerformanceView(context, leftSectionD * performanceViewRRatio)

    /**
     * Keyed by board number. It holds one ring label per number plus bullView under key 25, so the
     * loops that reset or tint labels reach the bull as well.
     */
    private var aroundBoardViewDict = mutableMapOf<Int, TextView>()

    val bullView = TextView(context)

    /**
     * Restored whenever the bull has no hit rate, and shown at 0.75 alpha in that case.
     */
    private val emptyBullValueText = "BULL: -"

    /**
     * Legend for the solid and dashed lines. It is shown only while a previous period exists.
     */
    private val dashedLineAnnotationView = ConstraintLayout(context)

    /**
     * Shows how many legs the current period was built from; updateUI hides it at zero.
     */
    private val fromXLegsView = TextView(context)

    val rightSection = ConstraintLayout(context)

    /**
     * Force-unwraps both the delegate and its referent, so it throws if either is missing. Every
     * caller in this class checks delegate?.get() first.
     */
    val model: ATCStatsViewModel
        get() = delegate!!.get()!!.aTCStatsViewModel

    private val overallHitRateValueLabel = TextView(context)

    /**
     * The four lists below are filled in init with exactly three entries each. Index i of a
     * zone-view list pairs with index i of the matching value-label list.
     */
    private val best3ZoneViews = mutableListOf<TextView>()

    private val best3ValueLabels = mutableListOf<TextView>()

    private val weakest3ZoneViews = mutableListOf<TextView>()

    private val weakest3ValueLabels = mutableListOf<TextView>()

    /**
     * The neutral tint is reapplied to every ring label on each current-period update, before the
     * best and weakest tints go on, so old highlights never linger.
     */
    private val normalZoneColor = ZLColor.grayLight.darker(0.03f)

    private val bestZoneColor = ZLColor.greenLight

    private val weakestZoneColor = ZLColor.redLight

    /**
     * Mirrors the vertical stack built in init: the title, a 5dp gap, a 28dp-scaled control row,
     * another 5dp gap, the square board section and one extra pixel.
     */
    override val viewHeight: Int get() {
        return titleViewH + 5.dpToPxS() + 28.dpToPxS(maxRatio) + 5.dpToPxS() + leftSectionD + 1
    }

    /**
     * Leg counts offered by seg1; each count N is also the size of one period. SelfLocal players
     * read from the device and get only 10 and 100. Everyone else also gets 1,000, which the query
     * limit in downloadLegs caps.
     */
    private val recentXLegsArray = if (getPlayerTypeById(playerId) == PlayerType.SelfLocal) {
        listOf(10, 100)
    } else {
        listOf(10, 100, 1_000)
    }

    lateinit var seg1: ZLSegmentedControl

    lateinit var seg2: ZLSegmentedControl

    lateinit var leftSpinnerLayerView: ConstraintLayout

    /**
     * Bumped on every segment change and captured by each query. A callback whose captured value
     * no longer matches belongs to an older selection and is ignored.
     */
    private var downloadGeneration = 0

    init {
        // The width is MATCH_CONSTRAINT, so the parent's constraints decide it. The height is
        // fixed to viewHeight.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_CONSTRAINT, viewHeight
        )

        // Lets children such as the annotation lines draw outside this view's own bounds.
        clipChildren = false
        clipToOutline = false

        // Title View
        val titleView = StatsTitleView(context, playerId, gameName, maxRatio)
        // The title label fills the title view and shows the game name uppercased with
        // Locale.ENGLISH, so the casing does not depend on the device locale.
        run {
            titleView.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, titleViewH
            )
            titleView.id = View.generateViewId()
            addView(titleView)

            val titleLabel = TextView(context)
            titleLabel.layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            titleLabel.id = View.generateViewId()

            titleLabel.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            titleLabel.setMainFont(18f, maxRatio)
            titleLabel.setTextColor(ZLColor.blackSoft)
            titleLabel.text = gameName.value.uppercase(Locale.ENGLISH)
            titleView.addView(titleLabel)

            // Add action when clicking the right indicator view
            val playerType = getPlayerTypeById(playerId)
            // The history shortcut is wired only for SelfUser and RemoteUser players. For any
            // other type the indicator gets no click listener.
            if (playerType == PlayerType.SelfUser || playerType == PlayerType.RemoteUser) {
                titleView.rightIndicator?.setOnClickListener {
                    onRightIndicatorClicked()
                }
            }
        }

        // Add seg 1
        run {
            // One title per entry of recentXLegsArray, so seg1's index maps directly onto
            // recentXLegsArray in every lookup below.
            val seg1TitleList = recentXLegsArray.map {
                context.getString(R.string.recentXLegs, it.toString())
            }
            seg1 = ZLSegmentedControl(context, seg1TitleList, 28, maxRatio = maxRatio)
            seg1.layoutParams = LayoutParams(
                LayoutParams.MATCH_CONSTRAINT, seg1.recommendedH
            )
            seg1.id = View.generateViewId()
            // Marks every option except the first as pro-only: [1] for local players and [1, 2]
            // for everyone else.
            seg1.proOnlyIndexArray = (1 until recentXLegsArray.size).toList()
            seg1.strokeColor = ZLColor.graySoft
            addView(seg1)
        }

        // Add seg 2
        run {
            // Three options. Index 0 becomes sectionMode 4, index 1 becomes 2 and index 2 becomes
            // 3 in both query paths, and index 2 also hides the bull label.
            val seg2TitleList = listOf(
                context.getString(R.string.entireSection),
                context.getString(R.string.doubleSection),
                context.getString(R.string.tripleSection)
            )
            seg2 = ZLSegmentedControl(context, seg2TitleList, 28, maxRatio = maxRatio)
            seg2.layoutParams = LayoutParams(
                LayoutParams.MATCH_CONSTRAINT, seg2.recommendedH
            )
            seg2.id = View.generateViewId()
            seg2.proOnlyIndexArray = (1 until recentXLegsArray.size).toList()
            seg2.strokeColor = ZLColor.graySoft
            addView(seg2)
        }

        // Layout seg 1 and seg 2
        run {
            // Ties seg1 and seg2 into a horizontal chain from parent left to parent right, with a
            // 5dp gap between them. Both widths are MATCH_CONSTRAINT, so they share the row
            // equally. Both sit 5dp below the title.
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)

            constraintSet.connect(seg1.id, LEFT, PARENT_ID, LEFT)
            constraintSet.connect(seg1.id, RIGHT, seg2.id, LEFT)
            constraintSet.connect(seg1.id, TOP, titleView.id, BOTTOM, 5.dpToPxS())

            constraintSet.connect(seg2.id, LEFT, seg1.id, RIGHT, 5.dpToPxS())
            constraintSet.connect(seg2.id, RIGHT, PARENT_ID, RIGHT)
            constraintSet.connect(seg2.id, TOP, seg1.id, TOP)

            constraintSet.applyTo(this)
        }

        // Add left section view
        run {
            // Square of leftSectionD; the board image, performance views, ring labels and legend
            // all use absolute positions inside it.
            leftSection.layoutParams = LayoutParams(
                leftSectionD, leftSectionD,
            )
            leftSection.id = View.generateViewId()
            addView(leftSection)

            // Add background image view
            val boardBgImgView = ImageView(context)
            // The board image is 80% of the section, offset by 10% on each axis, so it is centred.
            // The same 0.8 and 0.1 factors are reused for the spinner layer, and 0.4 for the ring
            // radius.
            val boardImgViewD = (leftSectionD * 0.8).toInt()
            boardBgImgView.layoutParams = LayoutParams(
                boardImgViewD, boardImgViewD
            )
            boardBgImgView.id = View.generateViewId()
            boardBgImgView.x = leftSectionD * 0.1f
            boardBgImgView.y = leftSectionD * 0.1f
            boardBgImgView.alpha = 0.85f
            boardBgImgView.scaleType = ImageView.ScaleType.FIT_CENTER
            boardBgImgView.setImageDrawable(ResourcesCompat.getDrawable(boardBgImgView.resources, R.drawable.dartboard_atc_stats_bg, context.theme))
            leftSection.addView(boardBgImgView)

            // Add performance view
            val performanceContainerView = ConstraintLayout(context)
            run {
                // Centres a square of 0.624 × leftSectionD. With leftSectionD 760 it is 474 px
                // wide and offset by (1 − 0.624) / 2 × 760 = 142.88 px on both axes.
                val containerViewD = (performanceViewRRatio * 2f * leftSectionD).toInt()
                performanceContainerView.layoutParams = LayoutParams(
                    containerViewD, containerViewD
                )
                performanceContainerView.id = View.generateViewId()
                performanceContainerView.x = (1f - performanceViewRRatio * 2f) / 2f * leftSectionD
                performanceContainerView.y = (1f - performanceViewRRatio * 2f) / 2f * leftSectionD
                leftSection.addView(performanceContainerView)

                // Both performance views go into the same container. The order of addView decides
                // which one is drawn on top.
                previousPeriodPerformanceView.id = View.generateViewId()
                performanceContainerView.addView(previousPeriodPerformanceView)

                performanceView.id = View.generateViewId()
                performanceContainerView.addView(performanceView)
            }

            // Layout left section view
            run {
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)

                constraintSet.connect(leftSection.id, LEFT, PARENT_ID, LEFT)
                // The board section's top sits 5dp below seg1. Its left edge is the parent's left
                // edge.
                constraintSet.connect(leftSection.id, TOP, seg1.id, BOTTOM, 5.dpToPxS())

                constraintSet.applyTo(this)
            }

            // Add bull view
            run {
                bullView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                bullView.id = View.generateViewId()
                bullView.setPadding(3.dpToPxS(maxRatio), 1, 3.dpToPxS(maxRatio), 0)
                val bullViewBg = GradientDrawable()
                bullViewBg.setColor(ZLColor.graySoft)
                bullViewBg.cornerRadius = 3.dpToPxS(maxRatio).toFloat()
                bullView.background = bullViewBg
                bullView.gravity = Gravity.CENTER
                bullView.maxLines = 1
                bullView.setMainFont(15f, maxRatio)
                bullView.setTextColor(ZLColor.blackSoft)
                bullView.text = emptyBullValueText
                // Registering the bull under 25 lets the number loops in updateUI write "BULL: …"
                // into it the same way they write the other labels.
                aroundBoardViewDict[25] = bullView

                performanceContainerView.addView(bullView)
                val constraintSet = ConstraintSet()
                constraintSet.clone(performanceContainerView)

                // Constrained on all four sides of the performance container, so the bull label is
                // centred over the performance views.
                constraintSet.connect(bullView.id, LEFT, PARENT_ID, LEFT)
                constraintSet.connect(bullView.id, RIGHT, PARENT_ID, RIGHT)
                constraintSet.connect(bullView.id, TOP, PARENT_ID, TOP)
                constraintSet.connect(bullView.id, BOTTOM, PARENT_ID, BOTTOM)

                constraintSet.applyTo(performanceContainerView)
            }

            // Add spinner layer view
            run {
                val spinnerLayerView = ConstraintLayout(context)
                // Same 80% square and 10% offset as the board image. A corner radius of 0.4 ×
                // leftSectionD is half its side, which makes the transparent background a circle
                // over the board.
                val spinnerLayerViewD = (leftSectionD * 0.8).toInt()
                spinnerLayerView.layoutParams = LayoutParams(
                    spinnerLayerViewD, spinnerLayerViewD
                )
                spinnerLayerView.id = View.generateViewId()
                val spinnerLayerBg = GradientDrawable()
                spinnerLayerBg.setColor(Color.TRANSPARENT)
                spinnerLayerBg.cornerRadius = leftSectionD * 0.4f
                spinnerLayerView.background = spinnerLayerBg
                spinnerLayerView.x = leftSectionD * 0.1f
                spinnerLayerView.y = leftSectionD * 0.1f
                leftSpinnerLayerView = spinnerLayerView
                leftSection.addView(spinnerLayerView)
            }

            // Add zone text views
            run {
                // Builds one square label per board number on a ring just outside the board image.
                // The bull is skipped here because bullView already covers key 25.
                val zoneTextViewD = 28.dpToPxS(maxRatio)
                perfectBoard.numberOrder.forEach {
                    if (it == 25) {
                        // Bull View should be added already
                        return@run
                    }

                    val pointOnBoardViewCircle = PointF(leftSectionD * 0.5f, leftSectionD * 0.5f)
                    // The radius is the board image's radius (0.4 × leftSectionD) plus half a
                    // label, so each label's inner edge touches the board rim. With leftSectionD
                    // 760 and a label of 84 px, the radius is 304 + 42 = 346 px from the centre
                    // (380, 380).
                    val midRadius = leftSectionD * 0.4f + zoneTextViewD * 0.5f
                    // The angle comes from perfectBoard.zoneMidRadians. The !! requires an entry
                    // for every number in numberOrder other than 25.
                    val pointOnZoneTextView = ZLPointF.pointOnCircle(pointOnBoardViewCircle, midRadius, perfectBoard.zoneMidRadians[it]!!)

                    val zoneTextView = TextView(context)
                    zoneTextView.layoutParams = LayoutParams(zoneTextViewD, zoneTextViewD)
                    zoneTextView.id = View.generateViewId()
                    // pointOnCircle gives the label's centre, so half the label size is subtracted
                    // to get its top-left x and y.
                    zoneTextView.x = pointOnZoneTextView.x - zoneTextViewD * 0.5f
                    zoneTextView.y = pointOnZoneTextView.y - zoneTextViewD * 0.5f
                    // mutate() gives each label its own drawable state, so tinting one label does
                    // not tint every other view using ic_smooth_round_rect.
                    val zoneTextViewBg = ResourcesCompat.getDrawable(zoneTextView.resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate()
                    zoneTextViewBg.setTint(normalZoneColor)
                    zoneTextView.background = zoneTextViewBg
                    zoneTextView.gravity = Gravity.CENTER
                    zoneTextView.maxLines = 1
                    zoneTextView.setMainFont(16f, maxRatio, bold = true)
                    zoneTextView.setTextColor(ZLColor.blackSoft)
                    zoneTextView.text = "-"
                    zoneTextView.setPadding(2.dpToPxS(maxRatio), 0, 2.dpToPxS(maxRatio), 0)
                    aroundBoardViewDict[it] = zoneTextView
                    leftSection.addView(zoneTextView)
                }
            }

            // Add dashed line annotation view
            run {
                // Full width and zero height: the legend lines and labels inside it are placed by
                // absolute offsets and constraints from its top edge.
                dashedLineAnnotationView.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT, 0
                )
                dashedLineAnnotationView.id = View.generateViewId()
                leftSection.addView(dashedLineAnnotationView)

                // Add dashed line parts
                run {
                    // Raw pixels, not passed through dpToPxS. It is reused as the width of both
                    // lines and in the dashed label's maxWidth.
                    val greyDashedLineW = 81

                    // Add solid line
                    run {
                        val solidLine = View(context)
                        solidLine.layoutParams = LayoutParams(
                            greyDashedLineW, 1.dpToPxS()
                        )
                        solidLine.id = View.generateViewId()
                        solidLine.setBackgroundColor(ZLColor.blueSoft)
                        // Right-aligns the line with a 5dp scaled margin from the section's right
                        // edge. With leftSectionD 760, 81 px width and a 15 px margin, x is 664.
                        solidLine.x = (leftSectionD - greyDashedLineW - 5.dpToPxS(maxRatio)).toFloat()
                        solidLine.y = 3.dpToPxS(maxRatio).toFloat()
                        dashedLineAnnotationView.addView(solidLine)
                    }

                    // Add annotation label of solid line
                    val solidLineAnnotationLabel = TextView(context).apply {
                        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        id = View.generateViewId()
                        setMainFont(10f, maxRatio)
                        gravity = Gravity.RIGHT
                        maxLines = 1
                        setTextColor(ZLColor.blueSoft)
                        text = context.getString(R.string.currentPeriod).uppercase(Locale.ROOT)
                    }
                    dashedLineAnnotationView.addView(solidLineAnnotationLabel)

                    // Add dashed line
                    run {
                        // Passed as the dash thickness; the view itself is 2dp tall, so the stroke
                        // fits inside it.
                        val dashedLineWidth = 1.dpToPxS() + 0.5f
                        val dashedLine = ZLDashedLine(context, lineThickness = dashedLineWidth, lineColor = ZLColor.graySoft, isVertical = false).apply {
                            layoutParams = LayoutParams(greyDashedLineW, 2.dpToPxS())
                            id = View.generateViewId()
                            x = (leftSectionD - greyDashedLineW - 5.dpToPxS(maxRatio)).toFloat()
                            y = 20.dpToPxS(maxRatio).toFloat()
                        }
                        dashedLineAnnotationView.addView(dashedLine)
                    }

                    // Add annotation label of dashed line
                    val dashedLineAnnotationLabel = TextView(context).apply {
                        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        id = View.generateViewId()
                        gravity = Gravity.RIGHT
                        setMainFont(10f, maxRatio, true)
                        maxLines = 2
                        setTextColor(ZLColor.graySoft)
                        text = context.getString(R.string.previousPeriod).uppercase(Locale.ROOT)
                        // Keeps the previous-period label about as wide as its line plus 12dp, so
                        // longer translations wrap to the second allowed line instead of spreading
                        // left.
                        maxWidth = 81 + 12.dpToPxS(maxRatio)
                        setLineSpacing(0f, 0.93f)
                    }
                    dashedLineAnnotationView.addView(dashedLineAnnotationLabel)

                    // Layout annotation labels
                    run {
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(dashedLineAnnotationView)

                        // Both labels are right-aligned 5dp in. Their tops at 4dp + 1 px and 22dp
                        // sit just below the lines drawn at 3dp and 20dp, so each label lies under
                        // its own line.
                        constraintSet.connect(solidLineAnnotationLabel.id, RIGHT, PARENT_ID, RIGHT, 5.dpToPxS(maxRatio))
                        constraintSet.connect(solidLineAnnotationLabel.id, TOP, PARENT_ID, TOP, 4.dpToPxS(maxRatio) + 1)

                        constraintSet.connect(dashedLineAnnotationLabel.id, RIGHT, PARENT_ID, RIGHT, 5.dpToPxS(maxRatio))
                        constraintSet.connect(dashedLineAnnotationLabel.id, TOP, PARENT_ID, TOP, 22.dpToPxS(maxRatio))

                        constraintSet.applyTo(dashedLineAnnotationView)
                    }
                }

                // Add "From X legs" view
                run {
                    fromXLegsView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    fromXLegsView.id = View.generateViewId()
                    fromXLegsView.setMainFont(10f, maxRatio)
                    fromXLegsView.maxLines = 2
                    fromXLegsView.setTextColor(ZLColor.graySoft)
                    // Starts at "0" legs; updateUI replaces the text, or hides the view, once the
                    // current period is known.
                    fromXLegsView.text = context.getString(R.string.fromXLegs, "0").uppercase(Locale.ROOT)
                    fromXLegsView.maxWidth = 60.dpToPxS(maxRatio)
                    fromXLegsView.x = 3.dpToPxS(maxRatio).toFloat()
                    fromXLegsView.y = 2.dpToPxS(maxRatio).toFloat()
                    fromXLegsView.setLineSpacing(0f, 0.93f)
                    leftSection.addView(fromXLegsView)
                }
            }
        }

        // Right section
        run {
            // Add basic background
            run {
                // A width of 0 means MATCH_CONSTRAINT, so the panel stretches from 6dp right of
                // the board section to the parent's right edge. Its height equals the board
                // section.
                rightSection.layoutParams = LayoutParams(0, leftSectionD)
                rightSection.id = View.generateViewId()
                val rightSectionBg = GradientDrawable()
                rightSectionBg.setColor(ZLColor.graySoft.withAlpha(0.3f))
                rightSectionBg.cornerRadius = 6.dpToPxS(maxRatio).toFloat()
                rightSection.background = rightSectionBg
                addView(rightSection)
            }

            // Layout right section view
            run {
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)

                constraintSet.connect(rightSection.id, LEFT, leftSection.id, RIGHT, 6.dpToPxS(maxRatio))
                constraintSet.connect(rightSection.id, RIGHT, PARENT_ID, RIGHT)
                constraintSet.connect(rightSection.id, TOP, leftSection.id, TOP)

                constraintSet.applyTo(this)
            }

            // Add items
            run {
                // Fixed heights of the right-panel blocks. They feed gapLabel so the overall
                // block, the best-3 block and the weakest-3 block spread over the panel's height.
                val rightSectionBlockPadding = 6.dpToPxS(maxRatio)
                val label1H = 18.dpToPxS(maxRatio)
                val label1ValueH = 32.dpToPxS(maxRatio)
                val paddingBetweenLabel1ValueAndBlock2 = 3.dpToPxS(maxRatio)
                val label2H = 18.dpToPxS(maxRatio)
                val zoneLabelH = 25.dpToPxS(maxRatio)
                val zoneLabelValueH = 25.dpToPxS(maxRatio)
                val block2H = label2H +
                        1 * zoneLabelH +
                        2 * zoneLabelValueH +
                        2 * 2.dpToPxS(maxRatio)
                val block3H = label2H +
                        1 * zoneLabelH +
                        2 * zoneLabelValueH +
                        2 * 2.dpToPxS(maxRatio)
                // Derived from leftSectionD and the fixed block heights above, then halved. It is
                // used as the margin above the best-3 heading (less 5dp) and above the weakest-3
                // heading.
                val gapLabel = (leftSectionD - rightSectionBlockPadding * 2 - label1H - label1ValueH + paddingBetweenLabel1ValueAndBlock2 - block2H - block3H) / 2

                // Add "Overall HR" label
                val label1 = TextView(context).apply {
                    layoutParams = LayoutParams(
                        LayoutParams.MATCH_CONSTRAINT, 18.dpToPxS(maxRatio)
                    )
                    id = View.generateViewId()
                    maxLines = 1
                    setMainFont(18f, maxRatio, bold = true)
                    setTextColor(ZLColor.blackSoft)
                    text = context.getString(R.string.overallHitRate).uppercase(Locale.ROOT)
                }
                rightSection.addView(label1)

                // Add "Overall HR" label value
                overallHitRateValueLabel.apply {
                    // Filled by updateUI with percentageString of the summed legStats ratio, or
                    // reset to "-" when there are no legs.
                    layoutParams = LayoutParams(
                        LayoutParams.MATCH_CONSTRAINT, 32.dpToPxS(maxRatio)
                    )
                    id = View.generateViewId()
                    maxLines = 1
                    setMainFont(30f, maxRatio, bold = true)
                    setTextColor(ZLColor.blackSoft)
                    text = "-"
                }
                rightSection.addView(overallHitRateValueLabel)

                // Add zone "best 3" label
                val zoneLabel1 = TextView(context).apply {
                    layoutParams = LayoutParams(
                        LayoutParams.MATCH_CONSTRAINT, 18.dpToPxS(maxRatio)
                    )
                    id = View.generateViewId()
                    maxLines = 1
                    setMainFont(16f, maxRatio, bold = true)
                    setTextColor(ZLColor.blackSoft)
                    text = context.getString(R.string.best3).uppercase(Locale.ROOT)
                }
                rightSection.addView(zoneLabel1)

                // Side of each best/weakest zone badge. Together with the 2dp spacing, it sets the
                // row offsets in the layout below.
                val zoneViewD = 25.dpToPxS(maxRatio)

                // Add zone "best 3" zone views and value labels
                run {
                    (1 until 4).forEach { _ ->
                        val zoneView = TextView(context).apply {
                            layoutParams = LayoutParams(zoneViewD, zoneViewD)
                            id = View.generateViewId()
                            val zoneViewBg = ResourcesCompat.getDrawable(resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate()
                            zoneViewBg.setTint(ZLColor.greenLight)
                            background = zoneViewBg
                            gravity = Gravity.CENTER
                            maxLines = 1
                            setMainFont(16f, maxRatio, bold = true)
                            setTextColor(ZLColor.blackSoft)
                            setPadding(2.dpToPxS(maxRatio), 1, 2.dpToPxS(maxRatio), 0)
                            text = "-"
                        }
                        // Appended in the same iteration as its value label, so best3ZoneViews[i]
                        // and best3ValueLabels[i] always describe the same number.
                        best3ZoneViews.add(zoneView)
                        rightSection.addView(zoneView)

                        val valueLabel = TextView(context).apply {
                            layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
                            id = View.generateViewId()
                            maxLines = 1
                            setMainFont(20f, maxRatio)
                            setTextColor(ZLColor.blackSoft)
                            text = "-"
                        }
                        best3ValueLabels.add(valueLabel)
                        rightSection.addView(valueLabel)
                    }
                }

                // Add zone "weakest 3" label
                val zoneLabel2 = TextView(context).apply {
                    // Uses label1H (18dp scaled), the same height as the best-3 heading, so both
                    // zone blocks line up the same way.
                    layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, label1H)
                    id = View.generateViewId()
                    maxLines = 1
                    setMainFont(16f, maxRatio, bold = true)
                    setTextColor(ZLColor.blackSoft)
                    text = context.getString(R.string.weakest3).uppercase(Locale.ROOT)
                }
                rightSection.addView(zoneLabel2)

                // Add zone "weakest 3" views and value labels
                run {
                    (1 until 4).forEach { _ ->
                        val zoneView = TextView(context).apply {
                            layoutParams = LayoutParams(zoneViewD, zoneViewD)
                            id = View.generateViewId()
                            val zoneViewBg = ResourcesCompat.getDrawable(resources, R.drawable.ic_smooth_round_rect, context.theme)!!.mutate()
                            zoneViewBg.setTint(ZLColor.redLight)
                            background = zoneViewBg
                            gravity = Gravity.CENTER
                            maxLines = 1
                            setMainFont(16f, maxRatio, bold = true)
                            setTextColor(ZLColor.blackSoft)
                            setPadding(2.dpToPxS(maxRatio), 1, 2.dpToPxS(maxRatio), 0)
                            text = "-"
                        }
                        weakest3ZoneViews.add(zoneView)
                        rightSection.addView(zoneView)

                        val valueLabel = TextView(context).apply {
                            layoutParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT)
                            id = View.generateViewId()
                            maxLines = 1
                            setMainFont(20f, maxRatio)
                            setTextColor(ZLColor.blackSoft)
                            text = "-"
                        }
                        weakest3ValueLabels.add(valueLabel)
                        rightSection.addView(valueLabel)
                    }
                }

                // Layout right section items
                run {
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(rightSection)

                    // Every heading and value label shares label1's left edge and a 6dp right
                    // margin, so the panel's text forms one column.
                    constraintSet.connect(label1.id, LEFT, PARENT_ID, LEFT, 6.dpToPxS(maxRatio))
                    constraintSet.connect(label1.id, RIGHT, PARENT_ID, RIGHT, 6.dpToPxS(maxRatio))
                    constraintSet.connect(label1.id, TOP, PARENT_ID, TOP, rightSectionBlockPadding + 1.dpToPxS(maxRatio))

                    constraintSet.connect(overallHitRateValueLabel.id, LEFT, label1.id, LEFT)
                    constraintSet.connect(overallHitRateValueLabel.id, RIGHT, PARENT_ID, RIGHT, 6.dpToPxS(maxRatio))
                    constraintSet.connect(overallHitRateValueLabel.id, TOP, label1.id, TOP, 15.dpToPxS(maxRatio))

                    constraintSet.connect(zoneLabel1.id, LEFT, label1.id, LEFT)
                    constraintSet.connect(zoneLabel1.id, RIGHT, PARENT_ID, RIGHT, 6.dpToPxS(maxRatio))
                    // Puts the best-3 heading gapLabel minus 5dp below the overall value.
                    constraintSet.connect(zoneLabel1.id, TOP, overallHitRateValueLabel.id, BOTTOM, gapLabel - 5.dpToPxS(maxRatio))

                    (0 until 3).forEach { index ->
                        constraintSet.connect(best3ZoneViews[index].id, LEFT, zoneLabel1.id, LEFT)
                        // Rows are stacked from the heading's top: first the heading height, then
                        // one badge plus 2dp per row. Row 2 starts 18dp + 2 × (25dp + 2dp) = 72dp,
                        // scaled, below the heading's top.
                        constraintSet.connect(best3ZoneViews[index].id, TOP, zoneLabel1.id, TOP, label1H + index * (zoneViewD + 2.dpToPxS(maxRatio)))

                        // Pinning the value label's top and bottom to its badge centres the text
                        // vertically on the badge. It fills the space from 4dp right of the badge
                        // to 3dp short of the panel's edge.
                        constraintSet.connect(best3ValueLabels[index].id, LEFT, best3ZoneViews[index].id, RIGHT, 4.dpToPxS(maxRatio))
                        constraintSet.connect(best3ValueLabels[index].id, RIGHT, PARENT_ID, RIGHT, 3.dpToPxS(maxRatio))
                        constraintSet.connect(best3ValueLabels[index].id, TOP, best3ZoneViews[index].id, TOP)
                        constraintSet.connect(best3ValueLabels[index].id, BOTTOM, best3ZoneViews[index].id, BOTTOM)
                    }

                    constraintSet.connect(zoneLabel2.id, LEFT, label1.id, LEFT)
                    constraintSet.connect(zoneLabel2.id, RIGHT, PARENT_ID, RIGHT, 6.dpToPxS(maxRatio))
                    // Starts the weakest-3 block gapLabel below the last best-3 badge, so the two
                    // blocks never overlap however tall gapLabel is.
                    constraintSet.connect(zoneLabel2.id, TOP, best3ZoneViews[2].id, BOTTOM, gapLabel)

                    (0 until 3).forEach { index ->
                        constraintSet.connect(weakest3ZoneViews[index].id, LEFT, zoneLabel2.id, LEFT)
                        constraintSet.connect(weakest3ZoneViews[index].id, TOP, zoneLabel2.id, TOP, label1H + index * (zoneViewD + 2.dpToPxS(maxRatio)))

                        constraintSet.connect(weakest3ValueLabels[index].id, LEFT, weakest3ZoneViews[index].id, RIGHT, 4.dpToPxS(maxRatio))
                        constraintSet.connect(weakest3ValueLabels[index].id, RIGHT, PARENT_ID, RIGHT, 3.dpToPxS(maxRatio))
                        constraintSet.connect(weakest3ValueLabels[index].id, TOP, weakest3ZoneViews[index].id, TOP)
                        constraintSet.connect(weakest3ValueLabels[index].id, BOTTOM, weakest3ZoneViews[index].id, BOTTOM)
                    }

                    constraintSet.applyTo(rightSection)
                }
            }
        }
    }

    /**
     * Restores the selections saved in the model, because a recreated view would otherwise start
     * at index 0. It wires the segment listeners, which exist only after the first attach with a
     * user and a delegate. Then it renders from the device or from the model, and starts a
     * download only when the model has no legs and none is running.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (LCUser.currentUser() == null) {
            return
        }

        if (this.delegate?.get() == null) {
            return
        }

        val playerType = getPlayerTypeById(playerId)

        // The index is set before onSelectLambda is assigned. Restoring it therefore does not
        // trigger a reload.
        seg1.currentIndex = this.model.seg1Index
        seg1.onSelectLambda = { index, _ ->
            this.onSeg1Selected(playerType, index)
        }

        seg2.currentIndex = this.model.seg2Index
        seg2.onSelectLambda = { index, _ ->
            this.onSeg2Selected(playerType, index)
        }

        if (playerType == PlayerType.SelfLocal) {
            this.updateUIForLocal()
            return
        }

        // Update the UI if the download is in progress
        this.model.downloadingInProgress = this.model.downloadingInProgress
        // Renders whatever the model already holds, so a re-attached view shows legs fetched
        // earlier without querying again.
        this.updateUIByLegInfoArray()

        // Download only when the downloading is not in progress
        if (this.model.legInfoArray == null && !this.model.downloadingInProgress) {
            // The cache key joins the game's codeName with both segment indices. For example seg1
            // at 1 and seg2 at 2 give codeName + "12", so each combination keeps its own cache
            // policy and last-fetch date.
            val cachePolicyKey = this.gameName.codeName() + this.getSegFlagString()
            this.downloadLegs(null, CachePolicyManager.getPolicy(cachePolicyKey), cachePolicyKey)
        }
    }

    /**
     * Saves the new leg count to the model and invalidates in-flight queries. Then it either
     * re-reads device legs or clears the model and downloads again.
     */
    private fun onSeg1Selected(playerType: PlayerType?, index: Int) {
        if (this.delegate?.get() == null) {
            return
        }

        // Update view model
        this.model.seg1Index = index
        // Must come before downloadLegs. The new query captures the new value, and callbacks from
        // the previous selection compare unequal and are dropped.
        this.downloadGeneration++

        // Local players read legs from the device
        if (playerType == PlayerType.SelfLocal) {
            this.updateUIForLocal()
        } else {
            // Download legs
            val cachePolicyKey = this.gameName.codeName() + this.getSegFlagString()
            // Both arrays are cleared first for two reasons. The immediate updateUIByLegInfoArray
            // then shows the empty "-" state while loading, and onNext starts a fresh accumulation
            // instead of appending pages to legs from the old selection.
            this.model.legInfoArray = null
            this.model.previousPeriodLegInfoArray = null
            this.updateUIByLegInfoArray()
            this.downloadLegs(null, CachePolicyManager.getPolicy(cachePolicyKey), cachePolicyKey)
        }
    }

    /**
     * Same flow as onSeg1Selected, but for the section mode. The model stores seg2Index and the
     * query filters on the new sectionMode.
     */
    private fun onSeg2Selected(playerType: PlayerType?, index: Int) {
        if (this.delegate?.get() == null) {
            return
        }

        // Update view model
        this.model.seg2Index = index
        this.downloadGeneration++

        // Local players read legs from the device
        if (playerType == PlayerType.SelfLocal) {
            this.updateUIForLocal()
        } else {
            // Download legs
            val cachePolicyKey = this.gameName.codeName() + this.getSegFlagString()
            this.model.legInfoArray = null
            this.model.previousPeriodLegInfoArray = null
            this.updateUIByLegInfoArray()
            this.downloadLegs(null, CachePolicyManager.getPolicy(cachePolicyKey), cachePolicyKey)
        }
    }

    /**
     * Fetches one page of this player's legs, newest first, and calls itself with an older
     * maxEndDate until it has 2N legs or the server runs out. It then splits them into the two
     * periods and renders. A null maxEndDate means the first page.
     */
    private fun downloadLegs(maxEndDate: Date?, cachePolicy: CachePolicy, cachePolicyKey: String) {
        if (LCUser.currentUser() == null) {
            return
        }

        if (this.delegate?.get() == null) {
            return
        }

        // Requests twice the period size so one page can fill both periods, capped at 1,000. N =
        // 10 gives a limit of 20; N = 1,000 would give 2,000, so it is capped at 1,000 and paging
        // is needed.
        val maxRecentXLegs = minOf(this.recentXLegsArray[this.seg1.currentIndex] * 2, 1_000)
        // Maps seg2's index to the sectionMode value stored on the server: 0 becomes 4, 1 becomes
        // 2 and 2 becomes 3.
        val sectionMode = if (this.seg2.currentIndex == 0) 4 else this.seg2.currentIndex + 1

        val query = LCQuery<LCObject>(this.gameName.serverLegInfoClassName())
        // Keeps legs whose playerIds match this player and drops legs whose deleteLegPlayerIds
        // match this player.
        query.whereEqualTo("playerIds", this.playerId)
        query.whereNotEqualTo("deleteLegPlayerIds", this.playerId)
        query.whereEqualTo("sectionMode", sectionMode)
        query.limit = maxRecentXLegs
        // Newest first, so slicing the front of the result gives the current period and the next N
        // give the previous one.
        query.orderByDescending("legEndDate")
        // Paging cursor: every later page asks only for legs that ended strictly before the last
        // leg of the previous page.
        maxEndDate?.let {
            query.whereLessThan("legEndDate", it)
        }
        // Lower date bound from legInfoQueryStartDate; legs that ended earlier are never fetched.
        query.whereGreaterThan("legEndDate", legInfoQueryStartDate(this.playerId, this.gameName, null))
        // Fetches only the fields read by updateUIByLegInfoArray and the paging logic, plus the
        // object id.
        query.selectKeys(listOf("legStats", "eachNumberResults", "sectionMode", "playerIds", "legEndDate", "objectId"))
        query.cachePolicy = cachePolicy
        // Captured before the async call and compared in both callbacks. Recursive page requests
        // recapture the same value, so a selection's later pages are still accepted.
        val generation = this.downloadGeneration

        // Stays true across every page of one download. onNext clears it only after the final page
        // is split and rendered, and onError always clears it.
        if (!this.model.downloadingInProgress) {
            this.model.downloadingInProgress = true
        }

        // Only onNext and onError act; subscription and completion need no handling here.
        query.findInBackground().subscribe(object : Observer<List<LCObject>> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(legInfoArray: List<LCObject>) {
                // A newer selection has started its own download, so this result is discarded
                // before it can touch the model.
                if (generation != this@ATCStatsView.downloadGeneration) {
                    return
                }

                // If current user is null, pop to home view
                if (LCUser.currentUser() == null) {
                    // The session ended while the query ran, so the app is sent home instead of
                    // rendering.
                    AppVars.popToHomePageFlag.value = true
                    return
                }

                // If the fragment is not attached, do nothing
                if (this@ATCStatsView.delegate?.get() == null) {
                    return
                }

                // Remove duplicated legs
                val uniqueLegInfoArray = removeDuplicatedLegs(legInfoArray, this@ATCStatsView.gameName)

                // Update leg info array
                if (this@ATCStatsView.model.legInfoArray != null) {
                    // Later pages are appended after the legs already held, which keeps the whole
                    // list in newest-first order across pages.
                    this@ATCStatsView.model.legInfoArray = (this@ATCStatsView.model.legInfoArray!! + uniqueLegInfoArray).toMutableList()
                } else {
                    this@ATCStatsView.model.legInfoArray = uniqueLegInfoArray.toMutableList()
                }

                // Download next chunk of legs
                if (legInfoArray.count() == maxRecentXLegs && this@ATCStatsView.model.legInfoArray!!.size < this@ATCStatsView.recentXLegsArray[this@ATCStatsView.seg1.currentIndex] * 2) {
                    // Another page is needed only when this page came back full and the
                    // deduplicated total is still under 2N. Example with N = 100: the limit is
                    // 200, a full page yields 198 unique legs, and 198 < 200 requests the next
                    // page older than this page's last legEndDate. The method returns so the split
                    // happens once, on the last page.
                    this@ATCStatsView.downloadLegs(maxEndDate = legInfoArray.last().getDate("legEndDate"), cachePolicy, cachePolicyKey)
                    return
                }

                // Set the date of pulling legs from server
                if (query.cachePolicy == CachePolicy.NETWORK_ELSE_CACHE) {
                    // Records the time of a network-first fetch under the segment-specific key.
                    // Other cache policies leave the stored date alone.
                    CachePolicyManager.queryFromServerDateDict[cachePolicyKey] = Date()
                }

                // Split into current and previous periods
                if (this@ATCStatsView.model.legInfoArray != null) {
                    // With N = 10 and 25 legs, legs 10 to 19 become the previous period and 0 to 9
                    // the current one. The remaining 5 are dropped. With 17 legs the previous
                    // period is not set (the selection handlers cleared it), and the current
                    // period is legs 0 to 9.
                    if (this@ATCStatsView.model.legInfoArray!!.size >= this@ATCStatsView.recentXLegsArray[this@ATCStatsView.seg1.currentIndex] * 2) {
                        val previousPeriod = this@ATCStatsView.model.legInfoArray!!.slice(this@ATCStatsView.recentXLegsArray[this@ATCStatsView.seg1.currentIndex] until this@ATCStatsView.recentXLegsArray[this@ATCStatsView.seg1.currentIndex] * 2)
                        this@ATCStatsView.model.previousPeriodLegInfoArray = previousPeriod.toMutableList()
                    }
                    if (this@ATCStatsView.model.legInfoArray!!.size > this@ATCStatsView.recentXLegsArray[this@ATCStatsView.seg1.currentIndex]) {
                        // Replaces legInfoArray with its first N entries. From here on the model's
                        // legInfoArray holds only the current period.
                        val currentPeriod = this@ATCStatsView.model.legInfoArray!!.slice(0 until this@ATCStatsView.recentXLegsArray[this@ATCStatsView.seg1.currentIndex])
                        this@ATCStatsView.model.legInfoArray = currentPeriod.toMutableList()
                    }
                }

                // Update UI
                this@ATCStatsView.updateUIByLegInfoArray()

                // Update model
                this@ATCStatsView.model.downloadingInProgress = false
            }

            // Re-renders whatever the model holds and clears the in-progress flag so a later
            // attach may try again. A failed later page leaves the pages already appended in the
            // model as they were.
            override fun onError(e: Throwable) {
                if (generation != this@ATCStatsView.downloadGeneration) {
                    return
                }

                // If current user is null, pop to home view
                if (LCUser.currentUser() == null) {
                    AppVars.popToHomePageFlag.value = true
                    return
                }

                // If the fragment is not attached, do nothing
                if (this@ATCStatsView.delegate?.get() == null) {
                    return
                }

                // Update UI
                this@ATCStatsView.updateUIByLegInfoArray()

                // Update model
                this@ATCStatsView.model.downloadingInProgress = false
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Two digits, seg1's index then seg2's, for example "02". It is only ever appended to the
     * game's codeName to form the cache key.
     */
    private fun getSegFlagString(): String {
        return "${this.seg1.currentIndex}${this.seg2.currentIndex}"
    }

    /**
     * The device-side counterpart of downloadLegs. It reads the stored leg stats and per-number
     * results for the selected sectionMode and slices both lists the same way, into the newest N
     * and the N before them. Then it renders the previous period and the current period.
     */
    private fun updateUIForLocal() {
        if (this.delegate?.get() == null) {
            return
        }

        // The null third argument is passed as given.
        val localLegSaver = LegSaverForLP(this.playerId, this.gameName, null)
        val sectionMode = if (seg2.currentIndex == 0) 4 else seg2.currentIndex + 1

        // Prepare leg info array and filter out by recentLegsCount
        val (currentPeriodLegInfoArray, previousPeriodLegInfoArray) = run {
            // The previous period is filled only when at least 2N entries exist; otherwise it
            // stays empty and the legend is hidden below. Example: N = 100 and 150 stored legs
            // give an empty previous period and a current period of entries 0 to 99.
            var legInfoArray = localLegSaver.readLegStatsFromDevice(sectionMode)

            val twoLegInfoArray = if (legInfoArray.size >= recentXLegsArray[this.seg1.currentIndex] * 2) {
                legInfoArray.slice(recentXLegsArray[this.seg1.currentIndex] until recentXLegsArray[this.seg1.currentIndex] * 2).toMutableList()
            } else {
                mutableListOf()
            }

            // Trims to the newest N only when there are more than N; shorter lists pass through
            // whole.
            if (legInfoArray.size > this.recentXLegsArray[this.seg1.currentIndex]) {
                legInfoArray = legInfoArray.slice(0 until this.recentXLegsArray[this.seg1.currentIndex]).toMutableList()
            }

            legInfoArray to twoLegInfoArray
        }

        // Prepare eachNumbersResults array and filter out by recentLegsCount
        val (currentPeriodEachNumberResultsArray, previousPeriodEachNumberResultsArray) = run {
            // Sliced with the same bounds as the leg stats so that index i of both lists refers to
            // the same leg, as the hit-rate and overall calculations in updateUI expect.
            var eachNumberResultsArray = localLegSaver.readEachNumberResultsFromDevice(sectionMode)

            val twoEachNumberResultsArray = if (eachNumberResultsArray.size >= this.recentXLegsArray[this.seg1.currentIndex] * 2) {
                eachNumberResultsArray.slice(this.recentXLegsArray[this.seg1.currentIndex] until this.recentXLegsArray[this.seg1.currentIndex] * 2).toMutableList()
            } else {
                mutableListOf()
            }

            if (eachNumberResultsArray.size > this.recentXLegsArray[this.seg1.currentIndex]) {
                eachNumberResultsArray = eachNumberResultsArray.slice(0 until this.recentXLegsArray[this.seg1.currentIndex]).toMutableList()
            }

            eachNumberResultsArray to twoEachNumberResultsArray
        }

        // If there is only one period of the recent legs, hide the dashed line annotation view
        this.model.atcStatsView?.get()?.dashedLineAnnotationView?.visibility = if (previousPeriodLegInfoArray.isNotEmpty()) View.VISIBLE else View.INVISIBLE

        // Update UI for previous period
        this.updateUI(previousPeriodLegInfoArray, previousPeriodEachNumberResultsArray, false)

        // Update UI for current period
        this.updateUI(currentPeriodLegInfoArray, currentPeriodEachNumberResultsArray, true)
    }

    /**
     * Turns the server leg objects held by the model into the per-player lists that updateUI
     * expects, first for the previous period, then for the current one. It also shows the legend
     * only when the previous period has any legs.
     */
    fun updateUIByLegInfoArray() {
        if (this.delegate?.get() == null) {
            return
        }

        // u1: UI for previous period
        // u2: UI for current period
        run {
            // Update UI for the previous period
            run {
                // For each leg it finds this player's position in playerIds and takes the matching
                // entries of legStats and eachNumberResults. return@forEach then moves on to the
                // next leg, so a leg contributes at most once.
                val previousPeriodLegStatsArray = mutableListOf<List<Double>>()
                val previousPeriodEachNumberResultsArray = mutableListOf<List<List<Int>>>()
                if (this.model.previousPeriodLegInfoArray != null) {
                    this.model.previousPeriodLegInfoArray!!.forEach {
                        (it["playerIds"] as List<String>).forEachIndexed { index, playerId ->
                            if (playerId == this@ATCStatsView.playerId) {
                                previousPeriodLegStatsArray.add((it["legStats"] as MutableList<List<Double>>)[index])
                                previousPeriodEachNumberResultsArray.add((it["eachNumberResults"] as MutableList<List<List<Int>>>)[index])
                                return@forEach
                            }
                        }
                    }

                    // The legend depends on the number of leg objects, not on how many of them
                    // contained this player.
                    if (this.model.previousPeriodLegInfoArray!!.size >= 1) {
                        this.model.atcStatsView?.get()?.dashedLineAnnotationView?.visibility = View.VISIBLE
                    } else {
                        this.model.atcStatsView?.get()?.dashedLineAnnotationView?.visibility = View.INVISIBLE
                    }
                } else {
                    this.model.atcStatsView?.get()?.dashedLineAnnotationView?.visibility = View.INVISIBLE
                }

                // Update UI
                this.updateUI(previousPeriodLegStatsArray, previousPeriodEachNumberResultsArray, false)
            }

            // Update UI for the current period
            run {
                // Same extraction as for the previous period. A null legInfoArray, such as during
                // a reload, yields empty lists and therefore the empty "-" state.
                val legStatsArray = mutableListOf<List<Double>>()
                val eachNumberResultsArray = mutableListOf<List<List<Int>>>()
                if (this.model.legInfoArray != null) {
                    this.model.legInfoArray!!.forEach {
                        (it["playerIds"] as List<String>).forEachIndexed { index, playerId ->
                            if (playerId == this@ATCStatsView.playerId) {
                                legStatsArray.add((it["legStats"] as MutableList<List<Double>>)[index])
                                eachNumberResultsArray.add((it["eachNumberResults"] as MutableList<List<List<Int>>>)[index])
                                return@forEach
                            }
                        }
                    }
                }

                // Update UI
                this.updateUI(legStatsArray, eachNumberResultsArray, true)
            }
        }
    }

    /**
     * Draws one period onto the view registered in model.atcStatsView. The previous period only
     * updates its grey performance view. The current period updates the leg count, the blue
     * performance view, the overall rate, every ring label and tint, and the best and weakest
     * three. An empty current period also clears the previous-period view.
     */
    private fun updateUI(legStatsArray: List<List<Double>>, eachNumberResultsArray: List<List<List<Int>>>, forCurrentPeriod: Boolean) {
        if (this.delegate?.get() == null) {
            return
        }

        // Draws onto the view the model points at, which the delegate setter makes this instance.
        // Nothing is drawn before a delegate has been assigned.
        val atcStatsView = this.model.atcStatsView?.get() ?: return

        // Update number of history legs
        if (forCurrentPeriod) {
            // Counts the per-player stats entries, which is one per leg. One leg uses the singular
            // string; zero hides the view.
            val historyLegCount = legStatsArray.count()
            atcStatsView.fromXLegsView.visibility = if (historyLegCount == 0) View.INVISIBLE else View.VISIBLE
            atcStatsView.fromXLegsView.text = when (historyLegCount) {
                1 -> context.getString(R.string.fromOneLeg).uppercase(Locale.ROOT)
                else -> context.getString(R.string.fromXLegs, historyLegCount.toString()).uppercase(Locale.ROOT)
            }.trim()
        }

        // Update UI on bull
        atcStatsView.bullView.visibility = if (this.seg2.currentIndex == 2) View.INVISIBLE else View.VISIBLE

        // With no legs, a current-period call resets every label and tint and blanks both
        // performance views. A previous-period call blanks only the grey performance view.
        if (legStatsArray.isEmpty()) {
            // If it's previous period and legStatsArray is empty, hide the previous period performance
            if (forCurrentPeriod) {
                // Update target view
                atcStatsView.overallHitRateValueLabel.text = "-"
                atcStatsView.aroundBoardViewDict.forEach {
                    it.value.text = "-"
                    it.value.background.setTint(normalZoneColor)
                }
                atcStatsView.bullView.text = emptyBullValueText
                (0 until 3).forEach {
                    atcStatsView.best3ZoneViews[it].text = "-"
                    atcStatsView.best3ValueLabels[it].text = "-"
                    atcStatsView.weakest3ZoneViews[it].text = "-"
                    atcStatsView.weakest3ValueLabels[it].text = "-"
                }

                // Update target view
                val numberToHitRateDict = mutableMapOf<Int, Float?>()
                // An empty map is passed for the current period, just as for the previous one.
                val performanceView = atcStatsView.performanceView
                performanceView.updatePerformance(numberToHitRateDict, ZLColor.blueSoft)
                atcStatsView.previousPeriodPerformanceView.updatePerformance(mutableMapOf(), ZLColor.graySoft.darker(0.05f))
            } else {
                atcStatsView.previousPeriodPerformanceView.updatePerformance(mutableMapOf(), ZLColor.graySoft.darker(0.05f))
            }
            return
        }

        // Sums, per board number, the second and third values of each result triple across all
        // legs of the period.
        val numberToHitRateDict: MutableMap<Int, Pair<Int, Int>> = mutableMapOf()
        eachNumberResultsArray.forEach {
            it.forEach {
                // Each entry is read as a triple: index 0 is the board number and indexes 1 and 2
                // are the summed counts.
                val number = it[0]
                val hit = it[1]
                val miss = it[2]
                if (numberToHitRateDict[number] == null) {
                    numberToHitRateDict[number] = hit to miss
                } else {
                    numberToHitRateDict[number] = numberToHitRateDict[number]!!.first + hit to
                            numberToHitRateDict[number]!!.second + miss
                }
            }
        }

        val hitRateDict = mutableMapOf<Int, Float?>()
        perfectBoard.allNumbers.forEach {
            val hitRate = if (numberToHitRateDict[it] != null && numberToHitRateDict[it]!!.second != 0) {
                // The rate is the summed second value divided by the summed third, capped at 1.0.
                // For entries [20, 3, 6] and [20, 2, 4], number 20 gets 5 / 10 = 0.5. A number
                // with no entries, or with a zero third total, gets null and renders as "-".
                val hr = minOf(numberToHitRateDict[it]!!.first.toDouble() / numberToHitRateDict[it]!!.second, 1.0)
                hr
            } else {
                null
            }
            hitRateDict[it] = hitRate?.toFloat()
        }

        if (forCurrentPeriod) {
            // Update target view
            val performanceView = atcStatsView.performanceView
            performanceView.updatePerformance(hitRateDict, ZLColor.blueSoft)

            // Update overall hit rate label
            run {
                // Sums legStats index 0 and index 1 over all legs and divides. Stats [4, 10] and
                // [6, 10] give 10 / 20 = 0.5. A zero denominator gives null.
                val (t, c) = legStatsArray.fold(0.0 to 0.0) { acc, statsArray ->
                    acc.first + statsArray[0] to acc.second + statsArray[1]
                }
                val hitRate = if (c == 0.0) null else (t / c)
                atcStatsView.overallHitRateValueLabel.text = percentageString(hitRate)
            }

            // Update aroundBoardViewDict
            perfectBoard.allNumbers.forEach {
                // Numbers in allNumbers without a label in aroundBoardViewDict are skipped.
                val zoneTextView = atcStatsView.aroundBoardViewDict[it] ?: return@forEach

                val performance = hitRateDict[it]?.toDouble()
                if (performance != null) {
                    // The bull label keeps its "BULL:" prefix and changes alpha: full when a rate
                    // exists, 0.75 when it does not. The other numbers show only the percentage.
                    if (it == 25) {
                        zoneTextView.text = "BULL: ${percentageString(performance, 1)}"
                        zoneTextView.alpha = 1f
                    } else {
                        zoneTextView.text = percentageString(performance, 1)
                    }
                } else {
                    if (it == 25) {
                        zoneTextView.text = emptyBullValueText
                        zoneTextView.alpha = 0.75f
                    } else {
                        zoneTextView.text = "-"
                    }
                }

                // Every label is reset to the neutral tint here. The best and weakest loops below
                // then repaint only their own numbers.
                zoneTextView.background.setTint(normalZoneColor)
            }

            // Update weakest 3 and best 3
            run {
                // Only numbers with a rate take part. Each becomes a [number, rate] float pair, so
                // the sorts can compare rate first and number second.
                val performanceArray = (hitRateDict.filter { it.value != null } as MutableMap<Int, Float>).map {
                    listOf(it.key.toFloat(), it.value)
                }

                // Best 3
                run {
                    // Highest rate first; ties put the higher board number first.
                    val best3 = performanceArray.sortedWith(compareByDescending<List<Float>> {
                        it[1]
                    }.thenByDescending {
                        it[0]
                    })
                    // Fewer than three rated numbers fill only the available slots and set the
                    // rest to "-". Two rated numbers, for example, leave the third row blank.
                    if (best3.size >= 3) {
                        (0 until 3).forEach { index ->
                            val number = best3[index][0].toInt()
                            atcStatsView.best3ZoneViews[index].text = intToDartString(number)
                            atcStatsView.best3ValueLabels[index].text = percentageString(best3[index][1].toDouble())
                            atcStatsView.aroundBoardViewDict[number]?.background?.setTint(bestZoneColor)
                        }
                    } else {
                        (0 until best3.size).forEach { index ->
                            val number = best3[index][0].toInt()
                            atcStatsView.best3ZoneViews[index].text = intToDartString(number)
                            atcStatsView.best3ValueLabels[index].text = percentageString(best3[index][1].toDouble())
                            atcStatsView.aroundBoardViewDict[number]?.background?.setTint(bestZoneColor)
                        }
                        (best3.size until 3).forEach { index ->
                            atcStatsView.best3ZoneViews[index].text = "-"
                            atcStatsView.best3ValueLabels[index].text = "-"
                        }
                    }
                }

                // Weakest 3
                run {
                    // Lowest rate first; ties put the higher board number first.
                    val weakest3 = performanceArray.sortedWith(compareBy<List<Float>> {
                        it[1]
                    }.thenByDescending {
                        it[0]
                    }).toMutableList()

                    // If array size is less than or equal to 3, just create an empty array
                    // Otherwise, drop the last 3 items, which are the best 3, so that best3 and weakest3 do not intersect
                    val weakest3Tmp = if (weakest3.size >= 4) {
                        // Needs at least four rated numbers. With five, the three highest rates
                        // are cut off and two remain, so only two weakest rows are filled and the
                        // third shows "-".
                        weakest3.slice(0 until weakest3.size - 3).toMutableList()
                    } else {
                        mutableListOf()
                    }
                    // Weakest tints are applied after best tints, so the red tint is the last one
                    // written to any number in both lists.
                    if (weakest3Tmp.size >= 3) {
                        (0 until 3).forEach { index ->
                            val number = weakest3Tmp[index][0].toInt()
                            atcStatsView.weakest3ZoneViews[index].text = intToDartString(number)
                            atcStatsView.weakest3ValueLabels[index].text = percentageString(weakest3Tmp[index][1].toDouble())
                            atcStatsView.aroundBoardViewDict[number]?.background?.setTint(weakestZoneColor)
                        }
                    } else {
                        (0 until weakest3Tmp.size).forEach { index ->
                            val number = weakest3Tmp[index][0].toInt()
                            atcStatsView.weakest3ZoneViews[index].text = intToDartString(number)
                            atcStatsView.weakest3ValueLabels[index].text = percentageString(weakest3Tmp[index][1].toDouble())
                            atcStatsView.aroundBoardViewDict[number]?.background?.setTint(weakestZoneColor)
                        }
                        (weakest3Tmp.size until 3).forEach { index ->
                            atcStatsView.weakest3ZoneViews[index].text = "-"
                            atcStatsView.weakest3ValueLabels[index].text = "-"
                        }
                    }
                }
            }
        } else {
            // Update target view
            atcStatsView.previousPeriodPerformanceView.updatePerformance(hitRateDict, ZLColor.graySoft.darker(0.05f), true)
        }
    }

    // Callbacks
    private fun onRightIndicatorClicked() {
        // The indicator acts only when the delegate is a ZLFragment. openLegHistory then runs
        // through that fragment's doIfPageActive.
        val activeFragmentOnTop = ((this.delegate?.get() as? ZLFragment))
        activeFragmentOnTop?.doIfPageActive {
            this@ATCStatsView.openLegHistory()
        }

    }

    /**
     * Opens the history list for this player and game.
     */
    private fun openLegHistory() {
        if (this.delegate?.get() == null) {
            return
        }

        (this.delegate!!.get() as? ZLFragment)?.let {
            // tmpHistoryLegs is cleared before navigating.
            tmpHistoryLegs = null
            // Passes playerId and gameName through GameHistoryListAction.
            it.findNavController().navigate(GameHistoryListAction(playerId = playerId, gameName = gameName))
        }
    }
}

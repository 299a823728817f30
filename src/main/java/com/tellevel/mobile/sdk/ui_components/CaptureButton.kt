/*
 * Draws a capture button whose background is a layer drawable with an outer ring and an inner
 * shape, and animates both when the selected state changes. The constructor reads the layers,
 * radii, gaps and colours from resources. setSelected then picks one of two animations based on
 * showRecordingWhileSelected, and each animation's update listener writes straight into the shared
 * drawables.
 */
package com.tellevel.mobile.sdk.ui_components

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.res.ResourcesCompat
import com.ixlevik.R

internal class CaptureButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
        ) : AppCompatButton(context, attrs, R.attr.CaptureButtonStyle) {

    /**
     * Layers taken from the background in init; both listeners change them in place.
     */
    private val outerDrawable: GradientDrawable
    private val innerDrawable: GradientDrawable

    private var inactiveRadius: Float
    private var activeRadius: Float
    private var unselectedColor: Int
    private var selectedColor: Int
    private var disabledColor: Int
    private var outerStrokeWidth: Int
    private var gap: Int
    private var smallGap: Int
    /**
     * Chooses the animation in setSelected: true blends the outer stroke between the unselected
     * and selected colours, and false shrinks the inner gap while fading to the disabled colour.
     * Changing it while selected makes the deselect run the other branch.
     */
    var showRecordingWhileSelected: Boolean = true

    init {
        // Falls back to the bundled layered drawable when the style set no background.
        if (background == null) {
            background =
                ResourcesCompat.getDrawable(resources, R.drawable.fancy_capture, context.theme)
        }
        background.let {
            // This cast and both layer casts throw if a background from the style is not a layer
            // list holding GradientDrawables under these ids.
            val layerDrawable = it as LayerDrawable
            outerDrawable = layerDrawable.findDrawableByLayerId(R.id.capture_btn_outer) as GradientDrawable
            innerDrawable = layerDrawable.findDrawableByLayerId(R.id.capture_btn_inner) as GradientDrawable
            // mutate gives these layers their own state, so colour and bounds changes do not leak
            // into other views that loaded the same drawable resource.
            outerDrawable.mutate()
            innerDrawable.mutate()
        }
        inactiveRadius = resources.getDimension(R.dimen.capture_button_inactive_radius)
        activeRadius = resources.getDimension(R.dimen.capture_button_active_radius)
        unselectedColor = resources.getColor(R.color.grey_05, context.theme)
        selectedColor = resources.getColor(R.color.red_70_d, context.theme)
        disabledColor = resources.getColor(R.color.grey_40, context.theme)
        resources.getColor(R.color.transparent, context.theme)
        outerStrokeWidth = resources.getDimensionPixelSize(R.dimen.capture_button_outer_stroke)
        gap = resources.getDimensionPixelSize(R.dimen.capture_button_gap)
        smallGap = resources.getDimensionPixelSize(R.dimen.capture_button_gap_small)

    }
    /**
     * Resizes the inner ring and blends the colour of both rings while animating
     */
    private class InnerRingListener(
        // Previous radius for animation starts from here
        private var lastRadius: Float,
        // The button we're referring back to for animation updates
        private val button: CaptureButton,
        private val startColor: Int,
        private val endColor: Int
    ) : ValueAnimator.AnimatorUpdateListener {

        var argbColor = 0
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val newRadius = animation.animatedValue as Float
            val bounds = button.innerDrawable.bounds
            // Uses the change since the last applied radius, and toInt truncates: a step from 20
            // to 17 gives an inset of 1, and the leftover half pixel carries into the next frame.
            val inset = ((lastRadius - newRadius) / 2).toInt()
            val inner = button.innerDrawable
            inner.setBounds(
                bounds.left - inset,
                bounds.top - inset,
                bounds.right + inset,
                bounds.bottom + inset
            )
            // Blends by animatedFraction, so at fraction 0.5 each ARGB channel sits halfway
            // between start and end.
            argbColor = ArgbEvaluator().evaluate(animation.animatedFraction, startColor, endColor) as Int
            inner.setColor(argbColor)
            button.outerDrawable.setStroke(button.outerStrokeWidth, argbColor)
            // Subtracts only what was applied and keeps the truncated remainder for later frames.
            // Over the whole run each side moves by half the radius change, short by under one
            // pixel.
            lastRadius -= inset * 2
        }

    }

    /**
     * Blends only the outer stroke colour and ignores the animator's own values, so only its
     * fraction matters.
     */
    private class OuterRingListener(
        // The button we're referring back to for animation updates
        private val button: CaptureButton,
        private val startColor: Int,
        private val endColor: Int
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            val f = valueAnimator.animatedFraction
            val c = ArgbEvaluator().evaluate(f, startColor, endColor) as Int
            button.outerDrawable.setStroke(button.outerStrokeWidth, c)
        }

    }

    /**
     * Runs for 250 ms from startSize to endSize. A shrinking gap enlarges the inner shape: going
     * from 20 to 12 grows it by 4 pixels per side.
     */
    private fun animateInnerRing(
        startSize: Float,
        endSize: Float,
        startColor: Int,
        endColor: Int
    ) {
        val colorAnim = ValueAnimator.ofFloat(startSize, endSize)
        colorAnim.duration = 250 // milliseconds
        // create a new Listener with the updated radius
        colorAnim.addUpdateListener(
            InnerRingListener(startSize, this, startColor, endColor)
        )
        colorAnim.start()
    }

    /**
     * Runs a 400 ms stroke colour blend; the radius arguments only set the animator's range, which
     * OuterRingListener does not read.
     */
    private fun animateOuterRing(
        startColorValue: Float,
        endColorValue: Float,
        startColor: Int,
        endColor: Int
    ) {
        val valueAnimator = ValueAnimator.ofFloat(startColorValue, endColorValue)
        valueAnimator.duration = 400
        val outerListener = OuterRingListener(this, startColor, endColor)
        valueAnimator.addUpdateListener(outerListener)
        valueAnimator.start()
    }

    override fun setSelected(selected: Boolean) {
        // Repeating the current state starts no animation.
        if (selected == isSelected) {
            return
        }
        if (selected) {
            if (showRecordingWhileSelected) {
                // animate the outer ring to the active state
                animateOuterRing(inactiveRadius,
                    activeRadius,
                    unselectedColor,
                    selectedColor)
            } else {
                animateInnerRing(gap.toFloat(),
                    smallGap.toFloat(),
                    unselectedColor,
                    disabledColor
                )
            }
        } else {
            // animate the outer ring to the inactive state
            if (showRecordingWhileSelected) {
                animateOuterRing(activeRadius,
                    inactiveRadius,
                    selectedColor,
                    unselectedColor)
            } else {
                animateInnerRing(smallGap.toFloat(),
                    gap.toFloat(),
                    disabledColor,
                    unselectedColor)
            }
        }
        // The state is stored after the animation starts, so the check above still compared
        // against the old value.
        super.setSelected(selected)
    }

    companion object {
        const val DEFAULT_STATE = 0
    }

}

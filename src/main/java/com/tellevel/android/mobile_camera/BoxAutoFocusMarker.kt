package com.tellevel.android.mobile_camera

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import com.otaliastudios.cameraview.markers.AutoFocusMarker
import com.otaliastudios.cameraview.markers.AutoFocusTrigger
import com.ixlevik.R

/**
 * Displays a focus box while autofocus is running.
 */
@Keep
class BoxAutoFocusMarker : AutoFocusMarker {
	private lateinit var focusView: View
	/**
	 * Skips the hide if the view has been detached by the time the delayed post runs.
	 */
	private val hideFocus = Runnable {
		if (focusView.isAttachedToWindow) {
			focusView.visibility = View.INVISIBLE
		}
	}

	override fun onAttach(context: Context, container: ViewGroup): View {
		// Lets the container animate the focus box when its visibility changes.
		container.layoutTransition = LayoutTransition()
		return LayoutInflater.from(context)
			.inflate(R.layout.focus_box, container, false)
			.also { focusView = it }
	}

	override fun onAutoFocusEnd(trigger: AutoFocusTrigger, success: Boolean, point: PointF) {
		focusView.postDelayed(hideFocus, DISMISS_DELAY)
	}

	override fun onAutoFocusStart(trigger: AutoFocusTrigger, point: PointF) {
		// Cancels a hide still pending from the previous cycle, so a new autofocus keeps the box
		// visible.
		focusView.removeCallbacks(hideFocus)
		focusView.visibility = View.VISIBLE
	}

	companion object {
		/** How long before the focus box is hidden after autofocus ends. */
		const val DISMISS_DELAY = 1000L

		/** Hides the marker's focus box now (the body of its delayed hide). */
		@JvmStatic
		fun hideFocusView(marker: BoxAutoFocusMarker) = marker.hideFocus.run()
	}
}

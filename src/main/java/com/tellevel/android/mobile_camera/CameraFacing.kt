package com.tellevel.android.mobile_camera

/** The physical orientation of the currently active camera lens. */
enum class CameraFacing {
	/** Determining which lens is active. */
	DETECTING,
	/** The active lens is the front camera. */
	FRONT,
	/** The active lens is the rear camera. */
	REAR
}

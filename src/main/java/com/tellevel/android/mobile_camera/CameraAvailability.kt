package com.tellevel.android.mobile_camera

/** The types of cameras available on the device. */
enum class CameraAvailability {
	/** Camera availability is being determined. */
	UNKNOWN,
	/** The device has no camera. */
	NONE,
	/** The device has a front-facing camera only. */
	FRONT_ONLY,
	/** The device has a rear-facing camera only. */
	REAR_ONLY,
	/** The device has both front-facing and rear-facing cameras. */
	FRONT_AND_REAR
}

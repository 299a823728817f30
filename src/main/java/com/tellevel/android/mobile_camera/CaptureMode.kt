package com.tellevel.android.mobile_camera

/** Whether the camera is capturing photos or video. */
enum class CaptureMode {
	/** The camera is capturing still photos. */
	PHOTO,
	/** The camera is capturing video. */
	VIDEO
}

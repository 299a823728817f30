// Stands for egloo's EGL wrappers and constants in com.otaliastudios.opengl.internal (egl.kt, 0.6.1):
// EglContext, EglDisplay, EglConfig, EglSurface, EGL_NO_* and EGL_* attribute values, all internal to
// the library. Only what opengl/ and egl/surface/ use; values are android.opengl.EGL14's.
package egl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface

data class EglContextHandle(val native: EGLContext?)
data class EglDisplayHandle(val native: EGLDisplay?)
data class EglConfigHandle(val native: EGLConfig)
data class EglSurfaceWrapper(val native: EGLSurface?)

val NO_CONTEXT = EglContextHandle(EGL14.EGL_NO_CONTEXT)
val NO_DISPLAY = EglDisplayHandle(EGL14.EGL_NO_DISPLAY)
val NO_SURFACE = EglSurfaceWrapper(EGL14.EGL_NO_SURFACE)

val NONE = EGL14.EGL_NONE
val RED_SIZE = EGL14.EGL_RED_SIZE
val GREEN_SIZE = EGL14.EGL_GREEN_SIZE
val BLUE_SIZE = EGL14.EGL_BLUE_SIZE
val ALPHA_SIZE = EGL14.EGL_ALPHA_SIZE
val SURFACE_TYPE = EGL14.EGL_SURFACE_TYPE
val WINDOW_BIT = EGL14.EGL_WINDOW_BIT
val PBUFFER_BIT = EGL14.EGL_PBUFFER_BIT
val RENDERABLE_TYPE = EGL14.EGL_RENDERABLE_TYPE
val OPENGL_ES2_BIT = EGL14.EGL_OPENGL_ES2_BIT
val OPENGL_ES3_BIT = EGLExt.EGL_OPENGL_ES3_BIT_KHR

object EglConstants {
    val EGL_NONE = EGL14.EGL_NONE
    val surfaceWidthQuery = EGL14.EGL_WIDTH
    val surfaceHeightQuery = EGL14.EGL_HEIGHT
    val noSurface = NO_SURFACE
}

/*
 * Builds a readable EGL surface over a SurfaceTexture. The surface is created before the base
 * class stores it, using the context's display and config. Creation throws a RuntimeException when
 * EGL returns no surface.
 */
package egl.surface

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import egl.EglConstants
import egl.EglSurfaceWrapper
import opengl.EglContext
import com.otaliastudios.opengl.core.Egloo

/**
 * Re-encapsulation of EGLSurface based on Android system's window (ie a surface texture)
 */
open class WindowEglSurface(
    eglCore: EglContext,
    surfaceTexture: SurfaceTexture,
) : EglReadableSurface(
    eglCore = eglCore,
    eglSurface = createWindowSurface(eglCore, surfaceTexture),
)

private fun createWindowSurface(
    eglCore: EglContext,
    surface: SurfaceTexture,
): EglSurfaceWrapper {
    /**
     * The list holds only the terminator, so no extra surface attributes are requested.
     */
    val surfaceAttributes = intArrayOf(EglConstants.EGL_NONE)
    /**
     * The context's config must be set, or the !! throws.
     */
    val surfaceWrapper = EglSurfaceWrapper(
        EGL14.eglCreateWindowSurface(
            eglCore.display.native,
            eglCore.config!!.native,
            surface,
            surfaceAttributes,
            0,
        ),
    )
    Egloo.checkEglError("eglCreateWindowSurface")
    return if (surfaceWrapper == EglConstants.noSurface) {
        throw RuntimeException("surface was null")
    } else {
        surfaceWrapper
    }
}

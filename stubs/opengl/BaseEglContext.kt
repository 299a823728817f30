// Stands for egloo's com.otaliastudios.opengl.core.EglNativeCore (0.6.1), whose display, context and
// config are private and whose makeSurfaceCurrent/querySurface are internal to the library. Only the
// members that opengl.EglContext and egl/surface call.
package opengl

import android.opengl.EGL14
import com.otaliastudios.opengl.core.Egloo
import egl.EglConfigHandle
import egl.EglContextHandle
import egl.EglDisplayHandle
import egl.EglSurfaceWrapper
import egl.NO_CONTEXT
import egl.NO_DISPLAY

open class BaseEglContext(sharedContext: EglContextHandle, glVersion: Int) {
    var display: EglDisplayHandle = NO_DISPLAY
    var eglContext: EglContextHandle = NO_CONTEXT
    var config: EglConfigHandle? = null
    var surface: EglSurfaceWrapper? = null

    init {
        // A version of 0 leaves the context empty.
        if (glVersion > 0) {
            display = EglDisplayHandle(EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY))
            if (!EGL14.eglInitialize(display.native, IntArray(1), 0, IntArray(1), 0)) {
                throw RuntimeException("unable to initialize EGL14")
            }
            val chosen = EglConfigChooser().chooseConfig(display, glVersion, false)
                ?: throw RuntimeException("Unable to find a suitable EGLConfig")
            config = chosen
            val attributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE)
            eglContext = EglContextHandle(
                EGL14.eglCreateContext(display.native, chosen.native, sharedContext.native, attributes, 0)
            )
            Egloo.checkEglError("eglCreateContext ($glVersion)")
        }
    }

    /** Makes this context current on the given surface. */
    fun requireContext(surface: EglSurfaceWrapper) {
        if (!EGL14.eglMakeCurrent(display.native, surface.native, surface.native, eglContext.native)) {
            throw RuntimeException("eglMakeCurrent failed")
        }
        this.surface = surface
    }

    /** Queries a value of the surface, such as EGL14.EGL_WIDTH. */
    fun querySurface(surface: EglSurfaceWrapper, what: Int): Int {
        val value = IntArray(1)
        EGL14.eglQuerySurface(display.native, surface.native, what, value, 0)
        return value[0]
    }
}

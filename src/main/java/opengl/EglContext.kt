package opengl

import android.opengl.EGL14
import android.opengl.EGLContext
import egl.EglContextHandle
import egl.NO_CONTEXT
import egl.NO_DISPLAY
import egl.NO_SURFACE

/** An EGL context, which handles the communication between OpenGL ES and the native windowing system.  */
class EglContext : BaseEglContext {
    /** Constructor. Creates an empty context.  */
    constructor() : super(EglContextHandle(EGL14.EGL_NO_CONTEXT), 0)

    /**
     * Constructor
     *
     * @param context The EGLContext
     * @param glVersion The OpenGL ES version
     */
    internal constructor(context: EGLContext?, glVersion: Int) : super(EglContextHandle(context), glVersion)

    /** Releases this context and its resources.  */
    fun release() {
        // Teardown order: unbind surfaces and context, destroy this context, release the thread,
        // then terminate the display.
        if (display !== NO_DISPLAY) {
            val currentSurface = NO_SURFACE
            val currentContext = NO_CONTEXT
            // EGL defers destroying a context that is still current, so it is unbound first.
            EGL14.eglMakeCurrent(
                    display.native,
                    currentSurface.native,
                    currentSurface.native,
                    currentContext.native
            )
            EGL14.eglDestroyContext(display.native, eglContext.native)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(display.native)
        }

        // Fields are reset even when nothing was released, so a later call, such as from finalize,
        // skips the teardown.
        display = NO_DISPLAY
        eglContext = NO_CONTEXT
        surface = null
    }

    /** @exclude
     */
    fun finalize() {
        release()
    }

    companion object
}

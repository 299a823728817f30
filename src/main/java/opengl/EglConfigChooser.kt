/*
 * Asks EGL for one framebuffer configuration with 8-bit red, green, blue and alpha, usable for
 * window and pbuffer surfaces and renderable at the requested OpenGL ES level. The attribute list
 * is built and passed to eglChooseConfig with room for a single result, and the first slot is
 * wrapped in a handle. A failed call is logged and yields null.
 */
package opengl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.util.Log
import egl.ALPHA_SIZE
import egl.BLUE_SIZE
import egl.EglConfigHandle
import egl.EglDisplayHandle
import egl.GREEN_SIZE
import egl.NONE
import egl.OPENGL_ES2_BIT
import egl.OPENGL_ES3_BIT
import egl.PBUFFER_BIT
import egl.RED_SIZE
import egl.RENDERABLE_TYPE
import egl.SURFACE_TYPE
import egl.WINDOW_BIT

/**
 * Class which selects an EGL configuration.
 */
open class EglConfigChooser {
    /**
     * Choose the EGL configuration.
     *
     * @param display The EGL display
     * @param glVersion The minimum OpenGL ES version
     * @param requiresMsaa True if the configuration must be recordable
     * @return The EGL configuration
     */
    fun chooseConfig(
            display: EglDisplayHandle,
            glVersion: Int,
            requiresMsaa: Boolean
    ): EglConfigHandle? {
        // EGL requires a config to support every bit in the renderable mask, so a version of 3 or
        // more asks for both ES3 and ES2; anything lower, including 0, asks for ES2 only.
        val supportedTypes = if (glVersion >= 3) OPENGL_ES3_BIT or OPENGL_ES2_BIT else OPENGL_ES2_BIT

        // When requiresMsaa is false the slot pair becomes NONE, 0, and since NONE ends an EGL
        // attribute list the trailing entries are ignored.
        val attributes =
                intArrayOf(
                        RED_SIZE,
                        8,
                        GREEN_SIZE,
                        8,
                        BLUE_SIZE,
                        8,
                        ALPHA_SIZE,
                        8,
                        SURFACE_TYPE,
                        WINDOW_BIT or PBUFFER_BIT,
                        RENDERABLE_TYPE,
                        supportedTypes,
                        // 12610 is EGL_RECORDABLE_ANDROID
                        if (requiresMsaa) 12610 else NONE,
                        if (requiresMsaa) 1 else 0,
                        NONE
                )

        val configList = arrayOfNulls<EglConfigHandle>(1)
        val numConfigs = IntArray(1)
        val eglConfigs = arrayOfNulls<EGLConfig>(configList.size)
        val configSpecified =
                EGL14.eglChooseConfig(
                        display.native,
                        attributes,
                        0,
                        eglConfigs,
                        0,
                        eglConfigs.size,
                        numConfigs,
                        0
                )

        // A successful call that matches no config leaves the slot null, so null is also returned
        // then.
        if (configSpecified) {
            for (i in configList.indices) {
                configList[i] =
                        if (eglConfigs[i] == null) null
                        else EglConfigHandle(eglConfigs[i]!!)
            }
        }

        if (!configSpecified) {
            Log.w(
                    "EglConfigChooser",
                    "Unable to find RGB8888 / $glVersion EGLConfig"
            )
            return null
        }

        return configList[0]
    }

    companion object
}

/*
 * Pairs an EGL context with a surface; negative width or height means unset.
 */
package egl.surface

import egl.EglSurfaceWrapper
import opengl.EglContext

open class EglSurfaceBase(
    var eglCore: EglContext,
    var eglSurface: EglSurfaceWrapper,
) {
    var width = -1
    var height = -1
}

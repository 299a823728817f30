package egl.surface

import android.graphics.Bitmap
import android.opengl.GLES20
import egl.EglConstants
import egl.EglSurfaceWrapper
import opengl.EglContext
import com.otaliastudios.opengl.core.Egloo
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

abstract class EglReadableSurface(
    eglCore: EglContext,
    eglSurface: EglSurfaceWrapper,
) : EglSurfaceBase(
    eglCore = eglCore,
    eglSurface = eglSurface,
) {

    /**
     * Writes the current surface contents to the stream as a compressed bitmap
     * <p>
     * Uses width and height from base class, querying the surface when they are unset
     *
     * @param stream  out file stream to write thumbnail image to
     * @param format  The format of the compressed image
     */
    fun writeBitmap(
        stream: OutputStream,
        format: Bitmap.CompressFormat,
    ) = with(eglCore) {
        // The context must be current on this surface before it is queried or its pixels are read.
        requireContext(eglSurface)
        val width = if (this@EglReadableSurface.width < 0) {
            querySurface(eglSurface, EglConstants.surfaceWidthQuery)
        } else {
            this@EglReadableSurface.width
        }
        val height = if (this@EglReadableSurface.height < 0) {
            querySurface(eglSurface, EglConstants.surfaceHeightQuery)
        } else {
            this@EglReadableSurface.height
        }

        // Holds 4 bytes per pixel for RGBA, e.g. 1280x720 gives 3,686,400 bytes. glReadPixels
        // needs a direct buffer.
        val buf = ByteBuffer.allocateDirect(width * height * BYTES_PER_FRAME)
        buf.order(ByteOrder.LITTLE_ENDIAN)
        GLES20.glReadPixels(
            0,
            0,
            width,
            height,
            GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE,
            buf,
        )
        Egloo.checkGlError("glReadPixels")

        // Rewinds the buffer so copyPixelsFromBuffer reads from the start.
        buf.rewind()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(buf)
        // Quality 90 is ignored by lossless formats such as PNG. After recycle the bitmap must not
        // be used.
        bitmap.compress(format, 90, stream)
        bitmap.recycle()
    }

    companion object {

        private const val BYTES_PER_FRAME = 4
    }
}

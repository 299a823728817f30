package app.camera

import java.io.File

internal class FileRef(val file: File) {
    /**
     * The empty companion gives a target for extension functions on FileRef.
     */
    companion object
}

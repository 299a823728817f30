package app.camera

import java.io.File

internal class FileRef(val file: File) {
    /**
     * The empty companion gives a target for extension functions on FileRef.
     */
    companion object
}

/** Bytes free for this app on the storage that holds [FileRef.file]. */
internal fun FileRef.bytesAvailable(): Long = file.usableSpace

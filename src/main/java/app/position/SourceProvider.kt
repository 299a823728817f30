package app.position

/**
 * Implemented by classes that carry [SourceInfo].
 */
interface SourceProvider {

    /**
     * Position and label of the declaration carried by this object.
     */
    val sourceInfo: SourceInfo
}

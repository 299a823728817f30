package app.position

/**
 * Source information of a declaration.
 */
interface SourceInfo {

    /**
     * Returns the position in file of the declaration.
     */
    val position: Position

    /**
     * Returns the label of this declaration.
     */
    val label: String
}

package app.position

/**
 * Kind of declaration reported to a [DiagnosticSink].
 */
public enum class DeclarationKind {
    /**
     * Declaration order fixes ordinal(), so reordering changes ordinal values and comparisons.
     */
    PACKAGE,
    CLASSIFIER
}

package app.position

/**
 * Receives reports of declarations with their file path and [Position].
 */
public interface DiagnosticSink {

    /** Whether reports are recorded. */
    val isEnabled: Boolean

    /**
     * Reports a declaration at [position] in [filePath].
     */
    fun report(filePath: String, position: Position, name: String?, kind: DeclarationKind?, details: String?)

    /** Disabled implementation that records nothing. */
    public object Disabled : DiagnosticSink {
        // Always false, and report ignores every call, so nothing is ever recorded.
        override val isEnabled: Boolean get() = false
        override fun report(filePath: String, position: Position, name: String?, kind: DeclarationKind?, details: String?) {}
    }
}

package app.capture;

/**
 * IntakeMode enum used to represent how things were imported, i.e. via Share with or Import from.
 */
public enum IntakeMode {
    /**
     * The labels are display text and differ from the constant names.
     */
    SHARE("Share"), IMPORT("Import");

    public final String label;

    IntakeMode(final String label) {
        this.label = label;
    }
}

/*
 * Names the two capture entry points, each with a display label.
 */
package app.capture;

public enum CaptureSource {
    WIDGET("Widget"),
    CAPTURE_MENU("Capture Menu");

    public String label;
    CaptureSource(String label) {
        this.label = label;
    }
}

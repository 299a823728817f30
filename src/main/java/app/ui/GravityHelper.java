/*
 * Maps gravity codes 0, 1 and 2 to start, end and horizontally centred text, each also vertically
 * centred, and keeps the last code so callers can read it back.
 */
package app.ui;

import android.view.Gravity;
import android.widget.TextView;

public class GravityHelper {

    public int gravity;

    public void applyGravity(TextView view, int inputGravity) {
        int flags;
        gravity = inputGravity;
        switch (gravity) {
            case 0:
                flags = Gravity.START | Gravity.CENTER_VERTICAL;
                break;
            case 1:
                flags = Gravity.END | Gravity.CENTER_VERTICAL;
                break;
            case 2:
                flags = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                break;
            default:
                // The view keeps its previous gravity when this throws.
                throw new IllegalArgumentException("invalid gravity specified");
        }
        view.setGravity(flags);
    }

}

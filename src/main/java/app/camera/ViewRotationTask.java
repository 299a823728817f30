/*
 * Holds a view and an angle and applies the angle as the view's rotation when run, letting the
 * change be scheduled like any other Runnable.
 */
package app.camera;

import android.view.View;

public final class ViewRotationTask implements Runnable {
    public final View view;
    public final float rotation;

    public ViewRotationTask(View view, float rotation) {
        this.view = view;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        View view = this.view;
        float rotation = this.rotation;
        view.setRotation(rotation);
    }
}

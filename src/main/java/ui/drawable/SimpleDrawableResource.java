/*
 * Concrete drawable resource whose size is estimated at four bytes per intrinsic pixel and whose
 * recycle does nothing.
 */
package ui.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public final class SimpleDrawableResource extends DrawableResource<Drawable> {

    public SimpleDrawableResource(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize() {
        // A 10 by 20 drawable gives 800. A width of -1, meaning no intrinsic size, gives a
        // negative product, which is raised to 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
    }

    @NonNull
    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) drawable.getClass();
    }
}

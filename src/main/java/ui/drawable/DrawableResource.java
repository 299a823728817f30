/*
 * Base cache resource that holds one non-null Drawable. initialize readies the backing bitmap
 * before drawing, and get hands out a fresh copy built from the drawable's constant state whenever
 * it has one.
 */
package ui.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.util.Objects;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

public abstract class DrawableResource<T extends Drawable> implements Resource, Initializable {

    @NonNull
    public final T drawable;

    public DrawableResource(@NonNull T drawable) {
        this.drawable = Objects.requireNonNull(drawable, "Argument must not be null");
    }

    @Override
    public void initialize() {
        Drawable drawable = this.drawable;
        // For a GifDrawable the first frame's bitmap is prepared; other drawable types get no
        // preparation.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }

    @Override
    public Object get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        // Without a constant state the single stored drawable itself is returned, so every caller
        // shares it.
        return constantState == null ? drawable : constantState.newDrawable();
    }
}

/*
 * Glide transition options typed for Drawable results, with no additions of their own.
 */
package ui.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.TransitionOptions;

public final class DrawableOptions extends TransitionOptions<DrawableOptions, Drawable> {}

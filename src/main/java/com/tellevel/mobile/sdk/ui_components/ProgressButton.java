/*
 * A MaterialButton that disables itself while loading and draws a square spinner drawable over
 * itself at the left, center or right. showProgress and hideProgress change the loading state,
 * start or stop the spinner, and invalidate the view. An Animatable spinner runs itself; any other
 * drawable has its level driven by an endlessly repeating alpha animation that onDraw samples each
 * frame. XML attributes choose the drawable, the initial loading state and the alignment.
 */
package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import app.ui.FieldRowAttributes;

import com.ixlevik.R;
import com.google.android.material.button.MaterialButton;

public class ProgressButton extends MaterialButton {
    // 0 = left, 1 = center, anything else = right
    public int spinnerAlignment = 2;
    /**
     * Guards showProgress and hideProgress so that repeated calls do nothing.
     */
    public boolean loading;
    /**
     * It stays null when the button is built with null attrs, and onDraw then draws nothing while
     * loading.
     */
    public Drawable spinner;
    public Animation pulseAnimation; // drives the drawable level when the drawable is not Animatable
    public Transformation transformation;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, FieldRowAttributes.switchAttributes);
            if (a.hasValue(1)) {
                spinner = a.getDrawable(1);
            } else {
                // load "default" spinner
                spinner = context.getResources().getDrawable(R.drawable.default_progress_spinner, null);
            }
            boolean isLoading = a.getBoolean(0, false);
            // The default of 2 places the spinner at the right.
            spinnerAlignment = a.getInt(2, 2);
            // loading is still false here, so showProgress runs in full and hideProgress does
            // nothing.
            if (isLoading) {
                showProgress();
            } else {
                hideProgress();
            }
            a.recycle();
        }
    }

    private void loadProgressAnimation() {
        // The animation is created once and reused, and only for a spinner that is not Animatable.
        if (pulseAnimation == null && !(spinner instanceof Animatable)) {
            transformation = new Transformation();
            // The animation only serves as a clock for the drawable level and is never applied to
            // the view: alpha runs linearly from 0 to 1 over 2000 ms and restarts.
            pulseAnimation = new AlphaAnimation(0.0f, 1.0f);
            pulseAnimation.setRepeatMode(Animation.RESTART);
            pulseAnimation.setDuration(2000);
            pulseAnimation.setInterpolator(new LinearInterpolator());
            pulseAnimation.setRepeatCount(Animation.INFINITE);
        }
    }

    public void showProgress() {
        if (!loading) {
            loading = true;
            // The button stays disabled while loading and is re-enabled by hideProgress.
            setEnabled(false);
            loadProgressAnimation();
            if (spinner instanceof Animatable) {
                ((Animatable) spinner).start();
            } else {
                // For a non-Animatable spinner, loadProgressAnimation has just ensured this is
                // non-null.
                pulseAnimation.start();
            }
            // triggers update
            postInvalidate();
        }
    }

    public void hideProgress() {
        if (loading) {
            loading = false;
            setEnabled(true);
            if (spinner instanceof Animatable) {
                ((Animatable) spinner).stop();
            } else if (pulseAnimation != null) {
                pulseAnimation.cancel();
            }
            // triggers update
            postInvalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spinner != null && loading) {
            float dip = 10f;
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
            // Any nonzero vertical padding replaces the 10dp default; e.g. height 48 with padding
            // 12 gives a 24 square at top 12.
            float btnPadding = Math.max(getPaddingTop(), getPaddingBottom());
            if (btnPadding > 0) {
                padding = btnPadding;
            }
            int size = (int) (getHeight() - 2 * padding);
            int top = (int) padding;
            int left;
            if (spinnerAlignment == 0) {
                left = getPaddingLeft();
            } else if (spinnerAlignment == 1) {
                left = getWidth() / 2 - size / 2;
            } else {
                // right
                left = getWidth() - getPaddingRight() - size;
            }
            spinner.setBounds(left, top, left + size, top + size);
            spinner.draw(canvas);
            if (pulseAnimation != null) {
                long t = getDrawingTime();
                pulseAnimation.getTransformation(t, transformation);
                float scale = transformation.getAlpha();
                // Maps alpha 0..1 onto the drawable level range 0..10000; e.g. 1000 ms into a
                // cycle gives 0.5 and level 5000.
                int level = (int) (scale * 10000);
                spinner.setLevel(level);
                // Requests the next frame so the level keeps moving; once loading is false this
                // branch is skipped and the requests stop.
                postInvalidateOnAnimation();
            }
        }
    }
}

/*
 * SeekBar that, after its normal drawing, writes the current progress as white 14sp text centred
 * horizontally on the thumb's x position and vertically on the track.
 */
package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar that can show the current value with the label
 */
public class DiscreteSlider extends AppCompatSeekBar {
   public Paint labelPaint;
   public Rect labelBounds;

   public DiscreteSlider(Context context, AttributeSet attrs) {
      super(context, attrs);

      labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
      labelPaint.setColor(Color.WHITE);
      labelPaint.setStyle(Paint.Style.FILL);
      labelPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
      labelPaint.setTextAlign(Paint.Align.CENTER);
      Typeface typeface = Typeface.SANS_SERIF;
      if (typeface != null) {
         labelPaint.setTypeface(typeface);
      }
      labelBounds = new Rect();
   }

   @Override
   public void onDraw(final Canvas canvas) {
      super.onDraw(canvas);

      String label = String.valueOf(getProgress());
      labelPaint.getTextBounds(label, 0, label.length(), labelBounds);

      int width = getWidth() - getPaddingLeft() - getPaddingRight();
      // Integer arithmetic: with a width of 300, progress 3 and max 10, the label sits 90 px to
      // the right of the left padding.
      int thumbX = getPaddingLeft() + (width * getProgress()) / getMax();
      float thumbY = getPaddingTop() + ((getHeight() - getPaddingTop() - getPaddingBottom()) / 2);

      // Lowering the baseline by half the text height (less 3 px) centres the digits vertically on
      // the track.
      canvas.drawText(label, thumbX, thumbY + (labelBounds.height() / 2) - 3, labelPaint);
   }
}

/*
 * Button that paints its own background drawable and, when an indicator drawable and non-empty
 * indicator text are both set, a badge with the text centred on it. setBackground only stores the
 * drawable, and onDraw paints it. onMeasure grows the measured size by half the badge so the badge
 * can overhang the background. The badge drawable, text, colour and text size in sp come from
 * FieldRowAttributes.optionAttributes at indexes 0 to 3.
 */
package com.tellevel.mobile.sdk.ui_components;

import app.ui.FieldRowAttributes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonWithIndicator extends AppCompatButton {

   public Drawable backgroundDrawable;
   public Drawable indicatorDrawable;

   /**
    * The empty default keeps the equals and isEmpty checks from seeing null until the text is set.
    */
   public String indicatorText = "";
   public int indicatorTextSp;
   public float indicatorTextSize;
   public int indicatorColor;
   public Typeface typeface;
   public final Rect textBounds = new Rect();
   public final Paint textPaint = new Paint();

   public ButtonWithIndicator(Context context, AttributeSet attrs) {
      super(context, attrs);

      TypedArray ta = context.obtainStyledAttributes(attrs, FieldRowAttributes.optionAttributes);

      if (ta.hasValue(0)) {
         indicatorDrawable = ta.getDrawable(0);
      }

      if (ta.hasValue(1)) {
         indicatorText = ta.getString(1);
      }

      // Without this attribute the colour is 0 and the size is 0 sp.
      indicatorColor = ta.getInt(2, 0);

      indicatorTextSp = ta.getInt(3, 0);

      typeface = Typeface.SANS_SERIF;

      invalidate();

      ta.recycle();
   }

   public String getIndicatorText() {
      return indicatorText;
   }

   /**
    * The bounds (and size) of the LayoutButton is the size of
    * the ButtonDrawable.
    */
   @Override
   public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);

      // now it is safe to get ButtonDrawable Width & Height
      if (backgroundDrawable != null) {
         final int width = backgroundDrawable.getIntrinsicWidth();
         final int height = backgroundDrawable.getIntrinsicHeight();
         // The overhang is half the indicator's height. For example, a 100x40 background with a 20
         // px indicator measures 110x50.
         final int overhangSize = indicatorDrawable != null  && !indicatorText.equals("")?
                                         indicatorDrawable.getIntrinsicHeight() / 2
                                 : 0;
         // With no background drawable, the size measured by super is kept.
         setMeasuredDimension(width + overhangSize, height + overhangSize);
      }
   }

   /***
    * Override the setBackgroundDrawableResource so that it can be
    * called from XML like a normal button.
    */
   @Override
   public void setBackgroundResource(final int resId) {
      setBackground(getResources().getDrawable(resId,
              getContext().getTheme()));
   }

   /***
    * Override setBackground() so that it can be called from
    * XML for buttons with a background.
    */
   @Override
   public void setBackground(final Drawable backgroundDrawable) {
      // super is not called, so the drawable is only painted in onDraw. backgroundDrawable has no
      // field initializer, so a value stored here while the superclass constructor runs is kept.
      if (this.backgroundDrawable != backgroundDrawable) {
         this.backgroundDrawable = backgroundDrawable;
         invalidate();
      }
   }

   public void setIndicatorText(String text) {
      indicatorText = text;

      // The measured size depends on whether the text is empty, so a new layout pass is requested.
      requestLayout();
      invalidate();
   }

   public void setIndicatorText(int numerical) {
      setIndicatorText(String.valueOf(numerical));
   }

   @Override
   public void onDraw(final Canvas canvas) {
      final Drawable backgroundDrawableLocal = backgroundDrawable;

      // Three cases: badge with background, badge over the text, and plain.
      if (!TextUtils.isEmpty(indicatorText)) {
         if (indicatorDrawable != null) {
            int left = 0;
            int top = 0;
            int size = indicatorDrawable.getIntrinsicWidth();
            int halfSize = size / 2;

            // Offset the background by half the indicator size
            if (backgroundDrawableLocal != null) {
               backgroundDrawableLocal.setBounds(halfSize,
                       halfSize,
                       backgroundDrawableLocal.getIntrinsicWidth() + halfSize,
                        halfSize + backgroundDrawableLocal.getIntrinsicHeight());
               backgroundDrawableLocal.draw(canvas);
            } else {
               // now looking for 0th line bounds
               Rect r = new Rect();  // Rect will be populated with bounds
               getLineBounds(0, r);  // first line

               Layout layout = getLayout();
               // When there is no background, the badge is centred on the start of the first
               // line's baseline.
               left = (int) layout.getPrimaryHorizontal(0) - halfSize;
               top = layout.getLineBaseline(0) - halfSize;
            }

            super.onDraw(canvas);

            indicatorDrawable.setBounds(left,
                    top,
                    left + size,
                    top + size);
            indicatorDrawable.draw(canvas);

            // The pixel size is computed on the first draw and then cached. A value of 0 sp keeps
            // it 0, so it is recomputed on each draw.
            if (indicatorTextSize == 0) {
               indicatorTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                       indicatorTextSp,
                       getResources().getDisplayMetrics());
            }
            textPaint.setTextSize(indicatorTextSize);
            textPaint.setColor(indicatorColor);
            textPaint.setAntiAlias(true);
            if (typeface != null) {
               textPaint.setTypeface(typeface);
            }
            textPaint.getTextBounds(indicatorText, 0, indicatorText.length(), textBounds);

            // Text bounds are measured from the baseline, so subtracting their centre centres the
            // text on the badge. For example, a 20 px badge at 0,0 with a bounds centre of (6, -7)
            // draws at (4, 17).
            float x = left + halfSize - textBounds.exactCenterX();
            float y = top + halfSize - textBounds.exactCenterY();

            canvas.drawText(indicatorText, x, y, textPaint);
         } else {
            super.onDraw(canvas);
         }
      } else {
         if (backgroundDrawableLocal != null) {
            backgroundDrawableLocal.setBounds(0,
                    0,
                    backgroundDrawableLocal.getIntrinsicWidth(),
                    backgroundDrawableLocal.getIntrinsicHeight());
            backgroundDrawableLocal.draw(canvas);
         }
         super.onDraw(canvas);
      }
   }

}

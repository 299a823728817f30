/*
 * Draws recording amplitudes as a line of connected segments. reset fills the view with 121 flat
 * blank samples, the first start or add replaces them, and add keeps only the newest 121 samples.
 * onSizeChanged computes stepWidth and scale, and onDraw uses both; until the size is known,
 * height is -1 and stepWidth is 0. The samples and their mute flags survive state saving in a
 * Bundle that also holds the parent state.
 */
package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevik.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Share of the soundWaves of the audio recording.
 */
public class AmplitudeWaveFormView extends View {

   public final Logger log = LoggerFactory.getLogger("AmplitudeWaveFormView");

   /**
    * One shared sample with value 0, which is drawn at the bottom edge.
    */
   public final Sample blankSample = new Sample(true, 0);

   /**
    * Amplitude units per pixel, set in onSizeChanged.
    */
   public float scale = 1.0f;
   public int height = -1;
   public int width = -1;
   public List<Sample> samples = new ArrayList<>();

   public boolean invalidated;

   public Paint activePaint;
   public Paint mutedPaint;

   // horizontal distance in pixels between two consecutive samples
   public float stepWidth;
   /**
    * False after reset, so that start knows to clear the blank samples.
    */
   public boolean hasData = false;
   // whether samples added now are drawn as muted
   public boolean muted;

   public AmplitudeWaveFormView(Context context, AttributeSet attrs) {
      super(context, attrs);

      int activeColor = getResources().getColor(R.color.color_secondary);
      int mutedColor = getResources().getColor(R.color.grey_05);

      activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      activePaint.setStyle(Paint.Style.STROKE);
      activePaint.setStrokeWidth(6f);
      activePaint.setColor(activeColor);
      activePaint.setDither(true);
      activePaint.setStrokeJoin(Paint.Join.ROUND);
      activePaint.setStrokeCap(Paint.Cap.ROUND);
      mutedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      mutedPaint.setStyle(Paint.Style.STROKE);
      mutedPaint.setStrokeWidth(6f);
      mutedPaint.setColor(mutedColor);
      mutedPaint.setDither(true);
      mutedPaint.setStrokeJoin(Paint.Join.ROUND);
      mutedPaint.setStrokeCap(Paint.Cap.ROUND);
   }

   /**
    * Waiting to (re)start recording: a flat, muted line across the whole width.
    */
   public void reset() {
      hasData = false;
      samples.clear();
      // 121 samples give 120 segments across the width.
      for (int i = 0; i <= 120; i++) {
         samples.add(blankSample);
      }
      invalidate();
   }

   /**
    * Recording runs: the idle line gives way to the samples that arrive. Repeated calls keep the
    * samples already drawn.
    */
   public void start() {
      if (!hasData) {
         samples.clear();
         hasData = true;
      }
      invalidate();
   }

   public void changeMuteState(boolean muted) {
      this.muted = muted;
   }

   /**
    * Appends one amplitude (0 to Short.MAX_VALUE). Only the newest 121 samples are kept: 120
    * segments span the width (see onSizeChanged).
    */
   public void add(int amplitude) {
      samples.add(new Sample(muted, amplitude));
      while (samples.size() > 121) {
         samples.remove(0);
      }
      hasData = true;
      invalidate();
   }

   @Override
   public void onDraw(final Canvas canvas) {
      if (samples.size() > 0) {
         Iterator<Sample> samplesIt = samples.iterator();
         Sample init = samplesIt.next();
         Sample last = init;
         int i = 1;
         // The y coordinate is ceil(height - value / scale). With height 200 the scale is 163.835,
         // so an amplitude of 16384 maps to y 100 and an amplitude of 0 maps to y 200.
         float lastCeil = (float) Math.ceil(height - (last.value / scale));

         while (samplesIt.hasNext()) {
            Sample current = samplesIt.next();
            // determine the end point of this segment in the view
            float nCeil = (float) Math.ceil(height - (current.value / scale));

            // The colour of each segment comes from the mute flag of its starting sample.
            canvas.drawLine((i - 1) * stepWidth, lastCeil, i * stepWidth, nCeil, last.muted ? mutedPaint : activePaint);

            lastCeil = nCeil;
            last = current;

            i++;
         }

      }
   }

   @Override
   public void onRestoreInstanceState(Parcelable state) {
      if (state instanceof Bundle) {
         Bundle data = (Bundle) state;
         // The two arrays are read by the same index, so they are expected to be present and equal
         // in length, as onSaveInstanceState writes them.
         float[] samples = data.getFloatArray("samples");
         boolean[] mutes = data.getBooleanArray("mutes");
         this.samples.clear();

         for (int i = 0; i < samples.length; i++) {
            this.samples.add(new Sample(mutes[i], samples[i]));
         }
         // The nested parent state is handed on to View.
         state = data.getParcelable("parent");
         log.debug("onRestoreInstanceState() width:{}, height: {}", width, height);
      }
      super.onRestoreInstanceState(state);
   }

   @Override
   public Parcelable onSaveInstanceState() {
      log.debug("onSaveInstanceState()");
      Bundle bundle = new Bundle();
      float[] samples = new float[this.samples.size()];
      boolean[] mutes = new boolean[this.samples.size()];

      for (int i = 0; i < samples.length; i++) {
         Sample s = this.samples.get(i);
         samples[i] = s.value;
         mutes[i] = s.muted;
      }

      bundle.putFloatArray("samples", samples);
      bundle.putBooleanArray("mutes", mutes);
      bundle.putParcelable("parent", super.onSaveInstanceState());

      return bundle;
   }

   @Override
   public void onSizeChanged(final int w, final int h, int oldw, int oldh) {
      log.debug("onSizeChanged() new: {}x{} old: {}x{}", w, h, oldw, oldh);

      height = h;
      width = w;
      // The step is rounded up. A width of 1000 gives 8.34, rounded to 9, so the 120 segments span
      // 1080 px.
      stepWidth = (float) Math.ceil(width / 120.0f);
      // Short.MAX_VALUE maps to the full height of the view.
      scale = ((float) Short.MAX_VALUE) / (float) height;
   }

   public static class Sample {
      public final boolean muted;
      public final float value;

      public Sample(boolean isMuted, float value) {
         this.muted = isMuted;
         this.value = value;
      }
   }
}

/*
 * Field row whose EditText is set up from styled attributes in applyAttributes: the initial value,
 * an input type code, a length limit, the hint and the text gravity. The value, hint, gravity and
 * enabled accessors all act on that EditText, so they need applyAttributes to have run first.
 * setChangeListener installs at most one watcher, which writes the cellular upload limit into the
 * settings of the SettingsActivity reached through the listener.
 */
package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ixlevik.R;
import com.ixlevik.activity.SettingsActivity;

import app.ui.DigitMaskTextWatcher;
import app.ui.FieldRow;
import app.ui.GravityHelper;

import app.camera.ClickDispatcher3;
import app.camera.FlashObserver;

import app.util.AppUtils;

/**
 * Edit Text Field Row
 */
public class EditTextFieldRow extends FieldRow {

   public TextWatcher changeWatcher;

   public interface ChangeListener {
   }

   public EditText editText;
   public GravityHelper textHelper;

   public EditTextFieldRow(final Context context,
                           final AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   public void applyAttributes(final TypedArray ta) {
      editText = findViewById(R.id.edit_text);
      textHelper = new GravityHelper();

      EditText editTextLocal = editText;

      String value = ta.getString(16);
      if (value != null) {
         editTextLocal.setText(value);
      }

      Integer inputType = ta.getInteger(4, -1);
      // Codes 0 to 7 choose the keyboard and filters. A missing attribute (-1) or an unknown code
      // leaves the EditText's own input type.
      switch (inputType) {
         case 0:
            editTextLocal.setInputType(InputType.TYPE_CLASS_TEXT);
            break;
         case 1:
            editTextLocal.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            break;
         case 2:
            editTextLocal.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_NORMAL);
            editTextLocal.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(14) });
            break;
         case 3:
            editTextLocal.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            break;
         case 4:
            editTextLocal.setInputType(InputType.TYPE_CLASS_NUMBER);
            // Code 4 accepts only digits and dashes, up to 10 characters, and is formatted by
            // DigitMaskTextWatcher.
            editTextLocal.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
            editTextLocal.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10) });
            editTextLocal.addTextChangedListener(new DigitMaskTextWatcher());
            break;
         case 5:
            editTextLocal.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            break;
         case 6:
            editTextLocal.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            break;
         case 7:
            editTextLocal.setInputType(InputType.TYPE_CLASS_NUMBER);
            break;
      }

      int maxLength = ta.getInteger(8, -1);
      if (maxLength > 0) {
         // setFilters replaces any earlier filters, so maxLength overrides the 14 or 10 character
         // limit of codes 2 and 4.
         editTextLocal.setFilters(new InputFilter[]{
                 new InputFilter.LengthFilter(maxLength) });
      }

      String hint = ta.getString(20);
      if (hint != null) {
         editTextLocal.setHint(hint);
      }

      // configure gravity
      textHelper.applyGravity(editTextLocal, ta.getInteger(17, 0));

      setOnClickListener(new ClickDispatcher3(this));
   }

   @Override
   public int getContentLayout() {
      return R.layout._field_row_edit_text;
   }

   public String getValue() {
      return editText.getText().toString();
   }


   public void setValue(CharSequence value) {
      editText.setText(value);
   }

   public void setHint(CharSequence value) {
      editText.setHint(value);
   }

   public void setHint(int resId) {
      editText.setHint(resId);
   }

   /**
    * Call this method to change the alignment of the text
    * @param gravity the text gravity
    */
   public void setTextGravity(int gravity) {
      textHelper.applyGravity(editText, gravity);
   }

   /**
    * Getter for RowView text gravity attribute.
    */
   @SuppressWarnings("unused")
   public int getTextGravity() {
      return textHelper.gravity;
   }

   /**
    * Pass null to clear the listener
    */
   public void setChangeListener(final ChangeListener l) {
      // Any watcher held in changeWatcher is removed before a new one is added.
      editText.removeTextChangedListener(changeWatcher);
      if (l == null) {
         return;
      }

      changeWatcher = new TextWatcher() {
         @Override
         public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // The listener must be a FlashObserver whose target is a SettingsActivity, or this
            // cast throws ClassCastException on the first edit.
            SettingsActivity settings = (SettingsActivity)((FlashObserver)l).target;
            // oldValue stays "" when the stored limit is negative.
            String oldValue = "";
            int cellValue = settings.settings.getCellUploadLimitMb();
            if (cellValue >= 0) {
               oldValue = "" + settings.settings.getCellUploadLimitMb();
            }
            // Empty text changes nothing, and text that is not a number is only logged.
            if (!AppUtils.isEmpty(s)) {
               try {
                  int uploadLimit = Integer.parseInt(s.toString());
                  // Values from 0 to 16000 are stored. For example, "20000" instead puts the
                  // previous limit, such as "50", back into the settings row.
                  if(uploadLimit >= 0 && uploadLimit <= 16000) {
                     settings.settings.setCellUploadLimitMb(uploadLimit);
                  }
                  else {
                     settings.cellUploadLimitRow.setValue(oldValue);
                  }
               } catch (NumberFormatException e) {
                  settings.log.warn(e.getMessage(), e);
               }
            }
         }

         @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

         @Override public void afterTextChanged(Editable s) { }
      };

      editText.addTextChangedListener(changeWatcher);
   }

   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      // The inner EditText has to be toggled as well, because disabling the row alone leaves it
      // editable.
      editText.setEnabled(enabled);
   }
}

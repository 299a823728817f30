/*
 * An editable row for phone numbers whose label is followed by the selected country's dial code in
 * a separate color. applyAttributes injects the login launcher through the application component
 * and picks the country from the subscriber it builds, using "US" when there is no subscriber or
 * no country. It then wires the label and draws it. setCountry reloads country data only when the
 * ISO code differs (ignoring case), switches the hint and redraws the label.
 */
package com.ixlevik.sdk.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import app.bootstrap.BaseApplication;
import app.camera.ClickDispatcher2;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.model.Subscriber;
import com.tellevel.mobile.sdk.ui_components.EditTextFieldRow;
import com.ixlevik.R;

import country.Country;
import country.CountryData;

import java.util.Locale;

import javax.inject.Inject;

/**
 * An {@link EditTextFieldRow} for phone numbers which shows the country calling code after the label.
 */
public class PhoneFieldRow extends EditTextFieldRow {
	public TextView          label2;
	public Country countryInfo;

	public static final int         DEFAULT_VALUE = 0;
	@Inject
	public LoginLauncher loginSession;

	public PhoneFieldRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void applyAttributes(TypedArray attrs) {
		super.applyAttributes(attrs);
		BaseApplication app = (BaseApplication) getContext().getApplicationContext();
		// Injection must come first, because loginSession is used right after it.
		app.appComponent.injectPhoneField(PhoneFieldRow.this);

		Subscriber subscriber;
		subscriber = loginSession.buildSubscriber();
		// setCountry runs before label2 is assigned, so its refreshLabel call returns early, and
		// the label is drawn below instead.
		setCountry(subscriber != null ? subscriber.partnerCountry : "");

		label2 = findViewById(R.id.row_label);
		label2.setOnClickListener(new ClickDispatcher2(this));

		refreshLabel();
	}

	@Override
	public void refreshLabel() {
		if (label2 == null)
			return;

		super.refreshLabel();

		CharSequence    currentLabel = label2.getText();
		// With a dial code of 44 this gives "   +44". Locale.US keeps the digits ASCII.
		String          countryCode  = String.format(Locale.US, "   +%d", countryInfo.dialCode);
		SpannableStringBuilder span         = new SpannableStringBuilder(currentLabel);

		span.append(countryCode);
		// Only the appended dial-code suffix is colored; the original label text keeps its style.
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_60)),
		             span.length() - countryCode.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		label2.setText(span);
	}

	public String getCountryIso() {
		return countryInfo.isoCode;
	}

	public void setCountry(String country) {
		// When countryInfo is null the data is always loaded. A change only in letter case, such
		// as "us" versus "US", does nothing.
		if (countryInfo == null || !countryInfo.isoCode.toUpperCase().equals(country.toUpperCase())) {
			CountryData.CountryList db;

			if (TextUtils.isEmpty(country))
				country = "US";

			db = CountryData.load(getContext());
			countryInfo = db.get(db.indexOfIso(country));
			// A US country gets its own hint; every other country shares the generic one.
			setHint("US".equals(countryInfo.isoCode) ? R.string.field_row_phone_hint_us : R.string.field_row_phone_hint);

			refreshLabel();
		}
	}

	@Override
	public int getContentLayout() {
		return R.layout._field_row_phone;
	}
}

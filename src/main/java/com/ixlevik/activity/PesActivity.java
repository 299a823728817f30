/*
 * Collects a case id, categories, a description, a phone number or e-mail address and optional
 * personal details, then sends them as an invite through InviteService. onCreate wires up the
 * rows, refills them from a draft invite cached as JSON in SharedPreferences, registers for config
 * updates and applies the current config at once. onConfigUpdated decides which rows are shown and
 * required, then hands off to updateKeepInfoRow. onClick validates in a fixed order, checks the
 * network and login, and calls submitInvite, which enqueues the request with InviteCallback.
 * onActivityResult picks up after the country picker, login and send-another steps, and onDestroy
 * saves the form back as the draft.
 */
package com.ixlevik.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginLauncher.TokenType;
import com.tellevel.mobile.auth.login.LoginMethod;
import com.tellevel.mobile.sdk.ui_components.EditTextFieldRow;
import com.tellevel.mobile.sdk.ui_components.OptionSelectorFieldRow;
import com.tellevel.mobile.sdk.ui_components.SwitchFieldRow;
import com.tellevel.mobile.sdk.ui_components.TextMultiline;
import com.ixlevik.R;
import com.ixlevik.network.data.DataWrapper;
import com.ixlevik.network.data.Invite;
import com.ixlevik.network.data.InviteResponse;
import com.ixlevik.network.service.InviteService;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.ModelError;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.sdk.model.config.CitizenFieldSetting;
import com.ixlevik.sdk.model.config.CitizenSettings;
import com.ixlevik.sdk.model.config.MobileConfig;
import com.ixlevik.sdk.ui.components.CategoryFieldRow;
import com.ixlevik.sdk.ui.components.PhoneFieldRow;

import dagger.android.AndroidInjection;

import anim.ActivityTransitions;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.gson.Gson;
import analytics.Analytics;
import analytics.AnalyticsProperty;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import app.evidence.di.UiActionRunnable;

import app.activity.ToolbarActivity;
import app.ui.NavBar;
import app.ui.callbacks.MultiClickListener;
import app.ui.callbacks.UiTaskRunnable;
import app.util.AppUtils;
import app.util.ConnectivityHelper;
import app.util.FieldValidator;

/**
 * Sends a Citizen invite to a phone number or e-mail address.
 */
public class PesActivity extends ToolbarActivity implements View.OnClickListener,
                             OptionSelectorFieldRow.OptionSelectedListener,
                             MobileConfigManager.ConfigListener
{
    /**
     * Also used as the logger name below, so log lines from this screen are tagged with the full
     * class name.
     */
    public static final String TAG = PesActivity.class.getCanonicalName();

    public final Logger logger = LoggerFactory.getLogger(TAG);
    /**
     * Parses the date-of-birth row in year-month-day form with dashes; buildInvite swaps the
     * dashes for dots before sending, and onCreate swaps them back when restoring a draft.
     */
    public final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Inject public LoginLauncher loginManager;
    @Inject public ConnectivityHelper connectivity;
    @Inject public Analytics analytics;
    @Inject public InviteService inviteService;
    @Inject public MobileConfigManager<CaptureConfig> configManager;

    /**
     * Private preferences holding the draft invite under "pes_cached_invite", written in onDestroy
     * and read back in onCreate.
     */
    public SharedPreferences prefs;

    /**
     * These two values are put back into the id and category rows when the user picks send
     * another, and are carried through onSaveInstanceState so a recreated activity still has them.
     */
    public String previousId;
    public ArrayList<String> previousCategories = new ArrayList<>();

    public EditTextFieldRow idRow;
    public TextMultiline descriptionRow;
    public OptionSelectorFieldRow typeSelector;
    public EditTextFieldRow emailRow;
    public PhoneFieldRow phoneRow;
    public SwitchFieldRow keepInfoRow;

    public EditTextFieldRow firstNameRow, middleNameRow, lastNameRow, dobRow;
    /**
     * The first, middle, last name and date-of-birth rows, grouped so updateKeepInfoRow can show
     * or hide them together according to the keep-info switch.
     */
    public View[] rowViews;
    public Button sendButton;

    public CategoryFieldRow categoryRow;
    public View headerView;
    /**
     * Stays null until a config with citizen settings arrives; while null, onClick skips every
     * required-field check and updateKeepInfoRow lets the user turn keep-info off.
     */
    public CitizenSettings citizenSettings;

    @Override
    public void finish()
    {
        super.finish();
        // The close transition is set right after super.finish so it replaces the default exit
        // animation.
        ActivityTransitions anim = ActivityTransitions.forClose();
        overridePendingTransition(anim.enterAnim, anim.exitAnim);
    }

    @Override
    public void onConfigUpdated(MobileConfig config)
    {
        // A null config or one without Citizen closes the screen; this can happen straight from
        // onCreate, before the user sees anything.
        CaptureConfig captureConfig = (CaptureConfig) config;
        if(captureConfig == null || !captureConfig.citizenEnabled())
        {
            logger.warn("User logged out / does not have Citizen; closing activity");
            finish();
            return;
        }

        citizenSettings = captureConfig.getCitizenSettings();
        if(citizenSettings != null)
        {
            // Set visibility
            idRow.setVisibility(CitizenFieldSetting.HIDDEN.equals(citizenSettings.id) ?
                                View.GONE : View.VISIBLE);
            idRow.setRequired(CitizenFieldSetting.REQUIRED.equals(citizenSettings.id));
            descriptionRow.setVisibility(CitizenFieldSetting.HIDDEN.equals(citizenSettings.description) ?
                                         View.GONE : View.VISIBLE);
            descriptionRow.setRequired(CitizenFieldSetting.REQUIRED.equals(citizenSettings.description));
            categoryRow.setVisibility(CitizenFieldSetting.HIDDEN.equals(citizenSettings.categories) ?
                                      View.GONE : View.VISIBLE);
            categoryRow.setRequired(CitizenFieldSetting.REQUIRED.equals(citizenSettings.categories));

            // The header stays visible as long as at least one of id, description or category is
            // showing.
            if(idRow.getVisibility() == View.GONE &&
               descriptionRow.getVisibility() == View.GONE &&
               categoryRow.getVisibility() == View.GONE)
            {
                // Only hide header if all of them are gone
                headerView.setVisibility(View.GONE);
            }
            else
            {
                headerView.setVisibility(View.VISIBLE);
            }

            // Set required
            firstNameRow.setRequired(citizenSettings.requireFirstName);
            middleNameRow.setRequired(citizenSettings.requireMiddleName);
            lastNameRow.setRequired(citizenSettings.requireLastName);
            dobRow.setRequired(citizenSettings.requireDateOfBirth);
        }

        // Runs whether or not settings were present, so the switch and name rows are checked again
        // against the latest allowAnonymous value.
        updateKeepInfoRow();
    }

    public final void clearForm()
    {
        // Resets to phone mode with keep-info on and every text row empty, then puts focus back on
        // the id row.
        idRow.setValue("");
        categoryRow.setCategories(null);
        descriptionRow.setValue("");
        typeSelector.setSelected(OptionSelectorFieldRow.Side.LEFT);
        phoneRow.setValue("");
        emailRow.setValue("");
        keepInfoRow.setValue(true);
        firstNameRow.setValue("");
        middleNameRow.setValue("");
        lastNameRow.setValue("");
        dobRow.setValue("");
        idRow.requestFocus();
    }

    /**
     * Logs an error and posts it for display to the user.
     *
     * @param message the error message text
     * @param onClickListener listener passed on with the message, may be null
     */
    public final void showError(String message, DialogInterface.OnClickListener onClickListener)
    {
        logger.error("Pes failed: {}", message);
        // Posting through a view queues the runnable on the UI thread, so showError can be called
        // safely from the network callback.
        phoneRow.post(new UiTaskRunnable(this, message, onClickListener));
    }

    @Override
    public void onActivityResult(int req, int ret, Intent data)
    {
        super.onActivityResult(req, ret, data);

        // The category row gets the first chance at every result; whether or not it consumes it,
        // control still reaches the login and invite checks, which only act on 10214 and 10213.
        boolean processed = categoryRow.handleActivityResult(req, ret, data);
        if(!processed)
        {
            // Country picker result for the phone row
            if(req == 10021)
            {
                if(ret == RESULT_OK)
                {
                    // The country picker returns its choice under "current_value"; the label is
                    // refreshed so the row shows the new country.
                    phoneRow.setCountry(data.getStringExtra("current_value"));
                    phoneRow.refreshLabel();
                }
                return;
            }
        }

        // Login result
        if(req == 10214)
        {
            if(ret == RESULT_OK)
            {
                // A successful login alone is not enough: a CookieSession token must now exist,
                // otherwise a generic error is shown instead of sending.
                if(loginManager.hasToken(TokenType.CookieSession))
                    submitInvite();
                else
                    showError(getString(R.string.unexpected_error), null);
            }
            else showError(getString(R.string.pes_error_auth_needed), null);
        }
        // Invite completed result
        else if(req == 10213)
        {
            // RESULT_OK means the user wants to send another invite; the choice is tracked either
            // way. Only the id and categories are restored, and the other rows keep whatever they
            // currently hold.
            final boolean useLastInfo = ret == RESULT_OK;
            analytics.trackEventWithProperty("Send Another", new AnalyticsProperty("Send Another Selected", useLastInfo));

            if(useLastInfo)
            {
                idRow.setValue(previousId);
                categoryRow.setCategories(previousCategories);
                sendButton.setEnabled(true);
            }
            else finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // Disabling first blocks repeated taps while validation and the request run; the
        // send-another branch of onActivityResult is the only place here that turns the button
        // back on.
        sendButton.setEnabled(false);

        // 1. Validate id, phone or e-mail
        try
        {
            // The case id is checked against the configured regex before the contact field, so an
            // id error is reported first.
            FieldValidator.validateCaseId(getResources(), idRow.getValue(), configManager.loadConfig().regex());
        }
        catch(ModelError e)
        {
            showError(e.getMessage(), null);
            return;
        }
        // The left option means phone and the right means e-mail, matching how the draft restore
        // and updateKeepInfoRow treat the sides.
        boolean isPhone = OptionSelectorFieldRow.Side.LEFT.equals(typeSelector.getSelected());
        try
        {
            if(isPhone)
                FieldValidator.validatePhoneNumber(getResources(), phoneRow.getValue(), phoneRow.getCountryIso());
            else
            {
                Resources res = getResources();
                String email = emailRow.getValue();
                // A null e-mail or one that doesn't fully match the pattern is turned into a
                // ModelError, so it ends in the same catch as a bad phone number.
                if(email == null || !FieldValidator.emailPattern.matcher(email).matches())
                    throw new ModelError(ModelError.ERROR_INVALID_CHARS, res.getString(R.string.error_invalid_email));
            }
        }
        catch(ModelError e)
        {
            showError(e.getMessage(), null);
            return;
        }

        // 2. Validate the format of the date of birth, if present
        Date dob = null;
        // The date of birth is optional here and is checked only when the row has text, even if
        // keep-info is off and the row is hidden.
        if(!TextUtils.isEmpty(dobRow.getValue()))
        {
            try
            {
                dob = dateFormat.parse(dobRow.getValue());
            }
            catch(ParseException e)
            {
                // A parse failure leaves dob null, which the next check turns into the format
                // error.
                e.printStackTrace();
            }
            if(dob == null)
            {
                showError(getString(R.string.pes_error_dob_format), null);
                return;
            }

            // 3. Validate date of birth is not too recent (13 years ago)
            try
            {
                Resources res = getResources();
                Calendar maxDate = Calendar.getInstance();
                maxDate.setTime(new Date());  // now()
                // Example: with a current date of 10 March Y, the limit is 10 March Y-13 at the
                // current time of day. A birth date of 11 March Y-13 fails, while 10 March Y-13
                // passes because it parses to midnight, which is earlier than the limit.
                maxDate.add(Calendar.YEAR, -13);  // 13 years ago

                // The thrown error is caught right below only to reach the age message; its own
                // text is never shown.
                if(dob.after(maxDate.getTime()))
                    throw new ModelError(ModelError.ERROR_DATE_TOO_RECENT, "Date is too recent");
            }
            catch(ModelError e)
            {
                showError(getString(R.string.pes_error_dob_age), null);
                return;
            }
        }

        // 4. Validate all required fields
        if(citizenSettings != null)
        {
            // Id required
            if(CitizenFieldSetting.REQUIRED.equals(citizenSettings.id) && TextUtils.isEmpty(idRow.getValue()))
            {
                // The required checks run in the order id, category, description, then date of
                // birth, first, middle and last name; only the first failure is reported.
                showError(getString(R.string.pes_error_required_field, getString(R.string.field_case_id)), null);
                return;
            }

            // Category required
            if(CitizenFieldSetting.REQUIRED.equals(citizenSettings.categories) && categoryRow.getCategories()
                                                                                             .isEmpty())
            {
                showError(getString(R.string.pes_error_required_field, getString(R.string.field_category)), null);
                return;
            }

            // Description required
            if(CitizenFieldSetting.REQUIRED.equals(citizenSettings.description) && TextUtils.isEmpty(descriptionRow.getValue()))
            {
                showError(getString(R.string.pes_error_required_field, getString(R.string.pes_field_row_description)), null);
                return;
            }

            // Keyed off the switch value. Name and date-of-birth requirements apply whenever
            // keep-info is on, since only then are those rows shown and sent.
            if(keepInfoRow.getValue())
            {
                // DOB required
                if(citizenSettings.requireDateOfBirth && TextUtils.isEmpty(dobRow.getValue()))
                {
                    showError(getString(R.string.pes_error_required_field, getString(R.string.pes_field_row_dob)), null);
                    return;
                }

                // First name required
                if(citizenSettings.requireFirstName && TextUtils.isEmpty(firstNameRow.getValue()))
                {
                    showError(getString(R.string.pes_error_required_field, getString(R.string.pes_field_row_first)), null);
                    return;
                }

                // Middle name required
                if(citizenSettings.requireMiddleName && TextUtils.isEmpty(middleNameRow.getValue()))
                {
                    showError(getString(R.string.pes_error_required_field, getString(R.string.pes_field_row_middle)), null);
                    return;
                }

                // Last name required
                if(citizenSettings.requireLastName && TextUtils.isEmpty(lastNameRow.getValue()))
                {
                    showError(getString(R.string.pes_error_required_field, getString(R.string.pes_field_row_last)), null);
                    return;
                }
            }
        }

        // An offline device stops here with a no-internet message, before any login screen is
        // launched.
        NetworkInfo activeNetwork = connectivity.connectivityManager.getActiveNetworkInfo();
        boolean connected = activeNetwork != null && activeNetwork.isConnected();
        if(!connected)
        {
            showError(getString(R.string.error_no_internet), null);
            return;
        }

        if(!loginManager.hasToken(TokenType.CookieSession))
        {
            // Without a session token, login is started for result 10214, and onActivityResult
            // calls submitInvite once it succeeds.
            startActivityForResult(loginManager.createAgencyIntent(LoginMethod.CookieSession, false), 10214);
            return;
        }

        submitInvite();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The open transition is set before anything else. Injection has to happen before
        // super.onCreate so the injected fields are ready for the rest of this method.
        ActivityTransitions anim = ActivityTransitions.forOpen();
        overridePendingTransition(anim.enterAnim, anim.exitAnim);

        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null)
        {
            // Only the send-another values survive recreation this way; the form rows themselves
            // are refilled from the cached draft further down.
            previousId = savedInstanceState.getString("PREVIOUS_ID");
            previousCategories = savedInstanceState.getStringArrayList("PREVIOUS_CATEGORIES");
        }

        prefs = getSharedPreferences("pes_activity_namespace", Context.MODE_PRIVATE);

        setContentView(R.layout.pes_invite_activity);

        toolbarHelper.setTitleRes(R.string.pes_screen_title);
        toolbarHelper.setLeftIconRes(R.drawable.ic_close);
        toolbarHelper.setRightTextRes(R.string.pes_btn_clear);
        // Both handlers ignore idx: a click on the right text clears the form, and a press on the
        // left close icon goes back.
        toolbarHelper.clickListener = new NavBar.NavBarClickListener()
        {
            @Override
            public void onNavItemClick(View view, int idx)
            {
                clearForm();
            }
            @Override
            public void onNavItemPress(View view, int idx)
            {
                onBackPressed();
            }
        };

        headerView = findViewById(R.id.incident_header);
        idRow = (EditTextFieldRow) findViewById(R.id.id_row);
        // When the config provides an id regex, its descriptor becomes the hint for the id row.
        if(configManager.loadConfig().regex() != null)
        {
            idRow.setHint(configManager.loadConfig().regex().descriptor);
        }
        categoryRow = (CategoryFieldRow) findViewById(R.id.category_chooser);
        descriptionRow = (TextMultiline) findViewById(R.id.description_multiline);
        typeSelector = (OptionSelectorFieldRow) findViewById(R.id.type_selector);
        typeSelector.setOptionSelectedListener(this);

        emailRow = (EditTextFieldRow) findViewById(R.id.email_row);
        // Both contact rows are always marked required, whatever the config says.
        emailRow.setRequired(true);
        phoneRow = (PhoneFieldRow) findViewById(R.id.phone_row);
        phoneRow.setRequired(true);

        keepInfoRow = (SwitchFieldRow) findViewById(R.id.keepinfo_row);
        // Each flip reruns updateKeepInfoRow, which may force the switch back on when e-mail is
        // selected or anonymous invites are not allowed.
        keepInfoRow.setOnSwitchListener(new SwitchFieldRow.OnSwitchListener()
        {
            @Override
            public void onSwitchChanged(boolean newState)
            {
                updateKeepInfoRow();
            }
        });

        firstNameRow = (EditTextFieldRow) findViewById(R.id.first_name_row);
        middleNameRow = (EditTextFieldRow) findViewById(R.id.middle_name_row);
        lastNameRow = (EditTextFieldRow) findViewById(R.id.last_name_row);
        dobRow = (EditTextFieldRow) findViewById(R.id.birhtdate_row);
        rowViews = new View[] {
            firstNameRow,
            middleNameRow,
            lastNameRow,
            dobRow
        };

        sendButton = (Button) findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        // Draft restore: when the cached invite has both a phone number and an e-mail, phone mode
        // wins and the e-mail row stays as laid out.
        String invite = prefs.getString("pes_cached_invite", null);
        if(invite != null)
        {
            Invite cachedInvite = new Gson().fromJson(invite, Invite.class);
            if(cachedInvite != null && cachedInvite.attributes != null)
            {
                if(cachedInvite.attributes.phone != null)
                {
                    typeSelector.setSelected(OptionSelectorFieldRow.Side.LEFT);
                    phoneRow.setValue(cachedInvite.attributes.phone.nationalNumber);
                    phoneRow.setCountry(cachedInvite.attributes.phone.region);
                }
                else if(!AppUtils.isEmpty(cachedInvite.attributes.email))
                {
                    typeSelector.setSelected(OptionSelectorFieldRow.Side.RIGHT);
                    emailRow.setValue(cachedInvite.attributes.email);
                }

                // Rest of values
                idRow.setValue(cachedInvite.attributes.externalId);
                // The cached invite stores anonymity, which is the reverse of the keep-info
                // switch.
                keepInfoRow.setValue(!cachedInvite.attributes.anonymous);
                categoryRow.setCategories(cachedInvite.attributes.categories);
                firstNameRow.setValue(cachedInvite.attributes.firstName);
                middleNameRow.setValue(cachedInvite.attributes.middleName);
                lastNameRow.setValue(cachedInvite.attributes.lastName);
                // Turns the sent format back into the row format, for example "1990.04.12" becomes
                // "1990-04-12"; an empty value gives an empty row.
                dobRow.setValue(!AppUtils.isEmpty(cachedInvite.attributes.dob) ?
                                cachedInvite.attributes.dob.replace('.', '-') : "");
            }
        }

        // Registering before the first load means later config changes also reach this screen;
        // applying the config right away may already finish the activity.
        configManager.listeners.add(this);
        CaptureConfig captureConfig = configManager.loadConfig();
        onConfigUpdated(captureConfig);

        analytics.trackScreen("Send Invite");
    }

    @Override
    public void onDestroy()
    {
        // The current form is saved as the draft on every destroy, including after a successful
        // send, so the next launch opens prefilled.
        Invite currentInvite = buildInvite();
        String invite = new Gson().toJson(currentInvite);
        prefs.edit().putString("pes_cached_invite", invite).apply();

        // Unregistering stops the config manager from calling back into a destroyed activity.
        configManager.listeners.remove(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Paired with the reads in onCreate under the same keys.
        outState.putString("PREVIOUS_ID", previousId);
        outState.putStringArrayList("PREVIOUS_CATEGORIES", previousCategories);
    }

    /**
     * Builds an invite out of present values in the UI, checking whether user selected to
     * keep the information or not.
     *
     * @return invite to be sent
     */
    public final Invite buildInvite()
    {
        // Build the invitation from user input
        Invite invite;
        // The switch picks the constructor. With keep-info on, every field is sent and the date
        // changes, for example "1990-04-12" to "1990.04.12". With it off, names and date of birth
        // are left out and an empty id becomes null. In both cases the country code is uppercased,
        // for example "us" to "US".
        if(keepInfoRow.getValue()) // Include all information
        {
            invite = new Invite(
                idRow.getValue(),
                descriptionRow.getValue(),
                firstNameRow.getValue(),
                middleNameRow.getValue(),
                lastNameRow.getValue(),
                phoneRow.getValue(),
                phoneRow.getCountryIso().toUpperCase(),
                emailRow.getValue(),
                dobRow.getValue().replace('-', '.'),
                categoryRow.getCategories());
        }
        else // Without names and date of birth
        {
            invite = new Invite(
                idRow.getValue().isEmpty() ? null : idRow.getValue(),
                descriptionRow.getValue(),
                phoneRow.getValue(),
                phoneRow.getCountryIso().toUpperCase(),
                emailRow.getValue(),
                categoryRow.getCategories());
        }
        return invite;
    }

    /**
     * Sends the invite and handles server errors.
     */
    public final void submitInvite()
    {
        Invite invite = buildInvite();

        // The request runs asynchronously; its result arrives only through InviteCallback.
        inviteService.createInvite(invite.wrap()).enqueue(new InviteCallback(this));
    }

    /**
     * Takes the server's answer to an invite: on success the "send another?" step runs on the UI
     * thread, otherwise the error is shown.
     */
    public static class InviteCallback implements Callback<DataWrapper<InviteResponse>>
    {
        /**
         * Holds the activity until the request completes, so the callback can reach its views,
         * logger and login manager.
         */
        public final PesActivity activity;

        public InviteCallback(PesActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onResponse(Call<DataWrapper<InviteResponse>> call, Response<DataWrapper<InviteResponse>> response)
        {
            if(response.isSuccessful())
            {
                // A successful response runs the follow-up step on the UI thread.
                activity.runOnUiThread(new UiActionRunnable(activity));
            }
            else
            {
                // A non-2xx reply goes to onError with its HTTP status code.
                onError(response.code(), response.message(), null);
            }
        }

        @Override
        public void onFailure(Call<DataWrapper<InviteResponse>> call, Throwable t)
        {
            activity.logger.warn("invite request failed", t);
            // A transport failure is passed on with status 0, so it never takes the 401 branch and
            // shows the server error with 0 as the status.
            onError(0, t.getClass().getSimpleName(), t.getMessage());
        }

        public void onError(int status, String title, String message)
        {
            if(status == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                // A 401 invalidates the stored CookieSession before showing the auth-needed
                // message.
                activity.loginManager.getPreferences().invalidateToken(LoginMethod.CookieSession);
                // A 401 drops the stored CookieSession token, so the next send goes through login
                // again, and passes MultiClickListener along with the message.
                activity.showError(activity.getString(R.string.pes_error_auth_needed), new MultiClickListener(activity));
            }
            else
            {
                // Only the status is put into the message; the title and message arguments are not
                // included in the text.
                String error = activity.getResources().getString(R.string.error_from_server, status, "");
                activity.showError(error, null);
            }
        }
    }

    /**
     * Updates the different views that depend on keep info switch.
     */
    public final void updateKeepInfoRow()
    {
        // E-mail mode and phone mode without anonymous permission both lock the switch on.
        // Otherwise the user's current choice is kept and the description follows it. Example:
        // phone selected, anonymous allowed and the switch off gives an enabled switch set to
        // false, and the name and birth rows are hidden.
        if(OptionSelectorFieldRow.Side.RIGHT.equals(typeSelector.getSelected()))
        {
            // If email is selected, keep info must be enabled
            keepInfoRow.setEnabled(false);
            keepInfoRow.setValue(true);
            keepInfoRow.setDescription(R.string.pes_field_row_keepinfo_descr_yes_email);
        }
        else if(citizenSettings != null && !citizenSettings.allowAnonymous)
        {
            // If phone is selected but anonymous is not allowed
            keepInfoRow.setEnabled(false);
            keepInfoRow.setValue(true);
            keepInfoRow.setDescription(R.string.pes_field_row_keepinfo_descr_yes);
        }
        else if(keepInfoRow.getValue())
        {
            // If phone is selected, but user wants to keep info
            keepInfoRow.setEnabled(true);
            keepInfoRow.setValue(true);
            keepInfoRow.setDescription(R.string.pes_field_row_keepinfo_descr_yes);
        }
        else
        {
            // User is OK not to keep info
            keepInfoRow.setEnabled(true);
            keepInfoRow.setValue(false);
            keepInfoRow.setDescription(R.string.pes_field_row_keepinfo_descr_no);
        }

        for(View row : rowViews)
        {
            // The name and date-of-birth rows appear only while keep-info is on, matching which
            // buildInvite constructor includes them.
            row.setVisibility(keepInfoRow.getValue() ? View.VISIBLE : View.GONE);
        }
    }
}

/*
 * Applies one case ID and one set of categories to several stored evidence items at once. The item
 * ids come from the evidence_ids extra; on save the case ID is validated, then each item is
 * loaded, changed and cached through EvidenceRepository, with the first error ending the loop and
 * shown in a dialog. When settings supply a case ID prefix, a text watcher keeps that prefix
 * highlighted at the start of the field. A successful save records analytics and returns home,
 * while the cancel button or back press leaves without saving.
 */
package com.ixlevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import analytics.Analytics;
import analytics.AnalyticsProperty;

import base.NavBarActivity;

import app.capture.CaptureConfigValidator;
import app.capture.Evidence;
import app.capture.EvidenceRepository;

import com.tellevel.mobile.auth.model.AgencyFieldRegex;
import com.ixlevik.R;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.ModelError;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.sdk.ui.components.CategoryFieldRow;

import dagger.android.AndroidInjection;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import anim.ActivityTransitions;

import app.ui.AlertDialogFragment;
import app.ui.NavBar;

import app.util.AppUtils;

import app.ui2.RequiredTextHelper;

public class BulkEditActivity extends NavBarActivity implements NavBar.NavBarClickListener {

    public final Logger logger = LoggerFactory.getLogger("BulkEditActivity");

    /**
     * Start offset of the highlight span, so the prefix is marked from the field's first
     * character.
     */
    public static final int DEFAULT_INDEX =
        0;
    public EditText caseIdEdit;

    @Inject
    public ApplicationSettings appSettings;

    @Inject
    public MobileConfigManager<CaptureConfig> configManager;

    @Inject
    public Analytics analyticsTracker;

    @Inject
    public CaptureConfigValidator caseIdValidator;

    @Inject
    public EvidenceRepository evidenceRepository;

    /**
     * Case ID prefix from settings, read in onCreate and refreshed in onResume; when empty no
     * prefill, highlight or watcher is used.
     */
    public String defaultCaseId = null;
    /**
     * Restored from saved state, but replaced by the category row's selection when saving.
     */
    public ArrayList<String> categories = new ArrayList<>();
    public long[] evidenceIds;
    public CategoryFieldRow categoryRow;
    /**
     * Last text the highlighter applied; comparing against it stops the watcher from reprocessing
     * the text that setTextKeepState itself sets.
     */
    public String lastAppliedText = "";

    @Override
    public void finish() {
        super.finish();
        ActivityTransitions transition = ActivityTransitions.forClose();
        overridePendingTransition(transition.enterAnim, transition.exitAnim);
    }

    public TextView caseIdLabel;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded so the category row can handle responses to requests it
        // started.
        categoryRow.handleActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        analyticsTracker.trackEvent("Bulk Edit Canceled");

        // Back goes home without setting a result or saving anything.
        HomeActivity.launchHome(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityTransitions transition = ActivityTransitions.forOpen();
        overridePendingTransition(transition.enterAnim, transition.exitAnim);
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bulk_edit_dialog);

        resultHandler.setTitle(R.string.menu_post_capture_bulk_edit);
        resultHandler.setNegativeButtonText(R.string.skip_btn);
        resultHandler.setPositiveButtonText(R.string.save_btn);
        // This activity receives nav button callbacks: button id 1 cancels, and onNavItemClick
        // treats any other id as save.
        resultHandler.listener = this;

        // Both the title count and the save loop read this array.
        evidenceIds = getIntent().getLongArrayExtra("evidence_ids");
        defaultCaseId = appSettings.getCaseIdPrefix();
        caseIdEdit = (EditText) findViewById(R.id.EvidenceCaseIDEditBulk);
        caseIdLabel = (TextView) findViewById(R.id.EvidenceCaseIDEditLabel);
        categoryRow = (CategoryFieldRow) findViewById(R.id.CategoryFieldRow);

        // Update the field info
        AgencyFieldRegex regex = configManager.loadConfig().regex();
        if (regex != null) {
            caseIdEdit.setHint(regex.descriptor);
        }

        // The label gets a required marker when the config disallows upload without an evidence
        // ID.
        RequiredTextHelper.setTextWithRequiredMarker(caseIdLabel,
            getString(R.string.field_case_id), !configManager.loadConfig().allowUploadWithoutEvidenceId());

        if (!TextUtils.isEmpty(defaultCaseId)) {
            // The initial call prefills an empty field with the prefix and highlights it; later
            // edits go through the watcher.
            updateCaseIdText(true);

            caseIdEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable editable) {
                    updateCaseIdText(false);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        if (savedInstanceState != null) {
            categories = savedInstanceState.getStringArrayList("mCategories");
        }

        TextView headerText = (TextView) findViewById(R.id.BulkEditTitle);
        // The count is passed twice: once to pick the plural form and once to fill the number, so
        // three ids give the plural form showing 3.
        headerText.setText(getResources().getQuantityString(R.plurals.bulk_edit_dialog_title,
            evidenceIds.length,
            evidenceIds.length)
            );

        analyticsTracker.trackScreen("Bulk Evidence Edit");
    }

    @Override
    public void onResume() {
        super.onResume();

        defaultCaseId = appSettings.getCaseIdPrefix();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putStringArrayList("mCategories", categories);
    }

    @Override
    public void onNavItemClick(View view, int buttonId) {
        // Id 1 cancels; every other button id saves.
        if (buttonId == 1) {
            setResult(RESULT_CANCELED);
            analyticsTracker.trackEvent("Bulk Edit Canceled");
            finish();

        } else {
            String caseId = caseIdEdit.getText().toString();
            // An empty field or empty category selection means that attribute is left unchanged on
            // every item.
            boolean caseIdChanged = !TextUtils.isEmpty(caseId);

            categories = AppUtils.asArrayList(categoryRow.getCategories());
            boolean categoryChanged = !categories.isEmpty();

            ModelError error = null;

            // A validation failure is stored rather than thrown, so the loop below breaks before
            // touching any evidence.
            if (caseIdChanged) {
                try {
                    caseIdValidator.validateEvidenceId(caseId);
                } catch (ModelError e) {
                    error = e;
                }
            }

            for (long id : evidenceIds) {
                if (error != null) {
                    break;
                }

                Evidence evidence = evidenceRepository.getEvidence(id, false);

                // Missing evidence is logged and skipped and does not count as an error.
                if (evidence == null) {
                    logger.warn("no evidence found with id {}", id);
                    continue;
                }

                if (caseIdChanged) {
                    // The previous case ID is kept in pendingCaseId before caseId and the case_id
                    // value are overwritten.
                    evidence.pendingCaseId = evidence.caseId;
                    evidence.caseId = caseId;
                    evidence.values.put("case_id", caseId);
                }

                if (categoryChanged) {
                    evidence.setCategories(categories);
                }

                try {
                    // Each item is cached as soon as it is edited; a failure breaks the loop on
                    // the next pass, so earlier items stay saved and later ones untouched.
                    evidenceRepository.cacheEvidence(evidence);

                } catch (ModelError e) {
                    error = e;
                    logger.error("Model error bulk editing evidence " + id, error);
                }
            }

            if (error != null) {
                String errorMsg = error.getLocalizedMessage();

                AlertDialogFragment
                    .newInstance(getString(R.string.error), errorMsg)
                    .show(getSupportFragmentManager(), "dialog");
            }

            // On failure the screen stays open behind the error dialog; only success records
            // analytics and goes home.
            boolean bulkEditSuccessful = (error == null);
            logger.info("Bulk Edit {}",
                (bulkEditSuccessful ? "suceeded" : "failed"));

            // Update the analytics values
            if (bulkEditSuccessful) {
                analyticsTracker.incrementProperty("Bulk Edits", 1);

                List<AnalyticsProperty> analyticsValues = Arrays.asList(
                    new AnalyticsProperty("ID Updated", caseIdChanged),
                    new AnalyticsProperty("Category Updated", categoryChanged),
                    new AnalyticsProperty("Files Updated", evidenceIds.length)
                );
                analyticsTracker.track("Bulk Edit Save", analyticsValues);


                // The last-update timestamp is formatted in UTC in the device locale's date-time
                // style.
                DateFormat df = DateFormat.getDateTimeInstance();
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                analyticsTracker.setPeopleProperties(java.util.Collections.singletonList(new AnalyticsProperty("Last Metadata Update", df.format(new Date()))));

                setResult(RESULT_OK);
                HomeActivity.launchHome(this);
            }
        }
    }

    /**
     * A press on button 1 cancels the same way a click does; presses on other buttons do nothing
     * here.
     */
    @Override
    public void onNavItemPress(View view, int buttonId) {
        if (buttonId == 1) {
            setResult(RESULT_CANCELED);
            analyticsTracker.trackEvent("Bulk Edit Canceled");
            finish();
        }
    }

    /**
     * With focusCursor true an empty field is filled with the prefix. When the text starts with
     * the prefix, a green background span covers exactly the prefix: with prefix AB- and text
     * AB-123, characters 0 to 3 are highlighted.
     */
    public final void updateCaseIdText(boolean focusCursor) {
        if (AppUtils.isEmpty(defaultCaseId)) {
            return;
        }

        String currentText = caseIdEdit.getText().toString();

        if (focusCursor && AppUtils.isEmpty(currentText)) {
            currentText = defaultCaseId;
        }

        if (currentText.equals(lastAppliedText)) {
            logger.trace("no changes to text");
            return;
        }

        lastAppliedText = currentText;

        if (currentText.startsWith(defaultCaseId)) {
            SpannableString tagText = new SpannableString(currentText);
            tagText.setSpan(
                new BackgroundColorSpan(getResources().getColor(R.color.green_70)),
                DEFAULT_INDEX, defaultCaseId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            caseIdEdit.setTextKeepState(tagText);

        } else {
            caseIdEdit.setTextKeepState(currentText);
        }
    }
}

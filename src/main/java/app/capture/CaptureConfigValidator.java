/*
 * Checks capture input against the capture config from the config manager. When a category list or
 * evidence id is missing and the config disallows that, it throws a required-field ModelError that
 * carries the localized field name.
 */
package app.capture;

import android.content.res.Resources;

import com.ixlevik.R;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.ModelError;
import com.ixlevik.sdk.model.config.CaptureConfig;

import java.util.List;

import app.util.AppUtils;
import app.util.FieldValidator;

public class CaptureConfigValidator {
    public final Resources resources;
    public final MobileConfigManager<CaptureConfig> configManager;

    public CaptureConfigValidator(final Resources resources, final MobileConfigManager<CaptureConfig> configManager) {
        this.resources = resources;
        this.configManager = configManager;
    }

    /**
     * Loads the config on each call and fails only when uploads without a category are disallowed
     * and the list is empty.
     */
    public void validateCategory(List<String> categories) throws ModelError {
        CaptureConfig v2Config = configManager.loadConfig();
        if(!v2Config.allowUploadWithoutCategory() && categories.size() < 1) {
            throw ModelError.fieldRequired(resources, resources.getString(R.string.field_category));
        }
    }

    public void validateEvidenceId(String evidenceId) throws ModelError {
        if (!configManager.getConfig().allowUploadWithoutEvidenceId() && AppUtils.isEmpty(evidenceId))
            throw ModelError.fieldRequired(resources, resources.getString(R.string.field_case_id));

        // Runs even for an empty id, checking it against the regex from the current config.
        FieldValidator.validateCaseId(resources, evidenceId, configManager.getConfig().regex());
    }
}

/*
 * Capture settings layered on MobileConfig. Every option is a nullable Boolean so that an unset
 * value can be told apart from false. _merge copies only non-null incoming values over the current
 * ones, and the accessor methods turn null into each option's default. Gson maps citizenSettings
 * from the "citizenDirect" key and accepts "allowDeletePhoto" as an alternate name for
 * allowDeleteEvidence.
 */
package com.ixlevik.sdk.model.config;

import java.util.Objects;

import com.google.gson.annotations.SerializedName;

public class CaptureConfig extends MobileConfig {
    public static final String TAG = "CaptureConfig";

    @SerializedName("citizenDirect")
    public CitizenSettings citizenSettings = null;
    public Boolean allowImport = null;
    public Boolean autoUpload = null;

    public Boolean allowUploadWithoutEvidenceId = null;

    public Boolean allowCapturePhoto = null;
    public Boolean allowCaptureVideo = null;
    public Boolean allowCaptureAudio = null;

    public Boolean allowUploadWithoutCategory = null;

    @SerializedName(value = "allowDeleteEvidence", alternate = {"allowDeletePhoto"})
    public Boolean allowDeleteEvidence = null;

    /**
     * Capture, import and upload-without options default to enabled when unset; deletion and
     * auto-upload default to disabled.
     */
    public boolean allowCaptureAudio() {
        return defaultTrue(allowCaptureAudio);
    }

    public boolean allowCapturePhoto() {
        return defaultTrue(allowCapturePhoto);
    }

    public boolean allowCaptureVideo() {
        return defaultTrue(allowCaptureVideo);
    }

    public boolean allowDeleteEvidence() {
        return defaultFalse(allowDeleteEvidence);
    }

    public boolean allowUploadWithoutCategory() {
        return defaultTrue(allowUploadWithoutCategory);
    }

    public boolean allowUploadWithoutEvidenceId() {
        return defaultTrue(allowUploadWithoutEvidenceId);
    }

    /**
     * Only an explicit true enables auto-upload; null and false both read as off.
     */
    public boolean autoUploadEnabled() {
        return Boolean.TRUE.equals(autoUpload);
    }

    /**
     * cfg must be a CaptureConfig or the cast throws. Example: if the current allowImport is
     * false, an incoming null keeps false and an incoming true replaces it. citizenSettings is
     * replaced as a whole object, not merged field by field.
     */
    @Override
    public void _merge(MobileConfig cfg) {
        CaptureConfig news = (CaptureConfig) cfg;
        citizenSettings = news.citizenSettings == null ? citizenSettings : news.citizenSettings;
        allowImport = bv(news.allowImport, allowImport);
        autoUpload = bv(news.autoUpload, autoUpload);
        allowUploadWithoutEvidenceId = bv(news.allowUploadWithoutEvidenceId, allowUploadWithoutEvidenceId);
        allowUploadWithoutCategory = bv(news.allowUploadWithoutCategory, allowUploadWithoutCategory);
        allowDeleteEvidence = bv(news.allowDeleteEvidence, allowDeleteEvidence);
        allowCapturePhoto = bv(news.allowCapturePhoto, allowCapturePhoto);
        allowCaptureVideo = bv(news.allowCaptureVideo, allowCaptureVideo);
        allowCaptureAudio = bv(news.allowCaptureAudio, allowCaptureAudio);
    }

    /**
     * Citizen mode is on whenever a settings object exists, regardless of its contents.
     */
    public boolean citizenEnabled() {
        return citizenSettings != null;
    }

    /**
     * Includes the MobileConfig fields through super.equals, so version, agency and tracking must
     * also match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        CaptureConfig that = (CaptureConfig) o;
        return Objects.equals(citizenSettings, that.citizenSettings) &&
                Objects.equals(allowImport, that.allowImport) &&
                Objects.equals(autoUpload, that.autoUpload) &&
                Objects.equals(allowUploadWithoutEvidenceId, that.allowUploadWithoutEvidenceId) &&
                Objects.equals(allowUploadWithoutCategory, that.allowUploadWithoutCategory) &&
                Objects.equals(allowDeleteEvidence, that.allowDeleteEvidence) &&
                Objects.equals(allowCapturePhoto, that.allowCapturePhoto) &&
                Objects.equals(allowCaptureVideo, that.allowCaptureVideo) &&
                Objects.equals(allowCaptureAudio, that.allowCaptureAudio);
    }


    @Override
    public int hashCode() {
        return Objects.hash(citizenSettings, allowImport, autoUpload, allowUploadWithoutEvidenceId, allowCapturePhoto, allowCaptureVideo, allowCaptureAudio, allowUploadWithoutCategory, allowDeleteEvidence);
    }

    public boolean importEnabled() {
        return defaultTrue(allowImport);
    }

    public CitizenSettings getCitizenSettings() {
        return citizenSettings;
    }

}

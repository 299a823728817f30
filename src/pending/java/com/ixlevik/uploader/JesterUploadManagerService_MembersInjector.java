package com.ixlevik.uploader;

import app.capture.EvidenceRepository;
import app.upload.CookieHeaderProvider;
import app.upload.ResponseFactory;
import app.upload.UploadMetrics;
import app.upload.UploadNotifier;
import com.ixlevik.EvidenceManager;
import evidence.db.UploadQueueHelper;
import upload.PreferenceStore;
import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import javax.inject.Provider;

/**
 * Fills the @Inject fields of {@link JesterUploadManagerService}.
 */
@DaggerGenerated
public final class JesterUploadManagerService_MembersInjector implements MembersInjector<JesterUploadManagerService> {
  private final Provider<ResponseFactory> uploadManagerFactoryProvider;

  private final Provider<UploadQueueHelper> uploadQueueHelperProvider;

  private final Provider<EvidenceRepository> evidenceRepositoryProvider;

  private final Provider<UploadNotifier> notifierProvider;

  private final Provider<PreferenceStore> uploadPolicyProvider;

  private final Provider<EvidenceManager> appSettingsProvider;

  private final Provider<CookieHeaderProvider> uploadAuthenticatorProvider;

  private final Provider<UploadMetrics> telemetryProvider;

  public JesterUploadManagerService_MembersInjector(Provider<ResponseFactory> uploadManagerFactoryProvider,
      Provider<UploadQueueHelper> uploadQueueHelperProvider,
      Provider<EvidenceRepository> evidenceRepositoryProvider,
      Provider<UploadNotifier> notifierProvider,
      Provider<PreferenceStore> uploadPolicyProvider,
      Provider<EvidenceManager> appSettingsProvider,
      Provider<CookieHeaderProvider> uploadAuthenticatorProvider,
      Provider<UploadMetrics> telemetryProvider) {
    this.uploadManagerFactoryProvider = uploadManagerFactoryProvider;
    this.uploadQueueHelperProvider = uploadQueueHelperProvider;
    this.evidenceRepositoryProvider = evidenceRepositoryProvider;
    this.notifierProvider = notifierProvider;
    this.uploadPolicyProvider = uploadPolicyProvider;
    this.appSettingsProvider = appSettingsProvider;
    this.uploadAuthenticatorProvider = uploadAuthenticatorProvider;
    this.telemetryProvider = telemetryProvider;
  }

  public static MembersInjector<JesterUploadManagerService> create(Provider<ResponseFactory> uploadManagerFactoryProvider,
      Provider<UploadQueueHelper> uploadQueueHelperProvider,
      Provider<EvidenceRepository> evidenceRepositoryProvider,
      Provider<UploadNotifier> notifierProvider,
      Provider<PreferenceStore> uploadPolicyProvider,
      Provider<EvidenceManager> appSettingsProvider,
      Provider<CookieHeaderProvider> uploadAuthenticatorProvider,
      Provider<UploadMetrics> telemetryProvider) {
    return new JesterUploadManagerService_MembersInjector(uploadManagerFactoryProvider, uploadQueueHelperProvider, evidenceRepositoryProvider, notifierProvider, uploadPolicyProvider, appSettingsProvider, uploadAuthenticatorProvider, telemetryProvider);
  }

  @Override
  public void injectMembers(JesterUploadManagerService instance) {
    injectUploadManagerFactory(instance, uploadManagerFactoryProvider.get());
    injectUploadQueueHelper(instance, uploadQueueHelperProvider.get());
    injectEvidenceRepository(instance, evidenceRepositoryProvider.get());
    injectNotifier(instance, notifierProvider.get());
    injectUploadPolicy(instance, uploadPolicyProvider.get());
    injectAppSettings(instance, appSettingsProvider.get());
    injectUploadAuthenticator(instance, uploadAuthenticatorProvider.get());
    injectTelemetry(instance, telemetryProvider.get());
  }

  @InjectedFieldSignature("com.ixlevik.uploader.JesterUploadManagerService.uploadManagerFactory")
  public static void injectUploadManagerFactory(JesterUploadManagerService instance, ResponseFactory uploadManagerFactory) {
    instance.uploadManagerFactory = uploadManagerFactory;
  }

  @InjectedFieldSignature("com.ixlevik.uploader.JesterUploadManagerService.uploadQueueHelper")
  public static void injectUploadQueueHelper(JesterUploadManagerService instance, UploadQueueHelper uploadQueueHelper) {
    instance.uploadQueueHelper = uploadQueueHelper;
  }

  @InjectedFieldSignature("com.ixlevik.uploader.JesterUploadManagerService.evidenceRepository")
  public static void injectEvidenceRepository(JesterUploadManagerService instance, EvidenceRepository evidenceRepository) {
    instance.evidenceRepository = evidenceRepository;
  }

  @InjectedFieldSignature("com.ixlevik.uploader.JesterUploadManagerService.notifier")
  public static void injectNotifier(JesterUploadManagerService instance, UploadNotifier notifier) {
    instance.notifier = notifier;
  }

  @InjectedFieldSignature("com.ixlevik.uploader.JesterUploadManagerService.uploadPolicy")
  public static void injectUploadPolicy(JesterUploadManagerService instance, PreferenceStore uploadPolicy) {
    instance.uploadPolicy = uploadPolicy;
  }

  @InjectedFieldSignature("com.ixlevik.uploader.JesterUploadManagerService.appSettings")
  public static void injectAppSettings(JesterUploadManagerService instance, EvidenceManager appSettings) {
    instance.appSettings = appSettings;
  }

  @InjectedFieldSignature("com.ixlevik.uploader.JesterUploadManagerService.uploadAuthenticator")
  public static void injectUploadAuthenticator(JesterUploadManagerService instance, CookieHeaderProvider uploadAuthenticator) {
    instance.uploadAuthenticator = uploadAuthenticator;
  }

  @InjectedFieldSignature("com.ixlevik.uploader.JesterUploadManagerService.telemetry")
  public static void injectTelemetry(JesterUploadManagerService instance, UploadMetrics telemetry) {
    instance.telemetry = telemetry;
  }
}

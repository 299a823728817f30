/*
 * Builds the evidence upload object graph from one EvidenceModule. The builder insists on a
 * module, and the constructor runs initialize. Initialize wraps every factory in DoubleCheck, so
 * each binding is created on its first get and then reused for the life of this component.
 * Factories are handed the provider fields of the bindings they depend on, and the public
 * accessors return these singletons, so every call to the same accessor yields the same object.
 */
package engine;

import app.evidence.di.*;

import api.ApiConfig;
import backoff.BackoffRegistry;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import http.HttpClient;
import javax.inject.Provider;
import scheduling.Sleeper;
import service.PrimaryService;
import time.Clock;
import upload.ErrorClassifier;
import upload.UploadConfig;

/**
 * The component of {@link EvidenceComponent}, wired from the module's factories. Every binding is
 * a singleton of the component.
 */
@DaggerGenerated
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerEvidenceComponent implements EvidenceComponent {

  // Each provider field is assigned once in initialize and afterwards only read through get.
  private Provider<HttpClient> provideHttpClientProvider;

  private Provider<Clock> provideClockProvider;

  private Provider<UploadConfig> provideConfigProvider;

  private Provider<ErrorClassifier> provideReporterProvider;

  private Provider<PrimaryService> providePrimaryServiceProvider;

  private Provider<FileHasher> provideFileHasherProvider;

  private Provider<UploadComponentFactory> provideUploadClientProvider;

  private Provider<ErrorBodyParser> provideResolverProvider;

  private Provider<ApiConfig> provideApiConfigProvider;

  private Provider<IngestionApi> provideIngestionApiProvider;

  private Provider<EvidenceClient> provideEvidenceStoreProvider;

  private Provider<AuditUploader> provideEvidenceRepositoryProvider;

  private Provider<BackoffRegistry> backoffRegistryProvider;

  private Provider<Sleeper> sleeperProvider;

  private Provider<UploadTaskFactory> uploadTaskFactoryProvider;

  private DaggerEvidenceComponent(EvidenceModule evidenceModuleParam) {
    initialize(evidenceModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final EvidenceModule evidenceModuleParam) {
    // Order matters here: factory constructors receive provider fields by value, so a field must
    // be assigned before any line that passes it on, or that factory would hold null.
    this.provideHttpClientProvider = DoubleCheck.provider(new ApiFactory(evidenceModuleParam));
    this.provideClockProvider = DoubleCheck.provider(new ClockFactory(evidenceModuleParam));
    this.provideConfigProvider = DoubleCheck.provider(new ConfigFactory(evidenceModuleParam));
    this.provideReporterProvider = DoubleCheck.provider(new ReporterFactory(evidenceModuleParam));
    this.providePrimaryServiceProvider = DoubleCheck.provider(new PrimaryServiceFactory(evidenceModuleParam));
    this.provideFileHasherProvider = DoubleCheck.provider(new StateFactory(evidenceModuleParam));
    this.provideUploadClientProvider = DoubleCheck.provider(new ClientFactory(evidenceModuleParam, provideHttpClientProvider));
    this.provideResolverProvider = DoubleCheck.provider(new ResolverFactory(evidenceModuleParam, provideHttpClientProvider));
    this.provideApiConfigProvider = DoubleCheck.provider(new PolicyFactory(evidenceModuleParam, provideClockProvider, provideHttpClientProvider));
    this.provideIngestionApiProvider = DoubleCheck.provider(new StorageFactory(evidenceModuleParam, provideApiConfigProvider));
    this.provideEvidenceStoreProvider = DoubleCheck.provider(new CoordinatorFactory(evidenceModuleParam, provideIngestionApiProvider, provideUploadClientProvider));
    this.provideEvidenceRepositoryProvider = DoubleCheck.provider(new EvidenceRepositoryFactory(evidenceModuleParam, provideEvidenceStoreProvider, providePrimaryServiceProvider));
    // Anonymous providers read the fields only when get runs, so they see every assignment made by
    // then. The registry is given the component's single Clock.
    this.backoffRegistryProvider = DoubleCheck.provider(new Provider<BackoffRegistry>() {
      @Override
      public BackoffRegistry get() {
        return new BackoffRegistry(provideClockProvider.get());
      }
    });
    this.sleeperProvider = DoubleCheck.provider(new Provider<Sleeper>() {
      @Override
      public Sleeper get() {
        return new Sleeper();
      }
    });
    this.uploadTaskFactoryProvider = DoubleCheck.provider(new Provider<UploadTaskFactory>() {
      @Override
      public UploadTaskFactory get() {
        // Config is fetched twice, and DoubleCheck returns the same instance both times.
        // BlockHasher is created here but only once, because this provider is itself wrapped in
        // DoubleCheck. The last argument is that config's maximum concurrent uploads.
        return new UploadTaskFactoryImpl(
            provideConfigProvider.get(),
            provideEvidenceStoreProvider.get(),
            provideResolverProvider.get(),
            provideFileHasherProvider.get(),
            new BlockHasher(),
            backoffRegistryProvider.get(),
            sleeperProvider.get(),
            provideConfigProvider.get().getMaxConcurrentUploads());
      }
    });
  }

  // The accessor names differ from the binding names; the return type shows which singleton each
  // accessor returns.
  @Override
  public UploadComponentFactory requestFactory() {
    return provideUploadClientProvider.get();
  }

  @Override
  public UploadTaskFactory uploadTaskFactory() {
    return uploadTaskFactoryProvider.get();
  }

  @Override
  public EvidenceClient evidenceStore() {
    return provideEvidenceStoreProvider.get();
  }

  @Override
  public AuditUploader evidenceLookup() {
    return provideEvidenceRepositoryProvider.get();
  }

  @Override
  public ErrorClassifier errorMapper() {
    return provideReporterProvider.get();
  }

  @Override
  public BackoffRegistry backoffFactory() {
    return backoffRegistryProvider.get();
  }

  public static final class Builder {
    private EvidenceModule evidenceModule;

    private Builder() {
    }

    public Builder evidenceModule(EvidenceModule evidenceModule) {
      // A null module fails here with NullPointerException, not later at build.
      this.evidenceModule = Preconditions.checkNotNull(evidenceModule);
      return this;
    }

    public EvidenceComponent build() {
      // Throws IllegalStateException when evidenceModule was never called, so the module is the
      // one required input.
      Preconditions.checkBuilderRequirement(evidenceModule, EvidenceModule.class);
      return new DaggerEvidenceComponent(evidenceModule);
    }
  }
}

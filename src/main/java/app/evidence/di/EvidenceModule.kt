/*
 * Builds the uploader's HTTP stack and services from an UploadConfig and a HeaderProvider.
 * HttpClient pairs one OkHttp client with one Moshi instance, and the API config, upload component
 * factory and error parser each take it as their source. Because no provider is scoped, each
 * request for a type runs its method again, so two consumers of HttpClient or PrimaryService get
 * separate instances.
 */
package app.evidence.di

import api.ApiConfig
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.tellevel.mobile.evidence_uploader.internal.adapters.FileAdapter
import com.tellevel.mobile.evidence_uploader.internal.adapters.UuidAdapter
import dagger.Module
import dagger.Provides
import http.HeaderInterceptor
import http.HeaderProvider
import http.HttpClient
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import service.PrimaryService
import time.Clock
import upload.ErrorClassifier
import upload.UploadConfig
import java.util.Date
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

/**
 * Provides the pieces of the uploader for one agency and user.
 */
@Module
class EvidenceModule(
    private val settings: UploadConfig,
    private val authenticator: HeaderProvider
) {

    /**
     * OkHttp runs application interceptors in the order they are added, so
     * SourceChannelInterceptor sees each request before HeaderInterceptor does. Connecting times
     * out after 30 s, and reading or writing after 60 s.
     */
    @Provides
    fun provideHttpClient(): HttpClient {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(SourceChannelInterceptor())
            .addInterceptor(HeaderInterceptor(authenticator, settings.agent))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
        // addLast keeps the reflective KotlinJsonAdapterFactory behind the UUID, file and Date
        // adapters, so those types use their own adapters. nullSafe lets a JSON null decode to a
        // null Date.
        val moshi = Moshi.Builder()
            .add(UuidAdapter())
            .add(FileAdapter())
            .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
            .addLast(KotlinJsonAdapterFactory())
            .build()
        return HttpClient(okHttpClient, moshi)
    }

    @Provides
    fun provideClock(): Clock = Clock()

    @Provides
    fun provideConfig(): UploadConfig = settings

    @Provides
    fun provideReporter(): ErrorClassifier = ErrorClassifier()

    @Provides
    fun provideSession(): HeaderProvider = authenticator

    @Provides
    fun providePrimaryService(): PrimaryService = PrimaryService()

    @Provides
    fun provideFileHasher(): FileHasher = StreamFileHasher()

    @Provides
    fun provideUploadClient(httpClient: HttpClient): UploadComponentFactory =
        UploadComponentFactoryImpl(httpClient.moshi)

    @Provides
    fun provideResolver(httpClient: HttpClient): ErrorBodyParser = ErrorBodyParser(httpClient.moshi)

    /**
     * The primary service, for users that only need to run work in the background.
     */
    @Provides
    fun provideSecondaryService(primaryService: PrimaryService): Executor = primaryService

    /**
     * Retrofit requires the base URL to end in "/", which provideApiConfig supplies. Requests
     * reuse the config's OkHttp client and Moshi.
     */
    @Provides
    fun provideIngestionApi(apiConfig: ApiConfig): IngestionApi =
        Retrofit.Builder()
            .baseUrl(apiConfig.baseUrl)
            .client(apiConfig.httpClient.okHttpClient)
            .addConverterFactory(MoshiConverterFactory.create(apiConfig.httpClient.moshi))
            .build()
            .create(IngestionApi::class.java)

    @Provides
    fun provideEvidenceStore(ingestionApi: IngestionApi, uploadClient: UploadComponentFactory): EvidenceClient =
        EvidenceIngestionClient(ingestionApi, uploadClient, settings.agency.id.toString())

    @Provides
    fun provideEvidenceRepository(evidenceStore: EvidenceClient, primaryService: PrimaryService): AuditUploader =
        AuditUploader(evidenceStore, primaryService)

    /**
     * The agency's server: https://<agency domain>/.
     */
    @Provides
    fun provideApiConfig(clock: Clock, httpClient: HttpClient): ApiConfig =
        ApiConfig("https://${settings.agency.domain}/", httpClient, clock)
}

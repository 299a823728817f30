/*
 * Resolving the builder provider gives a builder that already has the subscriber deserializers
 * registered. The non-null check turns a null parser into NullPointerException, and no parser is
 * kept here.
 */
package app.di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for Gson. Each get() resolves the builder provider and creates a parser from it.
 */
@DaggerGenerated
public final class ProvideJsonParserFactory implements Factory<Gson> {
    public final AppModule module;

    public final Provider<GsonBuilder> jsonParserBuilderProvider;

    public ProvideJsonParserFactory(AppModule module,
            Provider<GsonBuilder> jsonParserBuilderProvider) {
        this.module = module;
        this.jsonParserBuilderProvider = jsonParserBuilderProvider;
    }

    @Override
    public Gson get() {
        return Preconditions.checkNotNullFromProvides(module.provideJsonParser(jsonParserBuilderProvider.get()));
    }
}

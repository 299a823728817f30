package app.di;

import json.JsonParser;
import json.JsonParserBuilder;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for JsonParser. Each get() resolves the builder provider and creates a parser from it.
 */
@DaggerGenerated
public final class ProvideJsonParserFactory implements Factory<JsonParser> {
    public final AppModule module;

    public final Provider<JsonParserBuilder> jsonParserBuilderProvider;

    public ProvideJsonParserFactory(AppModule module,
            Provider<JsonParserBuilder> jsonParserBuilderProvider) {
        this.module = module;
        this.jsonParserBuilderProvider = jsonParserBuilderProvider;
    }

    @Override
    public JsonParser get() {
        // A null result from create() throws NullPointerException here.
        return Preconditions.checkNotNullFromProvides(module.provideJsonParser(jsonParserBuilderProvider.get()));
    }
}

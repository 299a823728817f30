package app.di;

import json.JsonParserBuilder;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for JsonParserBuilder with no dependencies. Each get() yields a builder with the
 * subscriber deserializers registered.
 */
@DaggerGenerated
public final class ProvideJsonParserBuilderFactory implements Factory<JsonParserBuilder> {
    public final AppModule module;

    public ProvideJsonParserBuilderFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public JsonParserBuilder get() {
        // A null result throws NullPointerException here.
        return Preconditions.checkNotNullFromProvides(module.provideJsonParserBuilder());
    }
}

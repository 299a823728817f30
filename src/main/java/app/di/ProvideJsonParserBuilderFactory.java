package app.di;

import com.google.gson.GsonBuilder;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for GsonBuilder with no dependencies. Each get() yields a builder with the
 * subscriber deserializers registered.
 */
@DaggerGenerated
public final class ProvideJsonParserBuilderFactory implements Factory<GsonBuilder> {
    public final AppModule module;

    public ProvideJsonParserBuilderFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public GsonBuilder get() {
        // A null result throws NullPointerException here.
        return Preconditions.checkNotNullFromProvides(module.provideJsonParserBuilder());
    }
}

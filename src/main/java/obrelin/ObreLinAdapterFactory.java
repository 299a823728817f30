package obrelin;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Adapts methods whose return type is ObreLin<...>; every call it produces is wrapped in an
 * ObreLinImpl.
 */
public class ObreLinAdapterFactory extends CallAdapter.Factory
{
    public final Executor executor;

    public ObreLinAdapterFactory(Executor executor)
    {
        this.executor = executor;
    }

    @Override
    public CallAdapter<?, ?> get(final Type type, Annotation[] annotations,
            Retrofit retrofit)
    {
        final Type responseType;

        // Returning null means this factory does not handle the type, so any other return type is
        // left alone.
        if (getRawType(type) != ObreLin.class) return null;
        // A raw ObreLin carries no response type, so it is rejected rather than ignored.
        if (!(type instanceof ParameterizedType))
        {
            throw new IllegalStateException("ObreLin return type must be parameterized as ObreLin<Foo> or ObreLin<? extends Foo>");
        }

        responseType = getParameterUpperBound(0, (ParameterizedType) type);

        return new CallAdapter<Object, Object>()
        {
            @Override
            public Object adapt(Call<Object> call)
            {
                return new ObreLinImpl<Object>(executor, call);
            }

            @Override
            public Type responseType()
            {
                return responseType;
            }
        };
    }
}

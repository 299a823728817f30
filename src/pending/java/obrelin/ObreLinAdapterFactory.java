package obrelin;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import pi.b0_2;
import pi.f0_2;

/**
 * Adapts methods whose return type is ObreLin<...>; every call it produces is wrapped in an
 * ObreLinImpl.
 */
public class ObreLinAdapterFactory extends pi.c_2.a_2
{
    public final Executor executor;

    public ObreLinAdapterFactory(Executor executor)
    {
        this.executor = executor;
    }

    @Override
    public pi.c_2<?, ?> a(final Type type, Annotation[] annotations,
            b0_2 retrofit)
    {
        final Type responseType;

        // Returning null means this factory does not handle the type, so any other return type is
        // left alone.
        if (f0_2.f(type) != ObreLin.class) return null;
        // A raw ObreLin carries no response type, so it is rejected rather than ignored.
        if (!(type instanceof ParameterizedType))
        {
            throw new IllegalStateException("ObreLin return type must be parameterized as ObreLin<Foo> or ObreLin<? extends Foo>");
        }

        responseType = f0_2.e(0, (ParameterizedType) type);

        return new pi.c_2<Object, Object>()
        {
            @Override
            public Object a(pi.b_2<Object> call)
            {
                return new ObreLinImpl<Object>(executor, call);
            }

            @Override
            public Type b()
            {
                return responseType;
            }
        };
    }
}

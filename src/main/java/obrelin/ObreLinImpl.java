/*
 * Wraps a Retrofit call as an ObreLin so that ObreLinAdapterFactory can return it from adapted
 * service methods.
 */
package obrelin;

import java.util.concurrent.Executor;

public class ObreLinImpl<D2> implements ObreLin<D2>
{
    public final retrofit2.Call<D2> call;

    public ObreLinImpl(Executor executor, retrofit2.Call<D2> call)
    {
        this.call = call;
    }
}

package obrelin;

/**
 * Return type handled by {@link ObreLinAdapterFactory}.
 */
public interface ObreLin<D>
{
}

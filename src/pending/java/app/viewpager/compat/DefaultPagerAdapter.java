/*
 * Adds nothing to adapters.AdapterBase beyond a public no-argument constructor.
 */
package app.viewpager.compat;

public class DefaultPagerAdapter extends adapters.AdapterBase
{

    public DefaultPagerAdapter()
    {
    }
}

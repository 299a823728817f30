/*
 * Turns each resource entry into a Country by splitting it at its first colon, takes the name from
 * the platform locale data and sorts the list with the default locale's collator. CountryList then
 * serves indexed access, iteration and a lookup from ISO code to position, all over that one
 * sorted list.
 */
package country;

import android.content.Context;

import com.ixlevik.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The countries the phone field can choose from, read from the "ISO:calling code" pairs of
 * R.array.country_dial_codes and named in the user's language, sorted by name.
 */
public class CountryData {

    public static class CountryList implements Iterable<Country> {
        /**
         * The list handed to the constructor, not a copy; changing it changes what get, size and
         * indexOfIso see.
         */
        public final List<Country> countries;

        public CountryList(List<Country> countries) {
            this.countries = countries;
        }

        public Country get(int index) {
            return countries.get(index);
        }

        public int size() {
            return countries.size();
        }

        /**
         * Case-insensitive; -1 when the code is unknown.
         */
        public int indexOfIso(String iso) {
            // Linear scan that returns the first match; a null iso matches nothing, so the result
            // is -1.
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).isoCode.equalsIgnoreCase(iso)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Iterator<Country> iterator() {
            return countries.iterator();
        }
    }

    public static CountryList load(Context context) {
        String[] pairs = context.getResources().getStringArray(R.array.country_dial_codes);
        List<Country> countries = new ArrayList<>(pairs.length);
        for (String pair : pairs) {
            // An entry such as "DE:49" gives iso "DE" and dial code 49; an entry without a colon
            // makes substring throw, and a non-numeric code makes parseInt throw.
            int colon = pair.indexOf(':');
            String iso = pair.substring(0, colon);
            String name = new Locale("", iso).getDisplayCountry();
            countries.add(new Country(iso, name, Integer.parseInt(pair.substring(colon + 1))));
        }
        // The collator follows the default locale's rules, so accented names sort near their base
        // letters instead of after Z.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return collator.compare(a.name, b.name);
            }
        });
        return new CountryList(countries);
    }
}

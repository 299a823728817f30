package country;

/**
 * One country of the phone-number chooser: ISO 3166 code, display name and calling code.
 */
public class Country {
    public final String isoCode;
    public final String name;
    public final int dialCode;

    public Country(String isoCode, String name, int dialCode) {
        this.isoCode = isoCode;
        this.name = name;
        this.dialCode = dialCode;
    }

    @Override
    public String toString() {
        return name;
    }
}

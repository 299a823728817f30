package oss;

/**
 * One bundled open-source license: the name shown in the list and the asset path of its text.
 */
public class LicenseEntry {
    public final String name;
    public final String path;

    public LicenseEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * The list binds rows with the default binder, which shows toString().
     */
    @Override
    public String toString() {
        return name;
    }
}

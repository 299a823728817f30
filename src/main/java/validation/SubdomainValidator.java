package validation;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks a host name such as "acme.ixlevik.com" (RFC 1123): dot-separated labels of 1-63 letters,
 * digits and hyphens, no label starting or ending with a hyphen, at most 253 characters, at least
 * two labels. The constructor throws IllegalArgumentException for anything else.
 */
public class SubdomainValidator {
    private static final Pattern LABEL = Pattern.compile("^[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?$");

    public final String hostName;

    public SubdomainValidator(String hostName) {
        if (hostName == null || hostName.isEmpty() || hostName.length() > 253) {
            throw new IllegalArgumentException("invalid host name length");
        }
        String host = hostName.toLowerCase(Locale.ROOT);
        String[] labels = host.split("\\.", -1);
        if (labels.length < 2) {
            throw new IllegalArgumentException("host name needs a domain: " + hostName);
        }
        for (String label : labels) {
            if (!LABEL.matcher(label).matches()) {
                throw new IllegalArgumentException("invalid label '" + label + "' in " + hostName);
            }
        }
        this.hostName = host;
    }
}

package patterns;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The server's ids (agency, user, evidence ...) are UUIDs, written with or without hyphens. This
 * holds the patterns that recognise ids and tokens in URL paths, and the conversions between the
 * two spellings.
 */
public final class PathPatterns {
    /** An id: 32 hex digits, with or without the hyphens of the 8-4-4-4-12 form. */
    public static final Pattern CodePattern = Pattern.compile(
            "^[0-9a-fA-F]{8}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{12}$");

    /** A JSON web token: three base64url parts joined by dots (the signature may be empty). */
    public static final Pattern JwtPattern = Pattern.compile(
            "^[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]*$");

    private PathPatterns() {
    }

    /**
     * The id without hyphens, as the app stores it ("ab-12-cd" gives "ab12cd"). Null stays null.
     */
    @Nullable
    public static String normalize(@Nullable String id) {
        return id == null ? null : id.replace("-", "");
    }

    /** Same as {@link #normalize(String)}. */
    @Nullable
    public static String normalizeId(@Nullable String id) {
        return normalize(id);
    }

    /**
     * Parses an id written with or without hyphens.
     *
     * @throws IllegalArgumentException when the text is not a UUID in either spelling
     */
    public static UUID parse(String id) {
        if (id == null || !CodePattern.matcher(id.trim()).matches()) {
            throw new IllegalArgumentException("not an id: " + id);
        }
        String hex = normalize(id.trim());
        return new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16),
                Long.parseUnsignedLong(hex.substring(16), 16));
    }

    /** The 32-digit spelling, lowercase and without hyphens; other text comes back unchanged. */
    @Nullable
    public static String primaryForm(@Nullable String id) {
        if (id == null || !CodePattern.matcher(id).matches()) {
            return id;
        }
        return normalize(id).toLowerCase(Locale.ROOT);
    }

    /** The hyphenated 8-4-4-4-12 spelling, lowercase; other text comes back unchanged. */
    @Nullable
    public static String alternateForm(@Nullable String id) {
        if (id == null || !CodePattern.matcher(id).matches()) {
            return id;
        }
        return parse(id).toString();
    }
}

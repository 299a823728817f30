package text.escape;

/**
 * Prepends a backslash to each character that is not contained in the
 * charsToPass string, then appends the character.
 */
public class EscapeAwareTranslator implements CharTranslator {

	@Override
	public void translate(String charsToPass, StringBuffer sb, char c, int type) {
		// With charsToPass "%)", 'a' becomes backslash-a while '%' is appended unchanged.
		if ( charsToPass.indexOf( c ) < 0 ) {
			sb.append( "\\" );
		}
		sb.append(c);
	}
}

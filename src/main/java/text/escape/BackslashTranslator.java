/*
 * Escapes every character with a preceding backslash, ignoring the pass-through string and the
 * type.
 */
package text.escape;

public class BackslashTranslator implements CharTranslator {
	@Override
	public void translate(String charsToPass, StringBuffer sb, char c, int type) {
		sb.append("\\");
		sb.append(c);
	}
}

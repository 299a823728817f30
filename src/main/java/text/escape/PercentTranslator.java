/*
 * Backslash-escapes every character except '%' and ')', ignoring the string passed in.
 */
package text.escape;

public class PercentTranslator extends EscapeAwareTranslator {
	@Override
	public void translate(String input, final StringBuffer sb, char c,
			int type) {
		String charsToPass = "%)";
		super.translate(charsToPass, sb, c, type);
	}
}

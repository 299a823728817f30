package text.escape;

/**
 * Appends a character to a buffer, escaping it where needed.
 */
public interface CharTranslator {

	/**
	 * The implementations shown ignore type; EscapeAwareTranslator treats the first argument as
	 * the characters to leave unescaped.
	 */
	public void translate(String input, StringBuffer sb, char c, int type);
}

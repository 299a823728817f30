/*
 * Holds fixed attribute id arrays for obtainStyledAttributes(); the returned TypedArray is read by
 * position in the array passed, so the order of entries in each array fixes the index each
 * attribute is read at.
 */
package app.resources;

// Attribute id arrays to be passed to obtainStyledAttributes().
public final class StyleableIds {
	public static final int[] buttonAttrs = {
		16843173, 16844052
	};
	public static final int[] fontAttrs = {
		2130969068,
		2130969069,
		2130969070,
		2130969071,
		2130969072,
		2130969073,
		2130969074
	};
	public static final int[] groupAttrs = {
		16843173,
		16843551,
		2130968628
	};
	public static final int[] toolbarAttrs = {
		16844082,
		16844083,
		16844095,
		16844143,
		16844144,
		2130969066,
		2130969075,
		2130969076,
		2130969077,
		2130969726
	};
	public static final int[] viewAttrs = {
		16843165,
		16843166,
		16843169,
		16843170,
		16843171,
		16843172,
		16843265,
		16843275,
		16844048,
		16844049,
		16844050,
		16844051
	};

	private StyleableIds() {
	}
}

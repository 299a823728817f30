package app.ui;

/**
 * Told when the items of an InlineItemListDisplay change (CategoryFieldRow's category chips).
 * The display hands the change to the object behind it, so it declares no method of its own.
 */
public interface ItemListListener {
}

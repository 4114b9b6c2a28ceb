package unnamed;

import java.util.Vector;

/**
 * Holds a list of items with three parallel vectors:
 * identifiers (string representation), display texts, and child item lists.
 */
public final class ItemList {
	/**
	 * The three vectors stay index-aligned only because add appends to all of them together.
	 */
	public int pages = 0;      // Page count of a paged reply
	public Vector ids;      // String representation of numeric IDs
	public Vector texts;    // Display names
	public Vector children; // Child ItemList elements

	public ItemList() {
		this.ids = new Vector(1);
		this.texts = new Vector(1);
		this.children = new Vector(1);
	}

	/** Adds an item to the list. */
	public final void add(Object id, Object text, Object childList) {
		this.ids.addElement(id);
		this.texts.addElement(text);
		this.children.addElement(childList);
	}

	/** Sets the child list at a given index. */
	public final void setAt(Object child, int index) {
		this.children.setElementAt(child, index);
	}

	/** Returns the number of items. */
	public final int size() {
		return this.ids.size();
	}

	/** Returns the numeric ID at the given index as an int. */
	public final int getIntAt(int index) {
		// Throws NumberFormatException if the stored id is not a decimal string, and
		// ClassCastException if it is not a String.
		return Integer.parseInt((String) this.ids.elementAt(index));
	}

	/** Returns the display text at the given index. */
	public final String getTextAt(int index) {
		return (String) this.texts.elementAt(index);
	}

	/** Returns the child ItemList at the given index. */
	public final ItemList getChildAt(int index) {
		// May return null when the item was added without a child list.
		return (ItemList) this.children.elementAt(index);
	}
}

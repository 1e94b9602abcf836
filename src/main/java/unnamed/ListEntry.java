/*
 * Holds an integer id and a name, plus a Vector of items.
 */
package unnamed;

import java.util.Vector;

public final class ListEntry {

	public int id;
	public String name;
	public Vector items;

	public ListEntry(final int id, final String name) {
		this.id = id;
		this.name = name;
	}
}

package org.welnetra.services.wgui.event;

/**
 * Six one-bit masks from 1 to 32; OR them together, for example 1|8 = 9 for row and column
 * inserts.
 */
public interface ContainerModelListener extends Filterable {
	// the filter event mask
	int ROW_INSERTED_EVENT_MASK = 1;

	int ROW_REMOVED_EVENT_MASK = 2;

	int ROW_MODIFIED_EVENT_MASK = 4;

	int COLUMN_INSERTED_EVENT_MASK = 8;

	int COLUMN_REMOVED_EVENT_MASK = 16;

	int COLUMN_MODIFIED_EVENT_MASK = 32;

	/**
	 * a row is added to the container
	 */
	void rowInserted(ContainerModelEvent e);

	/**
	 * a row is removed from the container
	 */
	void rowRemoved(ContainerModelEvent e);

	/**
	 * the container has been modified
	 */
	void rowChanged(ContainerModelEvent e);

	/**
	 * a new item is added to a row
	 */
	void columnInserted(ContainerModelEvent e);

	/**
	 * an item is removed from a row
	 */
	void columnRemoved(ContainerModelEvent e);

	/**
	 * a row item is being modified
	 */
	void columnChanged(ContainerModelEvent e);
}

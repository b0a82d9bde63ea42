/*
 * A WebEvent for row and column insertions, removals and modifications in a container, with ids
 * 701 to 706. It holds a type code, a WContainer value and one position, which default to -1, null
 * and -1. Only the position has a setter, and release restores all three defaults.
 */
package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.WContainer;

public class ContainerModelEvent extends WebEvent {
	private static final long serialVersionUID = 9200031991060158609L;

	public static final int ROW_INSERTED_EVENT_ID = 701;
	public static final int ROW_REMOVED_EVENT_ID = 702;
	public static final int ROW_MODIFIED_EVENT_ID = 703;
	public static final int COLUMN_INSERTED_EVENT_ID = 704;
	public static final int COLUMN_REMOVED_EVENT_ID = 705;
	public static final int COLUMN_MODIFIED_EVENT_ID = 706;

	protected int type = -1;
	protected WContainer value;

	protected int position = -1;

	public ContainerModelEvent(WComponent cmp, int id) {
		super(cmp, id);
	}

	public int getType() {
		return type;
	}

	public WContainer getValue() {
		return value;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void release() {
		super.release();
		position = -1;
		type = -1;
		value = null;
	}
}

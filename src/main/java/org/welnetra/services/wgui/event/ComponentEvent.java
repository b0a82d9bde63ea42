/*
 * A WebEvent describing a component being added, removed or modified, with ids 601 to 603. It
 * carries an optional type code, a WComponent value and a row and column position. Unset fields
 * hold -1 or null, and release restores exactly those defaults after calling the superclass
 * release.
 */
package org.welnetra.services.wgui.event;

import org.welnetra.services.wgui.WComponent;

public class ComponentEvent extends WebEvent {
	private static final long serialVersionUID = -2706137776630419035L;

	public static final int COMPONENT_ADDED_EVENT_ID = 601;
	public static final int COMPONENT_REMOVED_EVENT_ID = 602;
	public static final int COMPONENT_MODIFIED_EVENT_ID = 603;

	protected int type = -1;
	protected WComponent value;

	protected int row = -1;
	protected int column = -1;

	public ComponentEvent(WComponent cmp, int id) {
		super(cmp, id);
	}

	public ComponentEvent(WComponent cmp, int id, int type, WComponent value) {
		super(cmp, id);
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public WComponent getValue() {
		return value;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	/**
	 * Sets both coordinates at once; until this is called, each reads -1.
	 */
	public void setPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public void release() {
		super.release();
		type = -1;
		value = null;
		column = -1;
		row = -1;
	}

}

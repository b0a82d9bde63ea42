/*
 * Holds the state of a dialog component that can differ per session: size, position, open and
 * close handler strings, and whether it is popped up. Each of these has a default value plus an
 * optional Hashtable keyed by session id. Every setter that changes a value calls assertChannel
 * with a change bit and the session id, using null for the default, so the change is signalled
 * through the channel machinery inherited from WComponent. Modal, auto-center and the default
 * popup flag also record in setMask that they were set explicitly. Incoming WindowEvents go
 * through the inherited dispatch first and then to the registered WindowListeners, according to
 * each listener's filter.
 */
package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Hashtable;

import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.event.WindowEvent;
import org.welnetra.services.wgui.event.WindowListener;
import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * Dialog component whose per-session tables are created on the first per-session write, and are
 * cleared rather than dropped by release.
 */
public class WDialog extends WComponent {

	/** change bits **/
	public static final long SIZE_BIT_MASK = 1 << 11;
	/**
	 * Like SIZE_BIT_MASK (2048), these long change bits are int shifts widened to long: 4096 for
	 * position, 8192 for popup, and 16384 and 32768 for the open and close handlers.
	 */
	public static final long POSITION_BIT_MASK = 1 << 12;
	public static final long POPUP_BIT_MASK = 1 << 13;
	public static final long DIALOG_OPENED_BIT_MASK = 1 << 14;
	public static final long DIALOG_CLOSED_BIT_MASK = 1 << 15;
	public static final String DEFAULT_CSSCLASS = "WDialog";
	/**
	 * Bits in setMask, separate from the change bits, that record whether modal, auto-center or
	 * the default popup state was set explicitly; their values are 16, 32 and 64.
	 */
	protected static final int SET_MODAL_BIT_MASK = 1 << 4;
	protected static final int SET_AUTO_CENTER_BIT_MASK = 1 << 5;
	protected static final int SET_POPUP_BIT_MASK = 1 << 6;

	protected boolean modal;
	protected boolean autoCenter;
	protected Dimension size;
	/**
	 * Maps a session id to a Dimension; it stays null until the first per-session setSize.
	 */
	protected Hashtable sizeTable;
	protected Position position;
	protected Hashtable positionTable;
	protected Hashtable onopenTable;
	protected String onopen;
	protected Hashtable oncloseTable;
	protected String onclose;
	protected Hashtable popupTable;
	protected boolean popup;

	public WDialog(int componentId) {
		super(componentId);
	}

	public WDialog(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	protected String getDefaultCssClass() {
		return DEFAULT_CSSCLASS;
	}

	public boolean isModal() {
		return modal;
	}

	/**
	 * True once setModal has been called, even with false, so callers can tell an explicit false
	 * from the untouched default.
	 */
	public boolean checkModal() {
		return (setMask & SET_MODAL_BIT_MASK) > 0;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
		setMask |= SET_MODAL_BIT_MASK;
	}

	public boolean hasAutoCenter() {
		return autoCenter;
	}

	public boolean checkAutoCenter() {
		return (setMask & SET_AUTO_CENTER_BIT_MASK) > 0;
	}

	public void setAutoCenter(boolean autoCenter) {
		this.autoCenter = autoCenter;
		setMask |= SET_AUTO_CENTER_BIT_MASK;
	}

	public Dimension getSize() {
		return size;
	}

	/**
	 * Looks the value up through the inherited getProperty with the session table, which may still
	 * be null.
	 */
	public Dimension getSize(String sessionId) {
		return (Dimension) getProperty(sessionId, sizeTable);
	}

	public void setSize(Dimension size) {
		setSize(size, null);
	}

	/**
	 * A null session id targets the default, which is changed and signalled only when
	 * assertDefaultNotEquals approves; any other id writes to sizeTable. The first per-session
	 * call creates the table, sized by WComponentsActivator.sessionsSize with load factor 1, and
	 * always signals. Later calls signal only when the value differs, so repeating setSize(d,
	 * "s1") with an equal d sends nothing. The comparison calls equals on the new size, and
	 * Hashtable rejects null values, so size must be non-null here.
	 */
	public void setSize(Dimension size, String sessionId) {
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.size, size)) {
				this.size = size;
				assertChannel(SIZE_BIT_MASK, null);
			}
		} else {
			if (sizeTable == null) {
				sizeTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
				sizeTable.put(sessionId, size);
				assertChannel(SIZE_BIT_MASK, sessionId);
			} else if (!size.equals(sizeTable.get(sessionId))) {
				sizeTable.put(sessionId, size);
				assertChannel(SIZE_BIT_MASK, sessionId);
			}
		}
	}

	/**
	 * Signals only when an entry existed for the session; a null id or a missing table makes this
	 * a no-op.
	 */
	public void removeSize(String sessionId) {
		if ((sizeTable != null) && (sessionId != null)) {
			if (sizeTable.remove(sessionId) != null) {
				assertChannel(SIZE_BIT_MASK, sessionId);
			}
		}
	}

	/**
	 * Clears every session override and signals once with a null session id, even if the table was
	 * already empty.
	 */
	public void removeSizeSessionValues() {
		if (sizeTable != null) {
			sizeTable.clear();
			assertChannel(SIZE_BIT_MASK, null);
		}
	}

	public Position getPosition() {
		return position;
	}

	public Position getPosition(String sessionId) {
		return (Position) getProperty(sessionId, positionTable);
	}

	public void setPosition(Position position) {
		setPosition(position, null);
	}

	/**
	 * Follows the same scheme as setSize(Dimension, String): default changes are gated by
	 * assertDefaultNotEquals, and per-session writes signal on table creation or on a changed
	 * value.
	 */
	public void setPosition(Position position, String sessionId) {
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.position, position)) {
				this.position = position;
				assertChannel(POSITION_BIT_MASK, null);
			}
		} else {
			if (positionTable == null) {
				positionTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
				positionTable.put(sessionId, position);
				assertChannel(POSITION_BIT_MASK, sessionId);
			} else if (!position.equals(positionTable.get(sessionId))) {
				positionTable.put(sessionId, position);
				assertChannel(POSITION_BIT_MASK, sessionId);
			}
		}
	}

	public void removePosition(String sessionId) {
		if ((positionTable != null) && (sessionId != null)) {
			if (positionTable.remove(sessionId) != null) {
				assertChannel(POSITION_BIT_MASK, sessionId);
			}
		}
	}

	public void removePositionSessionValues() {
		if (positionTable != null) {
			positionTable.clear();
			assertChannel(POSITION_BIT_MASK, null);
		}
	}

	public String getOnopen() {
		return onopen;
	}

	public String getOnopen(String sessionId) {
		return (String) getProperty(sessionId, onopenTable);
	}

	public void setOnopen(String onopen) {
		setOnopen(onopen, null);
	}

	/**
	 * Mirrors setSize for the open handler string, signalling with DIALOG_OPENED_BIT_MASK; onopen
	 * must be non-null when a session id is given.
	 */
	public void setOnopen(String onopen, String sessionId) {
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.onopen, onopen)) {
				this.onopen = onopen;
				assertChannel(DIALOG_OPENED_BIT_MASK, null);
			}
		} else {
			if (onopenTable == null) {
				onopenTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
				onopenTable.put(sessionId, onopen);
				assertChannel(DIALOG_OPENED_BIT_MASK, sessionId);
			} else if (!onopen.equals(onopenTable.get(sessionId))) {
				onopenTable.put(sessionId, onopen);
				assertChannel(DIALOG_OPENED_BIT_MASK, sessionId);
			}
		}
	}

	public void removeOnopen(String sessionId) {
		if ((onopenTable != null) && (sessionId != null)) {
			if (onopenTable.remove(sessionId) != null) {
				assertChannel(DIALOG_OPENED_BIT_MASK, sessionId);
			}
		}
	}

	public void removeOnopenSessionValues() {
		if (onopenTable != null) {
			onopenTable.clear();
			assertChannel(DIALOG_OPENED_BIT_MASK, null);
		}
	}

	public String getOnclose() {
		return onclose;
	}

	public String getOnclose(String sessionId) {
		return (String) getProperty(sessionId, oncloseTable);
	}

	public void setOnclose(String onclose) {
		setOnclose(onclose, null);
	}

	/**
	 * Same for the close handler with DIALOG_CLOSED_BIT_MASK; onclose must be non-null when a
	 * session id is given.
	 */
	public void setOnclose(String onclose, String sessionId) {
		if (sessionId == null) {
			if (assertDefaultNotEquals(this.onclose, onclose)) {
				this.onclose = onclose;
				assertChannel(DIALOG_CLOSED_BIT_MASK, null);
			}
		} else {
			if (oncloseTable == null) {
				oncloseTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
				oncloseTable.put(sessionId, onclose);
				assertChannel(DIALOG_CLOSED_BIT_MASK, sessionId);
			} else if (!onclose.equals(oncloseTable.get(sessionId))) {
				oncloseTable.put(sessionId, onclose);
				assertChannel(DIALOG_CLOSED_BIT_MASK, sessionId);
			}
		}
	}

	public void removeOnclose(String sessionId) {
		if ((oncloseTable != null) && (sessionId != null)) {
			if (oncloseTable.remove(sessionId) != null) {
				assertChannel(DIALOG_CLOSED_BIT_MASK, sessionId);
			}
		}
	}

	public void removeOncloseSessionValues() {
		if (oncloseTable != null) {
			oncloseTable.clear();
			assertChannel(DIALOG_CLOSED_BIT_MASK, null);
		}
	}

	/**
	 * Signals visibility for the session after the inherited update, with no change check here.
	 */
	public void setVisible(boolean visibility, String sessionId) {
		super.setVisible(visibility, sessionId);
		assertChannel(VISIBILITY_BIT_MASK, sessionId);
	}

	public boolean isOpened() {
		return popup;
	}

	public boolean checkOpened() {
		return (setMask & SET_POPUP_BIT_MASK) > 0;
	}

	/**
	 * Falls back to the default flag only while no session has its own state; once popupTable
	 * exists, a session without an entry reads false. For example, popup() followed by popup("a")
	 * makes isOpened("a") true but isOpened("b") false.
	 */
	public boolean isOpened(String sessionId) {
		if (popupTable == null) {
			return popup;
		}
		Boolean isOpened = (Boolean) popupTable.get(sessionId);
		if (isOpened == null) {
			return false;
		}
		return isOpened.booleanValue();
	}

	public boolean checkOpened(String sessionId) {
		return checkProperty(sessionId, popupTable);
	}

	/**
	 * Sets the default open flag, signals it with a null session id and marks the popup state as
	 * explicitly set.
	 */
	public void popup() {
		popup = true;
		assertChannel(POPUP_BIT_MASK, null);
		setMask |= SET_POPUP_BIT_MASK;
	}

	/**
	 * Stores an explicit TRUE for the session, creating the table on first use, and always
	 * signals, even if the session was already open.
	 */
	public void popup(String sessionId) {
		if (popupTable == null) {
			popupTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
		}
		popupTable.put(sessionId, Boolean.TRUE);
		assertChannel(POPUP_BIT_MASK, sessionId);
	}

	public void close() {
		popup = false;
		assertChannel(POPUP_BIT_MASK, null);
		setMask |= SET_POPUP_BIT_MASK;
	}

	/**
	 * Stores an explicit FALSE instead of removing the entry, so isOpened(sessionId) stays false
	 * whatever the default becomes.
	 */
	public void close(String sessionId) {
		if (popupTable == null) {
			popupTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
		}
		popupTable.put(sessionId, Boolean.FALSE);
		assertChannel(POPUP_BIT_MASK, sessionId);
	}

	/**
	 * Drops the session's popup entry without signalling a change.
	 */
	public void removePopup(String sessionId) {
		if (popupTable == null) {
			return;
		}
		popupTable.remove(sessionId);
	}

	public void removePopupSessionValues() {
		if (popupTable == null) {
			return;
		}
		popupTable.clear();
	}

	/**
	 * Reads the listener list as pairs of listener class and listener, walking from the end so the
	 * most recently added listener is notified first. Each WindowListener is called only when its
	 * event filter has the bit that matches the event id; ids other than opened and closed are
	 * ignored.
	 */
	protected void fireWindowEvent(WindowEvent e) {
		int eventId = e.getID();
		Object[] list = listenerList.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] != null && list[i] == WindowListener.class) {
				WindowListener wl = (WindowListener) list[i + 1];
				int eventFilter = wl.getEventFilter();
				switch (eventId) {
				case WindowEvent.WINDOW_OPENED_EVENT_ID:
					if ((eventFilter & WindowListener.WINDOW_OPENED_EVENT_MASK) != 0) {
						wl.windowOpened(e);
					}
					break;
				case WindowEvent.WINDOW_CLOSED_EVENT_ID:
					if ((eventFilter & WindowListener.WINDOW_CLOSED_EVENT_MASK) != 0) {
						wl.windowClosed(e);
					}
					break;
				}
			}
		}
	}

	/**
	 * The inherited dispatch runs first, then window events also reach the WindowListeners.
	 */
	public void dispatchEvent(WebEvent e) {
		super.dispatchEvent(e);
		if (e instanceof WindowEvent) {
			fireWindowEvent((WindowEvent) e);
		}
	}

	/**
	 * With channel support on, adding a listener raises both the open and close change bits and
	 * queues this component with the dispatcher.
	 */
	public void addWindowListener(WindowListener l) {
		if (l == null) {
			return;
		}
		listenerList.add(WindowListener.class, l);
		if (channelSupport) {
			raiseDialogBits();
			chDispatcher.enqueueWebComponent(this);
		}
	}

	public void removeWindowListener(WindowListener l) {
		if (l == null) {
			return;
		}
		listenerList.remove(WindowListener.class, l);
		if (channelSupport) {
			raiseDialogBits();
			chDispatcher.enqueueWebComponent(this);
		}
	}

	/**
	 * Sets both handler bits directly on changeMask, without going through assertChannel.
	 */
	protected void raiseDialogBits() {
		changeMask |= DIALOG_OPENED_BIT_MASK;
		changeMask |= DIALOG_CLOSED_BIT_MASK;
	}

	/**
	 * Resets the defaults after the inherited release and empties each existing table while
	 * keeping the table objects.
	 */
	public void release() {
		super.release();
		modal = false;
		size = null;
		if (sizeTable != null) {
			sizeTable.clear();
		}
		position = null;
		if (positionTable != null) {
			positionTable.clear();
		}
		onclose = null;
		onopen = null;
		if (onopenTable != null) {
			onopenTable.clear();
		}
		if (oncloseTable != null) {
			oncloseTable.clear();
		}
		popup = false;
		if (popupTable != null) {
			popupTable.clear();
		}
		autoCenter = false;
	}

	/**
	 * Removes this session's size, position, open and close entries, each of which signals only if
	 * an entry existed.
	 */
	public void releaseSession(String sessionId) {
		super.releaseSession(sessionId);
		removeSize(sessionId);
		removePosition(sessionId);
		removeOnopen(sessionId);
		removeOnclose(sessionId);
	}

	/**
	 * Builds an HTML-style dump with one "{name: value}<br>" line per default, each followed by
	 * the entries of its session table.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("  {modal: ").append(modal).append("}<br>\n");
		sb.append("  {size: ").append(size).append("}<br>\n");
		WGUIUtilities.appendHashtable(sizeTable, sb);
		sb.append("  {position: ").append(position).append("}<br>\n");
		WGUIUtilities.appendHashtable(positionTable, sb);
		sb.append("  {onopen: ").append(onopen).append("}<br>\n");
		WGUIUtilities.appendHashtable(onopenTable, sb);
		sb.append("  {onclose: ").append(onclose).append("}<br>\n");
		WGUIUtilities.appendHashtable(oncloseTable, sb);
		return sb.toString();
	}
}

/*
 * Holds an ordered list of WTreeNode entries plus expanded and selected flags. Each flag is kept
 * as one shared default and, optionally, per session id in a Hashtable created on first use. The
 * session-aware getters read the session entry when one exists and otherwise fall back to the
 * shared default, so a session sees the default until it is given its own value. release clears
 * all flags and tables and passes down to every node, which releases its component and nested
 * WTree. toString recurses the same way to dump the whole tree.
 */
package org.welnetra.services.wgui;

import java.util.Hashtable;
import java.util.Vector;

import org.welnetra.services.wgui.util.WGUIUtilities;

public class WTree extends WComponent {
	/**
	 * List style codes; setType stores any int without checking it against these three.
	 */
	public static final int UNORDERED_TYPE = 1;
	public static final int ORDERED_TYPE = 2;
	public static final int DEFINITION_TYPE = 3;

	/**
	 * Children in display order; positions passed to the At methods index into this Vector and
	 * throw if out of range.
	 */
	private Vector treeNodes = new Vector();

	private int type = UNORDERED_TYPE;

	private boolean expanded = false;
	/**
	 * Maps session id to Boolean; it is created on the first session-specific set and dropped by
	 * release.
	 */
	private Hashtable expandedTable;
	private boolean selected = false;
	private Hashtable selectedTable;

	private String selectedCssClass;

	public WTree(int id) {
		super(id);
	}

	protected String getDefaultCssClass() {
		return null;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void addWTreeNode(WTreeNode treeNode) {
		treeNodes.addElement(treeNode);
	}

	public void addWTreeNodeAt(WTreeNode treeNode, int pos) {
		treeNodes.insertElementAt(treeNode, pos);
	}

	public void removeWTreeNode(WTreeNode treeNode) {
		treeNodes.removeElement(treeNode);
	}

	public void removeWTreeNodeAt(int pos) {
		treeNodes.removeElementAt(pos);
	}

	public void removeAllWTreeNodes() {
		treeNodes.removeAllElements();
	}

	/**
	 * Returns the live Vector, not a copy, so changes made through it alter this tree.
	 */
	public Vector getWTreeNodes() {
		return treeNodes;
	}

	public WTreeNode getWTreeNodeAt(int pos) {
		return (WTreeNode) treeNodes.elementAt(pos);
	}

	public void setSelectedCssClass(String selectedCssClass) {
		this.selectedCssClass = selectedCssClass;
	}

	public String getSelectedCssClass() {
		return selectedCssClass;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setExpanded(boolean expanded, String sessionId) {
		// A null id cannot be a Hashtable key, so a null id updates the shared default instead.
		if (sessionId == null) {
			setExpanded(expanded);
			return;
		}

		if (expandedTable == null) {
			expandedTable = new Hashtable();
		}
		expandedTable.put(sessionId, expanded ? Boolean.TRUE : Boolean.FALSE);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isExpanded(String sessionId) {
		Object sessionValue;
		// Checking containsKey first lets a session with no entry fall through to the shared
		// default, while a stored false is still returned as false.
		if (sessionId != null && expandedTable != null && expandedTable.containsKey(sessionId)) {
			sessionValue = expandedTable.get(sessionId);
			return ((Boolean) sessionValue).booleanValue();
		}
		return expanded;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSelected(boolean selected, String sessionId) {
		if (sessionId == null) {
			setSelected(selected);
			return;
		}

		if (selectedTable == null) {
			selectedTable = new Hashtable();
		}
		selectedTable.put(sessionId, selected ? Boolean.TRUE : Boolean.FALSE);
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isSelected(String sessionId) {
		Object sessionValue;
		if (sessionId != null && selectedTable != null && selectedTable.containsKey(sessionId)) {
			sessionValue = selectedTable.get(sessionId);
			return ((Boolean) sessionValue).booleanValue();
		}
		return selected;
	}

	public void release() {
		super.release();

		selected = false;
		expanded = false;
		
		if (selectedTable != null) {
			selectedTable.clear();
			selectedTable = null;
		}
		if (expandedTable != null) {
			expandedTable.clear();
			expandedTable = null;
		}
		if (treeNodes != null) {
			WTreeNode child = null;
			for (int i=0;i<treeNodes.size();i++) {
				child = (WTreeNode) treeNodes.elementAt(i);
				if (child != null) 
					child.release();
			}
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString())
		  .append("  {selectedCssClass: ")
		  .append(selectedCssClass)
		  .append("}<br>\n")
          .append("  {expanded: ")
          .append(expanded)
		  .append("}<br>\n");
		WGUIUtilities.appendHashtable(expandedTable, sb);
		sb.append("  {selected: ")
          .append(selected)
 		  .append("}<br>\n");
		WGUIUtilities.appendHashtable(selectedTable, sb);
		sb.append("  {childs: ")
 		  .append("<br>\n");
		for (int i=0; i<treeNodes.size(); i++) {
			sb.append(treeNodes.elementAt(i));
		}
		sb.append("  }<br>\n");
		return sb.toString();
	}

}

/*
 * Pairs one WComponent with an optional nested WTree to form one entry of a WTree; release and
 * toString each forward to both parts when present, so calls recurse through nested trees.
 */
package org.welnetra.services.wgui;

public class WTreeNode {
	private WTree subTree;
	private WComponent wcomp;

	public void setWComponent(WComponent wcomp) {
		this.wcomp = wcomp;
	}

	public WComponent getWComponent() {
		return wcomp;
	}

	public void setWTree(WTree subTree) {
		this.subTree = subTree;
	}

	public WTree getWTree() {
		return subTree;
	}

	public void release() {
		if (wcomp != null) 
			wcomp.release();
		if (subTree != null)
			subTree.release();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("  {treenode: ")
		  .append("<br>\n")
          .append("  {component: ")
 		  .append(wcomp != null ? ""+wcomp.getComponentId() : "null")
 		  .append("}<br>\n");
		if (subTree != null) {
			sb.append(subTree.toString());
		} else {
			sb.append("  {tree: none")
              .append("}<br>\n");
		}
		sb.append("  }<br>\n");
		return sb.toString();
	}
}

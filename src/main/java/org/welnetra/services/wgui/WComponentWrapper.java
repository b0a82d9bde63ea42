package org.welnetra.services.wgui;

import java.util.Enumeration;

import org.welnetra.services.wgui.event.ActionListener;
import org.welnetra.services.wgui.event.ChangeListener;
import org.welnetra.services.wgui.event.FocusListener;
import org.welnetra.services.wgui.event.FormActionListener;
import org.welnetra.services.wgui.event.KeyListener;
import org.welnetra.services.wgui.event.MouseListener;
import org.welnetra.services.wgui.event.SelectionChangedListener;
import org.welnetra.services.wgui.event.WindowListener;

public class WComponentWrapper
{
	public static void setPageAlias(WComponent cmp, String pageAlias, int channelWriterId)
	{
		cmp.setPageAlias(pageAlias, channelWriterId);
	}

	public static void copyChannelMappings(WComponent src, WComponent dest)
	{
		// This shares the same mappings object between both components instead of copying it, so
		// later changes through either component are seen by the other.
		dest.channelMappings = src.channelMappings;
	}

	/**
	 * Every page alias of src is set on dest with the same id, channelWriterId, so existing dest
	 * entries for those aliases are replaced.
	 */
	public static void addChannelMappings(WComponent src, WComponent dest, int channelWriterId)
	{
		Enumeration en = src.getAllPageAliases();
		while (en != null && en.hasMoreElements())
		{
			String pageAlias = (String) en.nextElement();
			dest.setPageAlias(pageAlias, channelWriterId);
		}
	}

	/**
	 * Checks whether the specified component has any action listeners.
	 * 
	 */
	public static boolean hasActionListeners(WComponent protoComponent)
	{
		if (protoComponent == null)
		{
			return false;
		}
		else
		{
			return protoComponent.listenerList.getListenerCount(ActionListener.class) != 0;
		}
	}

	/**
	 * Checks whether the specified component has any form action listeners.
	 * 
	 */
	public static boolean hasFormActionListeners(WComponent protoComponent)
	{
		if (protoComponent == null)
		{
			return false;
		}
		else
		{
			return protoComponent.listenerList.getListenerCount(FormActionListener.class) != 0;
		}
	}

	/**
	 * Gets a union of the FormActionEvents types for which the specified WComponent
	 * has registered listeners.
	 * 
	 * @param protoComponent
	 *            the specified component.
	 * @return a union of the FormActionEvents types for which the specified
	 *         WComponent has registered listeners.
	 */
	public static int getFormActionListenersFilter(WComponent protoComponent)
	{
		int filter = 0;
		{
			if (!WComponentWrapper.hasFormActionListeners(protoComponent))
			{
				// With a null component or no registered form action listeners, the filter is 0
				// and the listener list is not walked.
				return filter;
			}
			Object[] lsnrArr = protoComponent.listenerList.getListenerList();
			// The listener list stores pairs of listener class and listener, so even indices hold
			// classes and odd indices hold listeners; the loop walks the pairs from last to first.
			for (int index = lsnrArr.length - 2; index >= 0; index -= 2)
			{
				// The class is compared by identity, so only listeners registered under exactly
				// this class contribute, not listeners registered under a subtype.
				if (lsnrArr[index] != null && lsnrArr[index] == FormActionListener.class)
				{
					FormActionListener l = (FormActionListener) lsnrArr[index + 1];
					// The filters are ORed together, so a bit set by any listener appears in the
					// result; for example, filters 0x1 and 0x4 give 0x5.
					filter |= l.getEventFilter();
				}
			}
		}

		return filter;
	}

	/**
	 * Checks whether the specified component has any mouse listeners.
	 * 
	 */
	public static boolean hasMouseListeners(WComponent protoComponent)
	{
		if (protoComponent == null)
		{
			return false;
		}
		else
		{
			return protoComponent.listenerList.getListenerCount(MouseListener.class) != 0;
		}
	}

	/**
	 * Gets a union of the MouseEvent types for which the specified WComponent
	 * has registered listeners.
	 * 
	 * @param protoComponent
	 *            the specified component.
	 * @return a union of the MouseEvent types for which the specified
	 *         WComponent has registered listeners.
	 */
	public static int getMouseListenersFilter(WComponent protoComponent)
	{
		int filter = 0;
		{
			if (!WComponentWrapper.hasMouseListeners(protoComponent))
			{
				return filter;
			}
			Object[] lsnrArr = protoComponent.listenerList.getListenerList();
			for (int index = lsnrArr.length - 2; index >= 0; index -= 2)
			{
				if (lsnrArr[index] != null && lsnrArr[index] == MouseListener.class)
				{
					MouseListener l = (MouseListener) lsnrArr[index + 1];
					filter |= l.getEventFilter();
				}
			}
		}

		return filter;
	}

	/**
	 * Checks whether the specified component has any focus listeners.
	 * 
	 */
	public static boolean hasFocusListeners(WComponent protoComponent)
	{
		if (protoComponent == null)
		{
			return false;
		}
		else
		{
			return protoComponent.listenerList.getListenerCount(FocusListener.class) != 0;
		}
	}

	/**
	 * Gets a union of the FocusEvent types for which the specified WComponent
	 * has registered listeners.
	 * 
	 * @param protoComponent
	 *            the specified component.
	 * @return a union of the FocusEvent types for which the specified
	 *         WComponent has registered listeners.
	 */
	public static int getFocusListenersFilter(WComponent protoComponent)
	{
		int filter = 0;
		{
			if (!WComponentWrapper.hasFocusListeners(protoComponent))
			{
				return filter;
			}
			Object[] lsnrArr = protoComponent.listenerList.getListenerList();
			for (int index = lsnrArr.length - 2; index >= 0; index -= 2)
			{
				if (lsnrArr[index] != null && lsnrArr[index] == FocusListener.class)
				{
					FocusListener l = (FocusListener) lsnrArr[index + 1];
					filter |= l.getEventFilter();
				}
			}
		}

		return filter;
	}

	/**
	 * Checks whether the specified component has any key listeners.
	 * 
	 */
	public static boolean hasKeyListeners(WComponent protoComponent)
	{
		if (protoComponent == null)
		{
			return false;
		}
		else
		{
			return protoComponent.listenerList.getListenerCount(KeyListener.class) != 0;
		}
	}

	/**
	 * Gets a union of the KeyEvent types for which the specified WComponent
	 * has registered listeners.
	 * 
	 * @param protoComponent
	 *            the specified component.
	 * @return a union of the KeyEvent types for which the specified
	 *         WComponent has registered listeners.
	 */
	public static int getKeyListenersFilter(WComponent protoComponent)
	{
		int filter = 0;
		{
			if (!WComponentWrapper.hasKeyListeners(protoComponent))
			{
				return filter;
			}
			Object[] lsnrArr = protoComponent.listenerList.getListenerList();
			for (int index = lsnrArr.length - 2; index >= 0; index -= 2)
			{
				if (lsnrArr[index] != null && lsnrArr[index] == KeyListener.class)
				{
					KeyListener l = (KeyListener) lsnrArr[index + 1];
					filter |= l.getEventFilter();
				}
			}
		}

		return filter;
	}

	/**
	 * Checks whether the specified component has any change listeners.
	 *
	 */
	public static boolean hasChangeListeners(WComponent protoComponent)
	{
		if (protoComponent == null)
		{
			return false;
		}
		else
		{
			return protoComponent.listenerList.getListenerCount(ChangeListener.class) != 0;
		}
	}

	/**
	 * Checks whether the specified component has any selection changed listeners.
	 *
	 */
	public static boolean hasSelectionChangedListeners(WComponent protoComponent)
	{
		if (protoComponent == null)
		{
			return false;
		}
		else
		{
			return protoComponent.listenerList.getListenerCount(SelectionChangedListener.class) != 0;
		}
	}

	/**
	 * Returns null for a null container; otherwise it returns the container's own array, not a
	 * copy.
	 */
	public static Position[] getAddedComponentsPositions(WContainer cnt)
	{
		if (cnt == null)
		{
			return null;
		}
		return cnt.addedPositions;
	}

	/**
	 * Checks whether the specified component has any window listeners.
	 * 
	 */
	public static boolean hasWindowListeners(WComponent protoComponent)
	{
		if (protoComponent == null)
		{
			return false;
		}
		else
		{
			return protoComponent.listenerList.getListenerCount(WindowListener.class) != 0;
		}
	}

	/**
	 * Gets a union of the WindowEvent types for which the specified WComponent
	 * has registered listeners.
	 * 
	 * @param protoComponent
	 *            the specified component.
	 * @return a union of the WindowEvent types for which the specified
	 *         WComponent has registered listeners.
	 */
	public static int getWindowListenersFilter(WComponent protoComponent)
	{
		int filter = 0;
		if (!WComponentWrapper.hasWindowListeners(protoComponent))
		{
			return filter;
		}
		Object[] lsnrArr = protoComponent.listenerList.getListenerList();
		for (int index = lsnrArr.length - 2; index >= 0; index -= 2)
		{
			if (lsnrArr[index] != null && lsnrArr[index] == WindowListener.class)
			{
				WindowListener l = (WindowListener) lsnrArr[index + 1];
				filter |= l.getEventFilter();
			}
		}

		return filter;
	}

	public static Position[] getRemovedComponentsPositions(WContainer cnt)
	{
		if (cnt == null)
		{
			return null;
		}
		return cnt.removedPositions;
	}

	public static void resetChangeMask(WComponent protoComp)
	{
		protoComp.resetChangeMask();
	}

	public static void resetChangeMask(WComponent protoComp, long bitIndex)
	{
		protoComp.resetChangeMask(bitIndex);
	}

	public static void resetChangeMask(WComponent protoComp, String sessionId)
	{
		protoComp.resetChangeMask(sessionId);
	}

	public static void resetChangeMask(WComponent protoComp, long bitIndex, String sessionId)
	{
		protoComp.resetChangeMask(bitIndex, sessionId);
	}

	public static void resetSetMask(WComponent protoComp)
	{
		protoComp.setMask = 0;
	}

	/**
	 * Combo boxes, option groups and containers also have their options or positions reset; the
	 * per-session change masks are cleared for every component.
	 */
	public static void resetComponent(WComponent protoComp)
	{
		if (protoComp instanceof WComboBox)
		{
			((WComboBox) protoComp).resetOptions();
		}
		else if (protoComp instanceof WOptionGroup)
		{
			((WOptionGroup) protoComp).resetOptions();
		}
		else if (protoComp instanceof WContainer)
		{
			((WContainer) protoComp).resetPositions();
		}
		else
		{
			resetChangeMask(protoComp);
			protoComp.clearCashedStyles();
		}
		if (protoComp.changeMaskTable != null)
		{
			// The change mask table may be absent, so it is emptied only when present.
			protoComp.changeMaskTable.removeAll();
		}
	}

	/**
	 * Unlike the single-argument form, this resets the change mask for one session only and leaves
	 * the change mask table untouched.
	 */
	public static void resetComponent(WComponent protoComp, String sessionId)
	{
		if (protoComp instanceof WComboBox)
		{
			((WComboBox) protoComp).resetOptions();
		}
		else if (protoComp instanceof WOptionGroup)
		{
			((WOptionGroup) protoComp).resetOptions();
		}
		else if (protoComp instanceof WContainer)
		{
			((WContainer) protoComp).resetPositions();
		}
		else
		{
			resetChangeMask(protoComp, sessionId);
			protoComp.clearCashedStyles();
		}
	}

	/**
	 * A null component is ignored.
	 */
	public static void setWTextFieldPassword(WTextField component, boolean b)
	{
		if (component == null)
		{
			return;
		}
		component.setPassword(b);
	}
}

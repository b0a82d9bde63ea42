/*
 * Stores listeners in one flat array of class and instance pairs, with realCount counting the used
 * slots. add and remove are synchronized and keep the live pairs packed at the front. A full array
 * grows by one pair and never shrinks, so later adds reuse the slots that removes free.
 */
package org.welnetra.services.wgui.event;

/**
 * Keeps a list of listeners as pairs of listener class and listener
 * instance.
 */
public class EventListenerList {

	protected transient Object[] listenerList;

	protected int realCount;

	public EventListenerList() {
		listenerList = EmptyList;
		realCount = 0;
	}

	public Object[] getListenerList() {
		return listenerList;
	}

	public int getListenerCount() {
		// There are two slots per listener: with three pairs realCount is 6, and 6 >> 1 gives 3.
		return realCount >> 1;
	}

	public int getListenerCount(Class listenerClass) {
		int count = 0;
		Object[] list = listenerList;
		for (int i = 0; i < realCount; i += 2) {
			if (listenerClass == list[i])
				count++;
		}
		return count;
	}

	public synchronized boolean add(Class listenerClass, Object l) {
		if (l == null)
			return false;

		if (!listenerClass.isInstance(l)) {
			throw new IllegalArgumentException("Listener " + l
					+ " is not instance of " + listenerClass);
		}

		if (listenerList == EmptyList) {
			listenerList = new Object[] { listenerClass, l };
			realCount += 2;
		} else {
			int i = listenerList.length;
			// The array is full only when its length equals realCount; otherwise the spare slots
			// left by remove are filled in place.
			if (i == realCount) {
				Object[] tmp = new Object[realCount + 2];
				System.arraycopy(listenerList, 0, tmp, 0, realCount);
				tmp[realCount++] = listenerClass;
				tmp[realCount++] = l;
				listenerList = tmp;
			} else {
				listenerList[realCount++] = listenerClass;
				listenerList[realCount++] = l;
			}
		}

		return true;
	}

	public synchronized boolean remove(Class listenerClass, Object l) {
		if (l == null)
			return false;

		if (!listenerClass.isInstance(l)) {
			throw new IllegalArgumentException("Listener " + l
					+ " is not instance of " + listenerClass);
		}

		int index = -1;
		boolean result = false;
		// Scanning from the end removes the most recently added matching pair first; add accepts
		// duplicates.
		for (int i = realCount - 2; i >= 0; i -= 2) {
			if (listenerList[i] == listenerClass && listenerList[i + 1] == l) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			if (realCount == 2) {
				listenerList[--realCount] = null;
				listenerList[--realCount] = null;
				listenerList = EmptyList;
			} else {
				if (index == realCount - 2) {
					listenerList[--realCount] = null;
					listenerList[--realCount] = null;
				} else {
					// With realCount 6 and index 0, slots 2 to 5 shift to 0 to 3, slots 5 and 4
					// are nulled, and realCount becomes 4.
					System.arraycopy(listenerList, index + 2, listenerList,
							index, realCount - index - 2);
					listenerList[--realCount] = null;
					listenerList[--realCount] = null;
				}
			}
			result = true;
		}
		return result;
	}

	public synchronized void removeAllListeners() {
		for (int i = 0; i < listenerList.length; i++) {
			listenerList[i] = null;
		}
		listenerList = EmptyList;
		realCount = 0;
	}

	private static final Object[] EmptyList = {};
}

package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.hash.HashObjIntS;

import java.util.Vector;

import org.welnetra.services.wgui.util.WGUIUtilities;
import org.welnetra.services.wgui.validator.ValidationException;

/**
 * This class represents combo box in user interface.
 * A WComboBox contains any number of WOption and WOptionGroup components.
 * The combo box options order is controlled by order property.
 * When a new option is added or removed, it is queued and the change masks
 * (change channels) are used to store these changes.
 */
public class WComboBox extends WInput {

	/**
	 * All options mask
	 */
	public final static long OPTIONS_BIT_MASK = 0x0000000000800000L;

	/**
	 * Order mask
	 */
	public final static long ORDER_BIT_MASK	= 0x0000000001000000L;

	/**
	 * Not sorted
	 */
	public final static int OPTIONS_NOT_SORTED	= 0;

	/**
	 * Sorted ascending
	 */
	public final static int OPTIONS_SORTED_ASCENDING	= 1;

	/**
	 * Sorted descending
	 */
	public final static int OPTIONS_SORTED_DESCENDING	= 2;

	/**
	 * Css class name used as a default css class for this component
	 * if there is not server defined or per session defined css class
	 */
	public static final String DEFAULT_CSSCLASS = "WComboBox";

	protected WInput[] options;

	protected int optionCount = 0;

	protected int order = 0;

	protected WInput[] addedOptions;

  	protected int addedCount;

	protected WInput[] removedOptions;

 	protected int removedCount;

	/**
	 * Constructs combo box
	 * @param componentId user component identificator
	 */
	public WComboBox(int componentId) {
		super(componentId);

		// The first capacity is the expected count of options plus groups; addImpl doubles it when
		// it is full.
		options = new WInput[WComponentsActivator.expectedOptionsSize + WComponentsActivator.expectedGroupsSize];
		addedOptions = new WInput[5];
		removedOptions = new WInput[5];
	}

	/**
	 * Constructs combo box
	 * @param componentId user component identificator
	 */
	public WComboBox(int componentId, String instanceId) {
		super(componentId, instanceId);

		options = new WInput[WComponentsActivator.expectedOptionsSize + WComponentsActivator.expectedGroupsSize];
		addedOptions = new WInput[5];
		removedOptions = new WInput[5];
	}

	/**
	 * Returns default css class of this component if such not set.
	 * @return default css class
	 */
	protected String getDefaultCssClass() {
		return DEFAULT_CSSCLASS;
	}

	/**
	 * Sets order type
	 * @param order order type to be set
	 */
	public void setOrder(int order) {
		this.order = order;
		// The order channel is raised on every call, even when the order stays the same.
		assertChannel(ORDER_BIT_MASK, null);
	}

	/**
	 * Gets the order of combo box options: OPTIONS_NOT_SORTED,
	 * OPTIONS_SORTED_ASCENDING, OPTIONS_SORTED_DESCENDING.
	 * @return order of combo box options
	 */
	public int getOrder() {
		return  order;
	}

	/**
	 * Adds option to this combo box.
	 * @param option to be added
	 */
	public void addOption(WOption option) {
		addOption(option, null, -1);
	}

	/**
	 * Adds option to this combo box.
	 * @param option to be added
	 * @param positions hashtabular structure for registering positions of
	 * options
	 * @param position position at which this option is added
	 */
	public void addOption(WOption option, HashObjIntS positions, int position) {
		option.setPosition(positions, position);
		addImpl(option, position);
		// The option is placed in options first and only then queued as added, so a rejected
		// option, with a bad position or already in this box, is never queued.
		enqueueAdded(option) ;
	}

	/**
	 * Removes option from this combo box
	 * @param option option to be removed
	 */
	public void removeOption(WOption option) {
		removeInput(option);
		// The option is queued as removed even if it was not a child of this box, since
		// removeInput silently ignores unknown inputs.
		enqueueRemoved(option) ;
	}

	/**
	 * Adds option group to this combo box
	 * @param optionGr option group to be added
	 */
	public void addOptionGroup(WOptionGroup optionGr) {
		addOptionGroup(optionGr, null, -1);
	}

	/**
	 * Adds option group to this combo box
	 * @param optionGr option group to be added
	 * @param positions hashtabular structure for registering positions of
	 * options
	 * @param position position at which this option group is added
	 */
	public void addOptionGroup(WOptionGroup optionGr, HashObjIntS positions, int position) {
		optionGr.setPosition(positions, position);
		addImpl(optionGr, position);
		enqueueAdded(optionGr) ;
	}

	/**
	 * Removes option group from this combo box
	 * @param optionGr option group to be removed
	 */
	public void removeOptionGroup(WOptionGroup optionGr) {
		removeInput(optionGr);
		enqueueRemoved(optionGr) ;
	}

	public void removeValueSessionValues() {
	    super.removeValueSessionValues();
	    if (this.options == null) {
	        return ;
	    }
	    // The whole array is scanned, including unused slots past optionCount, so null entries are
	    // skipped.
	    for (int i = 0 ; i< options.length ; i++) {
	        WInput element = options[i];
	        if (element != null) {
	            if (element instanceof WOption) {
	                ((WOption)element).removeSelectedSessionValues();
	            } else {
	                System.out.println("---- TODO: remove selected session values for " +element.getClass().getName());
	            }
	        }
	    }
	}

	protected void addImpl(WInput option, int index) {
		if(option == null) {
			throw new IllegalArgumentException("Cannot add null child");
		}
		// Index -1 or optionCount appends; anything else must be within 0..optionCount. Example:
		// with 3 options, index 3 appends and index 4 throws.
		if(index > optionCount || index < -1) {
			throw new IllegalArgumentException("Illegal position: " + index);
		}
		if(option.parent != null && option.parent == this) {
			throw new IllegalArgumentException("Cannot add component which " +
			"is already added to this component");
		}
		if(optionCount == options.length) {
			// Doubling assumes a non-zero capacity; if the expected sizes sum to 0, the new array
			// is also empty and the store below fails.
			WInput[] newOptions = new WInput[optionCount * 2];
			System.arraycopy(options, 0, newOptions, 0, optionCount);
			options = newOptions;
		}
		if(index == -1 || index == optionCount) {
			options[optionCount] = option;
		}
		else {
			// Elements from index on move one slot right to open a gap. Example: inserting at 1
			// among 3 moves slots 1..2 to 2..3.
			System.arraycopy(options, index, options, index + 1,
				optionCount - index);
			options[index] = option;
		}
		optionCount++;
		option.parent = this;

		assertChannel(OPTIONS_BIT_MASK, null);
	}

	protected void removeInput(WInput input) {
		if(input == null) {
			throw new IllegalArgumentException("Cannot remove null child");
		}
		if(input.parent == this) {
			// Scanning from the end finds the last occurrence. An input whose parent is another
			// component is left as it is.
			for(int i = optionCount - 1; i >= 0; i--) {
				if(options[i] == input) {
					removeInput(i);
					return;
				}
			}
		}
	}

	protected void removeInput(int index) {
		if (index >= optionCount || index < 0) {
			throw new IllegalArgumentException("Illegal index: " + index);
		}

		WInput removed = options[index];
		removed.parent = null;

		System.arraycopy(options, index + 1, options, index, optionCount - index - 1);
		optionCount--;
		// The freed last slot is cleared so the array keeps no reference to the removed input.
		options[optionCount] = null;

		assertChannel(OPTIONS_BIT_MASK, null);
	}

	protected void enqueueAdded(WInput option) {
		if(addedCount == addedOptions.length) {
    		// The queue doubles when full. Example: the sixth add grows 5 slots to 10.
    		WInput[] grown = new WInput[addedCount * 2];
    		System.arraycopy(addedOptions, 0, grown, 0, addedCount);
    		addedOptions = grown;
    	}
		addedOptions[addedCount] = option;
		addedCount++;
	}

	protected void enqueueRemoved(WInput option) {
		if(removedCount == removedOptions.length) {
    		WInput[] grown = new WInput[removedCount * 2];
    		System.arraycopy(removedOptions, 0, grown, 0, removedCount);
    		removedOptions = grown;
    	}
		removedOptions[removedCount] = option;
		removedCount++;
	}

	/**
	 * Returns component options
	 * @return component options
	 */
	public WInput[] getOptions() {
		// The returned array is the internal one with trailing null slots; only the first
		// optionCount entries are set.
		return options;
	}

	/**
	 * Returns options queued as added
	 * @return added options
	 */
	public WInput[] getAddedOptions() {
		// Only the first addedCount entries are valid; the rest are null.
		return addedOptions;
	}

	/**
	 * Returns options queued as removed
	 * @return removed options
	 */
	public WInput[] getRemovedOptions() {
		return removedOptions;
	}

	/**
	 * Reset options queues.
	 */
	public void resetOptions() {
		resetChangeMask();
		clearCashedStyles();

		if(addedOptions != null) {
			int addedSize = addedOptions.length;
			// Queues that grew beyond 100 slots are replaced by fresh 5-slot arrays to release
			// memory; smaller ones are cleared in place and reused.
			if(addedSize > 100) {
				addedOptions = new WInput[5];
			}
			else {
				for (int i = 0; i < addedOptions.length; i++) {
					addedOptions[i] = null;
				}
			}
		}

		if(removedOptions != null) {
			int removedSize = removedOptions.length;
			if(removedSize > 100) {
				removedOptions = new WInput[5];
			}
			else {
				for (int i = 0; i < removedOptions.length; i++) {
					removedOptions[i] = null;
				}
			}
		}
		// The counters are reset last, after both arrays have been emptied, so the queues start
		// over from slot 0.
		removedCount = addedCount = 0;
	}

	/**
	 * Sets selection for this component.
	 */
	public void setSelection(Object selection) {
		setSelection(selection, null);
	}

	/**
	 * Sets selection for this component and specified user
	 */
	public void setSelection(Object selection, String sessionId) {
		if(options == null) {
			return;
		}

		if(selection instanceof WOption) {
			WOption selectedOption = (WOption)selection;
			for(int i = 0; i < options.length; i++) {
				Object o = options[i];
				if(o instanceof WOption) {
					// Every option but the chosen one is deselected before the chosen one is
					// selected, so exactly one option ends up selected for the session.
					if(!selectedOption.equals(o)) {
						((WOption)o).setSelected(false, sessionId);
					}
				} else if (o instanceof WOptionGroup) {
					WInput[] ops = ((WOptionGroup)o).getOptions();
					for (int j = 0; j < ops.length; j++) {
						// empty slots and nested groups are passed over
						if (!(ops[j] instanceof WOption)) {
							continue;
						}
						WOption next = (WOption)ops[j];
						if(!selectedOption.equals(next)) {
							next.setSelected(false, sessionId);
						}
					}
				}
			}
			selectedOption.setSelected(true, sessionId);
		} else if(selection instanceof WOption[]) {
			// With an array, options not in it are deselected and the listed ones selected.
			WOption[] selectedOptions = (WOption[])selection;
			for(int i = 0; i < options.length; i++) {
				Object o = options[i];
				if(o instanceof WOption) {
					if(!WGUIUtilities.contains(o, selectedOptions)) {
							((WOption)o).setSelected(false, sessionId);
					}
				} else if (o instanceof WOptionGroup) {
					WInput[] ops = ((WOptionGroup)o).getOptions();
					for (int j = 0; j < ops.length; j++) {
						if (!(ops[j] instanceof WOption)) {
							continue;
						}
						WOption next = (WOption)ops[j];
						if(!WGUIUtilities.contains(next, selectedOptions)) {
							next.setSelected(false, sessionId);
						}
					}
				}
			}
			for (int i = 0; i < selectedOptions.length; i++) {
				selectedOptions[i].setSelected(true, sessionId);
			}
		}
	}

	/**
	 * Gets the selected option/option group in this combo box
	 * for all users.
	 * @return selected option or option group.
	 */
	public Object getSelection() {
		return getSelection(null);
	}

	/**
	 * Gets the selected option/option group in this combo box
	 * for specified user.
	 * @return selected option or option group.
	 */
	public Object getSelection(String sessionId) {
		Vector retrieved =
			new Vector(WComponentsActivator.expectedOptionsSize +
				WComponentsActivator.expectedGroupsSize);
		for(int i = 0; i < options.length; i++) {
			WInput o = options[i];
			if(o instanceof WOption) {
				if(isSelected((WOption)o, sessionId)) {
					retrieved.addElement(o);
				}
			} else if (o instanceof WOptionGroup) {
				WInput[] ops = ((WOptionGroup)o).getOptions();
				for (int j = 0; j < ops.length; j++) {
					if (!(ops[j] instanceof WOption)) {
						continue;
					}
					WOption next = (WOption)ops[j];
					if(isSelected(next, sessionId)) {
						// A selected option inside a group adds the group itself, once per
						// selected option, so the group may appear several times.
						retrieved.addElement(o);
					}
				}
			}
		}
		int size = retrieved.size();
		// The result is null for none, the single element for one, or an Object[] for several.
		if(size == 0) {
			return null;
		}
		if(size == 1) {
			return retrieved.elementAt(0);
		}
		Object[] elements = new Object[size];
		retrieved.copyInto(elements);
		return elements;
	}

	/**
	 * The option's selected state for the session, or its default when the session has none.
	 */
	private static boolean isSelected(WSelect option, String sessionId) {
		return option.checkSelected(sessionId) ? option.isSelected(sessionId) : option.isSelected();
	}

	/**
	 * Deselects for the given session all options different from the
	 * given selected option, including options in option groups.
	 */
	public void updateOptions(WOption selectedOption, String sessionId) {
		if (options == null) {
			return;
		}

		for (int i = 0; i < options.length; i++) {
			WInput element = options[i];
			if (element instanceof WOption && !element.equals(selectedOption)) {
				((WOption)element).setSelected(false, sessionId);
			} else if (element instanceof WOptionGroup) {
				((WOptionGroup)element).updateOptions(selectedOption, sessionId);
			}
		}
	}

	public void changeResourceAttributes() {
		super.changeResourceAttributes();
	}

	/**
	 * Sets String which will represent selection to the options.
	 */
	public void setValue(String value, String sessionId) throws ValidationException {
		super.setValue0(value, sessionId);
		if (value != null) {
			selectOption(value, sessionId);
		}
	}

	public void setValue(Object value, String sessionId) throws ValidationException {

		super.setValue0(value, sessionId);

		// The stored value is kept even when null or empty; only option selection is skipped.
		if (value == null || "".equals(value)) {
			return;
		}

		if (value instanceof Object[]) {
			Object[] vals = (Object[])value;
			for (int i = 0; i < vals.length; i++) {				
				// Each array element is matched by its string form; a null element throws
				// NullPointerException.
				selectOption(vals[i].toString(), sessionId);
			}
		} else if (value instanceof String) {
			selectOption(value.toString(), sessionId);
		}
	}

	protected WOption getOptionById(int cmpId, WInput[] inputs) {
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] instanceof WOption) {
				WOption o = (WOption)inputs[i];
				if (cmpId == o.getComponentId()) {
					return o;
				}
			} else if (inputs[i] instanceof WOptionGroup) {
				WOption found = getOptionById(cmpId, ((WOptionGroup)inputs[i]).getOptions());
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected WOption getOptionByName(String name, WInput[] inputs, String sessionId) {
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] instanceof WOption) {
				WOption o = (WOption)inputs[i];
				String _name = o.getText(sessionId);
				if (_name == null) {
					_name = o.getText();
				}
				// The session text is used, falling back to the shared text; an option with
				// neither throws NullPointerException.
				if (_name.equals(name)) {
					return o;
				}
			} else if (inputs[i] instanceof WOptionGroup) {
				WOption found = getOptionByName(name, ((WOptionGroup)inputs[i]).getOptions(), sessionId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Searches among the options for the corresponding one by its value.
	 * If found - selects it.
	 *
	 * @param optionValue the value attribute of the searched option.
	 * @param sessionId session identifier, or null for all users.
	 */
	protected void selectOption(String optionValue, String sessionId) {
		// Matching uses the option value, not its text. Nothing happens when no option carries
		// that value.
		WOption o = getOptionByValue(optionValue, options);

		if (o != null) {
			if (sessionId != null) {
				o.setSelected(true, sessionId);
			} else {
				o.setSelected(true);
			}
		}
	}

	/**
	 * Traverses all options. If there is option with the same given value,
	 * returns this option.
	 *
	 * @param value value for which comparison is performed.
	 * @return option with the corresponding value, null otherwise.
	 */
	protected WOption getOptionByValue(String value, WInput[] inputs) {
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] instanceof WOption) {
				WOption o = (WOption)inputs[i];
				String _value = (String)o.getValue();
				// Comparing from the given value lets options without a value be skipped without
				// error, but a null value throws.
				if (value.equals(_value)) {
					return o ;
				}
			} else if (inputs[i] instanceof WOptionGroup) {
				WOption found = getOptionByValue(value, ((WOptionGroup)inputs[i]).getOptions());
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Releases internally maintained session independent data and sets internal
	 * references to null.
	 */
	public void release() {
		super.release();
		if(options != null) {
			for (int i = 0; i < options.length; i++) {
				WInput o = options[i];
				if(o != null) {
					o.release();
				}
			}
			// Children are released and the array dropped, so later calls that read options
			// directly, like getSelection, throw NullPointerException.
			options = null;
		}
	}

	/**
	 * Returns string contained combo box's properties
	 * @return string contained combo box's properties
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(super.toString());

		sb.append("  {order: ").append(this.order).append("}<br>\n");
		WGUIUtilities.appendArray(options, sb);

		return sb.toString();
	}

}

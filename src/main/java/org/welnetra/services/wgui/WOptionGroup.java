package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.util.hash.HashObjIntS;

import java.util.Hashtable;
import java.util.Locale;

import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * Models a group of elements that can be selected.
 */
public class WOptionGroup extends WInput {
	/**
	 * Channel masks used to mark changes of properties.
	 */
  public static final long LABEL_BIT_MASK          = 0x0000000000800000L;
	public static final long OPTIONS_BIT_MASK        = 0x0000000001000000L;

	/**
	 * Default CSS class used by this component.
	 */
	public static final String DEFAULT_CSSCLASS = "WOptionGroup";
  
  /**
   * Standard properties.
   * label is a default label associated with this group used in GUI.
   */
  protected String label;
  protected Hashtable labelTable;
  
  /**
   * Children components.
   */
  protected WInput[] options = new WInput[WComponentsActivator.expectedOptionsSize + WComponentsActivator.expectedGroupsSize];
  protected int optionCount = 0;
  protected int order = 0;
  
  /**
   * Newly added children since last reset was performed.
   */
  protected WInput[] addedOptions = new WInput[5];
  protected int addedCount = 0;
  /**
   * Removed children since last reset was performed.
   */
  protected WInput[] removedOptions = new WInput[5];
  protected int removedCount = 0;

  protected String comparatorSessionId;
	protected Locale comparatorLocale;
  
  /**
	 * Standard properties.
	 * position is a default priority used by options.
	 */
	protected int position = -1;
	protected HashObjIntS positionTable;
  
  /**
   * Creates a new option group.
   * @param wcType the component type.
   */
	public WOptionGroup(int wcType) {
		super(wcType);
	}
	
  /**
   * Creates a new WOptionGroup with identifier <code>id</code>.
   * @param id the identifier of this WOptionGroup component.
   */
	public WOptionGroup(int wcType, String id) {
		super(wcType, id);
	}
	
  /**
   * @return The default css style class.
   */
  protected String getDefaultCssClass() {
  	return DEFAULT_CSSCLASS;
  }
  
  /**
   * @return The parent component.
   */
  public WComponent getParentInput() {
  	return (WInput) parent;
  }
  
  /**
   * Sets options used to sort this option group inside a WSelect parent.
   */
  public void setCompareOptions(String sessionId, Locale locale) {
		comparatorSessionId = sessionId;
		comparatorLocale = locale;
  }
  
  /**
	 * Sets the sorting order between options and groups inside this group.
	 */
	public void setOrder(int order) {
		this.order = order;
	}
	
	/**
	 * @return The value of supported ordering for this group.
	 */
	public int getOrder() {
		return order;
	}
  
  /**
   * Appends a new child to this option group.
   * @param option New WOption to be added.
   */
  public void addOption(WOption option) {
    addOption(option, null, -1);
  }
  
  /**
   * Appends a new child to this option group.
   * @param option New WOption to be added.
   * @param positions Session-specific positions of the added option.
   * @param position Index at which the option is inserted, or -1 to append it.
   */
  public void addOption(WOption option, HashObjIntS positions, int position) {
  	option.setPosition(positions, position);
    addImpl(option, position);
    enqueueAdded(option);
  }
  
  /**
   * Removes the specified child from this group.
   * @param option Option to be removed (must be added before that to this group).
   */
  public void removeOption(WOption option) {
    // removeOption records the child in the removed queue even when removeInput found nothing to
    // remove.
    removeInput(option);
    enqueueRemoved(option);
  }
	
	/**
   * Appends a new option group as a child to this option group.
   * @param optionGr New WOptionGroup to be added.
   */
  public void addOptionGroup(WOptionGroup optionGr) {
  	addOptionGroup(optionGr, null, -1);
  }
  
  /**
   * Appends a new option group as a child to this option group.
   * @param optionGr New WOptionGroup to be added.
   * @param positions Session-specific positions of the added group.
   * @param position Index at which the group is inserted, or -1 to append it.
   */
  public void addOptionGroup(WOptionGroup optionGr, HashObjIntS positions, int position) {
  	optionGr.setPosition(positions, position);
    addImpl(optionGr, position);
    enqueueAdded(optionGr);
  }
  
  /**
   * Removes the specified option group from this option group.
   * @param optionGr Group of options to be removed (must be added before that to this group).
   */
  public void removeOptionGroup(WOptionGroup optionGr) {
    removeInput(optionGr);
    enqueueRemoved(optionGr);
  }
  
  /**
   * Appends a new child to this option group.
   * @param option New WInput to be added.
   * @param index Specifies if a child should be added at the end of options or
   * if it should be inserted at position given by index.
   * @throws IllegalArgumentException Can be thrown for following reasons:
   * <li><code>index</code> argument is illegal or </li>
   * <li>specified child is <code>null</code> or </li>
   * <li>specified child is already a child of this component.</li>
   */
  protected void addImpl(WInput option, int index) {
    if (option == null) {
      throw new IllegalArgumentException("Cannot add null child");
    }
    if (index > optionCount || index < -1) {
      throw new IllegalArgumentException("Illegal position: " + index);
    }
    // Rejects only a re-add to this same group; a child that still belongs to another group is
    // removed from that group and re-parented below.
    if (option.parent != null && option.parent == this) {
      throw new IllegalArgumentException("Cannot add component which is already added to this component");
    }
    if (option.parent instanceof WOptionGroup) {
      ((WOptionGroup) option.parent).removeInput(option);
    }

    // Grows by doubling when full, e.g. 8 slots become 16. Only optionCount slots hold children;
    // the rest stay null.
    if (optionCount == options.length) { //Double the size of the options array.
      WInput[] i = new WInput[optionCount * 2];
      System.arraycopy(options, 0, i, 0, optionCount);
      options = i;
    }

    // An index equal to optionCount is an append as well, so valid positions run from -1 to
    // optionCount inclusive.
    if (index == -1 || index == optionCount) {
      //Add at the last position.
      options[optionCount] = option;    
    } else {
      //Shift all elements with one element to the right.
      System.arraycopy(options, index, options, index + 1, (optionCount - index));
      options[index] = option;    
    }

    // Children share this group's channelMappings array rather than a copy, so channel changes
    // made by the group and its children go to the same mappings.
    optionCount++;
    option.parent = this;
    option.channelMappings = channelMappings;
    // Any change to the list of children raises the options channel for every session (null
    // session id).
    assertChannel(OPTIONS_BIT_MASK, null);
  }
  
  /**
	 * Removes a child.
	 * @param option Child to be removed.
	 */
	protected void removeInput(WInput option) {
		if (option == null) {
			throw new IllegalArgumentException("Cannot remove null child");
		}
		
		if (option.parent == this) {
			// Scans from the end and removes only the first match found. A child whose parent is
			// some other group is ignored silently and no exception is thrown.
			for (int i = optionCount - 1 ; i >= 0 ; i--) {
				if (options[i] == option) {
					removeInput(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Removes a child.
	 * @param index Represents the child index.
	 * @throws IllegalArgumentException is thrown when the index argument is illegal.
	 */
	protected void removeInput(int index) {
		// Only indices from 0 to optionCount - 1 are accepted. The -1 append value that addImpl
		// allows is rejected here.
		if (index >= optionCount || index < 0) {
			throw new IllegalArgumentException("Illegal index: " + index);
		}
		
		WInput c = options[index];
		// The parent is cleared before the shift so that the removed child can be added to a group
		// again. With 5 children, removing index 1 moves slots 2-4 down to 1-3 and clears slot 4.
		c.parent = null;
		//Shift all elements with one element to the left.
		System.arraycopy(options, index + 1, options, index, (optionCount - index - 1));
		optionCount--;
		//Avoid memory leaks.
		options[optionCount] = null;

    assertChannel(OPTIONS_BIT_MASK, null);
	}
	
	/**
   * Puts this option in the added queue.
   */
  protected void enqueueAdded(WInput option) {
    // Uses the same doubling growth as the options array, so a queue of 5 becomes 10. addedCount
    // marks where the real entries end.
    if (addedCount == addedOptions.length) { //Double the size of the added options array.
      WInput[] i = new WInput[addedCount * 2];
      System.arraycopy(addedOptions, 0, i, 0, addedCount);
      addedOptions = i;
    }
    addedOptions[addedCount] = option;
    addedCount++;
  }
  
  /**
   * Puts this option in the removed queue.
   */
  protected void enqueueRemoved(WInput option) {
    if (removedCount == removedOptions.length) { //Double the size of the removed options array.
      WInput[] i = new WInput[removedCount * 2];
      System.arraycopy(removedOptions, 0, i, 0, removedCount);
      removedOptions = i;
    }
    removedOptions[removedCount] = option;
    removedCount++;
  }
  
  /**
   * Returns an array representing this components' children.
   * The size of the array may differ from the real number of options.
   * @return An <code>WInput</code> array representing the children of this WOptionGroup.
   */
  public WInput[] getOptions() {
    // Returns the internal array itself, not a copy, and it holds trailing nulls. Callers must
    // stop at the child count and must not write into it.
    return options;
  }
  
  /**
   * Returns an array representing this components' newly added children
   * since last resetOptions method was called.
   * The size of the array may differ from the real number of newly added options.
   * @return An <code>WInput</code> array representing the new children of this WOptionGroup.
   */
  public WInput[] getAddedOptions() {
    return addedOptions;
  }
  
  /**
   * Returns the array of options removed since last resetOptions method was called.
   * The size of the array may differ from the real number of removed children.
   * @return An <code>WInput</code> array representing the removed children of this WOptionGroup.
   */
  public WInput[] getRemovedOptions() {
    return removedOptions;
  }
  
  /*
   * Cleans the variables needed for different update algorithms.
   */
  public void resetOptions() {
    resetChangeMask();
    clearCashedStyles();

    if (addedOptions != null) {
      // Arrays longer than 100 slots are replaced with a new 5-slot array so the memory is
      // released. Smaller arrays are nulled in place and keep their size.
      int addedSize = addedOptions.length;

      // check if not too many children, memory leaks
      if(addedSize > 100) {
        addedOptions = new WInput[5];
      } else {
        for(int i = 0; i < addedOptions.length; i++) {
          addedOptions[i] = null;
        }
      }
    }

    if (removedOptions != null) {
      int removedSize = removedOptions.length;
      if(removedSize > 100) {
        removedOptions = new WInput[5];
      } else {
        for(int i = 0; i < removedOptions.length; i++) {
          removedOptions[i] = null;
        }
      }
    }
    // The counters are reset last because the clearing loops above walk the whole array length,
    // not the counts.
    removedCount = 0;
    addedCount = 0;
  }

  ////////////////////////////////////////////////////////////////////////
  // STANDARD PROPERTY METHODS; getters / setters
  ////////////////////////////////////////////////////////////////////////

  /**
   * @return A label associated with this grop.
   */
  public String getLabel() {
    return label;
  }
  
  /**
   * Gets the label property of this component for the specified sessionId.
   * *@public
   */
  public String getLabel(String aSessionId) {
    Object labelObj = getProperty(aSessionId, labelTable);
    if (labelObj != null) {
      return labelObj.toString();
    }
    return null;
  }
  
  /**
   * Returns the display label which is localized via the locales that the end user prefers - 
   * priority order is specified in the array
   * Also you have to add the localization data to your bundle
   * see the Localization guide for more details
   * 
   * @param aLocales - the locales to be used for localization - the name of the variable has an 's'
   * @return the display label for the component
   */
  public String getLabel(Locale[] aLocales) {
    if (label == null) {
      return null;
    }
    if (aLocales == null) {
      return label;
    }
    return localizeProperty(label, aLocales);
  }
  
  /**
   * Returns the session-specific display label which is also localized via the locales 
   * that the end user prefers - priority order is specified in the array
   * Also you have to add the localization data to your bundle
   * see the Localisation guide for more details
   * 
   * @param aSessionId session id
   * @param locales - the locales to be used for localization - the name of the variable has an 's'
   * @return the display label for the component
   */
  public String getLabel(String aSessionId, Locale[] locales) {
    Object labelObj = getProperty(aSessionId, labelTable);
    if (labelObj == null) {
      return null;
    }
    if (locales == null) {
      return labelObj.toString();
    }
    return localizeProperty(labelObj.toString(), locales, aSessionId);
  }

  public void setLabel(String aLabel) {
    setLabel(aLabel, null);
  }

  /**
   * Sets the label property of this component for the specified sessionId. 
   * You can update the label property of this component more than once, 
   * for example, while doing an update in one session you can set the
   * label attribute to be updated for a different sessionId, resulting in an update to 
   * be propagated to that session also.
   * *@public
   */
  public void setLabel(String aLabel, String aSessionId) {
    if (aSessionId == null) {
      // The default label changes, and the channel is raised, only when the new value differs from
      // the old one.
      if (assertDefaultNotEquals(label, aLabel)) {
        label = aLabel;
        assertChannel(LABEL_BIT_MASK, null);
      }
    } else {
      if (labelTable == null) {
        // The table is sized for the expected number of sessions, with a load factor of 1.
        labelTable = new Hashtable(WComponentsActivator.sessionsSize, 1);
        labelTable.put(aSessionId, aLabel);
        assertChannel(LABEL_BIT_MASK, aSessionId);
      } else {
        // A null aLabel throws NullPointerException here. Hashtable also rejects a null value when
        // the table is first created above.
        if (!aLabel.equals(labelTable.get(aSessionId))) {
          labelTable.put(aSessionId, aLabel);
          assertChannel(LABEL_BIT_MASK, aSessionId);
        }
      }
    }
  }

	public void removeLabel(String aSessionId) {
	  if (labelTable != null && aSessionId != null) {
	    if (labelTable.remove(aSessionId) != null) {
	      assertChannel(LABEL_BIT_MASK, aSessionId);
	    }
	  }
	}

  public void removeLabelSessionValues() {
    if (labelTable != null) {
      labelTable.clear();
      assertChannel(LABEL_BIT_MASK, null);
    }
  }
  
  /**
	 * @return The position of this component. This is just an utility property.
	 */
	public int getPosition() {
		return position;
	}
  
  /**
   * Gets the session-specific position property of this component.
   * @return The position of this component for the given session id.
   */
  public int getPosition(String aSessioId) {
    // Falls back to the group-wide position when this session has no entry of its own.
    return getProperty(aSessioId, positionTable, position);
  }
  
  public boolean checkPosition(String aSessionId) {
  	return checkProperty(aSessionId, positionTable);
  }
	
	/**
	 * Package-private: only the add methods in this package set the position, together with a
	 * shared table of positions for each session.
	 */
	void setPosition(HashObjIntS positions, int position) {
		positionTable = positions;
		this.position = position;
	}
  
  /**
   * UnSets selected property for options which aren't usually those specified by selectedOption
   * @param selectedOption the option that caused the updating of the options
   */
  public void updateOptions(WOption selectedOption, String sessionId) {
    // release() sets options to null, so calling this method after release does nothing.
    if (options == null) {
      return;
    }

    // Walks the full array length, so the null slots past the child count fail both instanceof
    // tests and are skipped. Nested groups are handled recursively.
    for (int i = 0; i < options.length; i++) {
      Object element = options[i];

      if (element instanceof WOption && !element.equals(selectedOption)) {
        ((WOption) element).setSelected(false, sessionId);
      } else if (element instanceof WOptionGroup){
        ((WOptionGroup) element).updateOptions(selectedOption, sessionId);
      }
    }
  }
  
  /**
   * Marks the label as changed when channel support is enabled.
   */
  public void changeResourceAttributes() {
    super.changeResourceAttributes();
    if (channelSupport) {
      // Changes the mask directly instead of calling assertChannel, so no session is targeted.
      changeMask |= LABEL_BIT_MASK;
    }
  }
  
  public void releaseSession(String sessionId) {
    super.releaseSession(sessionId);
    // Session labels are dropped along with the rest of the session state.
    removeLabel(sessionId);
  }
  
  public void release() {
    super.release();
    label = null;

    if (labelTable != null) {
      labelTable.clear();
      labelTable = null;
    }

    if(options != null) {
      // Releases every child recursively. The options array is set to null afterwards, so methods
      // that index it will fail from then on.
      for (int i = 0; i < options.length; i++) {
        WInput o = options[i];
        if (o != null) {
          o.release();
        }
      }
      options = null;
    }
  }
  
  /**
	 * Returns a <code>String</code> representing all properties of this option group
	 * @return A <code>String</code> holding this option group's contents: 
	 * attributes and children options.
	 */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append(super.toString());
    sb.append("  {label: ").append(label).append("}<br>\n");
    WGUIUtilities.appendHashtable(labelTable, sb);
    WGUIUtilities.appendArray(options, sb);
    return sb.toString();
  }
}

package org.welnetra.services.wgui;

import org.welnetra.services.wgui.validator.ValidationException;

/**
 * Models a radio button component.
 */
public class WRadio extends WSelect {
	/**
	 * Default CSS class used by this component.
	 */
	public static final String DEFAULT_CSSCLASS = "WRadio";
  
  /**
   * Creates an empty WRadio instance.
   */
  public WRadio(int wcType) {
    super(wcType);
  }

  /**
   * Creates a new WRadio with identifier <code>id</code>.
   * @param id the identifier of this WRadio component.
   */
  public WRadio(int wcType, String id) {
    super(wcType, id);
  }

  /**
   * @return The default css style class.
   */
  protected String getDefaultCssClass() {
  	return DEFAULT_CSSCLASS;
  }

  /**
	 * Makes sure that only one button can be selected among a group of radio buttons.
	 */
  public void setSelected(boolean isSelected, String sessionId) {
    // The registry updates the other radio buttons first, and only then does this one record its
    // own selected state. Deselecting never touches the other buttons.
    if (isSelected) {
      wcRegistry.updateRadioButtons(this, sessionId);
    }
    super.setSelected(isSelected, sessionId);
  }

  public void setText(String text, String sessionId) {
    super.setText(text, sessionId);
  }

  /**
   * Delegates to the superclass implementation.
   */
	protected void setValue0(Object value, String sessionId) throws ValidationException {
    super.setValue0(value, sessionId);
  }

  public void release() {
    super.release();
  }
}

package org.welnetra.services.wgui.lw;

import org.welnetra.services.wgui.WButton;
import org.welnetra.services.wgui.WForm;
import org.welnetra.services.wgui.WInput;
import org.welnetra.services.wgui.WResource;

/**
 * Lightweight form implementation.
 */
public class LWForm extends WForm{

	/**
	 * This is the default cascading style sheet class of the forms.
	 */
	public final static String DEFAULT_CSSCLASS = "LWForm";
	
	/**
	 * Constructor which creates a form with the provided component id.
	 * @param componentId - the component id.
	 */
	public LWForm(int componentId) {
		super(componentId);
	}
	
	/**
	 * Constructor which creates a form with the provided component id, 
	 * and the provided instance id.
	 * @param componentId - the component id.
	 * @param instanceId - the id of this form.
	 */
	public LWForm(int componentId, String instanceId) {
		super(componentId, instanceId);
	}

	/**
	 * Gives forms their own default CSS class, which overrides the one from WForm.
	 */
	protected String getDefaultCssClass() {
		return DEFAULT_CSSCLASS;
	}

	protected void addImpl(WResource input) {
		String key;
		Object value;
		// WInput is tested first; the LWButton branch is never reached, because LWButton extends
		// WButton and the WButton branch catches it.
		if(input instanceof WInput){
			WInput win = (WInput)input;
			key = win.getName();
			value = win.getValue();
		} else if(input instanceof WButton){
			WButton wbu = (WButton)input;
			key = wbu.getName();
			value = wbu.getValue();
		} else if(input instanceof LWButton){
			LWButton lwbu = (LWButton)input;
			key = lwbu.getName();
			value = lwbu.getValue();
		} else {
			// Resources that are neither inputs nor buttons are ignored silently, so a null input
			// returns here too and the null check below is never reached.
			return;
		}
		
		
		if (input == null) {
			throw new IllegalArgumentException("Cannot add null child");
		}

		if (getInputParent(input) != null && getInputParent(input) == this) {
			throw new IllegalArgumentException(
				"Cannot add component which is already " +
				"added to this component");
		}
		
		// add into appropriate arrays
		if (inputCount == inputs.length) {
			WResource[] newInputs = new WResource[inputCount * 2];
			System.arraycopy(inputs, 0, newInputs, 0, inputCount);
			inputs = newInputs;
		}
		inputs[inputCount] = input;
		inputCount++;
		setInputParent(input, this);
		// The parent is set before the channel is asserted and the key/value pair is registered.
		assertChannel(INPUTS_BIT_MASK, null);
		
		String[] values;
		if(value instanceof Object[]){
			// An array value must really be a String[]; any other Object[] type throws
			// ClassCastException.
			values = (String[])value;
		} else {
			values = new String[1];
			values[0] = (String)value;
		}
		
		
		addInputPair(key, values);
	}
}

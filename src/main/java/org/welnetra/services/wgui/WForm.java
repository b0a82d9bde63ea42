/*
 * Keeps the state of a web form component: its name, action, target and onsubmit/onreset scripts,
 * a growable array of child inputs and buttons, and a map from input names to String[] values.
 * Each script-like property has a default value plus an optional per-session Hashtable. Setters
 * store a value only when it differs and then call assertChannel with that property's bit, so the
 * change is flagged for propagation. dispatchEvent runs the base handling and then routes
 * ActionEvents to FormActionListeners by their filters, while releaseSession and release drop
 * per-session or all state.
 */
package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Enumeration;
import java.util.Hashtable;

import org.welnetra.services.wgui.event.ActionEvent;
import org.welnetra.services.wgui.event.FormActionListener;
import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.util.WGUIUtilities;

public class WForm extends WComponent {
   /**
    * The change bits are distinct powers of two (2^11 to 2^16), so they can be OR-ed together into
    * changeMask and tested separately.
    */
   public static final long NAME_BIT_MASK = 2048;
   public static final long ACTION_BIT_MASK = 4096;
   public static final long TARGET_BIT_MASK = 8192;
   public static final long INPUTS_BIT_MASK = 16384;
   public static final long FORM_SUBMITTED_BIT_MASK = 32768;
   public static final long FORM_RESET_BIT_MASK = 65536;
   public static final String DEFAULT_CSSCLASS = "WForm";

   /** name */
   protected String name;

   /** action */
   protected Hashtable actionTable;
   protected String action;

   /** target */
   protected Hashtable targetTable;
   protected String target;

   /** onsubmit */
   protected Hashtable onsubmitTable;
   protected String onsubmit;

   /** onreset */
   protected Hashtable onresetTable;
   protected String onreset;

   /** inputs related variables */
   protected WResource[] inputs;
   /**
    * Slots 0 to inputCount-1 of inputs hold the children in insertion order, and every slot past
    * inputCount is null.
    */
   protected int inputCount;
   /**
    * Maps an input name to its String[] values. It is kept apart from the inputs array, so it can
    * hold names with no child component, and a repeated name replaces the earlier values.
    */
   protected Hashtable inputPairs;

   
   public WForm(int componentId) {
      super(componentId);

      // Inputs start with room for five children and grow by doubling in addImpl.
      this.inputs = new WResource[5];
      this.inputCount = 0;
      this.inputPairs = new Hashtable(5, 1F);
   }
   
   protected String getDefaultCssClass() {
      return DEFAULT_CSSCLASS;
   }
   
   public WForm(int componentId, String instanceId) {
      super(componentId, instanceId);

      this.inputs = new WResource[5];
      this.inputCount = 0;
      this.inputPairs = new Hashtable(5, 1F);
   }

   /** name */
   public String getName() {
      // With no name set, the component id serves as the name, so a form with cId 7 reports "7".
      return (this.name != null) ? this.name : String.valueOf(this.cId);
   }

   public void setName(String name) {
      // A null argument throws NullPointerException here. Setting the current name again leaves
      // changeMask untouched.
      if (!name.equals(this.name)) {
         this.name = name;
         
         changeMask |= NAME_BIT_MASK ;
      }
   }   

   public void addInput(WResource input) {
         this.addImpl(input);
   }
   
   /**
    * Adds the specified child Component.
    * @param input the Component to be added
    */
   protected void addImpl(WResource input) {
      // Only WInput and WButton children are stored, each with its name and value taken at add
      // time. Any other resource type returns without being added.
      String name;
      Object value;

      if (input instanceof WInput) {
         WInput win = (WInput)input;
         
         name = win.getName();
         value = win.getValue();
      } else if (input instanceof WButton) {
         WButton wbu = (WButton)input;
         name = wbu.getName();
         value = wbu.getValue();
      } else {
         return;
      }
      
      if (input == null) {
         throw new IllegalArgumentException("Cannot add null child");
      }
      
      // Only a repeat add to this same form is refused. An input parented by another form is
      // removed from that form first.
      if ((input.parent != null) && (input.parent == this)) {
         throw new IllegalArgumentException("Cannot add component which is already added to this component");
      }
      // Only a WInput is detached from a previous form. A WButton from another form stays in that
      // form's array and just gets its parent overwritten below.
      if ((input.parent instanceof WForm) && (input instanceof WInput)) {
         ((WForm)input.parent).removeInput((WInput)input);
      }
      
      // A full array doubles before the store: the sixth add copies five children into a new array
      // of ten, the eleventh into twenty.
      if (this.inputCount == this.inputs.length) {
         WResource[] newInputs = new WResource[inputCount * 2];
         System.arraycopy(this.inputs, 0, newInputs, 0, this.inputCount);
         this.inputs = newInputs;
      }

      this.inputs[inputCount] = input;
      this.inputCount++;

      input.parent = this;
      assertChannel(INPUTS_BIT_MASK, null);

      // a single value is wrapped into a one-element array
      String[] values;
      // An array value is taken to be a String[] and is kept as the same array; a scalar value is
      // cast to String.
      if (value instanceof Object[]) {
         values = (String[])value;
      } else {
         values = new String[1];
         values[0] = (String)value;
      }
      
      this.addInputPair(name, values);
   }
   
   /**
    * Removes the specified child Component.
    * @param input the Component to be removed
    */
   public void removeInput(WInput input) {
      if (input == null) {
         throw new IllegalArgumentException("Cannot remove null child");
      }
      
      if (input.parent == this) {
         // The search runs from the end and stops at the first match, so a component listed twice
         // loses only its last entry.
         for (int i = this.inputCount - 1; i >= 0; i--) {
            if (this.inputs[i] == input) {
               this.removeInput(i);
               break;
            }
         }
      }

      // The name-to-value pair is removed, even when the input was not a child of this form.
      if (input.getName() != null) {
         // Removal goes by name, so another input that shares this name also loses its pair.
         this.inputPairs.remove(input.getName());
      }
   }

   public void removeInput(int index) {
      if ((index < this.inputCount) && (index >= 0)) {
         WResource input = inputs[index];
         
         input.parent = null;
         // Later children shift one slot left. With three children, removing index 0 copies two
         // entries down, drops the count to 2 and nulls slot 2, which keeps the null-tail rule.
         System.arraycopy(inputs, index + 1, inputs, index, inputCount - index - 1);
         
         this.inputCount --;
         this.inputs[this.inputCount] = null;

         this.assertChannel(INPUTS_BIT_MASK, null);
      } else {
         // Any index outside 0 to inputCount-1, including on an empty form, throws
         // IllegalArgumentException.
         throw new IllegalArgumentException("Illegal index: " + index);
      }
   }

   public WResource[] getInputs() {
      // Returns the backing array itself, so its length is the capacity, not the child count.
      // Callers must stop at the first null or use inputCount.
      return (this.inputs == null) ? null : this.inputs;
   }
   
   public void addInputPair(String name, String[] value) {
      // A null name or null values is ignored, because Hashtable does not accept null keys or
      // values.
      if ((name == null) || (value == null)) {
         return;
      }
      
      this.inputPairs.put(name, value);
   }
   
   public Enumeration getInputNames() {
      return this.inputPairs.keys();
   }
   
   public String[] getInputValue(String name) {
      return (String[])this.inputPairs.get(name);
   }

   protected WComponent getInputParent(WResource input) {
      return input.parent;
   }
   
   protected void setInputParent(WResource input, WForm p) {
      input.parent = p;
   }
   
   public void clearInputPairs() {
      this.inputPairs.clear();
   }
   
   /** action */
   public String getAction() {
      return this.action;
   }

   public String getAction(String sessionId) {
      return (String)getProperty(sessionId, this.actionTable);
   }

   public void setAction(String action) {
      setAction(action, null);
   }
   
   /**
    * A null sessionId sets the default action and flags the change only if assertDefaultNotEquals
    * reports a difference. Any other sessionId stores a per-session value, and action must not be
    * null there because Hashtable rejects it.
    */
   public void setAction(String action, String sessionId) {
      if (sessionId == null) {
         if (assertDefaultNotEquals(this.action, action)) {
            this.action = action;
            assertChannel(ACTION_BIT_MASK, null);
         }
      } else {
         if (this.actionTable == null) {
            // The per-session table is created lazily on the first session value, sized by
            // WComponentsActivator.sessionsSize with load factor 1.
            this.actionTable = new Hashtable(WComponentsActivator.sessionsSize, 1F);
            this.actionTable.put(sessionId, action);
            
            assertChannel(ACTION_BIT_MASK, sessionId);
         } else {
            // Storing the same value again for a session does not raise the action bit.
            if (!action.equals(this.actionTable.get(sessionId))) {
               this.actionTable.put(sessionId, action);
               
               assertChannel(ACTION_BIT_MASK, sessionId);
            }
         }
      }
   }

   public void removeAction(String sessionId) {
      if ((this.actionTable != null) && (sessionId != null)) {
         // The bit is raised only when the session actually had a value to remove.
         if (this.actionTable.remove(sessionId) != null) {
            assertChannel(ACTION_BIT_MASK, sessionId);
         }
      }
   }

   public void removeActionSessionValues() {
      if (this.actionTable != null) {
         // Unlike removeAction, this flags the change with a null session even when the table was
         // already empty.
         this.actionTable.clear();
         
         assertChannel(ACTION_BIT_MASK, null);
      }
   }
   
   /** target */
   public String getTarget() {
      return this.target;
   }

   public String getTarget(String sessionId) {
      return (String)getProperty(sessionId, this.targetTable);
   }

   public void setTarget(String target) {
      setTarget(target, null);
   }
   
   /**
    * Same pattern as setAction: a null sessionId updates the default target, otherwise the
    * per-session table is created or updated, and the target bit is raised only on an actual
    * change.
    */
   public void setTarget(String target, String sessionId) {
      if (sessionId == null) {
         if (assertDefaultNotEquals(this.target, target)) {
            this.target = target;
            assertChannel(TARGET_BIT_MASK, null);
         }
      } else {
         if (this.targetTable == null) {
            this.targetTable = new Hashtable(WComponentsActivator.sessionsSize, 1F);
            this.targetTable.put(sessionId, target);
            
            assertChannel(TARGET_BIT_MASK, sessionId);
         } else {
            if (!target.equals(this.targetTable.get(sessionId))) {
               this.targetTable.put(sessionId, target);
               
               assertChannel(TARGET_BIT_MASK, sessionId);
            }
         }
      }
   }

   public void removeTarget(String sessionId) {
      if ((this.targetTable != null) && (sessionId != null)) {
         // A session with no stored target causes no channel activity.
         if (this.targetTable.remove(sessionId) != null) {
            assertChannel(TARGET_BIT_MASK, sessionId);
         }
      }
   }

   public void removeTargetSessionValues() {
      if (this.targetTable != null) {
         this.targetTable.clear();
         assertChannel(TARGET_BIT_MASK, null);
      }
   }
   
   /** onsubmit */
   public String getOnsubmit() {
      return this.onsubmit;
   }

   public String getOnsubmit(String sessionId) {
      return (String)getProperty(sessionId, this.onsubmitTable);
   }

   public void setOnsubmit(String onsubmit) {
      setOnsubmit(onsubmit, null);
   }
   
   /**
    * Onsubmit changes share FORM_SUBMITTED_BIT_MASK with listener registration, so both kinds of
    * change show up under one bit.
    */
   public void setOnsubmit(String onsubmit, String sessionId) {
      if (sessionId == null) {
         if (assertDefaultNotEquals(this.onsubmit, onsubmit)) {
            this.onsubmit = onsubmit;
            assertChannel(FORM_SUBMITTED_BIT_MASK, null);
         }
      } else {
         if (this.onsubmitTable == null) {
            this.onsubmitTable = new Hashtable(WComponentsActivator.sessionsSize, 1F);
            this.onsubmitTable.put(sessionId, onsubmit);
            assertChannel(FORM_SUBMITTED_BIT_MASK, sessionId);
         } else {
            if (!onsubmit.equals(this.onsubmitTable.get(sessionId))) {
               this.onsubmitTable.put(sessionId, onsubmit);
               assertChannel(FORM_SUBMITTED_BIT_MASK, sessionId);
            }
         }
      }
   }

   /**
    * Removes only this session's onsubmit override; the default value is left as it is.
    */
   public void removeOnsubmit(String sessionId) {
      if ((this.onsubmitTable != null) && (sessionId != null)) {
         if (this.onsubmitTable.remove(sessionId) != null) {
            assertChannel(FORM_SUBMITTED_BIT_MASK, sessionId);
         }
      }
   }

   public void removeOnsubmitSessionValues() {
      if (this.onsubmitTable != null) {
         this.onsubmitTable.clear();
         assertChannel(FORM_SUBMITTED_BIT_MASK, null);
      }
   }

   /** onreset */
   public String getOnreset() {
      return this.onreset;
   }

   public String getOnreset(String sessionId) {
      return (String)getProperty(sessionId, this.onresetTable);
   }

   public void setOnreset(String onreset) {
      setOnreset(onreset, null);
   }
   
   /**
    * Mirrors setOnsubmit, but uses FORM_RESET_BIT_MASK, which listener registration raises as
    * well.
    */
   public void setOnreset(String onreset, String sessionId) {
      if (sessionId == null) {
         if (assertDefaultNotEquals(this.onreset, onreset)) {
            this.onreset = onreset;
            assertChannel(FORM_RESET_BIT_MASK, null);
         }
      } else {
         if (this.onresetTable == null) {
            this.onresetTable = new Hashtable(WComponentsActivator.sessionsSize, 1F);
            this.onresetTable.put(sessionId, onreset);
            assertChannel(FORM_RESET_BIT_MASK, sessionId);
         } else {
            if (!onreset.equals(this.onresetTable.get(sessionId))) {
               this.onresetTable.put(sessionId, onreset);
               assertChannel(FORM_RESET_BIT_MASK, sessionId);
            }
         }
      }
   }

   /**
    * Removes only this session's onreset override, and raises the reset bit only if one existed.
    */
   public void removeOnreset(String sessionId) {
      if ((this.onresetTable != null) && (sessionId != null)) {
         if (this.onresetTable.remove(sessionId) != null) {
            assertChannel(FORM_RESET_BIT_MASK, sessionId);
         }
      }
   }

   public void removeOnresetSessionValues() {
      if (this.onresetTable != null) {
         this.onresetTable.clear();
         assertChannel(FORM_RESET_BIT_MASK, null);
      }
   }   
   
   /**
    * event dispatching  methods  */   
   /**
    * Dispatches an ActionEvent to all FormActionListeners that
    * were registered.
    */
   protected void fireActionEvent(ActionEvent e) {
      // Each event is delivered to every matching listener. A listener with both masks in its
      // filter gets formSubmitted for a submit event and formReset for a reset event.
      int eventId = e.getID();

      Object listeners[] = listenerList.getListenerList();
      // The listener list stores class and listener in pairs, so the walk steps by two from the
      // last pair and reaches the most recently added listeners first.
      for (int i = listeners.length - 2; i >= 0; i -= 2) {
         if (listeners[i] != null) {
            if (listeners[i] == FormActionListener.class) {
               FormActionListener al = (FormActionListener)listeners[i+1];

               // Event id 102 goes to formSubmitted and 103 goes to formReset, each to the
               // listeners whose filter has its mask. Any other ActionEvent id is ignored.
               int eventFilter = al.getEventFilter();
               switch (eventId) {
                  case ActionEvent.FORM_SUBMITTED_EVENT_ID:
                     if ((eventFilter & FormActionListener.FORM_SUBMITTED_EVENT_MASK) != 0) {
                        al.formSubmitted(e);
                     }
                     break;

                  case ActionEvent.FORM_RESET_EVENT_ID:
                     if ((eventFilter & FormActionListener.FORM_RESET_EVENT_MASK) != 0) {
                        al.formReset(e);
                     }
                     break;
               }
            }
         }
      }
   }

   public void dispatchEvent(WebEvent e) {
      // Base-class dispatch runs before the form listeners are notified.
      super.dispatchEvent(e);
      
      if (e instanceof ActionEvent) {
         fireActionEvent((ActionEvent)e);
      }
   }
   
   /** 
    * FormActionListener interface methods
    */
   public void addFormActionListener(FormActionListener l) {
      // A null listener is ignored, so no change bits are raised for it.
      if (l == null) {
         return;
      }

      listenerList.add(FormActionListener.class, l);

      // With channel support, both form-action bits are raised directly in changeMask and the form
      // is queued, rather than going through assertChannel.
      if (this.channelSupport) {
         raiseFormActionBits();
         chDispatcher.enqueueWebComponent(this);
      }
   }

   public void removeFormActionListener(FormActionListener l) {
      if (l == null) {
         return;
      }
      
      // Removing a listener that was never added still raises both bits and queues the form when
      // channel support is on.
      listenerList.remove(FormActionListener.class, l);
      
      if (this.channelSupport) {
         raiseFormActionBits();
         chDispatcher.enqueueWebComponent(this);
      }
   }

   protected void raiseFormActionBits() {
      // Both bits are set together because a listener can filter for either event type.
      changeMask |= FORM_SUBMITTED_BIT_MASK;
      changeMask |= FORM_RESET_BIT_MASK;
   }

   /**
    * session maintaining methods
    **/
   public void releaseSession(String sessionId) {
      // The four remove calls each raise their own bit, and only if that session had a value for
      // the property.
      super.releaseSession(sessionId);
      
      removeAction(sessionId);
      removeTarget(sessionId);
      removeOnsubmit(sessionId);
      removeOnreset(sessionId);
   }

   public void release() {
      super.release();

      // Default values, the name, the child count and the input pairs are reset first. The inputs
      // array keeps its current capacity.
      action = onsubmit = onreset = target = name = null;
      inputCount = 0;
      inputPairs.clear();

      if (inputs != null) {
         // The loop walks the full array length and not inputCount, because slots past the count
         // are null anyway.
         for (int i=0 ; i<inputs.length ; i++) {
            if (inputs[i] != null) {
               // Each child is released along with the form, and its slot is cleared.
               inputs[i].release();
               inputs[i] = null;
            }
         }
      }

      if (actionTable != null) {
         // The per-session tables are emptied but kept, so a later setter with a session id reuses
         // them.
         actionTable.clear();
      }
      
      if (targetTable != null) {
         targetTable.clear();
      }
   
      if (onsubmitTable != null) {
         onsubmitTable.clear();
      }
      
      if (onresetTable != null) {
         onresetTable.clear();
      }
   }
   
   /**
    * toString  methods
    **/
   public String toString() {
      // Builds an HTML-flavoured dump, with <br> line breaks, of each property's default and its
      // per-session table.
      StringBuffer sb = new StringBuffer();     // debug info

      sb.append(super.toString());
      sb.append("  {action: ").append(action).append("}<br>\n");

      WGUIUtilities.appendHashtable(actionTable, sb);

      sb.append("  {target: ").append(target).append("}<br>\n");
      WGUIUtilities.appendHashtable(targetTable, sb);
      
      sb.append("  {onsubmit: ").append(onsubmit).append("}<br>\n");
      WGUIUtilities.appendHashtable(onsubmitTable, sb);

      sb.append("  {onreset: ").append(onreset).append("}<br>\n");
      WGUIUtilities.appendHashtable(onresetTable, sb);
      
      if (inputs != null) {
         // This reports the array capacity, not the child count, so a new form with no inputs
         // shows 5.
         sb.append("  {inputs size: ").append(inputs.length).append("}<br>\n");
      }
      
      return sb.toString();
   }

}

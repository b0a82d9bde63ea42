package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.WComponentsRegistryImpl;
import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.mbs.impl.services.wgui.channel.ChannelDispatcherImpl;
import com.zalnoren.util.hash.HashObjIntNS;
import com.zalnoren.util.hash.HashObjIntS;
import com.zalnoren.util.hash.HashObjLongS;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.welnetra.services.webfw.util.Releasable;
import org.welnetra.services.wgui.event.ActionListener;
import org.welnetra.services.wgui.event.ChangeListener;
import org.welnetra.services.wgui.event.ErrorEvent;
import org.welnetra.services.wgui.event.ErrorListener;
import org.welnetra.services.wgui.event.EventListenerList;
import org.welnetra.services.wgui.event.FocusListener;
import org.welnetra.services.wgui.event.FormActionListener;
import org.welnetra.services.wgui.event.KeyListener;
import org.welnetra.services.wgui.event.MouseEvent;
import org.welnetra.services.wgui.event.MouseListener;
import org.welnetra.services.wgui.event.SelectionChangedListener;
import org.welnetra.services.wgui.event.WebEvent;
import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * All web components should extend this class.
 */

public abstract class WComponent implements Releasable{
	/**
	 * Defines application scope.
	 */
	public static final byte APPLICATION_SCOPE = 1;
	
	/**
	 * Defines request scope.
	 */
	public static final byte REQUEST_SCOPE = 2;
	
	
	/**
	 * Bitmask used to check visibility changes.
	 */
	public final static long VISIBILITY_BIT_MASK = 0x1;

	/**
	 * Bitmask used to check enabled changes.
	 */
	public final static long ENABLED_BIT_MASK = 0x2;
	
	/**
	 * Bitmask used to check inline style changes.
	 */
	public final static long STYLE_BIT_MASK = 0x4;
	
	/**
	 * Bitmask used to check css class changes.
	 */
	public final static long CSS_CLASS_BIT_MASK = 0x8;
	
	/**
	 * Bitmask used to check mouse click changes.
	 */
	public final static long MOUSE_CLICKED_BIT_MASK = 0x10;
	
	/**
	 * Bitmask used to check mouse double click changes.
	 */
	public final static long MOUSE_DBLCLICKED_BIT_MASK = 0x20;
	
	/**
	 * Bitmask used to check mouse down changes.
	 */
	public final static long MOUSE_DOWN_BIT_MASK = 0x40;
	
	/**
	 * Bitmask used to check mouse move changes.
	 */
	public final static long MOUSE_MOVE_BIT_MASK = 0x80;
	
	/**
	 * Bitmask used to check mouse out changes.
	 */
	public final static long MOUSE_OUT_BIT_MASK = 0x100;
	
	/**
	 * Bitmask used to check mouse over changes.
	 */
	public final static long MOUSE_OVER_BIT_MASK = 0x200;
	
	/**
	 * Bitmask used to check mouse up changes.
	 */
	public final static long MOUSE_UP_BIT_MASK = 0x400;
	
	/**
	 * @see #setMask
	 */
	protected final static int SET_VISIBILITY_BIT_MASK = 0x1;
	
	/**
	 * @see #setMask
	 */
	protected final static int SET_VISIBLE_AREA_BIT_MASK = 0x2;
	
	/**
	 * @see #setMask
	 */
	protected final static int SET_CSS_CLASS_BIT_MASK = 0x4;
	
	/**
	 * @see #setMask
	 */
	protected final static int SET_ENABLED_BIT_MASK = 0x8;
	
	/**
	 * Web component header.
	 */
	public static final String WEB_COMPONENT_HEADER = "[Web Component]";
	
	/**
	 * Parent container.
	 */
	protected WContainer parentContainer;
	
	/**
	 * Component ID. It must be unique for every class.
	 */
	protected int cId;
	
	/**
	 * Instance ID. It must be used for every instance of 
	 * the class by a particular web application in order 
	 * to distinct them in a session.
	 */
	protected String instId;
	
	/**
	 * Unique ID. It must be used in order to distinct all 
	 * instances in the application.
	 */
	protected String uId;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected HashObjIntS channelMappings;
	
	/**
	 * Flag to indicate ChannelDispatcher usage.
	 */
	protected boolean channelSupport;
	
	/**
	 * Scope of properties. Can be APPLICATION_SCOPE or REQUEST_SCOPE.
	 */
	protected byte scope;
	
	/**
	 * Changed property bitmask.
	 * @see #VISIBILITY_BIT_MASK
	 * @see #ENABLED_BIT_MASK
	 * @see #STYLE_BIT_MASK
	 * @see #CSS_CLASS_BIT_MASK
	 * @see #MOUSE_CLICKED_BIT_MASK
	 * @see #MOUSE_DBLCLICKED_BIT_MASK
	 * @see #MOUSE_DOWN_BIT_MASK
	 * @see #MOUSE_MOVE_BIT_MASK
	 * @see #MOUSE_OUT_BIT_MASK
	 * @see #MOUSE_OVER_BIT_MASK
	 * @see #MOUSE_UP_BIT_MASK
	 */
	protected long changeMask;
	
	/**
	 * Hashtable, used when the component has more than one instance.
	 */
	protected HashObjLongS changeMaskTable;
	
	/**
	 * Flags, used to check if special values have been set and whether use defaults.
	 */
	protected int setMask;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable visibilityTable;
	
	/**
	 * Is web component visible.
	 */
	protected boolean visibility;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable visibilityAreaTable;
	
	/**
	 * Is web component visible, but as in hidden state.
	 */
	protected boolean visibilityArea;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable enabledTable;
	
	/**
	 * Is web component enabled.
	 */
	protected boolean enabled;
	
	/**
	 * Hashtable, used when the component has more than one instance.
	 */
	protected Hashtable styleTable;
	
	/**
	 * Styles used to set inline "style" attribute.
	 * STYLE BUFFER CAN BE USED BY COMPONENTS ONLY!!!
	 */
	protected Hashtable style;
	
	/**
	 * Styles cache table used to clear styles by separate instances.
	 */
	protected Hashtable styleCache;
	
	/**
	 * Hashtable, used when the component has more than one instance.
	 */
	protected Hashtable cssClassTable;
	
	/**
	 * Css class.
	 */
	protected String cssClass;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable onmouseclickTable;
	
	/**
	 * ONMOUSECLICK event.
	 */
	protected String onmouseclick;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable onmousedblclickTable;
	
	/**
	 * ONMOUSEDBLCLICK event.
	 */
	protected String onmousedblclick;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable onmousedownTable;
	
	/**
	 * ONMOUSEDOWN event.
	 */
	protected String onmousedown;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable onmouseupTable;
	
	/**
	 * ONMOUSEUP event.
	 */
	protected String onmouseup;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable onmouseoverTable;
	
	/**
	 * ONMOUSEOVER event.
	 */
	protected String onmouseover;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable onmousemoveTable;
	
	/**
	 * ONMOUSEMOVE event.
	 */
	protected String onmousemove;
	
	/**
	 * Hashtable, used where the component has more than one instance.
	 */
	protected Hashtable onmouseoutTable;
	
	/**
	 * ONMOUSEOUT event.
	 */
	protected String onmouseout;
	
	/**
	 * The tabindex attribute specifies the tab order of an element 
	 * (when the 'tab' button is used for navigating).
	 */
	protected String tabindex;
	
	/**
	 * A WComponentRegistry reference.
	 * @see WComponentsRegistryImpl
	 */
	protected WComponentsRegistryImpl wcRegistry;
	
	/**
	 * ChannelDispatcher reference.
	 * @see ChannelDispatcherImpl
	 */
	protected ChannelDispatcherImpl chDispatcher;
	
	/**
	 * EventListenerList container.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	
	/**
	 * Flag which indicates whether method setEnabled()
	 * was called by someone. Works with global value of
	 * enabled field only
	 */
	private boolean hasEnabled;
	
	/**
	 * Creates web component with the specified component id.
	 * @param componentId component id.
	 */
	public WComponent(int componentId){
		this(componentId, null);	
	}
	
	/**
	 * Creates web component with the specified component and instance ids.
	 * @param componentId component id.
	 * @param instanceId instance id.
	 */
	public WComponent(int componentId, String instanceId){
		initComponent(componentId, instanceId);
	}
	
	/**
	 * Gets componentID for this web component.
	 * @return componentID.
	 */
	public int getComponentId(){
		return cId;
	}
	
	/**
	 * Gets instanceID for this web component.
	 * @return instanceID.
	 */
	public String getInstanceId() {
		return instId;
	}
	
	/**
	 * This method should be used to change web component identifier,
	 * it is not very usable in the other cases.
	 * @param uniqueId new web component unique identifier
	 */
	public void setUniqueId(String uniqueId) {
		uId = uniqueId;
	}	
	
	/**
	 * Gets unique id for this web component.
	 */
	public String getUniqueId() {
		return uId;
	}
	
	/**
	 * Runs from both constructors. The duplicate lookup comes before any state is set, so a
	 * clashing componentId/instanceId pair throws WComponentException and the new object is never
	 * registered. Registration is the last step, after all defaults are in place.
	 * getDefaultCssClass() is called here, during construction, so a subclass override runs before
	 * that subclass's own field initializers.
	 */
	void initComponent(int componentId, String instanceId){
		cId = componentId;
		instId = instanceId;
		wcRegistry = WComponentsRegistryImpl.getInstance();
		WComponent cmp = wcRegistry.find(componentId, instanceId);
		if(cmp != null){
			throw new WComponentException(cmp, "Dublicate web component identifier!!! "+componentId);
		}
		chDispatcher = ChannelDispatcherImpl.getInstance();
		channelSupport = true;
		scope = APPLICATION_SCOPE;
		visibilityArea = true;
		visibility = true;
		enabled = true;
		cssClass = getDefaultCssClass();
		wcRegistry.put(this);
	}
	
	/**
	 * Gets flag, indicating the use of ChannelDispatcher.
	 * @return channelSupport flag.
	 */
	public boolean hasChannelSupport() {
		return channelSupport;
	}
	
	/**
	 * Sets the use of ChannelDispatcher.
	 * @param channelSupport.
	 */
	public void setChannelSupport(boolean channelSupport) {
		this.channelSupport = channelSupport;
	}
	
	/**
	 * Gets scope in which session parameters exist (application or request).
	 * @return properties scope.
	 */
	public byte getScope() {
		return scope;
	}
	
	/**
	 * Sets scope for session parameters (application or request).
	 * @param scope, which will be used in the future.
	 * @see {@link #APPLICATION_SCOPE}
	 * @see {@link #REQUEST_SCOPE}
	 */
	public void setScope(byte scope) {
		this.scope = scope;
	}
	
	/**
	 * Sets tabindex attribute for this web component.
	 * @param tabindex
	 */
	public void setTabindex(String tabindex) {
		this.tabindex = tabindex;
	}
	
	/**
	 * Gets tabindex for this web component.
	 * @return tabindex.
	 */
	public String getTabindex() {
		return tabindex;
	}
	
	/**
	 * Returns all page aliases, that use this component.
	 * @return Enumeration of page aliases.
	 */
	public Enumeration getAllPageAliases(){
		// Returns null, not an empty enumeration, when no alias has ever been mapped.
		if(channelMappings == null) return null;
		Vector retrieved = new Vector(channelMappings.size());
		// The raw key array is read through the non-synchronized HashObjIntNS view. Empty slots in
		// that array are null, so they are skipped. The Vector size is only a capacity hint.
		Object[] channelMappingsKeys = ((HashObjIntNS) (Object) channelMappings).keys;
		for (int i = 0; i < channelMappingsKeys.length; i++) {
			if(channelMappingsKeys[i] != null){
				retrieved.addElement(channelMappingsKeys[i]);
			}
		}
		return retrieved.elements();
	}
	
	/**
	 * Returns mapping of this component to pageAlias.
	 * @param pageAlias
	 * @return mapping ID.
	 */
	public int getChannelWriterId(String pageAlias){
		if(channelMappings == null) {
			throw new NoSuchElementException("No channel Mappings");
		}
		// An alias with no mapping makes get throw NoSuchElementException, the same exception as
		// when there are no mappings at all.
		return channelMappings.get(pageAlias);
	}
	
	/**
	 * Adds component to the mapping with specified alias.
	 * @param alias specified alias.
	 */
	void setPageAlias(String alias, int channelWriterId){
		if(channelMappings == null) {
			channelMappings = new HashObjIntS();
		}
		// Mapping the same alias again replaces its channel writer id.
		channelMappings.put(alias, channelWriterId);
	}
	
	/**
	 * Default CSS Class.
	 */
	protected abstract String getDefaultCssClass();
	
	public boolean isVisible() {
		return visibility;
	}
	
	public boolean checkVisibility() {
		return (setMask & SET_VISIBILITY_BIT_MASK) > 0;
	}
	
	public boolean isVisible(String sessionId) {
		return getProperty(sessionId, visibilityTable, visibility);
	}
	
	public boolean checkVisibility(String sessionId) {
		return checkProperty(sessionId, visibilityTable);
	}

	public void setVisible(String visibility) {
		setVisible(visibility, null);
		// The bit is set after the delegate call, and even when the value did not change. It
		// records that a caller chose a value, which checkVisibility() reports.
		this.setMask |= SET_VISIBILITY_BIT_MASK;
	}
	
	public void setVisible(boolean visibility) {
		setVisible(visibility, null);
		this.setMask |= SET_VISIBILITY_BIT_MASK;
	}
	
	public void setVisible(String visibility, String sessionId) {
		// Only the text "true", ignoring case, gives true. Any other text, including null, gives
		// false.
		setVisible(Boolean.TRUE.toString().equalsIgnoreCase(visibility), sessionId);
	}
	
	/**
	 * Sets Visible parameter per session.
	 * @param visibility
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setVisible(boolean visibility, String sessionId)
		throws NullPointerException{
		if(sessionId == null) {
			// Signals only on a real change, so repeated identical calls do not re-enqueue the
			// component.
			if(this.visibility != visibility){
				this.visibility = visibility;
				assertChannel(VISIBILITY_BIT_MASK, null);
			}
		} else {
			if(visibilityTable == null) {
				// Per-session tables are sized from WComponentsActivator.sessionsSize with load
				// factor 1.0, so they grow only once that many sessions are stored.
				visibilityTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				// The first session entry always signals, because there is no earlier session
				// value to compare against.
				visibilityTable.put(sessionId, new Boolean(visibility));
				assertChannel(VISIBILITY_BIT_MASK, sessionId);
			} else {
				Boolean visibilityBool = new Boolean (visibility);
				Boolean b = (Boolean)visibilityTable
					.get(sessionId); 
				// A missing entry gives b == null, which never equals the new Boolean, so a new
				// session is always stored and signalled.
				if(!visibilityBool.equals(b)){
					visibilityTable.put(sessionId, visibilityBool);
					assertChannel(VISIBILITY_BIT_MASK, sessionId);
				}
			}	
		}
	}
	
	/**
	 * Remove session visibility value from component.
	 */
	public void removeVisibility(String sessionId){
		// Signals only when an entry was actually removed. A null sessionId or a missing table
		// does nothing.
		if(visibilityTable == null || sessionId == null) return;
		if(visibilityTable.remove(sessionId) != null){
		    assertChannel(VISIBILITY_BIT_MASK, sessionId);
		}
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeVisibilitySessionValues() {
	    if(visibilityTable != null){
	        visibilityTable.clear();
	        // Clearing all session values raises the global visibility bit.
	        assertChannel(VISIBILITY_BIT_MASK, null);
	    }
	}
	
	public boolean hasVisibilityArea(){
		return visibilityArea;
	}
	
	public boolean checkVisibilityArea(){
		return (setMask & SET_VISIBLE_AREA_BIT_MASK) > 0;
	}
	
	public boolean hasVisibilityArea(String sessionId) {
		return getProperty(sessionId, visibilityAreaTable, visibilityArea);
	}
	
	public boolean checkVisibilityArea(String sessionId) {
		return checkProperty(sessionId, visibilityAreaTable);
	}

	public void setVisibilityArea(String visibilityArea) {
		setVisibilityArea(visibilityArea, null);
		this.setMask |= SET_VISIBLE_AREA_BIT_MASK;
	}
	
	public void setVisibilityArea(boolean visibilityArea) {
		setVisibilityArea(visibilityArea, null);
		this.setMask |= SET_VISIBLE_AREA_BIT_MASK;
	}
	
	public void setVisibilityArea(String visibilityArea, String sessionId) {
		setVisibilityArea(Boolean.TRUE.toString().equalsIgnoreCase(visibilityArea), sessionId);
	}
	
	/**
	 * Sets Visibility Area parameter per session.
	 * @param visibilityArea
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setVisibilityArea(boolean visibilityArea, String sessionId)
		throws NullPointerException{
		// Visibility area changes update state only and never call assertChannel, unlike
		// visibility and enabled.
		if(sessionId == null) {
			if(this.visibilityArea != visibilityArea){
				this.visibilityArea = visibilityArea;
			}
		} else {
			if(visibilityAreaTable == null) {
				visibilityAreaTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				visibilityAreaTable.put(sessionId, new Boolean(visibilityArea));
			} else {
				Boolean visibilityAreaBool = new Boolean (visibilityArea);
				Boolean b = (Boolean)visibilityAreaTable
					.get(sessionId); 
				if(!visibilityAreaBool.equals(b)){
					visibilityAreaTable.put(sessionId, visibilityAreaBool);
				}
			}	
		}
	}
	
	/**
	 * Remove session visibility area property value from component.
	 */
	public void removeVisibilityArea(String sessionId){
		if(visibilityAreaTable == null || sessionId == null) return;
		visibilityAreaTable.remove(sessionId);
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeVisibilityAreaSessionValues() {
	    if(visibilityAreaTable != null){
	        visibilityAreaTable.clear();
	    }
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean checkEnabled(){
		return hasEnabled;
	}
	
	public boolean isEnabled(String sessionId) {
		return getProperty(sessionId, enabledTable, enabled);
	}
	
	public boolean checkEnabled(String sessionId) {
		return checkProperty(sessionId, enabledTable);
	}

	public void setEnabled(String enabled) {
		setEnabled(enabled, null);
		this.setMask |= SET_ENABLED_BIT_MASK;
	}
	
	public void setEnabled(boolean enabled) {
		setEnabled(enabled, null);
		this.setMask |= SET_ENABLED_BIT_MASK;
	}
	
	public void setEnabled(String enabled, String sessionId) {
		setEnabled(Boolean.TRUE.toString().equalsIgnoreCase(enabled), sessionId);
	}
	
	/**
	 * Sets global flag Enabled without session checking
	 * and sets hasEnabled field to the same value.
	 *  
	 * @param enabled
	 */
	public void _setEnabled(boolean enabled){
		this.enabled = enabled;
		// hasEnabled takes the same value as enabled, so _setEnabled(false) leaves checkEnabled()
		// false. No channel signal is raised and setMask is untouched.
		hasEnabled = enabled;
	}
	
	/**
	 * Sets Enabled parameter per session.
	 * @param enabled
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setEnabled(boolean enabled, String sessionId)
		throws NullPointerException{
		if(sessionId == null) {
			// Until a global setEnabled has run, hasEnabled is false, so the first call always
			// signals the channel, even when the value equals the default true. Later calls signal
			// only on a real change.
			if(!hasEnabled || this.enabled != enabled){
				this.enabled = enabled;
			    assertChannel(ENABLED_BIT_MASK, null);
			}
			hasEnabled = true;
		} else {
			if(enabledTable == null) {
				enabledTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				enabledTable.put(sessionId, new Boolean(enabled));
				// When the session table is first created, the change is signalled only if the
				// session value differs from the global flag. Later updates compare against the
				// session's stored value, not the global one.
				if(this.enabled != enabled){
					assertChannel(ENABLED_BIT_MASK, sessionId);
				}
			} else {
				Boolean enabledBool = new Boolean (enabled);
				Boolean b = (Boolean)enabledTable
					.get(sessionId); 
				if(!enabledBool.equals(b)){
					enabledTable.put(sessionId, enabledBool);
					assertChannel(ENABLED_BIT_MASK, sessionId);
				}
			}	
		}
	}
	
	/**
	 * Remove session enabled value from component.
	 */
	public void removeEnabled(String sessionId){
		if(enabledTable == null || sessionId == null) return;
		if(enabledTable.remove(sessionId) != null){
		    assertChannel(ENABLED_BIT_MASK, sessionId);
		}
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeEnabledSessionValues() {
	    if(enabledTable != null){
	        enabledTable.clear();
	        assertChannel(ENABLED_BIT_MASK, null);
	    }
	}
	
	/**
	 * Get value from inline style buffer, for the appled classes by the current session.
	 * @param name style property name.
	 * @return style property value or null.
	 */
	public String getStyle(String name){
		if(style == null) return null;
		return (String)style.get(name);
	}
	
	/**
	 * Get value from inline style buffer, for the appled classes by the specified session.
	 * @param name style property name.
	 * @param sessionId session id.
	 * @return style property value or null.
	 */
	public String getStyle(String name, String sessionId){
		// A null sessionId or an unknown session yields null, with no fallback to the global
		// buffer.
		Hashtable styles = (Hashtable)getProperty(sessionId, styleTable);
		if(styles == null) return null;
		return (String)styles
			.get(name);
	}
	
	/**
	 * Adds new style to inline style buffer.
	 * If this component has already style with the same this name this style value 
	 * will be replaced by the new one.
	 * @param name style name.
	 * @param value style value.
	 */
	public void setStyle(String name, String value){
		setStyle(name, value, null);
	}
	
	/**
	 * Adds new style to inline style buffer for the specified applied session.
	 * If this component has already style with the same this name this style value 
	 * will be replaced by the new one.
	 * @param name style name.
	 * @param value style value.
	 * @param sessionId session id.
	 */
	public void setStyle(String name, String value, String sessionId){
	    // Every style name set is appended here, repeats included, so a name set three times is
	    // listed three times. The list lasts until clearCashedStyles() or release().
	    if(styleCache == null){
	        styleCache = new Hashtable(5, 1.0f);
	    }
		if(sessionId == null){
			if(style == null){
				style = new Hashtable(10, 1.0f);
			}
			style.put(name, value);
			assertChannel(STYLE_BIT_MASK, null);
		    Vector sessionPropertyNames =
		        (Vector) styleCache.get("");
		    if(sessionPropertyNames == null){
		        sessionPropertyNames = new Vector(5);
		    }
		    sessionPropertyNames.addElement(name);
		    // Global names are filed under the same fixed key that getCashedStyleNames() reads,
		    // which is kept apart from the session ids.
		    styleCache.put("", sessionPropertyNames);
		}else{
			Hashtable styles;
			// The outer table and this session's inner table are created together. The inner table
			// is linked in at the put below, which also re-stores an existing inner table
			// unchanged.
			if(styleTable == null){
				styleTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				styles = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
			}else{
				styles =
					(Hashtable)styleTable.get(sessionId);
				if(styles == null){
					styles = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				}
			}
			styles.put(name, value);
			styleTable.put(sessionId, styles);
			assertChannel(STYLE_BIT_MASK, sessionId);
		    Vector sessionPropertyNames =
		        (Vector) styleCache.get(sessionId);
		    if(sessionPropertyNames == null){
		        sessionPropertyNames = new Vector(5);
		    }
		    sessionPropertyNames.addElement(name);
		    styleCache.put(sessionId, sessionPropertyNames);
		}
	}
	
	/**
	 * Remove style values for session from component.
	 */
	public void removeStyle(String sessionId){
	    if(styleTable == null || sessionId == null) return;
	    // The session's styles are dropped and signalled; the global buffer applies again.
	    if(styleTable.remove(sessionId) != null){
	        assertChannel(STYLE_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * Remove style value for session from component.
	 */
	public void removeStyle(String sessionId, String name){
	    if(styleTable == null || sessionId == null) return;
	    // Drops one session style; the global value of the same name applies again.
	    Hashtable styles = (Hashtable)styleTable.get(sessionId);
	    if(styles != null && styles.remove(name) != null){
	        assertChannel(STYLE_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * This method remove all session styles
	 */
	public void removeStyleSessionValues() {
	    if(styleTable != null){
	        styleTable.clear();
	        assertChannel(STYLE_BIT_MASK, null);
	    }
	}
	
	/**
	 * Clear inline style buffer for the specified session.
	 * @param sessionId session id.
	 */
	public void clearStyle(String sessionId){
		if(styleTable ==null || sessionId == null) return;
		// Drops the session's styles without signalling the channel and without touching
		// styleCache.
		styleTable.remove(sessionId);
	}

	/**
	 * Gets style names from inline family style buffer.
	 * @return enumeration with style names.
	 */
	public Enumeration getStyleNames(){
		// Null, not empty, while no global style has been set.
		if(style == null) return null;
		return style.keys();
	}
	
	/**
	 * Gets style names from inline family style buffer for specified applied session.
	 * @return enumeration with style names.
	 */
	public Enumeration getStyleNames(String sessionId){
		if(styleTable == null) return null;
		Hashtable sessionStyles =
			(Hashtable)styleTable.get(sessionId);
		
		if(sessionStyles == null){
		    return null;
		}
		return sessionStyles.keys();
	}

	/**
	 * Returns cashed style names.
	 * @see WComponent#setStyle
	 * @return elements of cashed style names.
	 */
	public Enumeration getCashedStyleNames(){
	    return getCashedStyleNames("");
	}

	/**
	 * Returns cashed style names for specified session id.
	 * @see WComponent#setStyle
	 * @param sessionId session id.
	 * @return elements of cashed style names by specified session id.
	 */
	public Enumeration getCashedStyleNames(String sessionId){
	    if(styleCache == null){
	        return null;
	    }
	    Vector cashedNames =
	        (Vector) styleCache.get(sessionId);
	    if(cashedNames == null){
	        return null;
	    }
	    return cashedNames.elements();
	}
	
	/**
	 * Clear style cash buffer.
	 */
	public void clearCashedStyles(){
	    if(styleCache == null){
	        return;
	    }
	    styleCache.clear();
	}
	
	public String getCssClass() {
		return cssClass;
	}
	
	public String getCssClass(String sessionId) {
		return (String)getProperty(sessionId, cssClassTable);
	}

	public void setCssClass(String cssClass) {
		setCssClass(cssClass, null);
		this.setMask |= SET_CSS_CLASS_BIT_MASK;
	}
	
	/**
	 * Assign css class without any session checkings.
	 * @param cssClass
	 */
	public void _setCssClass(String cssClass){
		if(cssClass == null){
			this.cssClass = getDefaultCssClass();
		}else{
			this.cssClass = cssClass;
		}
	}
	
	/**
	 * Check whether css class has been set.
	 * @return true if css class was set.
	 */
	public boolean checkCssClass(){
		return (setMask & SET_CSS_CLASS_BIT_MASK) > 0;
	}
	
	/**
	 * Sets Css Class parameter per session.
	 * @param cssClass
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setCssClass(String cssClass, String sessionId)
		throws NullPointerException{
		if(sessionId == null) {
			// A null cssClass differs from any non-null current class, and it is then replaced by
			// the default class, so the field never stays null through this path. Setting null
			// again while already at the default still signals, because the default is compared
			// with null.
			if(assertDefaultNotEquals(this.cssClass, cssClass)) {
			    if(cssClass == null) {
			        cssClass = getDefaultCssClass();
			    }
				this.cssClass = cssClass;
				assertChannel(CSS_CLASS_BIT_MASK, null);
			}
		} else {
			if(cssClassTable == null) {
				cssClassTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				// The first session entry stores the value as given, null included.
				cssClassTable.put(sessionId, cssClass);
				assertChannel(CSS_CLASS_BIT_MASK, sessionId);
			} else if(!cssClass.equals(cssClassTable.get(sessionId))) {
				cssClassTable.put(sessionId, cssClass);
				assertChannel(CSS_CLASS_BIT_MASK, sessionId);
			}	
		}
	}
	
	/**
	 * Add css class to the current css class.
	 * @param cssClass css class to be added.
	 */
	public void addCssClass(String cssClass) {
	    String _cssClass = getCssClass();
	    // The test is a plain substring search, not a whole-word match. For example, with current
	    // "btn-large", adding "btn" does nothing because "btn" is found inside it. If the current
	    // class is null, nothing is added either.
	    if(_cssClass != null && _cssClass.indexOf(cssClass) == -1) {
	        cssClass = _cssClass + ' ' + cssClass;
	        setCssClass(cssClass);
	    }
	}
	
	/**
	 * Add css class to the current css class for specified session.
	 * @param cssClass css class to be added.
	 * @param sessionId session to which css class will be added.
	 */
	public void addCssClass(String cssClass, String sessionId) {
	    String _cssClass = getCssClass(sessionId);
	    // Same substring test as the global variant. A session with no class of its own, or no
	    // table, makes getCssClass(sessionId) return null, so nothing is added.
	    if(_cssClass != null && _cssClass.indexOf(cssClass) == -1) {
	        cssClass = _cssClass + ' ' + cssClass;
	        setCssClass(cssClass, sessionId);
	    }
	}
	
	/**
	 * Delete css class from current css class.
	 * @param cssClass css class to be deleted.
	 */
	public void deleteCssClass(String cssClass) {
	    String _cssClass = getCssClass();
	    int index = 0;
	    // Only the first occurrence is cut out and the separating space stays. For example, "a b"
	    // minus "b" becomes "a " (index = 2, keeping 0..2). A match inside a longer name cuts that
	    // name apart.
	    if(_cssClass != null && cssClass != null && (index = _cssClass.indexOf(cssClass)) != -1) {
	        cssClass = _cssClass.substring(0, index) +
	        	_cssClass.substring(index + cssClass.length());
	        setCssClass(cssClass);
	    }
	}
	
	/**
	 * Delete css class from specified css class for specified
	 * session.
	 * @param cssClass css class to be deleted.
	 * @param sessionId session to which css class
	 * 			exists and from which css class will be deleted.
	 */
	public void deleteCssClass(String cssClass, String sessionId) {
	    int index = 0;
	    if(cssClassTable != null && cssClass != null && sessionId != null){
		    String _cssClass = (String)cssClassTable.get(sessionId);
		    // Works only on an existing session value and never falls back to the global class.
		    if(_cssClass != null && (index = _cssClass.indexOf(cssClass)) != -1) {
		        cssClass = _cssClass.substring(0, index) +
		        	_cssClass.substring(index + cssClass.length());
		        setCssClass(cssClass, sessionId);
		    }
	    }
	}
	
	/**
	 * Remove session Css Class value from component.
	 */
	public void removeCssClass(String sessionId){
	    if(cssClassTable == null || sessionId == null) return;
	    if(cssClassTable.remove(sessionId) != null){
	        assertChannel(CSS_CLASS_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeCssClassSessionValues() {
	    if(cssClassTable != null){
	        cssClassTable.clear();
	        assertChannel(CSS_CLASS_BIT_MASK, null);
	    }
	}
	
	public String getOnmouseclick() {
		return onmouseclick;
	}
	
	public String getOnmouseclick(String sessionId){
		return (String)getProperty(sessionId, onmouseclickTable);
	}

	public void setOnmouseclick(String onmouseclick) {
		setOnmouseclick(onmouseclick, null);
	}
	
	/**
	 * Sets Onmouseclick event parameter per session.
	 * @param onmouseclick
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setOnmouseclick(String onmouseclick, String sessionId)
		throws NullPointerException {
		if(sessionId == null) {
			// A global handler may be set to null, which clears it and signals a change.
			if(assertDefaultNotEquals(this.onmouseclick, onmouseclick)) {
				this.onmouseclick = onmouseclick;
				assertChannel(MOUSE_CLICKED_BIT_MASK, null);
			}
		} else {
			if(onmouseclickTable == null) {
				onmouseclickTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				onmouseclickTable.put(sessionId, onmouseclick);
				assertChannel(MOUSE_CLICKED_BIT_MASK, sessionId);
			} else if(!onmouseclick.equals(onmouseclickTable.get(sessionId))) {
				onmouseclickTable.put(sessionId, onmouseclick);
				assertChannel(MOUSE_CLICKED_BIT_MASK, sessionId);
			}	
		}
	}
	
	/**
	 * Remove session Onmouseclick value from component.
	 */
	public void removeOnmouseclick(String sessionId){
	    if(onmouseclickTable == null || sessionId == null) return;
	    if(onmouseclickTable.remove(sessionId) != null){
	        assertChannel(MOUSE_CLICKED_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeOnmouseclickSessionValues() {
	    if(onmouseclickTable != null){
	        onmouseclickTable.clear();
	        assertChannel(MOUSE_CLICKED_BIT_MASK, null);
	    }
	}
	
	public String getOnmousedblclick() {
		return onmousedblclick;
	}
	
	
	public String getOnmousedblclick(String sessionId){
		return (String)getProperty(sessionId, onmousedblclickTable);
	}

	public void setOnmousedblclick(String onmousedblclick) {
		setOnmousedblclick(onmousedblclick, null);
	}
	
	/**
	 * Sets Onmousedblclick event parameter per session.
	 * @param onmousedblclick
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setOnmousedblclick(String onmousedblclick, String sessionId)
		throws NullPointerException {
		if(sessionId == null) {
			if(assertDefaultNotEquals(this.onmousedblclick, onmousedblclick)) {
				this.onmousedblclick = onmousedblclick;
				assertChannel(MOUSE_DBLCLICKED_BIT_MASK, null);
			}
		} else {
			if(onmousedblclickTable == null) {
				onmousedblclickTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				onmousedblclickTable.put(sessionId, onmousedblclick);
				assertChannel(MOUSE_DBLCLICKED_BIT_MASK, sessionId);
			} else if(!onmousedblclick.equals(onmousedblclickTable.get(sessionId))) {
				onmousedblclickTable.put(sessionId, onmousedblclick);
				assertChannel(MOUSE_DBLCLICKED_BIT_MASK, sessionId);
			}	
		}
	}
	
	/**
	 * Remove session Onmousedblclick value from component.
	 */
	public void removeOnmousedblclick(String sessionId){
	    if(onmousedblclickTable == null || sessionId == null) return;
	    if(onmousedblclickTable.remove(sessionId) != null){
	        assertChannel(MOUSE_DBLCLICKED_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeOnmousedblclickSessionValues() {
	    if(onmousedblclickTable != null){
	        onmousedblclickTable.clear();
	        assertChannel(MOUSE_DBLCLICKED_BIT_MASK, null);
	    }
	}
	
	public String getOnmousedown() {
		return onmousedown;
	}
	
	public String getOnmousedown(String sessionId){
		return (String)getProperty(sessionId, onmousedownTable);
	}

	public void setOnmousedown(String onmousedown) {
		setOnmousedown(onmousedown, null);
	}
	
	/**
	 * Sets Onmousedown event parameter per session.
	 * @param onmousedown
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setOnmousedown(String onmousedown, String sessionId)
		throws NullPointerException {
		if(sessionId == null) {
			if(assertDefaultNotEquals(this.onmousedown, onmousedown)) {
				this.onmousedown = onmousedown;
				assertChannel(MOUSE_DOWN_BIT_MASK, null);
			}
		} else {
			if(onmousedownTable == null) {
				onmousedownTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				onmousedownTable.put(sessionId, onmousedown);
				assertChannel(MOUSE_DOWN_BIT_MASK, sessionId);
			} else if(!onmousedown.equals(onmousedownTable.get(sessionId))) {
				onmousedownTable.put(sessionId, onmousedown);
				assertChannel(MOUSE_DOWN_BIT_MASK, sessionId);
			}	
		}
	}
	
	/**
	 * Remove session Onmousedown value from component.
	 */
	public void removeOnmousedown(String sessionId){
	    if(onmousedownTable == null || sessionId == null) return;
	    if(onmousedownTable.remove(sessionId) != null){
	        assertChannel(MOUSE_DOWN_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeOnmousedownSessionValues() {
	    if(onmousedownTable != null){
	        onmousedownTable.clear();
	        assertChannel(MOUSE_DOWN_BIT_MASK, null);
	    }
	}
	
	public String getOnmousemove() {
		return onmousemove;
	}
	
	public String getOnmousemove(String sessionId){
		return (String)getProperty(sessionId, onmousemoveTable);
	}

	public void setOnmousemove(String onmousemove) {
		setOnmousemove(onmousemove, null);
	}
	
	
	/**
	 * Sets Onmousemove event parameter per session.
	 * @param onmousemove
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setOnmousemove(String onmousemove, String sessionId)
		throws NullPointerException {
		if(sessionId == null) {
			if(assertDefaultNotEquals(this.onmousemove, onmousemove)) {
				this.onmousemove = onmousemove;
				assertChannel(MOUSE_MOVE_BIT_MASK, null);
			}
		} else {
			if(onmousemoveTable == null) {
				onmousemoveTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				onmousemoveTable.put(sessionId, onmousemove);
				assertChannel(MOUSE_MOVE_BIT_MASK, sessionId);
			} else if(!onmousemove.equals(onmousemoveTable.get(sessionId))) {
				onmousemoveTable.put(sessionId, onmousemove);
				assertChannel(MOUSE_MOVE_BIT_MASK, sessionId);
			}	
		}
	}
	
	/**
	 * Remove session Onmousemove value from component.
	 */
	public void removeOnmousemove(String sessionId){
	    if(onmousemoveTable == null || sessionId == null) return;
	    if(onmousemoveTable.remove(sessionId) != null){
	        assertChannel(MOUSE_MOVE_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeOnmousemoveSessionValues() {
	    if(onmousemoveTable != null){
	        onmousemoveTable.clear();
	        assertChannel(MOUSE_MOVE_BIT_MASK, null);
	    }
	}

	public String getOnmouseout() {
		return onmouseout;
	}
	
	public String getOnmouseout(String sessionId){
		return (String)getProperty(sessionId, onmouseoutTable);
	}

	public void setOnmouseout(String onmouseout) {
		setOnmouseout(onmouseout, null);
	}
	
	/**
	 * Sets Onmouseout event parameter per session.
	 * @param onmouseout
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setOnmouseout(String onmouseout, String sessionId)
		throws NullPointerException {
		if(sessionId == null) {
			if(assertDefaultNotEquals(this.onmouseout, onmouseout)) {
				this.onmouseout = onmouseout;
				assertChannel(MOUSE_OUT_BIT_MASK, null);
			}
		} else {
			if(onmouseoutTable == null) {
				onmouseoutTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				onmouseoutTable.put(sessionId, onmouseout);
				assertChannel(MOUSE_OUT_BIT_MASK, sessionId);
			} else if(!onmouseout.equals(onmouseoutTable.get(sessionId))) {
				onmouseoutTable.put(sessionId, onmouseout);
				assertChannel(MOUSE_OUT_BIT_MASK, sessionId);
			}	
		}
	}
	
	/**
	 * Remove session Onmouseout value from component.
	 */
	public void removeOnmouseout(String sessionId){
	    if(onmouseoutTable == null || sessionId == null) return;
	    if(onmouseoutTable.remove(sessionId) != null){
	        assertChannel(MOUSE_OUT_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeOnmouseoutSessionValues() {
	    if(onmouseoutTable != null){
	        onmouseoutTable.clear();
	        assertChannel(MOUSE_OUT_BIT_MASK, null);
	    }
	}

	public String getOnmouseover() {
		return onmouseover;
	}
	
	
	public String getOnmouseover(String sessionId){
		return (String)getProperty(sessionId, onmouseoverTable);
	}

	public void setOnmouseover(String onmouseover) {
		setOnmouseover(onmouseover, null);
	}
	
	/**
	 * Sets Onmouseover event parameter per session.
	 * @param onmouseover
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setOnmouseover(String onmouseover, String sessionId)
		throws NullPointerException {
		if(sessionId == null) {
			if(assertDefaultNotEquals(this.onmouseover, onmouseover)) {
				this.onmouseover = onmouseover;
				assertChannel(MOUSE_OVER_BIT_MASK, null);
			}
		} else {
			if(onmouseoverTable == null) {
				onmouseoverTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				onmouseoverTable.put(sessionId, onmouseover);
				assertChannel(MOUSE_OVER_BIT_MASK, sessionId);
			} else if(!onmouseover.equals(onmouseoverTable.get(sessionId))) {
				onmouseoverTable.put(sessionId, onmouseover);
				assertChannel(MOUSE_OVER_BIT_MASK, sessionId);
			}	
		}
	}
	
	/**
	 * Remove session Onmouseover value from component.
	 */
	public void removeOnmouseover(String sessionId){
	    if(onmouseoverTable == null || sessionId == null) return;
	    if(onmouseoverTable.remove(sessionId) != null){
	        assertChannel(MOUSE_OVER_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeOnmouseoverSessionValues() {
	    if(onmouseoverTable != null){
	        onmouseoverTable.clear();
	        assertChannel(MOUSE_OVER_BIT_MASK, null);
	    }
	}

	public String getOnmouseup() {
		return onmouseup;
	}
	
	public String getOnmouseup(String sessionId){
		return (String)getProperty(sessionId, onmouseupTable);
	}

	public void setOnmouseup(String onmouseup) {
		setOnmouseup(onmouseup, null);
	}
	
	/**
	 * Sets Onmouseup event parameter per session.
	 * @param onmouseup
	 * @param sessionId
	 * @throws NullPointerException
	 */
	public void setOnmouseup(String onmouseup, String sessionId)
		throws NullPointerException {
		if(sessionId == null) {
			if(assertDefaultNotEquals(this.onmouseup, onmouseup)) {
				this.onmouseup = onmouseup;
				assertChannel(MOUSE_UP_BIT_MASK, null);
			}
		} else {
			if(onmouseupTable == null) {
				onmouseupTable = new Hashtable(WComponentsActivator.sessionsSize,1.0f);
				onmouseupTable.put(sessionId, onmouseup);
				assertChannel(MOUSE_UP_BIT_MASK, sessionId);
			} else if(!onmouseup.equals(onmouseupTable.get(sessionId))) {
				onmouseupTable.put(sessionId, onmouseup);
				assertChannel(MOUSE_UP_BIT_MASK, sessionId);
			}	
		}
	}
	
	/**
	 * Remove session Onmouseup value from component.
	 */
	public void removeOnmouseup(String sessionId){
	    if(onmouseupTable == null || sessionId == null) return;
	    if(onmouseupTable.remove(sessionId) != null){
	        assertChannel(MOUSE_UP_BIT_MASK, sessionId);
	    }
	}
	
	/**
	 * This method remove all session parameters
	 */
	public void removeOnmouseupSessionValues() {
	    if(onmouseupTable != null){
	        onmouseupTable.clear();
	        assertChannel(MOUSE_UP_BIT_MASK, null);
	    }
	}
	
	/**
	 * Get property by specified session.
	 * @param sessionId cession id.
	 * @param sessionProps hashtable with session properties.
	 * @return property value or null.
	 */
	protected Object getProperty(String sessionId, Hashtable sessionProps){
		if(sessionProps != null && sessionId != null){
			return sessionProps.get(sessionId);
		}
		return null;
	}
	
	/**
	 * Get property by specified session.
	 * @param sessionId cession id.
	 * @param sessionProps hashtable with session properties.
	 * @param defaultValue default property value.
	 * @return property value or default value.
	 * @throws NoSuchElementException Thrown when property is not found
	 */
	protected boolean getProperty(String sessionId, Hashtable sessionProps, boolean defaultValue){
		// Boolean per-session lookup. If the table is null or sessionId is null, the global
		// default is returned. If the table exists but has no entry for this session,
		// NoSuchElementException is thrown instead of the default. So once any session has a
		// value, calls such as isVisible(sessionId) throw for every other session; guard them with
		// the matching check...(sessionId) method.
		if(sessionProps != null && sessionId != null){
			Boolean b = (Boolean)sessionProps.get(sessionId);
			if(b != null) {
				return b.booleanValue();
			} else {
				throw new NoSuchElementException("No session property "
					+ "for the sessionId " + sessionId);
			}
		}
		return defaultValue;
	}
	
	/**
	 * Get property by specified session.
	 * If property is not found then NoSuchElementException is thrown.
	 * @param sessionId cession id.
	 * @param sessionProps hashtable with session properties.
	 * @param defaultValue default property value.
	 * @return property value or default value.
	 */
	protected int getProperty(String sessionId, HashObjIntS sessionProps, int defaultValue){
		// HashObjIntS.get throws NoSuchElementException for an absent key, as checkProperty relies
		// on, so this overload also throws rather than falling back when the session is missing.
		if(sessionProps != null && sessionId != null){
			return sessionProps.get(sessionId);
		}
		return defaultValue;
	}
	/**
	 * Check property.
	 * @param sessionId
	 * @param sessionProps hashtable with session properties.
	 * @return true if this component has property with specified name,
	 * 			false else or property is common (defined outside of session tables)
	 */
	protected boolean checkProperty(String sessionId, Hashtable sessionProps){
		if(sessionProps != null && sessionId != null){
			// True only for an explicit session entry. The global value is never consulted.
			return (sessionProps.get(sessionId) != null);
		}
		return false;
	}
	
	/**
	 * Check property.<br>
	 * - checks for the HashObjInt Table.
	 * @param sessionId
	 * @param sessionProps hashtable with session properties.
	 * @return true if at access the property with specified name,
	 * 			there was no NoSuchElementException exception was thrown,
	 * 			false else or property is common (defined outside of session tables).
	 */
	protected boolean checkProperty(String sessionId, HashObjIntS sessionProps){
		// Presence is detected only by catching the NoSuchElementException from get, because an
		// int table cannot return null.
		if(sessionProps != null && sessionId != null){
			try{
				sessionProps.get(sessionId);
				return true;
			}catch (NoSuchElementException nsee){
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Add MouseListener to this compopnent.
	 * @param mListener MouseListener
	 */
	public void addMouseListener(MouseListener mListener){
		if(mListener == null) return;
		// The listener class is resolved once by name and cached in a static field that all
		// components share. The same idiom is used wherever a listener class is needed.
		listenerList.add(MouseListener.class,
				mListener);
		// All mouse bits are raised so that every mouse attribute is reported again after the
		// listener set changes.
		if(channelSupport){ 
			this.raiseMouseBits();
			chDispatcher.enqueueWebComponent(this);
		}
	}
	
	/**
	 * Remove MouseListener from this component.
	 * @param mListener MouseListener
	 */
	public void removeMouseListener(MouseListener mListener){
		if(mListener == null) return;
		listenerList.remove(MouseListener.class,
				mListener);
		if(channelSupport){ 
			this.raiseMouseBits();
			chDispatcher.enqueueWebComponent(this);
		}
	}
	
	/**
	 * Add ErrorListener to this compopnent.
	 * @param eListener ErrorListener
	 */
	public void addErrorListener(ErrorListener eListener){
		if(eListener == null) return;
		listenerList.add(ErrorListener.class,
				eListener);
	}
	
	/**
	 * Remove ErrorListener from this component.
	 * @param eListener ErrorListener
	 */
	public void removeErrorListener(ErrorListener eListener){
		if(eListener == null) return;
		listenerList.remove(ErrorListener.class,
				eListener);
	}
	
	/**
	 * Marks all seven mouse attributes changed globally, without touching any session masks.
	 */
	protected void raiseMouseBits(){
		changeMask |= MOUSE_CLICKED_BIT_MASK;
		changeMask |= MOUSE_DBLCLICKED_BIT_MASK;
		changeMask |= MOUSE_DOWN_BIT_MASK;
		changeMask |= MOUSE_MOVE_BIT_MASK;
		changeMask |= MOUSE_OUT_BIT_MASK;
		changeMask |= MOUSE_OVER_BIT_MASK;
		changeMask |= MOUSE_UP_BIT_MASK;
	}
	
	/**
	 * Assert channel dispatcher.
	 * @param bitIndex bit index value.
	 */
	protected void assertChannel(long bitIndex, String sessionId){
		// Nothing is recorded or queued while channelSupport is false, so changes made then are
		// never reported. Global changes OR into changeMask. Session changes OR into a per-session
		// mask, where a missing entry counts as 0. For example, an existing 0x1 (visibility) plus
		// STYLE_BIT_MASK 0x4 stores 0x5. Every call re-enqueues the component.
		if(channelSupport) {
			if(sessionId == null) {
				changeMask |= bitIndex;
			} else {
				long sessionMask=0L;
				if(changeMaskTable == null) {
					// The first session change creates the table and starts that session's mask
					// from 0, so no lookup is needed.
					changeMaskTable = new HashObjLongS(WComponentsActivator.sessionsSize, 1.0);
				} else {
					try {
						sessionMask = changeMaskTable.get(sessionId);
					} catch (NoSuchElementException e) {
					}
				}
				sessionMask |= bitIndex;
				changeMaskTable.put(sessionId, sessionMask);
			}
			chDispatcher.enqueueWebComponent(this);
		}
	}
	
	/**
	 * Check new value on equality default(current) value.
	 * @param oldValue
	 * @param newValue
	 * @return true if the values differ.
	 */
	protected boolean assertDefaultNotEquals(Object oldValue, Object newValue){
		// Null-safe inequality. Null versus null counts as equal; null versus any value counts as
		// different.
		return (oldValue == null ? newValue != null : !oldValue.equals(newValue));
	}
	
	/**
	 * Release session value for web component
	 */
	public void releaseSession(String sessionId) {
		removeEnabled(sessionId);
		removeVisibility(sessionId);
		removeVisibilityArea(sessionId);
		clearStyle(sessionId);
		removeCssClass(sessionId);
		removeOnmousedown(sessionId);
		removeOnmousemove(sessionId);
		removeOnmouseout(sessionId);
		removeOnmouseover(sessionId);
		removeOnmouseup(sessionId);
		removeOnmouseclick(sessionId);
		removeOnmousedblclick(sessionId);
	}
	
	/**
	 * Gets changed property bitmask.
	 * @return bitmask.
	 * @see #VISIBILITY_BIT_MASK
	 * @see #ENABLED_BIT_MASK
	 * @see #STYLE_BIT_MASK
	 * @see #CSS_CLASS_BIT_MASK
	 * @see #MOUSE_CLICKED_BIT_MASK
	 * @see #MOUSE_DBLCLICKED_BIT_MASK
	 * @see #MOUSE_DOWN_BIT_MASK
	 * @see #MOUSE_MOVE_BIT_MASK
	 * @see #MOUSE_OUT_BIT_MASK
	 * @see #MOUSE_OVER_BIT_MASK
	 * @see #MOUSE_UP_BIT_MASK
	 */
	public long getChangeMask(){
		return changeMask;
	}
	
	/**
	 * Gets changed property bitmask for specified session id.
	 * @param sessionId session id.
	 * @return bitmask.
	 * @see #VISIBILITY_BIT_MASK
	 * @see #ENABLED_BIT_MASK
	 * @see #STYLE_BIT_MASK
	 * @see #CSS_CLASS_BIT_MASK
	 * @see #MOUSE_CLICKED_BIT_MASK
	 * @see #MOUSE_DBLCLICKED_BIT_MASK
	 * @see #MOUSE_DOWN_BIT_MASK
	 * @see #MOUSE_MOVE_BIT_MASK
	 * @see #MOUSE_OUT_BIT_MASK
	 * @see #MOUSE_OVER_BIT_MASK
	 * @see #MOUSE_UP_BIT_MASK
	 */
	public long getChangeMask(String sessionId){
		// A session with no recorded changes, or no table at all, yields 0. A null session returns
		// the global mask.
		long sessionMask=0L;
		if(sessionId == null) {
			return changeMask;
		} else if(changeMaskTable != null) {
			try {
				sessionMask = changeMaskTable.get(sessionId);
			} catch (NoSuchElementException e) {
			}
		}
		return sessionMask;
	}

	/**
	 * Reset change mask value to zero.
	 */
	void resetChangeMask(){
		changeMask = 0L;
	}
	
	/**
	 * Reset change mask value to zero for the specified session.
	 * @param sessionId session id.
	 */
	void resetChangeMask(String sessionId){
		if(sessionId == null) {
			return;
		} else if(changeMaskTable != null) {
			try {
				// Drops the whole session entry, so its next change starts again from 0.
				changeMaskTable.remove(sessionId);
			} catch (NoSuchElementException e) {
			}
		}
	}
	
	/**
	 * Reset specified bit mask for the event.
	 * @param bitIndex
	 */
	void resetChangeMask(long bitIndex){
		// Clears only the given bits. For example, a mask of 0x5 with bitIndex 0x4 becomes 0x1.
		changeMask &= ~bitIndex;
	}
	
	/**
	 * Reset specified bit mask for the event for specified applied session.
	 * @param bitIndex
	 * @param sessionId session id.
	 */
	void resetChangeMask(long bitIndex, String sessionId){
		if(sessionId == null) {
			return;
		} else if(changeMaskTable != null) {
			try {
				// A session without an entry is left without one, and NoSuchElementException is
				// swallowed.
				long sessionMask = changeMaskTable.get(sessionId);
				sessionMask &= ~bitIndex;
				changeMaskTable.put(sessionId, sessionMask);
			} catch (NoSuchElementException e) {
			}
		}
	}
	
	/**
	 * Notify all MouseListener registered in this component.
	 * @param e new web event.
	 */
	protected void fireMouseEvent(MouseEvent e){
		int eventId = e.getID();
		Object[] list = listenerList.getListenerList();
		// The listener list holds [class, listener] pairs, so the loop steps by 2 from the last
		// pair. Listeners added last are notified first.
		for(int i = list.length - 2; i>=0; i-=2) {
			if(list[i] != null && list[i] == MouseListener.class) {
				MouseListener ml = (MouseListener)list[i+1];
				// Filter bits, by event id: 501 clicked 0x1, 502 double 0x2, 503 pressed 0x4, 504
				// released 0x8, 505 moved 0x40, 506 entered 0x10, 507 exited 0x20. Note that moved
				// and entered are not in id order. Ids outside 501..507 are ignored.
				int eventFilter = ml.getEventFilter();
				// event ids and listener filter bits
				switch(eventId) {
				case MouseEvent.MOUSE_CLICKED_EVENT_ID:
                    if((eventFilter & MouseListener.MOUSE_CLICKED_EVENT_MASK) != 0) {
                        ml.mouseClicked(e);
                    }
                    break;
                case MouseEvent.MOUSE_DOUBLE_CLICKED_EVENT_ID:
                    if((eventFilter & MouseListener.MOUSE_DOUBLE_CLICKED_EVENT_MASK) != 0) {
                        ml.mouseDoubleClicked(e);
                    }
                    break;
                case MouseEvent.MOUSE_PRESSED_EVENT_ID:
                    if((eventFilter & MouseListener.MOUSE_PRESSED_EVENT_MASK) != 0) {
                        ml.mousePressed(e);
                    }
                    break;
                case MouseEvent.MOUSE_RELEASED_EVENT_ID:
                    if((eventFilter & MouseListener.MOUSE_RELEASED_EVENT_MASK) != 0) {
                        ml.mouseReleased(e);
                    }
                    break;
                case MouseEvent.MOUSE_MOVED_EVENT_ID:
                    if((eventFilter & MouseListener.MOUSE_MOVED_EVENT_MASK) != 0) {
                        ml.mouseMoved(e);
                    }
                    break;
                case MouseEvent.MOUSE_ENTERED_EVENT_ID:
                    if((eventFilter & MouseListener.MOUSE_ENTERED_EVENT_MASK) != 0) {
                        ml.mouseEntered(e);
                    }
                    break;
                case MouseEvent.MOUSE_EXITED_EVENT_ID:
                    if((eventFilter & MouseListener.MOUSE_EXITED_EVENT_MASK) != 0) {
                        ml.mouseExited(e);
                    }
                    break;
                default:
                    break;
				}
			}
		}
	}
	
	/**
	 * Notify all ErrorListener registered in this component.
	 * @param e new web event.
	 */
	protected void fireErrorEvent(ErrorEvent e){
		Object[] list = listenerList.getListenerList();
		ErrorListener el = null;
		for(int i = list.length - 2; i>=0; i-=2) {
			// Null class slots are skipped without notifying anyone.
			if(list[i]==null) {
			} else if(list[i] == ErrorListener.class) {
				el = (ErrorListener)list[i+1];
				el.errorOccured(e);
			}
		}
	}
	
	/**
	 * Send change event to all MouseListeners or ErrorListeners.
	 * @param e
	 */
	public void dispatchEvent(WebEvent e){
		// Events that are neither mouse nor error events are dropped.
		if(e instanceof MouseEvent) {
			fireMouseEvent((MouseEvent)e);
		} else if(e instanceof ErrorEvent) {
			fireErrorEvent((ErrorEvent)e);
		}
	}
	
	/**
	 * Unregisters first, then resets the ids and flags to the same defaults initComponent sets.
	 * The per-session tables are cleared in place and kept for reuse. cssClass becomes null rather
	 * than the default class.
	 */
	public void release() {
		wcRegistry.remove(this);
		cId = -1;
		instId = null;
		if(channelMappings != null) 
			channelMappings.removeAll();
		if(changeMaskTable != null) 
			changeMaskTable.removeAll();
		setMask = 0;
		changeMask = 0;
		enabled = true;
		hasEnabled = false;
		visibilityArea = true;
		visibility = true;
		tabindex = null;
		cssClass = null;
		onmouseout = null;
		onmousemove = null;
		onmouseover = null;
		onmouseup = null;
		onmousedown = null;
		onmouseclick = null;
		onmousedblclick = null;
		if(style != null) 
			style.clear();
		if(styleTable != null)
			styleTable.clear();
		if(visibilityTable != null)
			visibilityTable.clear();
		if(visibilityAreaTable != null)
			visibilityAreaTable.clear();
		if(enabledTable != null) 
			enabledTable.clear();
		if(cssClassTable != null) 
			cssClassTable.clear();
		if(onmousedownTable != null) 
			onmousedownTable.clear();
		if(onmouseupTable != null) 
			onmouseupTable.clear();
		if(onmouseoverTable != null) 
			onmouseoverTable.clear();
		if(onmousemoveTable != null) 
			onmousemoveTable.clear();
		if(onmouseoutTable != null)
			onmouseoutTable.clear();
		if(onmouseclickTable != null)
			onmouseclickTable.clear();
		if(onmousedblclickTable != null)
			onmousedblclickTable.clear();
		if(styleCache != null)
			styleCache.clear();
		listenerList.removeAllListeners();
		// Last step, after all local state is cleared, so the dispatcher drops its reference to
		// this component.
		chDispatcher.cleanComponent(this);
	}
	
	/**
	 * Identity of web components.
	 * Identity two web components by componentId and instanceId
	 */
	public boolean equals(Object o) {
		// Identity is the componentId plus instanceId pair, with two null instance ids counting as
		// equal. This is the same pair that initComponent checks for duplicates.
		if(o instanceof WComponent) {
			WComponent wc = (WComponent)o;
			if(wc.getComponentId() == cId){
				String wcInstId = wc.getInstanceId();
				if(wcInstId == null) {
					if(instId == null) return true;
				} else if(wcInstId.equals(instId)) {
					return true; 
				}
			}
		}
		return false;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[WC type: ").append(this.getClass().getName())
			.append(", id: ").append(cId)
			.append(", instance: ").append(instId)
			.append(", uid: ").append(uId)
			.append("]<br>\n");
		if(channelMappings != null){
			sb.append(" {channelMappings: <br>\n");
			WGUIUtilities.appendHashtable(channelMappings, sb);
			sb.append("}<br>\n");
		}
		sb.append("  {changeMask: ").append(changeMask).append("}<br>\n");
		// The change mask and every per-session table are appended even when null.
		WGUIUtilities.appendHashtable(changeMaskTable, sb);
		sb.append("  {visibility: ").append(visibility).append("}<br>\n");
		WGUIUtilities.appendHashtable(visibilityTable, sb);
		sb.append("  {visibility area: ").append(visibilityArea).append("}<br>\n");
		WGUIUtilities.appendHashtable(visibilityAreaTable, sb);
		sb.append("  {enabled: ").append(enabled).append("}<br>\n");
		WGUIUtilities.appendHashtable(enabledTable, sb);
		sb.append("  {style: ").append(style).append("}<br>\n");
		WGUIUtilities.appendHashtable(styleTable, sb);
		sb.append("  {cssClass: ").append(cssClass).append("}<br>\n");
		WGUIUtilities.appendHashtable(cssClassTable, sb);
		sb.append("  {onmouseclick: ").append(onmouseclick).append("}<br>\n");
		WGUIUtilities.appendHashtable(onmouseclickTable, sb);
		sb.append("  {onmousedblclick: ").append(onmousedblclick).append("}<br>\n");
		WGUIUtilities.appendHashtable(onmousedblclickTable, sb);
		sb.append("  {onmousedown: ").append(onmousedown).append("}<br>\n");
		WGUIUtilities.appendHashtable(onmousedownTable, sb);
		sb.append("  {onmouseup: ").append(onmouseup).append("}<br>\n");
		WGUIUtilities.appendHashtable(onmouseupTable, sb);
		sb.append("  {onmouseover: ").append(onmouseover).append("}<br>\n");
		WGUIUtilities.appendHashtable(onmouseoverTable, sb);
		sb.append("  {onmousemove: ").append(onmousemove).append("}<br>\n");
		WGUIUtilities.appendHashtable(onmousemoveTable, sb);
		sb.append("  {onmouseout: ").append(onmouseout).append("}<br>\n");
		WGUIUtilities.appendHashtable(onmouseoutTable, sb);
		sb.append("  {mouse listenerList count: ").append(
				listenerList.getListenerCount(MouseListener.class))
				.append("}<br>\n");
		sb.append("  {focus listenerList count: ").append(
				listenerList.getListenerCount(FocusListener.class))
				.append("}<br>\n");
		sb.append("  {key listenerList count: ").append(
				listenerList.getListenerCount(KeyListener.class))
				.append("}<br>\n");
		sb.append("  {action listenerList count: ").append(
				listenerList.getListenerCount(ActionListener.class))
				.append("}<br>\n");
		sb.append("  {form listenerList count: ").append(
				listenerList.getListenerCount(FormActionListener.class))
				.append("}<br>\n");
		sb.append("  {change listenerList count: ").append(
				listenerList.getListenerCount(ChangeListener.class))
				.append("}<br>\n");
		sb.append("  {selection listenerList count: ").append(
				listenerList.getListenerCount(SelectionChangedListener.class))
				.append("}<br>\n");
		return sb.toString();
	}

}

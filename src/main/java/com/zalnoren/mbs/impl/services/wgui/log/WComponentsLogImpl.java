package com.zalnoren.mbs.impl.services.wgui.log;

import com.zalnoren.util.hash.HashIntObjNS;
import com.zalnoren.util.ref.ManagedLog;

import java.util.Dictionary;
import java.util.StringTokenizer;

import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.log.WComponentsLog;
import org.osgi.framework.BundleContext;
import org.osgi.service.cm.ManagedService;

/**
 * 
 * The external usage of this log is in the following style:
 * <p>
 * Example: <br>
 * boolean isOn = WComponentsLog.isDebugOn(int level, WComponent
 * component); <br/>
 * </p>
 * <p>
 * Use this method to check whether logging is enabled before building
 * expensive log messages.
 * <p>
 */
public class WComponentsLogImpl extends ManagedLog implements WComponentsLog {
  
  /* Registry level property. */
  public static final String REGISTRY_LEVEL_PROP = "WGUI1_REGISTRY_LEVEL";
  
  /* Dispatcher level property. */
  public static final String DISPATCHER_LEVEL_PROP = "WGUI2_DISPATCHER_LEVEL";
  
  /* Front controller level property. */
  public static final String FRONT_CONTROLLER_LEVEL_PROP = "WGUI3_FRONT_CONTROLLER_LEVEL";
  
  /* Component level property. */
  public static final String COMPONENT_LEVEL_PROP = "WGUI4_COMPONENT_LEVEL";
  
  /* RenderKit level property. */
  public static final String RENDER_KIT_LEVEL_PROP = "WGUI5_RENDER_KIT_LEVEL";
  
  /* IDs filter property. Format - WGUI6_IDS = <value>, <value..value>, <value> */
  public static final String IDS_PROP = "WGUI6_IDS";
  
  /* Component type filter property, an array of class names. */
  public static final String TYPES_PROP = "WGUI7_TYPES";
  
  /* System times property, a Boolean. */
  public static final String SYSTEM_TIMES_PROP = "WGUI8_SYSTEM_TIMES";

  
  // ---- IMPLEMENTATION RELATED SETTINGS ------------------------------------------------------------
  /** Components ID separator. A value is either one id or two separated by that separator. */
  private static final String IDS_SEPARATOR = ",";

  /**
   * Components ID separator for values. A value is either one id or two separated by that separator.
   * Example: value1..value4 means values from value1 to value4.
   * Example: value1 means one values with id vaue1.
   */
  private static final String VALUES_SEPARATOR = "..";
  
  /** Type show/hide filtering value hide all. */
  private static final byte WC_NO_TYPE = 100;
  
  /** Type show/hide filtering value show all. */
  private static final byte WC_ALL_TYPE = 101;
  
  /** Type show/hide filtering value WComponent Id filter. */
  private static final byte WC_ID_TYPE = 102;
  
  /** Type show/hide filtering value filter types. */
  private static final byte WC_TYPES_TYPE = 103;
  
 
  // ---- CREATION --------------------------------------------------------------------------------

  /**
   * Constructor.
   * 
   * @param bc
   *          the BundleContext used
   * @param mapping
   *          custom chanels mappings
   * @param pid
   *          log Configuration pid
   * @param parentMS
   *          the parent ManagedService
   */
  public WComponentsLogImpl(BundleContext bc, HashIntObjNS mapping, String pid, ManagedService parentMS) {
    super(bc, mapping, pid, parentMS);
  }
  
  /**
   * Constructor.
   * 
   * @param baseName
   *          log base name
   * @param synch
   *          the synchnozation flag.
   * @param bc
   *          the BundleContext used
   * @param mapping
   *          custom chanels mappings
   * @param pid
   *          log Configuration pid
   * @param parentMS
   *          the parent ManagedService
   */
  public WComponentsLogImpl(String baseName, boolean synch, BundleContext bc, HashIntObjNS mapping,
                            String pid, ManagedService parentMS)
  {
    super(baseName, synch, bc, mapping, pid, parentMS);
  }
  
  // ---- INITIALIZATION --------------------------------------------------------------------------
  
  /**
   * Whether debug is on. This method do not check for owning Component's
   * filtering, it will return true when set log level is admitted globally.
   * 
   * @param level
   *          the operation to check
   * @return is operations debug permitted?
   */
  public boolean isDebugOn(int level) {
    return getLevel(level);
  }

  /**
   * Whether debug is on for level and Component.
   * 
   * @param level
   *          the operation to check
   * @param component
   *          the Component related with the check
   * @return is operation and Component debug permitted?
   */
  public boolean isDebugOn(int level, WComponent component) {
    // The global level check runs first, so an unconfigured level never reaches the component
    // filter.
    return getLevel(level) && filter(component, level);
  }

  // ---- CONFIGURATION ---------------------------------------------------------------------------
  
  /**
   * Gets is system times on.
   * 
   * @return whether system times are on
   */
  public boolean getSystemTimes() {
    // Bit 2 of mask holds the system-times flag; it is shared with the per-level bits, so a custom
    // level of 2 or one whose level+1 or level+2 reaches bit 2 would overlap it.
    return (mask & 4) > 0;
  }

  /**
   * Sets system times on.
   * 
   * @param value
   *          whether system times are on
   */
  public void setSystemTimes(boolean value) {
    // Only bit 2 is touched, so the level and filter bits set by updateMappings keep their values.
    mask = value? (mask | 4) : (mask & ~4);
  }

  // ---- LOGGING --------------------------------------------------------------------------------
  
  /**
   * Logs a debug message if the component passes the filter.
   * 
   * @param component
   *          the Component
   * @param header
   *          the header message
   * @param level
   *          the log level
   * @param message
   *          the message
   * @param e
   *          the exception to recored just with this mesage
   */
  public void debug(WComponent component, String header, int level, String message,
                                      Throwable e)
  {
    if (filter(component, level)) {
      if (message == null) {
        message = "";
      }
      logDebug(generateComponentPrefix(component, header), level, message, e);
    }
  }
  
  /**
   * Logs a debug message if the component passes the filter.
   * 
   * @param component
   *          the Component
   * @param header
   *          the header message
   * @param level
   *          the log level
   * @param message
   *          the message
   */
  public void debug(WComponent component, String header, int level, String message) {
    if (filter(component, level)) {
      if (message == null) {
        message = "";
      }
      logDebug(generateComponentPrefix(component, header), level, message, null);
    }
  }

  /**
   * Logs a debug message if the component id passes the filter.
   * 
   * @param cmpId
   *          the Component id
   * @param header
   *          the header message
   * @param level
   *          the log level
   * @param message
   *          the message
   */
  public void debug(int cmpId, String header, int level, String message) {
    if (filter(cmpId, level)) {
      if (message == null) {
        message = "";
      }
      // No component is available here, so the prefix always reads "[WComponent null]".
      logDebug(generateComponentPrefix(null, header), level, message, null);
    }
  }

  public void info(WComponent component, String header, int level,
                   String message)
  {
    if (filter(component, level)) {
      if (message == null) {
        message = "";
      }
      logInfo(generateComponentPrefix(component, header), level, message);
    }
  }

  public void error(WComponent component, String header, int level,
                   String message, Throwable t)
  {
    if (filter(component, level)) {
      if (message == null) {
        message = "";
      }
      logError(generateComponentPrefix(component, header), level, message, t);
    }
  }

  // ---- INHERITANCE -------------------------------------------------------------------------------
  
  protected void updateMappings(Dictionary props) {
    // A missing system-times entry leaves the current flag unchanged; a value of another type
    // throws ClassCastException.
    Boolean systemTimes = (Boolean)props.get(SYSTEM_TIMES_PROP);
    if(systemTimes != null) setSystemTimes(systemTimes);
    
    // For each custom level n three mask bits are used: bit n enables the level, bit n+1 enables
    // the id filter and bit n+2 enables the type filter. Levels two apart therefore share bits;
    // for level 3, bits 3, 4 and 5 are set by WC_ALL_TYPE (mask | 0x38).
    for (int i = 0; i < mapping.keys.length; i++) {
      // the predefined levels 0, 1 and 2 are skipped, only custom levels are configured
      if (mapping.keys[i] != 0 && mapping.keys[i] != 1
          && mapping.keys[i] != 2)
      {
        String confKey = (String) mapping.get(mapping.keys[i]);
        // Every custom level must have an Integer under its configured key; a missing key gives a
        // NullPointerException on unboxing and aborts the rest of the update.
        int filterType = ((Integer) props.get(confKey));
        // Any value other than WC_NO_TYPE enables the level, including values matched by no case
        // below, which leave the filter bits as they were.
        mask = (filterType != WC_NO_TYPE) ? (mask | (1 << mapping.keys[i]))
            : (mask & (~(1 << mapping.keys[i])));
          
        switch (filterType) {
        case WC_NO_TYPE:
          mask &= ~(1 << (mapping.keys[i] + 1));
          mask &= ~(1 << (mapping.keys[i] + 2));
          break;
        case WC_ALL_TYPE:
          mask |= (1 << (mapping.keys[i] + 1));
          mask |= (1 << (mapping.keys[i] + 2));  
          break;
        case WC_ID_TYPE:
          mask |= (1 << (mapping.keys[i] + 1));
          mask &= ~(1 << (mapping.keys[i] + 2));
          break;
        case WC_TYPES_TYPE:
          mask &= ~(1 << (mapping.keys[i] + 1));
          mask |= (1 << (mapping.keys[i] + 2));
          break;
        default: break;
        }
      }
    }
    // Both filters are replaced on every update, so a configuration without these keys clears them
    // to null and the id and type checks then fail.
    cmpTypes = (String[])props.get(TYPES_PROP);
    cmpIds = (String)props.get(IDS_PROP);
  }

  /**
   * Prints current time stamp to INFO level.
   * 
   * @param header
   *          string to print as a header.
   */
  public void timeStamp(String header) {
    timeStamp(header, false);
  }

  /**
   * Prints time stamp to INFO level and also prints difference from
   * the current to the previous timestamp if needed.
   * 
   * @param header
   *          string to print as a header.
   * @param dumpDifference
   *          should the difference from the current to the previous timestamp
   *          be prited.
   */
  public void timeStamp(String header, boolean dumpDifference) {

    long currentTimeTmp = System.currentTimeMillis();
    StringBuffer message = new StringBuffer();
    message.append(currentTimeTmp);

    // A zero currentTime means no earlier stamp, so the first call never prints a difference.
    if (dumpDifference && currentTime != 0) {
      message.append(", Millis from the previous timestamp :"
          + (currentTimeTmp - currentTime));
    }

    // The system times level is one of the predefined levels that updateMappings never configures.
    logInfo(header, SYSTEM_TIMES_LEVEL, message.toString());
    // Stored after logging so the next call measures from this stamp.
    currentTime = currentTimeTmp;
  }
  
  /**
   * Closes the log.
   */
  public void close() {
    super.close();
  }

  // ---- IMPLEMENTATION HELPERS --------------------------------------------------------------------
  
  /**
   * If the level and Component configuration was submitted for visualizing
   * return true;
   */
  private boolean filter(WComponent component, int level) {
    // A null component passes every filter, even when the level is off.
    if (component == null) return true;
    if (getLevel(level)) {
      // Both filter bits set means show all, neither means show none.
      boolean idFilter = (mask & (1 << (level + 1))) > 0;
      boolean typeFilter = (mask & (1 << (level + 2))) > 0;
      if (!typeFilter && !idFilter) return false;
      else if (typeFilter && idFilter) return true;
      else if (!typeFilter && idFilter) return hasComponentId(component);
      else if (typeFilter && !idFilter) return hasComponentType(component);
    }
    return false;
  }
  
  /**
   * If the level and Component id configuration was submitted for visualizing
   * return true;
   */
  private boolean filter(int cmpId, int level) {
    if (getLevel(level)) {
      boolean idFilter = (mask & (1 << (level + 1))) > 0;
      boolean typeFilter = (mask & (1 << (level + 2))) > 0;
      if (!typeFilter && !idFilter) return false;
      else if (typeFilter && idFilter) return true;
      else if (!typeFilter && idFilter) return hasComponentId(cmpId);
      else if (typeFilter && !idFilter) return true;
    }
    return false;
  }
  
  private String[] cmpTypes;
  private String cmpIds;
  private long currentTime = 0;

  private boolean hasComponentId(WComponent component) {
    return hasComponentId(component.getComponentId());
  }
  
  private boolean hasComponentId(int cmpId) {
    // With no ids configured, the id filter rejects every component.
    if (cmpIds == null) return false;
    // cmpIds is re-tokenized on each check; entries look like "5, 10..20" and are trimmed before
    // parsing.
    StringTokenizer st = new StringTokenizer(cmpIds, IDS_SEPARATOR);
    for (; st.hasMoreTokens();) {
      String next = st.nextToken().trim();

      // first try to parse single value
      try {
        int nextId = Integer.parseInt(next);
        if (cmpId != nextId) continue;
        return true;
      } catch (NumberFormatException ex) {
        // valus is a range, need to parse it
        int dpInd = next.indexOf(VALUES_SEPARATOR);

        // if not a range at all just go to the next value
        if (dpInd == -1) continue;

        // else check the range
        try {
          int min = Integer.parseInt(next.substring(0, dpInd));
          int max = Integer.parseInt(next.substring(dpInd + 2));
          if (cmpId < min || cmpId > max) continue;
          return true;
        } catch (NumberFormatException nfe) {
          // A malformed range is reported and skipped; the remaining entries are still checked.
          nfe.printStackTrace();
        }
      }
    }
    return false;
  }
  
  private boolean hasComponentType(WComponent component) {
    if (cmpTypes == null) return false;
    int size = cmpTypes.length;
    for (int i = 0; i < size; i++) {
      String nextcmpType = cmpTypes[i];
      // Only the exact runtime class name matches; subclasses of a listed type do not.
      if (component.getClass().getName().equals(nextcmpType)) {
        return true;
      }
    }
    return false;
  }
  
  private String generateComponentPrefix(WComponent component, String header) {
    StringBuffer sb = new StringBuffer();
    if (component == null) {
      sb.append("[WComponent null] ");
    } else {
      sb.append("[WComponent ").append(component.getClass().getName())
      .append(" id ").append(component.getComponentId())
      .append(" instance ").append(component.getInstanceId()).append(" ] ");
    }
   
    sb.append(header);
    return sb.toString();
  }
  
}

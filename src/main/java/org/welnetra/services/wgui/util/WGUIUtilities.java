package org.welnetra.services.wgui.util;

import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;
import com.zalnoren.mbs.impl.services.wgui.channel.ChannelDispatcherImpl;
import com.zalnoren.mbs.services.useradmin.SimpleLogin;
import com.zalnoren.util.encode.Base64;
import com.zalnoren.util.hash.HashObjIntNS;
import com.zalnoren.util.hash.HashObjIntS;
import com.zalnoren.util.hash.HashObjLongNS;
import com.zalnoren.util.hash.HashObjLongS;
import com.zalnoren.util.resprovider.ResourceProvider;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.welnetra.services.wgui.Measure;
import org.welnetra.services.wgui.WComponent;
import org.welnetra.services.wgui.log.WComponentsLog;
import org.osgi.service.useradmin.Authorization;

/**
 * The common utility class that will be used frequently by WGUI backend code.
 */
public class WGUIUtilities {

  /**
   * The key wrapper, defined as the string of separate "$" char.
   */
  public static final String KEY_WRAPPER = "$";

  /**
   * The escaped form of the key wrapper.
   */
  public static final String KEY_WRAPPER_ESCAPE = "$$";
  
  /**
   * The same as WGUIUtilities.KEY_WRAPPER, but defined as char.
   */
  public static final char KEY_WRAPPER_CHAR = KEY_WRAPPER.charAt(0);
  
  /**
   * Makes escaping of the escaping-specific pattern
   * @param str a string in which the <code>escapePattern</code> is inserted 
   * @param escapePattern a pattern that is intended to be escaped in the 
   * <code>str</code>
   * @return escaped <code>str</code>
   */
  public static String escape(String str, String escapePattern) {
      // Drops the first character of each match, so with "$$" each pair becomes one "$": "a$$b$$"
      // -> "a$b$". The search resumes right after the kept character, so "$$$$" gives "$$".
      int ind = str.indexOf(escapePattern);
      while(ind != -1) {
          str = str.substring(0, ind) + str.substring(ind + 1);
          ind = str.indexOf(escapePattern, ind + 1);
      }
      return str;
  }
  
  /**
   * Appends all elements from the second source to the first one.
   * @param source the first source
   * @param elements the second (adding) source.
   */
  public static void addAll(Vector source, Vector elements){
      addAll(source, elements, false);
  }
  /**
   * Appends all elements from the second source to the first one.
   * @param source the first source
   * @param elements the second (adding) source.
   * @param check true to check the existance of an element of the second source in the first one (and add an element from second source only if the 
   * one is not contained in the first source) or false to add all "second" elements in "first" source without checking if "second" element already is in the "first" source
   */
  public static void addAll(Vector source, Vector elements, boolean check){
      int size = elements.size();
      for(int i = 0; i < size; i++) {
          Object obj = elements.elementAt(i);
          // With check, duplicates already in source are skipped, but duplicates within elements
          // itself are still both added when neither is in source yet.
          if(!check || check && source.indexOf(obj) == -1) {
              source.addElement(obj);
          }
      }
  }

  /**
   * Defines whether the first argument is an element of the second argument
   * @param o method searches this object inside of the <code>objs</code>
   * @param objs Object[] the objects array
   * @return true if there is an item in the array which is equal to the object
   * from function parameter(specified by <code>o</code>)
   */
  public static boolean contains(Object o, Object objs[]){
    for(int i =0; i < objs.length; i++){
      // Calls equals on the array elements, so a null entry in objs throws NullPointerException; o
      // may be null.
      if (objs[i].equals(o)){
        return true;
      }
    }
    return false;
  }
  
  
  /**
   * Inserts an element into the array.
   * @param element the <code>int</code> to be inserted.
   * @param position the position in the array.
   * @param elements the array for which the <code>element</code> should be added.
   * @return int[] The new array with length extended by one element.
   */
  public static int[] insert(int element, int position, int[] elements){
    // position must be within 0..elements.length; larger values leave the new last slot reading
    // elements[length], which throws. Example: insert(9, 1, {4,5}) -> {4,9,5}.
    if (elements == null){
      return null;
    } else {
      int _elements[] = new int[elements.length + 1];
      boolean isInserted = false;
      for(int i = 0; i < _elements.length; i++){
        if (i == position){
          isInserted = true;
          _elements[i] = element;
        } else {
          _elements[i] = isInserted ? elements[i-1] : elements[i];
        }
      }
      return _elements;
    }
  }

  /**
   * Removes an element from the array.
   * @param position the position of the element to be removed.
   * @param elements the initial array.
   * @return int[] The new array with length reduced with one element.
   */
  public static int[] remove(int position, int[] elements){
    if (elements == null){
      return null;
    } else {
      // An empty array makes the length -1 and throws NegativeArraySizeException. Example:
      // remove(1, {4,5,6}) -> {4,6}; a position past the end simply drops the last element.
      int _elements[] = new int[elements.length - 1];
      boolean isRemoved = false;
      for(int i = 0; i < _elements.length; i++){
        if (i == position){
          isRemoved = true;
          _elements[i] = elements[i + 1];
        } else {
          _elements[i] = isRemoved ? elements[i+1] : elements[i];
        }
      }
      return _elements;
    }
  }

  /**
   * Inserts an element into the array.
   * @param element the <code>Measure</code> to be inserted.
   * @param position the position in the array.
   * @param elements the array for which the <code>element</code> should be added.
   * @return Measure[] The new array with length extended by one element.
   */
  public static Measure[] insert(Measure element, int position, Measure[] elements){
    if (elements == null){
      return null;
    } else {
      Measure _elements[] = new Measure[elements.length + 1];
      boolean isInserted = false;
      for(int i = 0; i < _elements.length; i++){
        if (i == position){
          isInserted = true;
          _elements[i] = element;
        } else {
          _elements[i] = isInserted ? elements[i-1] : elements[i];
        }
      }
      return _elements;
    }
  }

  /**
   * Removes an element from the array.
   * @param position the position of the element to be removed.
   * @param elements the initial array.
   * @return Measure[] The new array with length reduced with one element.
   */
  public static Measure[] remove(int position, Measure[] elements){
    if (elements == null){
      return null;
    } else {
      Measure _elements[] = new Measure[elements.length - 1];
      boolean isRemoved = false;
      for(int i = 0; i < _elements.length; i++){
        if (i == position){
          isRemoved = true;
          _elements[i] = elements[i + 1];
        } else {
          _elements[i] = isRemoved ? elements[i+1] : elements[i];
        }
      }
      return _elements;
    }
  }

  /**
   * Inserts an element into the array.
   * @param element the <code>WComponent</code> to be inserted.
   * @param position the position in the array.
   * @param elements the array for which the <code>element</code> should be added.
   * @return WComponent[] The new array with length extended by one element.
   */
  public static WComponent[] insert(WComponent element, int position, WComponent[] elements){
    if (elements == null){
      return null;
    } else {
      WComponent _elements[] = new WComponent[elements.length + 1];
      boolean isInserted = false;
      for(int i = 0; i < _elements.length; i++){
        if (i == position){
          isInserted = true;
          _elements[i] = element;
        } else {
          _elements[i] = isInserted ? elements[i-1] : elements[i];
        }
      }
      return _elements;
    }
  }

  /**
   * Removes an element from the array.
   * @param position the position of the element to be removed.
   * @param elements the initial array.
   * @return WComponent[] The new array with length reduced with one element.
   */
  public static WComponent[] remove(int position, WComponent[] elements){
    if (elements == null){
      return null;
    } else {
      WComponent _elements[] = new WComponent[elements.length - 1];
      boolean isRemoved = false;
      for(int i = 0; i < _elements.length; i++){
        if (i == position){
          isRemoved = true;
          _elements[i] = elements[i + 1];
        } else {
          _elements[i] = isRemoved ? elements[i+1] : elements[i];
        }
      }
      return _elements;
    }
  }

  /**
   * Appends keyset of Virtuas Hashtable to the StringBuffer
   * @param h the hashtable
   * @param sb the buffer
   */
  public static void appendHashtable(HashObjIntS h, StringBuffer sb) {
    if(h != null){
      // Reads the raw key slots of the hash implementation, so empty slots show up as null and are
      // skipped; output order follows the table layout.
      Object[] keys = ((HashObjIntNS)h).keys;
      for(int i=0; i<keys.length; i++){
        Object nextKey = keys[i];
        if(nextKey != null){
          int nextValue = h.get(nextKey);
          sb.append("    {key: ").append(nextKey)
              .append(", value: ").append(nextValue).append("}<br>\n");
        }
      }
    }

  }

  public static void appendHashtable(HashObjLongS h, StringBuffer sb) {
    if(h != null){
      Object[] keys = ((HashObjLongNS)h).keys;
      for(int i=0; i<keys.length; i++){
        Object nextKey = keys[i];
        if(nextKey != null){
          long nextValue = h.get(nextKey);
          sb.append("    {key: ").append(nextKey)
              .append(", value: ").append(nextValue).append("}<br>\n");
        }
      }
    }

  }
  /**
   * Appends keyset of Hashtable to the StringBuffer
   * @param h the hashtable
   * @param sb the buffer
   */
  public static void appendHashtable(Hashtable h, StringBuffer sb) {
    if(h != null){
      Enumeration keys = h.keys();
      while(keys.hasMoreElements()){
        Object nextKey = keys.nextElement();
        Object nextValue = h.get(nextKey);
        // Array values are expanded to one line per element, all with the same key.
        if(nextValue instanceof Object[]){
          Object[] vals = (Object[])nextValue;
          for(int i=0; i<vals.length;i++){
            sb.append("    {key: ").append(nextKey)
                .append(", next value: ").append(vals[i]).append("}<br>\n");
          }
        } else {
          sb.append("    {key: ").append(nextKey)
              .append(", value: ").append(nextValue).append("}<br>\n");
        }
      }
    }
  }

  /**
   * Appends the Vector`s elements to the StringBuffer.
   * @param v the Vector
   * @param sb the buffer
   */
  protected void appendVector(Vector v, StringBuffer sb){
    if(v != null){
      for(int i = 0; i < v.size(); i++){
        sb.append("    { ").append(v.elementAt(i)).append(" }<br>\n");
      }
    }
  }

  public static void appendArray(Object[] objs, StringBuffer sb){
    if (objs != null){
      sb.append("  {  ");
      for(int i = 0; i < objs.length; i++){
        if (objs[i] != null){
          // Null entries are omitted, and every element, including the last, is followed by " , ".
          sb.append(objs[i]).append(" , ");
        }
      }
      sb.append(" }<br>\n");
    }
  }

  public static void appendArray(int[] arr, StringBuffer sb){
    if (arr != null){
      sb.append("  {  ");
      for(int i = 0; i < arr.length; i++){
        sb.append(arr[i]).append(" , ");
      }
      sb.append(" }<br>\n");
    }

  }

  /**
   * Localizes a property which may consist of several parts (see {@link #parseProperty(String)}).
   * Each part starting with "$" is used as a resource key and is loaded according to the
   * specified locales; the "$$" string is used to escape the "$" symbol.
   * @param resourceTypes the resource types passed to the <code>ResourceProvider</code>, or null
   * to only unescape the parts of the property.
   * @param property the property to be localized.
   * @param args the arguments used to format the resource strings.
   * @param locales the locales used for searching the resource translations.
   * @return String the localized string, or null if <code>property</code> is null
   * @see #parseProperty(String)
   */
  public static String localizeProperty(String[] resourceTypes, String property, Object[] args, 
      Locale[] locales) {
    if (property == null) return null;
    String[] keys = parseProperty(property);
    StringBuffer result = new StringBuffer();
    // Each part is localized on its own and concatenated, e.g. "$title;: x" becomes the value of
    // key "title" followed by ": x".
    for(int i = 0; i < keys.length; i++){
      result.append(localizeProperty0(resourceTypes, keys[i], args, locales));
    }
    return result.toString();
  }
  
  /**
   * The same solution of <code>localizeProperty()</code>, but for one key only.
   * 
   * @param resourceTypes the resource types passed to the <code>ResourceProvider</code>, or null
   * @param property the single part of the property to be localized
   * @param args the arguments to set to the message
   * @param locales the locales
   * @return the localized part
   */
  private static String localizeProperty0(String[] resourceTypes, String property, Object[] args,
					Locale[] locales) {
    if (property == null) return null;
    String localized = null;
    if(property.startsWith(KEY_WRAPPER)){
	    boolean isSystemTimeInfo = WComponentsActivator.log.isDebugOn(WComponentsLog.SYSTEM_TIMES_LEVEL);
	    if(isSystemTimeInfo) {
	      StringBuffer localesStr = new StringBuffer();
	      if(locales != null) {
	        for(int i = 0; i < locales.length; i++) {
	          localesStr.append(locales[i]);
	          localesStr.append(" ,");
	        }
	      }
	      WComponentsActivator.log.timeStamp("Localizing property " + property + " for languages " +
	          localesStr.toString());
	    }

	    int size = property.length();
	    // A lone "$" is kept as is. "$$..." is an escaped literal: the leading "$$" becomes one
	    // "$" and further "$$" pairs are unescaped.
	    if(size == 1){
	      localized = property;
	    } else if (property.charAt(1) != KEY_WRAPPER_CHAR) {
            // Without resource types, a key part is returned unlocalized with only its "$$" pairs
            // unescaped, so the leading "$" remains.
            if (resourceTypes ==null) {
        	localized = escape(property, KEY_WRAPPER_ESCAPE);
            } else {
        	localized = getResourceString(resourceTypes, property.substring(1), args, locales);
            }
	    } else {
	      localized = KEY_WRAPPER + escape(property.substring(2), KEY_WRAPPER_ESCAPE);
	    }
	    if(isSystemTimeInfo) WComponentsActivator.log.timeStamp("Localized property is " + localized, true);
    } else {//the property has not $ as first character. Localize it also using escaping.
      localized = escape(property, KEY_WRAPPER_ESCAPE);
    }

    return localized;
  }
  
  
  /**
   * Loads a resource string by its key and format it per specified arguments.
   * Parts of the loaded value enclosed in "$" are treated as references to other
   * resource keys and are loaded recursively.
   * @param resourceTypes the resource types passed to the <code>ResourceProvider</code>
   * @param key the resource string key.
   * @param args the arguments to set to the message
   * @param locales the locales to be used
   * @return the resource string value, or null if it is not found
   */
  private static String getResourceString(String[] resourceTypes, String key, Object[] args, 
      Locale[] locales){
      if(key == null) return null;
      
      String value = getResourceString0(resourceTypes, key, args, locales);
      if(value == null) return null;
      
      //float = 1.5 factor 
      StringBuffer sb = new StringBuffer((int)(key.length() * 1.5));
      boolean keyBeginning = false;
      int ind = 0;
      int nextInd;
      String next;
      do{
        // Alternate segments between "$" signs are literal text and keys, e.g. "Hi $name$!" loads
        // key "name" between "Hi " and "!". An empty segment ("$$") adds nothing. Recursion has no
        // depth limit, so a key that references itself never terminates.
        nextInd = value.indexOf("$", ind);
        if(nextInd == -1){
            nextInd = value.length();
        }
        next = value.substring(ind, nextInd);
        
        ind = nextInd + 1;
        keyBeginning = !keyBeginning;
        if(!keyBeginning && next.length() > 0){//the next is a resource string key
            // A nested key that is not found appends the text "null".
            sb.append(getResourceString(resourceTypes, next, args, locales));//recursive call
        } else {
            sb.append(next);
        }
      }while(nextInd != value.length());
      
      return sb.toString();
  }

  private static String getResourceString0(String[] resourceTypes, String key, Object[] args, Locale[] locales){
      String resText = null;
      ResourceProvider rp = ChannelDispatcherImpl.getInstance().getResourceProvider();
      Object resTextObj = null;
      // the requested locales are ignored when "mbs.wgui.deflocale" is set
      if (Boolean.getBoolean("mbs.wgui.deflocale")) {
	      resTextObj = rp.getString(resourceTypes, key, (Locale[])null, args);
      } else {
        resTextObj = rp.getString(resourceTypes, key, locales, args); 
      }
      if (resTextObj != null) resText = resTextObj.toString();
      return resText;
  }

  /**
   * Looks for Authorization object for using the given arguments as login name and password.
   * @param request a http request to use as source for authentication parameters,
   * like session object and basic authentication parameters.
   * @param simpleLoginService the simpleLoginService used to authenticate the user.
   * @return org.osgi.service.useradmin.Authorization instance which correspond 
   *              to the given authentication parameters.
   * @throws Exception of simpleLoginService.login.
   */
  public static Authorization findAuthorizationObject(HttpServletRequest request, 
      SimpleLogin simpleLoginService) throws Exception{
    // An Authorization already stored in the session takes precedence; the Basic header is only
    // decoded when none is there.
    Object attribute = (Authorization) request.getSession().getAttribute("org.osgi.service.useradmin.authorization");

    if ((attribute==null) && (simpleLoginService!=null)){
      String authorizationHeader = request.getHeader("Authorization");
      int bIndex = authorizationHeader == null ? -1 : authorizationHeader.indexOf("Basic ");
      // Requires at least one character after "Basic ", otherwise no login is attempted and null
      // is returned.
      if( (bIndex!=-1) && ((bIndex+6)<authorizationHeader.length())) {
        byte[] bs = authorizationHeader.substring(bIndex+6).getBytes();
        String parm = null;
        // Bytes use the platform default charset, both to encode the header and to build the
        // decoded string.
        parm = new String(Base64.decode(bs));
        int index = parm.indexOf(':');
        String username = null;
        String password = null;
        // Splits at the first ':', so the password may contain ':'. A credential without ':' leads
        // to no login and null. The login result is not stored in the session.
        if (index != -1){
          username = parm.substring(0, index);
          password = parm.substring(index + 1);
          attribute = simpleLoginService.login(username, password);
        }
      }
    }
    return (Authorization) attribute;
  }
  

  
  private static final Vector tmpLocales = new Vector(3);
  
  /**
   * @param req the request 
   * @return Locale[] the locales catched in the req (Accept-Language header)
   */
  public static final Locale[] getLocales(HttpServletRequest req) {
    Enumeration e = req.getLocales();
    Locale[] ret = null;
    
    // A shared buffer, so the lock keeps concurrent requests from mixing their locales; it is
    // emptied before the lock is released.
    synchronized(tmpLocales) {
        while(e.hasMoreElements()) {
            tmpLocales.addElement(e.nextElement());
        }
        int size = tmpLocales.size(); 
        // Returns null, not an empty array, when the request yields no locales.
        if(size > 0) {
            ret = new Locale[size];
            tmpLocales.copyInto(ret);
            tmpLocales.removeAllElements();
        }
        return ret;
        
    }
  }

  /**
   * Parses a key and determines the parts which must be loaded from resources.
   * Every part starting with "$" ends before the next ";" (which is dropped), the
   * rest of the key is returned as plain parts (like $zzzz;$aaaa;rrr -> [$zzzz, $aaaa, rrr]).
   * @param key the key 
   * @return the non-empty parts of the <code>key</code> according to its structure
   */
  public static String[] parseProperty(String key){
    Vector tmp = new Vector(1);
    int prevInd = 0;
    int ind = -1;
    // The scan alternates: find '$' to start a key part, then ';' to end it; the ';' itself is
    // skipped by ind++. Example: "ab$k;cd" -> ["ab", "$k", "cd"].
    int curChar = KEY_WRAPPER_CHAR;
    while( (ind = key.indexOf(curChar, ind))>= 0){
      String str = key.substring(prevInd, ind);
      if(str.length() > 0){
        tmp.addElement(str);
      }
      if(curChar == KEY_WRAPPER_CHAR){
        curChar = ';';
      } else {
        curChar = KEY_WRAPPER_CHAR;
        ind++;
      }
      prevInd = ind;
    }
    // Everything after the last delimiter is kept, so a key without a closing ';' runs to the end
    // of the string.
    if(prevInd > -1) {
      String str = key.substring(prevInd);
      if(str.length() > 0){
        tmp.addElement(str);
      }
    }
    String[] result = new String[tmp.size()];
    tmp.copyInto(result);
    return result;
  }
}

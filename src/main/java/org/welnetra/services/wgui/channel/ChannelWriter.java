package org.welnetra.services.wgui.channel;

import java.util.Locale;

import org.welnetra.services.wgui.WComponent;

/**
 * an interface that describes a writer that will be called to write a 
 * web component into a output buffer and to add the required HTML tags 
 * in that buffer.
 */
public interface ChannelWriter {
	/**
	 * Key under which the browser type is stored for writers to read.
	 */
	String BROWSER_TYPE_KEY = "wgui_browser_type";

	/**
	 * to write components into the channel
	 */
	public void writeToChannel(WComponent comp, String sessionId, Locale[] locales, StringBuffer output);
}

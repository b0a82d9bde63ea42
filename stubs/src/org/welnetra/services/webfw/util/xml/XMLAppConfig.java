/*
 * Stand-in for the web framework's API (org.welnetra.services.webfw.util.xml): the base class of an
 * application's configuration.
 */
package org.welnetra.services.webfw.util.xml;

public abstract class XMLAppConfig {

    public XMLAppConfig() {
    }
}

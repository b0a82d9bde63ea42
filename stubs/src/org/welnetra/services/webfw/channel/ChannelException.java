/*
 * Stand-in for the web framework's API (org.welnetra.services.webfw.channel): a channel failure.
 */
package org.welnetra.services.webfw.channel;

public class ChannelException extends Exception {

    public ChannelException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the maker's utility library (com.zalnoren.util.ref): a log configured through
 * ConfigAdmin. Written from its callers. It registers itself as a ManagedService under its pid;
 * mapping maps each level to its configuration key and bit n of mask turns level n on. Level 0
 * (DEBUG_ALL) turns every level on, level 1 (PRINT_ON_CONSOLE) prints debug and info messages on
 * the console; errors are always printed on System.err. A flag missing from a configuration is
 * off.
 */
package com.zalnoren.util.ref;

import com.zalnoren.util.hash.HashIntObjNS;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.cm.ConfigurationException;
import org.osgi.service.cm.ManagedService;

public abstract class ManagedLog implements ManagedService {

    /** The level of DEBUG_ALL. */
    public static final int DEBUG_ALL_LEVEL = 0;

    /** The level of PRINT_ON_CONSOLE. */
    public static final int PRINT_ON_CONSOLE_LEVEL = 1;

    /** Level -> configuration key. */
    protected HashIntObjNS mapping;

    /** Bit n set: level n is on. */
    protected int mask;

    private final String baseName;
    private final Object lock;
    private final ManagedService parentMS;
    private ServiceRegistration registration;

    public ManagedLog(BundleContext bc, HashIntObjNS mapping, String pid, ManagedService parentMS) {
        this(pid, false, bc, mapping, pid, parentMS);
    }

    public ManagedLog(String baseName, boolean synch, BundleContext bc, HashIntObjNS mapping,
                      String pid, ManagedService parentMS) {
        this.baseName = baseName;
        this.lock = synch ? new Object() : null;
        this.mapping = mapping;
        this.parentMS = parentMS;
        Dictionary props = new Hashtable(1, 1.0f);
        props.put(Constants.SERVICE_PID, pid);
        registration = bc.registerService(ManagedService.class.getName(), this, props);
    }

    /** Tells whether the level is on. */
    public boolean getLevel(int level) {
        return (mask & ((1 << DEBUG_ALL_LEVEL) | (1 << level))) != 0;
    }

    public void updated(Dictionary props) throws ConfigurationException {
        if (props == null) {
            return;
        }
        setFlag(DEBUG_ALL_LEVEL, props);
        setFlag(PRINT_ON_CONSOLE_LEVEL, props);
        updateMappings(props);
        if (parentMS != null) {
            parentMS.updated(props);
        }
    }

    /** Reads the levels that the subclass defines from the configuration. */
    protected abstract void updateMappings(Dictionary props);

    public void logDebug(String header, int level, String message, Throwable t) {
        if (printOnConsole()) {
            print(false, "DEBUG", header, level, message, t);
        }
    }

    public void logInfo(String header, int level, String message) {
        if (printOnConsole()) {
            print(false, "INFO", header, level, message, null);
        }
    }

    public void logError(String header, int level, String message, Throwable t) {
        print(true, "ERROR", header, level, message, t);
    }

    /** Unregisters the log's ManagedService. */
    public void close() {
        if (registration != null) {
            registration.unregister();
            registration = null;
        }
    }

    private boolean printOnConsole() {
        return (mask & (1 << PRINT_ON_CONSOLE_LEVEL)) != 0;
    }

    private void setFlag(int level, Dictionary props) {
        Boolean flag = (Boolean) props.get(mapping.get(level));
        mask = Boolean.TRUE.equals(flag) ? (mask | (1 << level)) : (mask & ~(1 << level));
    }

    private void print(boolean error, String type, String header, int level, String message, Throwable t) {
        String line = "[" + baseName + "] " + type + " " + header + " (" + level + ") " + message;
        if (lock == null) {
            write(error, line, t);
        } else {
            synchronized (lock) {
                write(error, line, t);
            }
        }
    }

    private void write(boolean error, String line, Throwable t) {
        java.io.PrintStream out = error ? System.err : System.out;
        out.println(line);
        if (t != null) {
            t.printStackTrace(out);
        }
    }
}

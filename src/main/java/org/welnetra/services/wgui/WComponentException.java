package org.welnetra.services.wgui;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown by WComponents
 */
public class WComponentException extends RuntimeException{
	/**
	 * Fixed serial version UID, which keeps serialized forms compatible as long as it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 3834871369094739763L;
	
	/**
	 * Creator's WComponent
	 */
	protected WComponent wComponent;
	
	/**
	 * Nested exception
	 */
	protected Throwable nested;
	
	/**
	 * Constructs a WComponentException with a detail message
	 * @param wComponent The component that is initiating the exception creation
	 * @param message Reason for the exception as string
	 */
	public WComponentException(WComponent wComponent, String message){
		// Unchecked exception, so callers are not forced to catch it. The cause is kept in a
		// separate field rather than passed to the superclass.
		super(message);
		this.wComponent = wComponent;
	}
	
	/**
	 * Constructs a WComponentException with a detail message
	 * @param wComponent The component that is initiating the exception creation
	 * @param message Reason for the exception as string
	 * @param nested Nested exception
	 */
	public WComponentException(WComponent wComponent, String message, Throwable nested){
		this(wComponent, message);
		this.nested = nested;
	}
	
	/**
	 * Returns the creator's WComponent
	 * @see #wComponent
	 */
	public WComponent getWComponent(){
		return wComponent;
	}
	
	/**
	 * Returns the nested exception
	 * @see #nested
	 */
	public Throwable getNested(){
		return nested;
	}
	
	/**
	 * Returns the detailed message of the exception
	 */
	public String getMessage(){
		String message = super.getMessage();
		if(nested != null){
			// The nested exception's toString is appended, so the cause is visible even where only
			// the message gets logged.
			message += "; nested exception is: \n\t" + nested.toString();
		}
		return message;
	}
	
	/**
	 * Prints the stack trace and the nested exception's if any
	 * to the specified stream
	 */
	public void printStackTrace(PrintStream ps){
		if(nested == null){
			// Without a nested cause, output is the standard stack trace.
			super.printStackTrace(ps);
		} else {
			// Locking the stream keeps this exception's line and the nested trace together when
			// other threads print to the same stream. Only the nested trace's frames are printed,
			// not this exception's own.
			synchronized(ps){
				ps.println(this);
				nested.printStackTrace(ps);
			}
		}
	}
	
	/**
	 * Prints the stack trace and the nested exception's if any
	 * to the specified writer
	 */
	public void printStackTrace(PrintWriter pw){
		if(nested == null){
			super.printStackTrace(pw);
		} else {
			// Same as the PrintStream variant: the writer is locked so the two parts are not
			// interleaved with other output.
			synchronized(pw){
				pw.println(this);
				nested.printStackTrace(pw);
			}
		}
	}
}

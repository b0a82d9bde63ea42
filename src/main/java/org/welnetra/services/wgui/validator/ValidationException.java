package org.welnetra.services.wgui.validator;

/**
 * Thrown when the user's input is not valid.
 */
public class ValidationException extends Exception {

  public ValidationException(String message) {
    super(message);
  }

  /**
   * Keeps the failure that made the input invalid as the cause.
   */
  public ValidationException(String message, Throwable cause) {
    super(message, cause);
  }
}

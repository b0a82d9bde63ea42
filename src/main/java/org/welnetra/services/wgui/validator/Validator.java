package org.welnetra.services.wgui.validator;

/**
 * The Basic interface of validation.
 * This class declares the validate method to validate the user's input.
 */
public interface Validator {
  /**
   * Validates the user's input.
   * @param value Object
   * @throws ValidationException
   */
  void validate(Object value) throws ValidationException;
}

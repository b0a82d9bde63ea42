package org.welnetra.services.wgui.validator;

/**
 * This class validates the input number is between the max and min value.
 */
public class LongMinMaxValidator implements Validator {
  private long min = Long.MIN_VALUE;
  private long max = Long.MAX_VALUE;
  
  /**
   * Constructor 
   */
  public LongMinMaxValidator() {
    //Empty just to make sure it is existing.
  }
    
  /**
   * Constructor with max.
   * @param max long
   */
  public LongMinMaxValidator(long max) {
    // Only max is set; min stays at Long.MIN_VALUE.
    this.max = max;
  }
  
  /**
   * Constructor with max/min
   * @param min long
   * @param max long
   */
  public LongMinMaxValidator(long min, long max) {
    this.min = min;
    this.max = max;
  }
  
  /**
   * Validates the input number(must be long type) is between the min/max.
   * @param input Object
   * @throws ValidationException
   */
  public void validate(Object input) throws ValidationException {
    // A null input is rejected before the toString call below.
    if (null == input)
      throw new ValidationException("The input value is null! ");
    long value;
    try{
      // Text outside long range, or with a decimal point, fails to parse and is reported as
      // invalid.
      value = Long.parseLong(input.toString());
    } catch (NumberFormatException nfe){
      throw new ValidationException("The input value is not valid! " +
              input.toString(), nfe);
    }

    // Bounds are inclusive; a range with min above max rejects every input, so setters must keep
    // min no greater than max.
    if ((min > max) || (value < min) || (value > max)){
      throw new ValidationException("The input value is not valid! " + 
              input.toString());
    }
  }

  /**
   * Gets the max long value. 
   * @return The max long value.
   */
  public long getMaximum() {
    return max;
  }

  /**
   * Sets the max long value. 
   * @param max long The new max long value.
   */
  public void setMaximum(long max) {
    this.max = max;
  }

  /**
   * Gets the min long value.
   * @return The min long value. 
   */
  public long getMinimum() {
    return min;
  }

  /**
   * Sets the min long value. 
   * @param min long The min long value.  
   */
  public void setMinimum(long min) {
    this.min = min;
  }

}

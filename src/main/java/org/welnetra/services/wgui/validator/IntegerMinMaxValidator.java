package org.welnetra.services.wgui.validator;

/**
 * This class validates the input number is between the max and min value.
 */
public class IntegerMinMaxValidator implements Validator {
  private int min = Integer.MIN_VALUE;
  private int max = Integer.MAX_VALUE;
  
  /**
   * Constructor 
   */
  public IntegerMinMaxValidator() {
    //Empty just to make sure it is existing.
  }
    
  /**
   * Constructor with max.
   * @param max int
   */
  public IntegerMinMaxValidator(int max) {
    // Only max is set; min stays at Integer.MIN_VALUE.
    this.max = max;
  }
  
  /**
   * Constructor with max/min
   * @param min int
   * @param max int
   */
  public IntegerMinMaxValidator(int min, int max) {
    this.min = min;
    this.max = max;
  }
  
  /**
   * Validates the input number(must be integer type) is between the min/max.
   * @param input Object
   * @throws ValidationException
   */
  public void validate(Object input) throws ValidationException {
    // A null input is rejected before the toString call below.
    if (null == input)
      throw new ValidationException("The input value is null! ");
    int value;
    try{
      // Only plain integer text within int range parses; "1.0", "3e2" or "2147483648" throw and
      // are reported as invalid.
      value = Integer.parseInt(input.toString());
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
   * Gets the max integer value. 
   * @return The max integer value.
   */
  public int getMaximum() {
    return max;
  }

  /**
   * Sets the max integer value. 
   * @param max int The new max integer value.
   */
  public void setMaximum(int max) {
    this.max = max;
  }

  /**
   * Gets the min integer value.
   * @return The min integer value. 
   */
  public int getMinimum() {
    return min;
  }

  /**
   * Sets the min integer value. 
   * @param min int The min integer value.  
   */
  public void setMinimum(int min) {
    this.min = min;
  }

}

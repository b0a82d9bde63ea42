package org.welnetra.services.wgui.validator;

/**
 * This class validates the input number is between the max and min value.
 */
public class DoubleMinMaxValidator implements Validator {
  /**
   * The default min is -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive
   * double.
   */
  private double min = -Double.MAX_VALUE;
  private double max = Double.MAX_VALUE;
  
  /**
   * Constructor 
   */
  public DoubleMinMaxValidator() {
    //Empty just to make sure it is existing.
  }
    
  /**
   * Constructor with max.
   * @param max double
   */
  public DoubleMinMaxValidator(double max) {
    // Only max is set here; min keeps its default, so any value up to max passes.
    this.max = max;
  }
  
  /**
   * Constructor with max/min
   * @param min double
   * @param max double
   */
  public DoubleMinMaxValidator(double min, double max) {
    this.min = min;
    this.max = max;
  }
  
  /**
   * Validates the input number(must be double type) is between the min/max.
   * @param input Object
   * @throws ValidationException
   */
  public void validate(Object input) throws ValidationException {
    // A null input is rejected before the toString call below.
    if (null == input)
      throw new ValidationException("The input value is null! ");
    double value;
    try{
      // Double.valueOf also accepts "NaN" and "Infinity"; NaN fails both range comparisons, so it
      // is rejected on its own below.
      value = Double.valueOf(input.toString()).doubleValue();
    } catch (NumberFormatException nfe){
      throw new ValidationException("The input value is not valid! " +
              input.toString(), nfe);
    }

    // A range with min above max rejects every input, so the two setters must leave min no greater
    // than max.
    if ((min > max) || (value < min) || (value > max) || Double.isNaN(value)){
      throw new ValidationException("The input value is not valid! " + 
              input.toString());
    }
  }

  /**
   * Gets the max double value. 
   * @return The max double value.
   */
  public double getMaximum() {
    return max;
  }

  /**
   * Sets the max double value. 
   * @param max double The new max double value.
   */
  public void setMaximum(double max) {
    this.max = max;
  }

  /**
   * Gets the min double value.
   * @return The min double value. 
   */
  public double getMinimum() {
    return min;
  }

  /**
   * Sets the min double value. 
   * @param min double The min double value.  
   */
  public void setMinimum(double min) {
    this.min = min;
  }

}

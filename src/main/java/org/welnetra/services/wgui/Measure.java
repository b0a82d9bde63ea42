package org.welnetra.services.wgui;

/**
 * This class represents a length as a numeric value and a measuring unit.
 * By default value 100 and unit 2 are assumed.
 */
public class Measure {

  /** Value representing the numeric part of the lenght. */
  public int value;
  
  /** Value representing the measuring unit of the length. */
  public int unit;
  
  public Measure(){
    // The default is value 100 in unit 2, the same unit the one-argument constructor uses.
    this(100, 2);
  }
  
  public Measure(int value){
    this(value, 2);
  }
  
  public Measure(int value, int unit){
    this.value = value;
    this.unit = unit;
  }
  
  
  public boolean equals(Object object) {
    if (object instanceof Measure) {
        Measure m = (Measure)object;
        return value==m.value && unit==m.unit;
    } else {
        return false;
    }
  }

  public int hashCode() {
    int sum = value + unit;
    // The Cantor pairing of value and unit, consistent with equals. For example, 100 in unit 2
    // gives sum 102, and 102*103/2 + 2 = 5255.
    return sum * (sum + 1)/2 + unit;
  }

  /**
   * Presents this object in reasonable way.
   *
   * @return a String representing this object.
   */
  public String toString() {
    return getClass().getName() + "[value=" + value + ",unit=" + unit + "]";
  }
}

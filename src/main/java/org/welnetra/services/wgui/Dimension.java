package org.welnetra.services.wgui;

/**
 * Class representing two dimensional size.
 */
public class Dimension {
  /** dimm width. */
  public Measure width;
  
  /** dimm height. */
  public Measure height;
  
  /**
   * Initializes size to default value.
   */
  public Dimension() {
    // Each side gets its own Measure of 100 in the default unit, so the two are not shared.
    this(
        new Measure(100), 
        new Measure(100)
    );
  }
  

  /**
   * Sets size to correspond to the size of the provided object.
   */
  public Dimension(Dimension d) {
    // The Measure objects are copied, so add() on either Dimension leaves the other unchanged.
    this(new Measure(d.width.value, d.width.unit), new Measure(d.height.value, d.height.unit));
  }

  
  /**
   * Sets corresponding width and height.
   */
  public Dimension(Measure width, Measure height) {
    setSize(width, height);
  }


  /**
   * Sets width and height of this object.
   */
  public void setSize(Measure width, Measure height) {
      this.width = width;
      this.height = height;
  }

  /**
   * Enlarge the size of this object with specified value.
   */
  public void add(int dWidth, int dHeight) {
    // Changes the Measure objects in place, which also affects any other Dimension or model that
    // shares them.
    this.width.value += dWidth;
    this.height.value += dHeight;
  }

  public boolean equals(Object object) {
    if (object instanceof Dimension) {
        Dimension d = (Dimension)object;
        // Compares the Measure values, as hashCode does.
        return width.equals(d.width) && height.equals(d.height);
    } else {
        return false;
    }
  }

  public int hashCode() {
    // The pair is combined by the Cantor pairing formula. For example, width 2 and height 3 give
    // sum 5, and 5*6/2 + 2 = 17.
    int sum = width.value + height.value;
    return sum * (sum + 1)/2 + width.value;
  }

  /**
   * Presents this object in reasonable way.
   *
   * @return a String representing this object.
   */
  public String toString() {
    return getClass().getName() + "[width=" + width + ",height=" + height + "]";
  }
}

package org.welnetra.services.wgui;

/**
 * Class representing a two dimensional position.
 */
public class Position {
  /** x coordinate. */
  public int x;

  /** y coordinate. */
  public int y;

  /**
   * Sets corresponding x and y.
   */
  public Position(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /**
   * Two positions are equal when both coordinates are. WDialog.setPosition compares with it, so
   * an equal position signals no change.
   */
  public boolean equals(Object obj) {
    // Null and other types are unequal. Only x and y are compared.
    if (!(obj instanceof Position)) return false;
    Position p = (Position) obj;
    return x == p.x && y == p.y;
  }
}

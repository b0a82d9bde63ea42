package org.welnetra.services.wgui;

import org.welnetra.services.wgui.util.WGUIUtilities;

/**
 * This model represents a grid layout and is a helper for RenderKit.
 * It contains infromation how to layout the WComponents and contains the layouted Components.
 * <br>
 * The ContainerModel has fixed number of rows and column.
 * Rows and columns numbering starts from the most left upper Component. <br>
 */
public class ContainerModel {
  
  // ---- CREATION  --------------------------------------------------------------------------
  
  public ContainerModel(Dimension dimm, Dimension visibleDimm, Measure[] rowHeights, Measure[] colWidths) {
    // initialize must run first because the row and column counts set there are what setRowHeights
    // and setColumnWidths check against. It also creates a default dimension, which is replaced
    // straight after by dimm.
    initialize(rowHeights, colWidths);
    this.dimm = dimm;
    this.visibleDimm = visibleDimm;
  }
  
  public void initialize(Measure[] rowHeights, Measure[] colWidths) {
    // The lengths of the two arrays fix the grid size; both arrays are kept by reference, not
    // copied.
    rows = rowHeights.length;
    cols = colWidths.length;
    dimm = new Dimension();
    setRowHeights(rowHeights);
    setColumnWidths(colWidths);
    components = new WComponent[rows][cols];
  }
  

  // ---- PUBLIC API --------------------------------------------------------------------------
 
  /**
   * Gets columns number.
   * 
   * @return the columns number.
   */
  public int getColumns() {
    return cols;
  }

  /**
   * Gets rows number.
   * 
   * @return the rows number.
   */
  public int getRows() {
    return rows;
  }

  /**
   * Gets whole dimension of the model.
   * 
   * @return the whole dimension of the model.
   */
  public Dimension getDimension() {
    return dimm;
  }

  /**
   * Sets the whole width repesented by the model.
   */
  void setWidth(Measure value) {
    // Changes the shared Dimension in place, so anyone holding the object returned by getDimension
    // sees the change.
    dimm.width = value;
  }

  /**
   * Sets the whole height repesented by the model.
   */
  void setHeight(Measure value) {
    dimm.height = value;
  }

  /**
   * Gets the whole visible dimension of this model.
   */
  public Dimension getVisibleDimension() {
    return visibleDimm;
  }

  /**
   * Sets the whole visible dimension of this model.
   */
  void setVisibleDimension(Dimension value) {
    visibleDimm = value;
  }

  /**
   * Sets the whole visibleWidth of this model.
   */
  void setVisibleWidth(Measure value) {
    // visibleDimm is null unless one was passed in or set, in which case this throws
    // NullPointerException.
    visibleDimm.width = value;
  }

  /**
   * Sets the whole visibleHeight of this model.
   */
  void setVisibleHeight(Measure value) {
    visibleDimm.height = value;
  }


  /**
   * Gets horizontal spacing.
   * 
   * @return int the horizontal spacing
   */
  public int getHorizontalSpacing() {
    return horizontalSpacing;
  }
  
  /**
   * Sets horizontal spacing.
   * 
   * @param horizontalSpacing
   *          The horizontal spacing.
   */
  public void setHorizontalSpacing(int horizontalSpacing) {
    this.horizontalSpacing = horizontalSpacing;
  }

  /**
   * Gets vertical spacing.
   * 
   * @return the vertical spacing.
   */
  public int getVerticalSpacing() {
    return verticalSpacing;
  }
  
  /**
   * Sets vertical spacing.
   *
   * @param verticalSpacing
   *          The vertical spacing.
   */
  public void setVerticalSpacing(int verticalSpacing) {
    this.verticalSpacing = verticalSpacing;
  }
  
  // ---- DIMENSIONS ---------------------------------------------------------------------------
  
  /**
   * Gets the height of the provided row.
   * 
   * @param pos
   *          the position of the row.
   * @return the height of the provided row.
   * @throws IllegalArgumentException
   *           if invalid row position is requested(bigger then rows).
   */
  public Measure getRowHeight(int pos) {
    if (pos >= rows || pos < 0)
      throw new IllegalArgumentException("Illegal row position " + pos);
    return rowHeights[pos];
  }

  /**
   * Gets the width of the provided column.
   * 
   * @param pos
   *          the position of the column.
   * @return the width of the provided row.
   * @throws IllegalArgumentException
   *           if invalid column position is requested(bigger then columns).
   */
  public Measure getColumnWidth(int pos) {
    if (pos >= cols || pos < 0)
      throw new IllegalArgumentException("Illegal column position " + pos);
    return colWidths[pos];
  }

  /**
   * Sets the height of the row denoted by pos (starting from zero).
   * 
   * @param pos
   *          the position of the row.
   * @param length
   *          the height.
   */
  void setRowHeight(int pos, Measure length) {
    // No range check is made here; a bad pos throws ArrayIndexOutOfBoundsException instead of
    // IllegalArgumentException.
    rowHeights[pos] = length;
  }

  /**
   * Sets the width of the column denoted by pos (starting from zero).
   * 
   * @param pos
   *          the position of the column.
   * @param length
   *          the width.
   */
  void setColumnWidth(int pos, Measure length) {
    colWidths[pos] = length;
  }

  /**
   * Sets the rows height. The length of the array should correspond to the
   * count of the rows of the ContainerModel. Note, that this method does not
   * make a copy of rowHeights array so if the array is changed, the height of
   * the rows will change respectively and vice versa.
   * 
   * @param rowHeights
   *          the array of rows height.
   */
  public void setRowHeights(Measure[] rowHeights) {
    if (rowHeights == null) {
      throw new IllegalArgumentException("Cannot add null row heights");
    }
    if (rowHeights.length != rows) {
      throw new IllegalArgumentException(
          "Illeagal number of elements for row heights " + rowHeights.length);
    }
    this.rowHeights = rowHeights;
  }

  /**
   * Sets the column width. The length of the array should correspond to the
   * count of the columns of the ContainerModel. Note, that this method does not
   * make a copy of colWidths array so if the array is changed, the width of
   * the columns will change respectively and vice versa.
   * 
   * @param colWidths
   *          the array of columns width.
   */
  public void setColumnWidths(Measure[] colWidths) {
    if (colWidths == null) {
      throw new IllegalArgumentException("Cannot add null column widths");
    }
    if (colWidths.length != cols) {
      throw new IllegalArgumentException(
          "Illeagal number of elements for column widths " + colWidths.length);
    }
    this.colWidths = colWidths;
  }

  /**
   * Gets the overflow preference.
   * @see #setOverflow(String)
   *  
   * @return the overflow preference.
   */
  public String getOverflow() {
    return overflow;
  }

  /**
   * Sets overflow preference of this model, i.e. if overflowing for the
   * contained components is allowed or not.
   * 
   * @param value the overflow preference.
   */
  public void setOverflow(String value) {
    overflow = value;
  }
  
  // ---- HEADERS -------------------------------------------------------------------------------

  /**
   * Gets row header for row.
   * 
   * @param row
   *          the row
   * @return the row header Component
   * @throws IllegalArgumentException
   *           if the model does not have row header.
   */
  public WComponent getHeaderForRow(int row) {
    if (rowHeader == null) {
      throw new IllegalArgumentException("No such row header for this model!");
    }
    if (row >= rows || row < 0) {
      throw new IllegalArgumentException("Illegal row position " + row);
    }
    return rowHeader[row];
  }

  /**
   * Gets Component header for column.
   * 
   * @param column
   *          the colum to check for header specification.
   * @return colHeader corresonding to the column.
   */
  public WComponent getHeaderForColumn(int column) {
    if (colHeader == null) {
      throw new IllegalArgumentException("No such column header for this model!");
    }
    if (column >= cols || column < 0) {
      throw new IllegalArgumentException("Illegal column position " + column);
    }
    return colHeader[column];
  }

  /**
   * Sets row header. 
   * 
   * @param row
   *          The row number to set header component for.
   * @param cmp
   *          The header Component.
   */
  public void setHeaderForRow(int row, WComponent cmp) {
    // The header array is created lazily with one slot per row. Because this happens before the
    // range check, a bad row still leaves an empty header array behind.
    initRowHeader();

    if (row >= rows || row < 0) {
      throw new IllegalArgumentException("Illegal row position " + row);
    }
    rowHeader[row] = cmp;
  }

  /**
   * Sets header for particular column. 
   * 
   * @param column
   *          The column number to set header component for.
   * @param cmp
   *          The header Component.
   */
  public void setHeaderForColumn(int column, WComponent cmp) {
    initColumnHeader();

    if (column >= cols || column < 0) {
      throw new IllegalArgumentException("Illegal column position " + column);
    }
    colHeader[column] = cmp;
  }

  /**
   * Sets header components for the row headers of the model. Note, that this
   * method does not make a copy of rowHeader array so if the array is changed,
   * the rows Component headers will change respectively and vice versa.
   * 
   * @param rowHeader
   *          the row headers Components.
   */

  public void setRowHeader(WComponent[] rowHeader) {
    if (rowHeader == null) {
      throw new IllegalArgumentException("Cannot add null row header");
    }
    // Lengths are compared against rowHeights, which always holds exactly rows entries.
    if (rowHeader.length != rowHeights.length) {
      throw new IllegalArgumentException(
          "Illegal number of row header components");
    }
    this.rowHeader = rowHeader;
  }

  /**
   * Sets header components for the column headers of the model. Note, that this
   * method does not make a copy of colHeader array so if the array is changed,
   * the columns Component headers will change respectively and vice versa.
   * 
   * @param colHeader
   *          the column headers Components.
   */
  public void setColumnHeader(WComponent[] colHeader) {
    if (colHeader == null) {
      throw new IllegalArgumentException("Cannot add null column header");
    }
    if (colHeader.length != colWidths.length) {
      throw new IllegalArgumentException(
          "Illegal number of column header components");
    }
    this.colHeader = colHeader;
  }

  // ---- COMPONENTS-------------------------------------------------------------------------
  
  /**
   * Gets specified by constraints Component or null if no such Component.
   * 
   * @param row
   *          The row numeration starts with 0.
   * @param column
   *          The column numeration starts with 0.
   * @return Component specified by the given constraints.
   * @throws IllegalArgumentException
   *           if cell constraints are not in range of the model dimension.
   */
  public WComponent getComponent(int row, int column) {
    if (row >= rows || row < 0) {
      throw new IllegalArgumentException("Illegal row position " + row);
    }
    if (column >= cols || column < 0) {
      throw new IllegalArgumentException("Illegal column position " + column);
    }
    return components[row][column];
  }

  /**
   * Adds Component to the helper structures.
   * 
   * @param cmp
   *          the Component to add.
   * @param row
   *          the row of the cell the Component is placed in.
   * @param column
   *          the column of the cell the Component is placed in.
   * 
   */
  void addComponent(WComponent cmp, int row, int column) {
    // No bounds check; callers must pass a cell inside the current grid.
    components[row][column] = cmp;
  }

  /**
   * Removes Component from the model.
   * 
   * @param row
   * @param column
   */
  void removeComponent(int row, int column) {
    components[row][column] = null;
  }

  /**
   * Inserts row in the model.
   * 
   * @param pos
   *          the position where to insert the row.
   * @param length
   *          the height of the row.
   * @param rowWC
   *          the header of the row.
   */
  void insertRow(int pos, Measure length, WComponent rowWC) {
    // rows is incremented before the loop, so the new grid has one more row. Row pos is left
    // empty, and every row after it is copied from the source row one above. For example,
    // inserting at 1 into 3 rows gives old rows 0, empty, 1 and 2.
    WComponent[][] _components = new WComponent[++rows][cols];
    boolean isInserted = false;
    for (int i = 0; i < rows; i++) {
      if (i == pos) {
        isInserted = true;
        continue;
      }
      for (int j = 0; j < cols; j++) {
        _components[i][j] = isInserted ? components[i - 1][j] : components[i][j];
      }
    }
    // Header arrays exist only after a header has been set, so they are grown only when present.
    if(rowHeader != null){
      rowHeader = WGUIUtilities.insert(rowWC,pos,rowHeader);
    }
    // rowHeights must grow in the same step as rows so the two stay equal in length.
    rowHeights = WGUIUtilities.insert(length, pos, rowHeights);
    components = _components;
  }

  /**
   * Inserts column in the model.
   * 
   * @param pos
   *          the position where to insert the column.
   * @param length
   *          the width of the column.
   * @param colWC
   *          the header of the column.
   */
  void insertColumn(int pos, Measure length, WComponent colWC) {
    // Same shift as insertRow, done per row. The flag is reset for each row so only column pos is
    // left empty.
    WComponent[][] _components = new WComponent[rows][++cols];
    for (int i = 0; i < rows; i++) {
      boolean isInserted = false;
      for (int j = 0; j < cols; j++) {
        if (j == pos) {
          isInserted = true;
          continue;
        }
        _components[i][j] = isInserted ? components[i][j - 1]
            : components[i][j];
      }
    }
    if(colHeader != null){
      colHeader = WGUIUtilities.insert(colWC,pos,colHeader);
    }
    colWidths = WGUIUtilities.insert(length, pos, colWidths);
    components = _components;
  }

  /**
   * Removes row from the model.
   * 
   * @param pos
   *          the position the row to remove in the model.
   */
  void removeRow(int pos) {
    // rows is decremented first. Slot pos receives the old row pos+1 as a shared row array, and
    // later slots take the old row i+1, so old row pos is dropped.
    WComponent[][] _components = new WComponent[--rows][cols];
    boolean isRemoved = false;
    for (int i = 0; i < rows; i++) {
      if (i == pos) {
        _components[i] = components[i + 1];
        isRemoved = true;
        continue;
      }
      for (int j = 0; j < cols; j++) {
        _components[i][j] = isRemoved ? components[i + 1][j] : components[i][j];
      }
    }
    if(rowHeader != null){
      rowHeader = WGUIUtilities.remove(pos,rowHeader);
    }
    rowHeights = WGUIUtilities.remove(pos, rowHeights);
    components = _components;
  }

  /**
   * Removes column from the model.
   * 
   * @param pos
   *          the position the column to remove in the model.
   */
  void removeColumn(int pos) {
    // cols is decremented first. Slot pos and every later slot take the old column j+1, so old
    // column pos is dropped.
    WComponent[][] _components = new WComponent[rows][--cols];
    for (int i = 0; i < rows; i++) {
      boolean isRemoved = false;
      for (int j = 0; j < cols; j++) {
        if (j == pos) {
          _components[i][j] = components[i][j + 1];
          isRemoved = true;
          continue;
        }
        _components[i][j] = isRemoved ? components[i][j + 1] : components[i][j];
      }
    }
    if(colHeader != null){
      colHeader = WGUIUtilities.remove(pos,colHeader);
    }
    colWidths = WGUIUtilities.remove(pos, colWidths);
    components = _components;
  }
  
  /**
   * Releases all contained Components for the session provided.
   * 
   * @param sessionID
   */
  public void releaseSession(String sessionID) {
    // components is null after release(), so releasing a session then has no effect.
    if (components != null) {
      for (int i = 0; i < rows; i++) {
        for (int j = 0; j < cols; j++) {
          if (components[i][j] != null) {
            components[i][j].releaseSession(sessionID);
          }
        }
      }
    }
  }

  /**
   * Releases model the all the components contained in the model.
   */
  public void release() {
    // Each component is released once and its cell cleared, then the grid itself is dropped. Any
    // later cell access throws NullPointerException.
    if (components != null) {
      for (int i = 0; i < rows; i++) {
        for (int j = 0; j < cols; j++) {
          if (components[i][j] != null) {
            components[i][j].release();
            components[i][j] = null;
          }
        }
      }
    }
    components = null;
  }
  
  // ---- IMPLEMENTATION HELPERS ------------------------------------------------------------------
  
  /** This model contains row headers */
  protected WComponent[] rowHeader;

  /** This model contains column headers */
  protected WComponent[] colHeader;

  /** Vertical spacing as specified by the user. The default value is 0. */
  protected int verticalSpacing = 0;

  /** Horizontal spacing as specified by the user. The default value is 0. */ 
  protected int horizontalSpacing = 0;
  
  /** overflow preference */
  protected String overflow;
  
  /** table's rows */
  protected int rows;

  /** table's columns */
  protected int cols;

  /** table's rows heights.*/
  protected Measure[] rowHeights;

  /** table's columns widht.*/
  protected Measure[] colWidths;
  
  /**
   * The grid is indexed [row][column] and always sized rows by cols; an empty cell is null.
   */
  protected WComponent[][] components;
  
  /** table's dimension */
  protected Dimension dimm;
  
  /** table's visible dimension */
  protected Dimension visibleDimm;

  protected void initRowHeader() {
    if (rowHeader != null) return;
    rowHeader = new WComponent[rowHeights.length];
  }

  protected void initColumnHeader() {
    if (colHeader != null) return;
    colHeader = new WComponent[colWidths.length];
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < rows; i++) {
      sb.append("\n <br>");
      for (int j = 0; j < cols; j++) {
        // An empty cell prints as "null".
        sb.append(
            (components[i][j] != null) ? 
                String.valueOf(components[i][j].getComponentId()) 
                : null)
            .append(", ");
      }
    }
    
    sb.append("\n <br>"); 
    sb.append("  {overflow: ").append(overflow).append("}<br>\n");
    sb.append("  {rows: ").append(rows).append("}<br>\n");
    sb.append("  {cols: ").append(cols).append("}<br>\n");
    sb.append("  {dimm: ").append(dimm).append("}<br>\n");
    sb.append("  {rowHeights: ");
    WGUIUtilities.appendArray(rowHeights, sb);
    sb.append("  {colWidths: ");
    WGUIUtilities.appendArray(colWidths, sb);
    sb.append("  {visibleDimm: ").append(visibleDimm).append("}<br>\n");
    sb.append("  {horizontalSpacing: ").append(horizontalSpacing).append("}<br>\n");
    sb.append("  {verticalSpacing: ").append(verticalSpacing).append("}<br>\n");
    return sb.toString();
  }
}

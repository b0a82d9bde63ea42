/*
 * Lays out child components in a grid of rows and columns held by a ContainerModel, with default
 * and per-session CSS classes for the table, cells and columns, and a default or per-session
 * scroll target. Each change updates the model, notifies registered component or container-model
 * listeners whose event filters match, and raises a change bit through assertChannel, either
 * shared (null session) or for one session. Cells where a child is added or removed are queued in
 * two growable position arrays. A queued cell cannot be changed again until resetPositions empties
 * the queues, and inserting or removing rows or columns shifts the queued cells to match. release
 * and releaseSession clear shared or per-session state here, in the superclass and in the model.
 */
package org.welnetra.services.wgui;

import com.zalnoren.mbs.impl.services.wgui.RequestProcessorServlet;
import com.zalnoren.mbs.impl.services.wgui.activator.WComponentsActivator;

import java.util.Hashtable;

import org.welnetra.services.wgui.event.ComponentEvent;
import org.welnetra.services.wgui.event.ComponentListener;
import org.welnetra.services.wgui.event.ContainerModelEvent;
import org.welnetra.services.wgui.event.ContainerModelListener;
import org.welnetra.services.wgui.log.WComponentsLog;

public class WContainer extends WComponent{
    
	/**
	 * The change bits are distinct single bits, 2^11 through 2^17, so each kind of change can be
	 * raised through assertChannel on its own and combined with the others in one long.
	 */
	public static final long MODEL_CHANGED_BIT_MASK                     = 2048L;	
	public static final long COMPONENT_ADDED_BIT_MASK                   = 4096L;
	public static final long COMPONENT_REMOVED_BIT_MASK                 = 8192L;
	public static final long CSS_TABLE_CLASS_BIT_MASK                   = 16384L;
	public static final long CSS_CELL_CLASS_BIT_MASK                    = 32768L; 
	public static final long CSS_COLUMN_CLASS_BIT_MASK		    		= 65536L;
	public static final long SCROLL_BIT_MASK 							= 131072L;
	
	public static final String DEFAULT_CSSCLASS = "LWContainer";
	/**
	 * Maps a session id to that session's table class; it is created lazily on the first
	 * per-session set, so it stays null until then.
	 */
	protected Hashtable cssTableTable;
	protected String cssTable;
	
	protected Hashtable cssCellTable;
	protected String cssCell;
	
	protected Hashtable cssColumnTable;
	protected String cssColumn;
	
    protected ContainerModel model;             

	/**
	 * Cells where a child was added since the last resetPositions, starting with 5 slots and
	 * doubling when full; slots can hold null after a row or column removal drops an entry.
	 */
	protected Position[] addedPositions = new Position[5];
	protected int addedCount = 0;
	
	/**
	 * Cells where a child was removed since the last resetPositions, grown and cleared the same
	 * way as addedPositions.
	 */
	protected Position[] removedPositions = new Position[5];
	protected int         removedCount = 0;
	
	protected Hashtable scrollCellTable;
	/**
	 * The shared scroll target as {row, column}; it stays null until scrollToCell is called
	 * without a session.
	 */
	protected int[] scrollCell;
    
	public WContainer(int id){
		super(id);
		// An empty model with no row or column measures, so a container built this way has no
		// cells until rows and columns are inserted.
		model = new ContainerModel(new Dimension(), new Dimension(), new Measure[]{}, new Measure[]{});
	}
	
	public WContainer(int id, String instanceId){
		super(id, instanceId);
		model = new ContainerModel(new Dimension(), new Dimension(), new Measure[]{}, new Measure[]{});
	}
	
    public WContainer(int id, ContainerModel cntModel){
        this(id, null, cntModel);
    }
	
	/**
	 * The model is installed through setModel, so building with a model also fires a modified
	 * event and raises the model-changed bit.
	 */
	public WContainer(int id, String instanceId, ContainerModel cntModel){
		super(id, instanceId);
		setModel(cntModel);
	}
	
	protected String getDefaultCssClass() {
		return DEFAULT_CSSCLASS;
	}	
	
	public ContainerModel getModel(){
		return model;
	}
	
    public void setModel(ContainerModel cntModel){
        // The field is assigned before any event is made, so if event generation throws, the new
        // model stays installed and the error is only logged.
        model = cntModel;
        
        try {
            ComponentEvent e = (ComponentEvent) RequestProcessorServlet.generateEvent(this, ComponentEvent.COMPONENT_MODIFIED_EVENT_ID, null);
            // (-1,-1) lies outside the grid, since add and remove positions are always at least 0,
            // so listeners can tell this event from a cell event.
            e.setPosition(-1, -1);
            fireComponentEvent(e);
            assertChannel(MODEL_CHANGED_BIT_MASK, null);
        } catch (Exception ex) {
        	WComponentsActivator.log.error(null, WEB_COMPONENT_HEADER, 3, ex.getMessage(), ex);
        }        
    }
	
    /**
     * Only the direct parent link is compared; use isAncestorOf for deeper nesting.
     */
    public boolean isParentOf(WContainer container){
        return (container.parentContainer != null) && (container.parentContainer == this);
    }
    
    /**
     * The given container itself is not compared, only the chain above it, so a container is not
     * reported as its own ancestor.
     */
    public boolean isAncestorOf(WContainer container){
        // The parent chain is climbed, so any level of nesting counts.
        for (WContainer cnt = container.parentContainer; cnt != null; cnt = cnt.parentContainer) {
            if (cnt == this) {
                return true;
            }
        }
        return false;
    }
    
	public String getCssTableClass() {
		return cssTable;
	}
	
	public String getCssTableClass(String sessionId) {
		return (String) getProperty(sessionId, cssTableTable);
	}

	public void setCssTableClass(String cssTable){
		setCssTableClass(cssTable, null);
	}
	
	/**
	 * A null session sets the shared value, and the bit is raised only when assertDefaultNotEquals
	 * reports a change. With a session, the first call creates the table with capacity
	 * sessionsSize and load factor 1 and always raises the bit; later calls raise it only when the
	 * stored value differs.
	 */
	public void setCssTableClass(String cssTable, String sessionId) {
		if(sessionId == null) {
			if (assertDefaultNotEquals(this.cssTable, cssTable)) {
				this.cssTable = cssTable;
				assertChannel(CSS_TABLE_CLASS_BIT_MASK, null);
			}
		} else {
			if(cssTableTable == null) {
				cssTableTable = new Hashtable(WComponentsActivator.sessionsSize,1);
				cssTableTable.put(sessionId, cssTable);

				assertChannel(CSS_TABLE_CLASS_BIT_MASK, sessionId);
			} else {
				if(!cssTable.equals(cssTableTable.get(sessionId))) {
					cssTableTable.put(sessionId, cssTable);
					assertChannel(CSS_TABLE_CLASS_BIT_MASK, sessionId);
				}
			}
		}
	}
	
	/**
	 * The bit is raised for the session only if it actually had a stored value.
	 */
	public void removeCssTableClass(String sessionId) {
		if(cssTableTable != null && sessionId != null) {
			if(cssTableTable.remove(sessionId) != null) {
				assertChannel(CSS_TABLE_CLASS_BIT_MASK, sessionId);
			}
		}
	}
	
	/**
	 * All per-session values are dropped and the bit is raised once for every session (null
	 * session), even if the table was already empty.
	 */
	public void removeCssTableClassSessionValues() {
		if(cssTableTable != null) {
			cssTableTable.clear();
			assertChannel(CSS_TABLE_CLASS_BIT_MASK, null);
		}
	}
	
	public String getCssCellClass() {
		return cssCell;
	}

	public String getCssCellClass(String sessionId) {
		return (String) getProperty(sessionId, cssCellTable);
	}
	
	public void setCssCellClass(String cssCell){
		setCssCellClass(cssCell, null);
	}
	
	/**
	 * Follows the same rules as setCssTableClass, using the cell table and the cell bit.
	 */
	public void setCssCellClass(String cssCell, String sessionId) {
		if(sessionId == null) {
			if (assertDefaultNotEquals(this.cssCell, cssCell)) {
				this.cssCell = cssCell;
				assertChannel(CSS_CELL_CLASS_BIT_MASK, null);
			}
		} else {
			if(cssCellTable == null) {
				cssCellTable = new Hashtable(WComponentsActivator.sessionsSize,1);
				cssCellTable.put(sessionId, cssCell);
				assertChannel(CSS_CELL_CLASS_BIT_MASK, sessionId);
			} else {
				if(!cssCell.equals(cssCellTable.get(sessionId))) {
					cssCellTable.put(sessionId, cssCell);
					assertChannel(CSS_CELL_CLASS_BIT_MASK, sessionId);
				}
			}
		}
	}
	
	public void removeCssCellClass(String sessionId) {
		if(cssCellTable != null && sessionId != null) {
			if(cssCellTable.remove(sessionId) != null) {
				assertChannel(CSS_CELL_CLASS_BIT_MASK, sessionId);
			}
		}
	}
	
	public void removeCssCellClassSessionValues() {
		if(cssCellTable != null) {
			cssCellTable.clear();
			assertChannel(CSS_CELL_CLASS_BIT_MASK, null);
		}
	}

	public String getCssColumnClass() {
		return cssColumn;
	}
	
	public String getCssColumnClass(String sessionId) {
		return (String) getProperty(sessionId, cssColumnTable);
	}

	public void setCssColumnClass(String cssColumn){
		setCssColumnClass(cssColumn, null);
	}
	
	/**
	 * Follows the same rules as setCssTableClass, using the column table and the column bit.
	 */
	public void setCssColumnClass(String cssColumn, String sessionId) {
		if(sessionId == null) {
			if (assertDefaultNotEquals(this.cssColumn, cssColumn)) {
				this.cssColumn = cssColumn;
				assertChannel(CSS_COLUMN_CLASS_BIT_MASK, null);
			}
		} else {
			if(cssColumnTable == null) {
				cssColumnTable = new Hashtable(WComponentsActivator.sessionsSize,1);
				cssColumnTable.put(sessionId, cssColumn);
				assertChannel(CSS_COLUMN_CLASS_BIT_MASK, sessionId);
			} else {
				if(!cssColumn.equals(cssColumnTable.get(sessionId))) {
					cssColumnTable.put(sessionId, cssColumn);
					assertChannel(CSS_COLUMN_CLASS_BIT_MASK, sessionId);
				}
			}
		}
	}
	
	public void removeCssColumnClass(String sessionId) {
		if(cssColumnTable != null && sessionId != null) {
			if(cssColumnTable.remove(sessionId) != null) {
				assertChannel(CSS_COLUMN_CLASS_BIT_MASK, sessionId);
			}
		}
	}
	
	public void removeCssColumnClassSessionValues() {
		if(cssColumnTable != null) {
			cssColumnTable.clear();
			assertChannel(CSS_COLUMN_CLASS_BIT_MASK, null);
		}
	}	
	
	/**
	 * This and the other size setters change the model and then raise the model-changed bit, with
	 * no listener event.
	 */
	public void setWidth(Measure width){
		model.setWidth(width);
        assertChannel(MODEL_CHANGED_BIT_MASK, null);
	}
	
	public void setHeight(Measure height){
		model.setHeight(height);
        assertChannel(MODEL_CHANGED_BIT_MASK, null);
	}
	
	public void setVisibleWidth(Measure visibleWidth){
		model.setVisibleWidth(visibleWidth);
        assertChannel(MODEL_CHANGED_BIT_MASK, null);
	}
	
	public void setVisibleHeight(Measure visibleHeight){
		model.setVisibleHeight(visibleHeight);
        assertChannel(MODEL_CHANGED_BIT_MASK, null);
	}		
	
	public void setVisibleDimension(Dimension visibleDimm){
		model.setVisibleDimension(visibleDimm);
        assertChannel(MODEL_CHANGED_BIT_MASK, null);
	}
	
	/**
	 * Child containers in the row take the new height as both their height and their visible
	 * height, so nested grids keep filling the cell; after that, ROW_MODIFIED is fired and the
	 * model-changed bit is raised.
	 */
	public void setRowHeight(int row, Measure value){
		if(row >= model.getRows() || row < 0){
			throw new IllegalArgumentException("Illegal row position "+row);
		}
		
		model.setRowHeight(row, value);
		
		for(int i=0; i<model.getColumns(); i++){
			WComponent cmp = model.getComponent(row, i);
			if(cmp instanceof WContainer){
				WContainer cnt = (WContainer)cmp;
				// This local shadows the field; it is the child's model, not this container's.
				ContainerModel model = cnt.getModel();
				model.setHeight(value);
				model.setVisibleHeight(value);
			}
		}
		
		fireContainerModelEvent(ContainerModelEvent.ROW_MODIFIED_EVENT_ID, row);
	}
	
	/**
	 * Mirrors setRowHeight for a column: child containers in it take the width as both width and
	 * visible width.
	 */
	public void setColumnWidth(int column, Measure value){
		if(column >= model.getColumns() || column < 0){
			throw new IllegalArgumentException("Illegal column position "+column);
		}

		model.setColumnWidth(column, value);
		
		for(int i=0; i<model.getRows(); i++){
			WComponent cmp = model.getComponent(i, column);
			if(cmp instanceof WContainer){
				WContainer cnt = (WContainer)cmp;
				ContainerModel model = cnt.getModel();
				model.setWidth(value);
				model.setVisibleWidth(value);
			}
		}
		
		fireContainerModelEvent(ContainerModelEvent.COLUMN_MODIFIED_EVENT_ID, column);
	}

	/**
	 * A child goes into a cell only after these checks: the cell is not already queued this cycle,
	 * it lies inside the grid, the child is not this container, and the child is not this
	 * container's direct parent. Then the child's parent link is set, the model is updated, an
	 * ADDED event is fired, the bit is raised and the cell is queued.
	 */
	public void addComponent(WComponent cmp, int row, int column){
		if(cmp == null){
			throw new IllegalArgumentException("Cannot add null child");
		}

		// The child's change mask is reset, and the cell is checked against this cycle's queued
		// changes, before the position is validated.
		WComponentWrapper.resetChangeMask(cmp);
		checkPositions(row, column);

		if(row >= model.getRows() || row < 0){
			throw new IllegalArgumentException("Illegal row position: "+row);
        }

		if(column >= model.getColumns() || column < 0){
			throw new IllegalArgumentException("Illegal column position: "+column);
        }
		
		if(cmp == this){
			throw new IllegalArgumentException("Cannot add component to itself");
		}
		
		if(cmp instanceof WContainer){
			WContainer cnt = (WContainer)cmp;
			// A child that is already in this container is not rejected; it is only logged at
			// debug level, and the add goes on.
			if(cnt.isParentOf(this)){
				throw new IllegalArgumentException("Cannot add component's parent to component");
			}else if(this.isParentOf(cnt)){
				if (WComponentsActivator.log.isDebugOn(WComponentsLog.COMPONENT_LEVEL, cmp)) {
                    WComponentsActivator.log.info(cmp, WEB_COMPONENT_HEADER, WComponentsLog.COMPONENT_LEVEL, "Adding component which has already been added to this container...");
                }
			}
		}

		cmp.parentContainer = this;
		model.addComponent(cmp, row, column);
        
        // Generating or firing the event can throw; the failure is logged and not rethrown, but
        // enqueueAdded is skipped then, because it comes after the failing call.
        try {
            ComponentEvent e = (ComponentEvent) RequestProcessorServlet.generateEvent(cmp, ComponentEvent.COMPONENT_ADDED_EVENT_ID, null);
            e.setPosition(row, column);
            fireComponentEvent(e);
            assertChannel(COMPONENT_ADDED_BIT_MASK, null);
            enqueueAdded(row, column);
        } catch (Exception ex) {
        	WComponentsActivator.log.error(null, WEB_COMPONENT_HEADER, 3, ex.getMessage(), ex);
        }
		
	}
	
	/**
	 * An empty cell returns quietly, so nothing is queued and no event fires. checkPositions runs
	 * first, so even an empty cell that was already queued throws.
	 */
	public void removeComponent(int row, int column){
		checkPositions(row, column);
		
		if(row >= model.getRows() || row < 0){
			throw new IllegalArgumentException("Illegal row position: "+row);
		}

		if(column >= model.getColumns() || column < 0){
			throw new IllegalArgumentException("Illegal column position: "+column);
		}
		
		WComponent c = model.getComponent(row, column);
		
		if(c == null){
			return;
		}
		
		// The parent link is cleared before the model is updated, so a later
		// removeComponent(WComponent) on this child returns null.
		c.parentContainer = null;
		model.removeComponent(row, column);
		
        try {
            ComponentEvent e = (ComponentEvent) RequestProcessorServlet.generateEvent(c, ComponentEvent.COMPONENT_REMOVED_EVENT_ID, null);
            e.setPosition(row, column);
            fireComponentEvent(e);
            assertChannel(COMPONENT_REMOVED_BIT_MASK, null);
            enqueueRemoved(row, column);
        } catch (Exception ex) {
        	WComponentsActivator.log.error(null, WEB_COMPONENT_HEADER, 3, ex.getMessage(), ex);
        }
		
	}
	
	/**
	 * <p>
	 * Removes the child from the parent.
	 * </p>
	 *
	 * @param cmp child to remove
	 * @return positions of removed component if it was found or null if removing failed .
	 * */  
	public int[] removeComponent(WComponent cmp){
		if(cmp == null){
			throw new IllegalArgumentException("Cannot remove null child");
		}
		
		// The grid is searched only when this container is the child's recorded parent. The scan
		// goes row by row, and the first cell whose component equals the child is removed through
		// removeComponent(row, col); for example, a child at (1,2) in a 3x3 grid is found on the
		// sixth check and {1,2} is returned.
		if(cmp.parentContainer == this){
			
			for( int row=0; row<model.getRows(); row++){
	            for( int col=0; col<model.getColumns(); col++){
            
					if(cmp.equals(model.getComponent(row, col))){
						removeComponent(row, col);
						return new int[]{row, col};
					}
					
	            }
			}
			
		} else{
			return null;
        }
		
		return null;
	}	
	
	/**
	 * Each occupied cell goes through removeComponent(WComponent), which scans again from (0,0). A
	 * cell filled by addComponent in this cycle makes checkPositions throw, so the loop stops
	 * there.
	 */
	public void removeAllComponents(){
	    WComponent cmp;
		for( int row=0; row<model.getRows(); row++){
		    for( int col=0; col<model.getColumns(); col++){
            
		        cmp = model.getComponent(row, col);
		        
		        if(cmp != null){
		        	removeComponent(cmp);
		        }
		    }
		}
	}

    public void insertRow(int position, Measure rowHeight){
    	insertRow(position, rowHeight, null);
    }	

    /**
     * The position may equal the row count, which appends; with 3 rows, position 3 adds a fourth
     * row at the end. The height value must be positive.
     */
    public void insertRow(int position, Measure rowHeight, WComponent header){
		if(position > model.getRows() || position < 0){
			throw new IllegalArgumentException("Illegal row position "+position);
		}
		
		// rowHeight must not be null, since its value field is read directly.
		if(rowHeight.value <= 0){
			throw new IllegalArgumentException("Illegal row height!!!");
		}
        
        model.insertRow(position, rowHeight, header);
        fireContainerModelEvent(ContainerModelEvent.ROW_INSERTED_EVENT_ID, position);
        // Queued cells at or after the inserted row move down one row so they keep pointing at the
        // same components.
        movePositionsForRow(position, false);
    }	
    
    public void insertColumn(int position, Measure columnWidth){
    	insertColumn(position, columnWidth, null);
    }	
	
    /**
     * Follows the same rules as insertRow for columns: a position equal to the column count
     * appends, and the width value must be positive.
     */
    public void insertColumn(int position, Measure columnWidth, WComponent header){
		if(position > model.getColumns() || position < 0){
			throw new IllegalArgumentException("Illegal column position "+position);
		}

		if(columnWidth.value <= 0){
			throw new IllegalArgumentException("Illegal column widtht!!!");
		}
        
        model.insertColumn(position, columnWidth, header);
        fireContainerModelEvent(ContainerModelEvent.COLUMN_INSERTED_EVENT_ID, position);
        // Queued cells in columns at or after the new one move right by one.
        movePositionsForColumn(position, false);
    }
	
    /**
     * Only an existing row can be removed; unlike insertRow, a position equal to the row count is
     * rejected.
     */
    public void removeRow(int position){
		if(position >= model.getRows() || position < 0){
			throw new IllegalArgumentException("Illegal row position "+position);
		}
        
        model.removeRow(position);
        fireContainerModelEvent(ContainerModelEvent.ROW_REMOVED_EVENT_ID, position);
        // Queued cells on the removed row are dropped, since that row no longer exists; later
        // rows move up one.
        movePositionsForRow(position, true);
    }
	
    public void removeColumn(int position){
		if(position >= model.getColumns() || position < 0){
			throw new IllegalArgumentException("Illegal column position "+position);
		}
        
        model.removeColumn(position);
        fireContainerModelEvent(ContainerModelEvent.COLUMN_REMOVED_EVENT_ID, position);
        // Queued cells on the removed column are dropped; later columns move back one.
        movePositionsForColumn(position, true);
    }
    
	
	/**
	 * Null listeners are ignored. Component and container-model listeners share one list and are
	 * told apart by the class stored with each one.
	 */
	public void addComponentListener(ComponentListener l){
		if (l == null) {
			return;
        }
		
		super.listenerList.add(ComponentListener.class, l);
	}
	
    
	public void removeComponentListener(ComponentListener l){
		if (l == null) {
			return;
        }
		
		super.listenerList.remove(ComponentListener.class, l);
	}	
	
	public void addContainerModelListener(ContainerModelListener l){
		if (l == null) {
			return;
        }
		
		super.listenerList.add(ContainerModelListener.class, l);
	}
	
    
	public void removeContainerModelListener(ContainerModelListener l){
		if (l == null) {
			return;
        }
		
		super.listenerList.remove(ContainerModelListener.class, l);
	}		
	
	/**
	 * The listener array holds class/listener pairs, so the loop starts at the last pair and steps
	 * back by two. Each component listener is called only if its event filter has the bit for this
	 * event id; an id outside the three handled ones reaches no listener.
	 */
	private void fireComponentEvent(ComponentEvent e){
        int eventId = e.getID();
        int eventFilter;
        ComponentListener cl;
        
		Object[] list = super.listenerList.getListenerList();
		for(int i = list.length - 2; i >= 0; i -= 2){
			if(list[i]==null){
				continue;
            }
        
			if(list[i] == ComponentListener.class){
                
                cl = (ComponentListener) list[i+1];
                eventFilter = cl.getEventFilter();
                
                switch(eventId){
                    case ComponentEvent.COMPONENT_ADDED_EVENT_ID: {
                        if((eventFilter & ComponentListener.COMPONENT_ADDED_EVENT_MASK) != 0){
                        	cl.componentAdded(e);
                        }
                        break;
                    }
                    case ComponentEvent.COMPONENT_REMOVED_EVENT_ID: {
                        if((eventFilter & ComponentListener.COMPONENT_REMOVED_EVENT_MASK) != 0){
                        	cl.componentRemoved(e);
                        }
                        break;
                    }
                    case ComponentEvent.COMPONENT_MODIFIED_EVENT_ID: {
                        if((eventFilter & ComponentListener.COMPONENT_MODIFIED_EVENT_MASK) != 0){
                        	cl.componentModified(e);
                        }
                        break;
                    }
                }
                
			}
		}
		
	}	

	/**
	 * Generating or delivering the event can throw; the failure is logged, and the model-changed
	 * bit is then not raised.
	 */
	protected void fireContainerModelEvent(int eventId, int position){
        try {
            ContainerModelEvent e = (ContainerModelEvent) RequestProcessorServlet.generateEvent(this, eventId, null);
            e.setPosition(position);
            fireContainerModelEvent0(e);
            assertChannel(MODEL_CHANGED_BIT_MASK, null);
        } catch (Exception ex) {
        	WComponentsActivator.log.error(null, WEB_COMPONENT_HEADER, 3, ex.getMessage(), ex);
        }
    }
	
	/**
	 * Walks the same class/listener pairs as fireComponentEvent, choosing the row or column
	 * callback by event id and the listener's filter bit.
	 */
	private void fireContainerModelEvent0(ContainerModelEvent e){
		Object[] list = super.listenerList.getListenerList();
		
		int eventId = e.getID();
		ContainerModelListener ml;
		int eventFilter;
		
		for(int i = list.length - 2; i >= 0; i -= 2){
			if(list[i]==null){
				continue;
            }
            
			if(list[i] == ContainerModelListener.class){
                
                ml = (ContainerModelListener)list[i+1];
                eventFilter = ml.getEventFilter();
                
                switch(eventId){
                    case ContainerModelEvent.ROW_INSERTED_EVENT_ID: {
                        if((eventFilter & ContainerModelListener.ROW_INSERTED_EVENT_MASK) != 0){
                        	ml.rowInserted(e);
                        }
                        break;
                    }
                    case ContainerModelEvent.ROW_REMOVED_EVENT_ID: {
                        if((eventFilter & ContainerModelListener.ROW_REMOVED_EVENT_MASK) != 0){
                        	ml.rowRemoved(e);
                        }
                        break;
                    }
                    case ContainerModelEvent.ROW_MODIFIED_EVENT_ID: {
                        if((eventFilter & ContainerModelListener.ROW_MODIFIED_EVENT_MASK) != 0){
                        	ml.rowChanged(e);
                        }
                        break;
                    }	                    
                    case ContainerModelEvent.COLUMN_INSERTED_EVENT_ID: {
                        if((eventFilter & ContainerModelListener.COLUMN_INSERTED_EVENT_MASK) != 0){
                        	ml.columnInserted(e);
                        }
                        break;
                    }
                    case ContainerModelEvent.COLUMN_REMOVED_EVENT_ID: {
                        if((eventFilter & ContainerModelListener.COLUMN_REMOVED_EVENT_MASK) != 0){
                        	ml.columnRemoved(e);
                        }
                        break;
                    }
                    case ContainerModelEvent.COLUMN_MODIFIED_EVENT_ID: {
                        if((eventFilter & ContainerModelListener.COLUMN_MODIFIED_EVENT_MASK) != 0){
                        	ml.columnChanged(e);
                        }
                        break;
                    }	                    
                }
            }			
		}
	}

	/**
	 * When the array is full it doubles before storing; after 5 adds the sixth grows it to 10
	 * slots, and the eleventh to 20. The arguments are a row and a column, stored as x and y.
	 */
	protected void enqueueAdded(int x, int y){
		if(addedCount == addedPositions.length){
			Position[] newPositions = new Position[addedCount*2];
			System.arraycopy(addedPositions, 0, newPositions, 0, addedCount);
			addedPositions = newPositions;
		}
		addedPositions[addedCount] = new Position(x,y);
		addedCount++;
	}
	
	protected void enqueueRemoved(int x, int y){
		if(removedCount == removedPositions.length){
			Position[] newPositions = new Position[removedCount*2];
			System.arraycopy(removedPositions, 0, newPositions, 0, removedCount);
			removedPositions = newPositions;
		}
		removedPositions[removedCount] = new Position(x,y);
		removedCount++;
	}	
	
	/**
	 * The whole array is scanned, not just up to the count, so null slots are skipped. Any match
	 * among added or removed cells throws WComponentException, so a cell can change at most once
	 * between resetPositions calls.
	 */
	protected void checkPositions(int row, int column){
		
		for( int i = 0; i<addedPositions.length; i++){
			if(addedPositions[i] != null){
				if(addedPositions[i].x == row && addedPositions[i].y == column){
					throw new WComponentException(this, "This position has already been modified!");
				}
			}
		}
		
		for( int i = 0; i<removedPositions.length; i++){
			if(removedPositions[i] != null){
				if(removedPositions[i].x == row && removedPositions[i].y == column){
					throw new WComponentException(this, "This position has already been modified!");
				}
			}
		}		
	}
	
	/**
	 * When a row is inserted, entries at or after it move down one row. When it is removed,
	 * entries on it are dropped and entries after it move up one row.
	 */
	protected void movePositionsForRow(int row, boolean isRemoved){
		for( int i = 0; i<addedPositions.length; i++){
			if(addedPositions[i] != null){
				if(addedPositions[i].x >= row){
					if(!isRemoved){
						addedPositions[i].x++;
					}else if(addedPositions[i].x == row){
						addedPositions[i] = null;
					}else{
						addedPositions[i].x--;
					}
				}
			}
		}
		
		for( int i = 0; i<removedPositions.length; i++){
			if(removedPositions[i] != null){
				if(removedPositions[i].x >= row){
					if(!isRemoved){
						removedPositions[i].x++;
					}else if(removedPositions[i].x == row){
						removedPositions[i] = null;
					}else{
						removedPositions[i].x--;
					}
				}
			}
		}			
	}
	
	/**
	 * Works the same as movePositionsForRow, using the column coordinate y; for example (1,4)
	 * becomes (1,5) when column 2 is inserted.
	 */
	protected void movePositionsForColumn(int column, boolean isRemoved){
		for( int i = 0; i<addedPositions.length; i++){
			if(addedPositions[i] != null){
				if(addedPositions[i].y >= column){
					if(!isRemoved){
						addedPositions[i].y++;
					}else if(addedPositions[i].y == column){
						addedPositions[i] = null;
					}else{
						addedPositions[i].y--;
					}
				}
			}
		}
		
		for( int i = 0; i<removedPositions.length; i++){
			if(removedPositions[i] != null){
				if(removedPositions[i].y >= column){
					if(!isRemoved){
						removedPositions[i].y++;
					}else if(removedPositions[i].y == column){
						removedPositions[i] = null;
					}else{
						removedPositions[i].y--;
					}
				}
			}
		}				
	}	
	
	/**
	 * Returns the internal array itself, which may contain null slots and unused slots past the
	 * count.
	 */
	Position[] getAddedComponentsPositions(){
		return addedPositions;
	}
	
	Position[] getRemovedComponentsPositions(){
		return removedPositions;
	}	
	
	/**
	 * Also resets the change mask and clears cached styles. Arrays longer than 100 slots are
	 * replaced with fresh 5-slot arrays, and smaller ones are cleared in place; 161 adds in one
	 * cycle grow the array to 320 slots, which is then replaced, while 11 adds leave 20 slots that
	 * are nulled.
	 */
	public void resetPositions(){
		resetChangeMask();
		clearCashedStyles();
		
		if(addedPositions != null){
			int addedSize = addedPositions.length;
			if(addedSize > 100){
				addedPositions = new Position[5];
			} else {
				for( int i = 0; i<addedPositions.length; i++){
					addedPositions[i] = null;
				}
			}
		}
		
		if(removedPositions != null){
			int removedSize = removedPositions.length;
			if(removedSize > 100){
				removedPositions = new Position[5];
			} else {
				for( int i = 0; i<removedPositions.length; i++){
					removedPositions[i] = null;
				}
			}
		}
		removedCount = 0;
		addedCount = 0;
	}
	
	public void scrollToCell(int[] cell) {
		scrollToCell(cell, null);
	}
	
	/**
	 * cell must have at least two entries, {row, column}, both inside the grid. The shared target
	 * is copied, and the bit is raised only when a coordinate changes. A per-session target is
	 * stored as a fresh copy, and the bit is raised for that session on every call, even when the
	 * cell is unchanged.
	 */
	public void scrollToCell(int[] cell, String sessionId) {
		if(cell[0] < 0 || cell[0] >= model.rows) {
			throw new IllegalArgumentException("Row number must be >=0 && <=" + model.rows);
		}
		
		if(cell[1] < 0 || cell[1] >= model.cols) {
			throw new IllegalArgumentException("Column number must be >=0 && <=" + model.cols);
		}
		
		if(sessionId == null) {
			boolean changed = false;
			if(scrollCell == null) {
				scrollCell = new int[] {cell[0], cell[1]};
				changed = true;
			} else {
				if(scrollCell[0] != cell[0]) {
					scrollCell[0] = cell[0];
					changed = true;
				} 
				if(scrollCell[1] != cell[1]) {
					scrollCell[1] = cell[1]; 
					changed = true;
				}
			}
			
			if(changed) {
				assertChannel(SCROLL_BIT_MASK, null);
			}
		} else {
			if(scrollCellTable == null) {
				scrollCellTable = new Hashtable(WComponentsActivator.sessionsSize,1);
				scrollCellTable.put(sessionId, new int[] {cell[0], cell[1]});
			} else {
				int[] tempCell = new int[] {cell[0], cell[1]};
				int[] oldCell = (int[]) scrollCellTable.get(sessionId);
				if(oldCell == null || tempCell[0] != oldCell[0] || tempCell[1] != oldCell[1]) {
					scrollCellTable.put(sessionId, tempCell);
				}
			}
			assertChannel(SCROLL_BIT_MASK, sessionId);
		}
	}

	public int[] getScrollCell() {
		return scrollCell;
	}
	
	public int[] getScrollCell(String sessionId) {
		return (int[]) getProperty(sessionId, scrollCellTable);
	}
	
	/**
	 * Unlike the css removals, this raises no change bit.
	 */
	public void removeScrollCell(String sessionId) {
		if(scrollCellTable != null && sessionId != null) {
			scrollCellTable.remove(sessionId);
		}
	}
	
	public void removeScrollCellSessionValues() {
		if(scrollCellTable != null) {
			scrollCellTable.clear();
		}
	}
	
	/**
	 * Raises the model-changed bit for every session, so the container is treated as changed
	 * without any model change.
	 */
	public void repaint(){
		assertChannel(MODEL_CHANGED_BIT_MASK, null);
	}
	
	public void repaint(String session){
		assertChannel(MODEL_CHANGED_BIT_MASK, session);
	}
	
	/**
	 * The superclass is released first, then the model; after that the shared css classes and
	 * scroll cell are set to null and all per-session tables are emptied but kept.
	 */
	public void release(){
		super.release();
		if(model != null) {
			model.release();
		}
		
		cssTable = cssCell = cssColumn = null;
		if(cssTableTable != null) {
			cssTableTable.clear();
		}
		if(cssCellTable != null) {
			cssCellTable.clear();
		}
		if(cssColumnTable != null) {
			cssColumnTable.clear();
		}
		scrollCell = null;
		if(scrollCellTable != null) {
			scrollCellTable.clear();
		}
	}
	
	/**
	 * Per-session data is released in the superclass first, then in the model, and then the
	 * session's css classes and scroll cell.
	 */
	public void releaseSession(String sessionId) {
		// Each remove call below raises its css bit only if this session had a value; the scroll
		// cell is removed without raising a bit.
		super.releaseSession(sessionId);
		
		if(model != null) {
			model.releaseSession(sessionId);
		}
		
		removeCssTableClass(sessionId);
		removeCssCellClass(sessionId);
		removeCssColumnClass(sessionId);
		removeScrollCell(sessionId);
	}
	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		// The model's text is wrapped in braces and ended with an HTML line break and a newline.
		sb.append("  {model: ").append(model).append("}<br>\n");
		return sb.toString();
	}
	
}

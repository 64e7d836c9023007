package norvavel.netica;

/**
 * Wraps the visual view of a Net. It shares the parent net's native pointer rather than owning
 * one.
 */
public class VisualNet {

    /** Parent Net containing the visualnet. */
    Net parentNet;

    /** Parent Environ. */
    Environ parentEnv;

    /** Pointer to Net object at the JNI level. */
    private long netPtr;

    /** Pointer of the VisNet in JNI. */
    private long visPtr;



    /**new Visual Net for the parent Net. */
    public VisualNet( Net parentNet ) throws NeticaException {
	this.parentNet = parentNet;
	parentEnv = parentNet.getEnviron();
	// netPtr is copied once here. visPtr is never assigned in this class, so every native call
	// receives 0 for it.
	netPtr = parentNet.netPtr; //is the parent Net's ptr.
    }

    /** layout nodes on external view
     *
     * Valid LayoutTypes:<br>
     * CIRCULAR_LAYOUT<br>
     * SHUFFLE_LAYOUT<br>
     * TOP_DOWN_LAYOUT<br>
     * LEFT_RIGHT_LAYOUT<br>
     * BOTTOM_UP_LAYOUT<br>
     * RIGHT_LEFT_LAYOUT<br>
     * TOP_INPUT_LAYOUT<br>
     * RIGHT_INPUT_LAYOUT<br>
     * BOTTOM_INPUT_LAYOUT<br>
     * LEFT_INPUT_LAYOUT<br>
     * LEVEL_LAYOUT<br>
     * HIERARCH_LAYOUT<br>
     * BORDER_LAYOUT<br>
     *
     * @param (actualNodes) the nodes to lay out.
     * @param (gridSize) Used by some layouts to snap to grid.
     * @exception NeticaException
     */
    public void layout( int layoutType,
			double left, double top,
			double right,
			double bottom,
			NodeList actualNodes,
			double gridSize)
	throws NeticaException {

	// The list pointer is handed to DeleteNodeList_bn right after the layout call. The error check
	// follows the delete, so the list is freed even when the layout reports an error.
	long nodeListPtr = actualNodes.getNodeListPtr();

	// left, top, right and bottom bound the area the nodes are placed in. gridSize is used only by
	// layouts that snap to a grid.
	NETICA.LayoutNetVis_bn( netPtr, visPtr, layoutType,
				 left, top, right,
				 bottom, nodeListPtr, gridSize );
	NETICA.DeleteNodeList_bn( nodeListPtr );
	parentEnv.testForError();
    }

    /** Set visual net links hidden, or not. */
    public void setLinksHidden( boolean tf ) throws NeticaException {
	// Each setter below makes one native call and then checks the Environ for errors, so a failure
	// surfaces as a NeticaException.
	NETICA.SetNetVisLinksHidden_bn( netPtr, visPtr, tf );
	parentEnv.testForError();
    }

    /** Set node label style for visual view. Valid labelling styles: <br>
     * NIL_LABELING<br>
     * NAME_LABELING<br>
     * TITLE_LABELING<br>
     * BOTH_LABELING<br>
     * SEP_COLON_LABELINGX<br>
     * SEP_PAREN_LABELINGX<br>
     *
     * @param label_style the style in which nodes will display in the visual net
     * @exception NeticaException
     */
    public void setNodeLabling( int label_style ) throws NeticaException {
	NETICA.SetNetVisNodeLabling_bn( netPtr, visPtr, label_style );
	parentEnv.testForError();
    }

    /** Sets style to use for drawing nodes. Valid styles: <br>
     * LABELED_BOX_STYLE<br>
     * CIRCLE_STYLE<br>
     * ABSENT_STYLE<br>
     * BELIEF_BARS_STYLE<br>
     *
     * @param style The new node style.
     * @exception NeticaException
     */
    public void setNodeStyle( int style ) throws NeticaException {
	NETICA.SetNetVisNodeStyle_bn( netPtr, visPtr, style );
	parentEnv.testForError();
    }

    /** Sets zoom for view.
     *
     * @param zoom The new zoom factor.
     * @exception NeticaException
     */
    public void setZoom( double zoom ) throws NeticaException {
	NETICA.SetNetVisZoom_bn( netPtr, visPtr, zoom );
	parentEnv.testForError();
    }

    /** Sets "visual window" position for a VisNet.
     *
     * @param xpos/ypos the position of the visual window.
     * @exception NeticaException
     */
    public void setWinPosition( double xpos, double ypos ) throws NeticaException {
	NETICA.SetNetVisWinPosition_bn( netPtr, visPtr, xpos, ypos );
	parentEnv.testForError();
    }

    /** Sets "visual window" scroll position for a VisNet.
     *
     * @param xscr/yscr the scroll position of the visual window.
     * @exception NeticaException Error communicating with Netica JNI.
     */
    public void setWinScroll( double xscr, double yscr ) throws NeticaException {
	NETICA.SetNetVisWinScroll_bn( netPtr, visPtr, xscr, yscr );
	parentEnv.testForError();
    }

    /** Sets "visual window" status for a VisNet.
     *
     * @param status valid states: CLOSED_WIN, RESTORED_WIN, MAXIMIZED_WIN
     * @exception NeticaException Error communicating with netica JNI.
     */
    public void setWinStatus( int status ) throws NeticaException {
	NETICA.SetNetVisWinStatus_bn( netPtr, visPtr, status );
	parentEnv.testForError();
    }
}

package norvavel.netica;

/** The interface for a Netica BN VisualNode. All an app should need are the setPosition()
 * and getPosition() methods. But the others have been implemented for API completeness.
 */
public class VisualNode {

    /** The parent node. */
    Node parentNode;

    /** The POINTER to the visual node at the JNI level. */
    private long visPtr;

    /** Constructor. */
    VisualNode( Node parentNode ) throws NeticaException {
	// The node pointer is read from parentNode on every call, not cached, unlike VisualNet, which
	// copies netPtr once.
	this.parentNode = parentNode;
    }

    /** Returns node position for the visual node.
     * @return Position (x/y) of the node in the visual net (2 element array...to conform with
     * Netica's concept of double[2] ).
     * @exception NeticaException
     */
    public double[] getPosition( ) throws NeticaException {
	double[] xy = new double[2];
        // Passes 0 as the visual-net argument. The native call fills xy with x at index 0 and y at
        // index 1.
        NETICA.GetNodeVisPosition_bn( parentNode.nodePtr, 0, xy );
        parentNode.parentEnv.testForError();
	return xy;
    }

    /** Sets node position, in pixels, by indicating the upper-left corner of the node icon. (This is only relevant for visual viewing of the net.)
     * @exception NeticaException
     */
    public void setPosition( double x, double y ) throws NeticaException {
        // Uses 0 as the visual-net argument, the same as getPosition, so a position set here is
        // the one getPosition reads back.
        NETICA.SetNodeVisPosition_bn( parentNode.nodePtr, 0, x, y );
        parentNode.parentEnv.testForError();
    }

    /** Sets the font of the visual node. <br>
     * Not implemented in Java API
     * @param fontName the name of the font used by the visual node.
     * @param style the font style used.
     * @exception NeticaException
     */
    void setFont( String fontName, double size, int style ) throws NeticaException {
        // visPtr is private and never assigned, so these package-private setters pass 0, the same
        // value getPosition and setPosition pass as a literal.
        NETICA.SetNodeVisFont_bn( parentNode.nodePtr, visPtr, fontName, size, style );
        parentNode.parentEnv.testForError();
    }

    /** Sets "hidden" status for this node in a given visual network.
     * @param tf If true then hide the node. If false then show the node.
     * @exception NeticaException
     */
    void setHidden( boolean tf ) throws NeticaException {
        NETICA.SetNodeVisHidden_bn( parentNode.nodePtr, visPtr, tf );
        parentNode.parentEnv.testForError();
    }

    /** Sets the maximum number of states to be displayed at one time.
     * Not implemented in Java API.
     * @param maxStates the maximum number of states which can be displayed at one time.
     * @exception NeticaException
     */
    void setMaxStates( int maxStates ) throws NeticaException {
        NETICA.SetNodeVisMaxStates_bn( parentNode.nodePtr, visPtr, maxStates );
        parentNode.parentEnv.testForError();
    }

    /** Sets size (in pixels) for the node icon.
     * Not implemented in Java API.
     * @param pixwide the width of the node icon in pixels.
     * @param pixht the height of the node icon in pixels.
     * @exception NeticaException Error communicating with Netica JNI.
     */
    void setSize( double pixwide, double pixht ) throws NeticaException {
        NETICA.SetNodeVisSize_bn( parentNode.nodePtr, visPtr, pixwide, pixht );
        parentNode.parentEnv.testForError();
    }

    /** Sets style for the node in given visual network.
     * Not implemented in Java API.
     * @param style the desired style to be applied.
     * @exception NeticaException Error communicating with Netica JNI.
     */
    void setStyle( int style ) throws NeticaException {
        NETICA.SetNodeVisStyle_bn( parentNode.nodePtr, visPtr, style );
        parentNode.parentEnv.testForError();
    }


    /**
     * Package-private. Style values run from 1 to 4, and the label values below reuse 1 to 4 on a
     * separate scale.
     */
    final static int LABELED_BOX_NODE_STYLE = 1;
    final static int CIRCLE_NODE_STYLE = 2;
    final static int ABSENT_NODE_STYLE = 3;
    final static int BELIEF_BAR_NODE_STYLE = 4;
    final static int TITLE_LABEL = 1;
    final static int NAME_LABEL = 2;
    final static int NAME_COLON_TITLE_LABEL = 3;
    final static int TITLE_PAREN_NAME_LABEL = 4;

}

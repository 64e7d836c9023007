package norvavel.netica;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Common base of the Java <code><b>Net</b></code>,
 * <code><b>Node</b></code>, and <code><b>State</b></code> classes, which
 * provides basic services to its children. In addition, each object is a
 * <code><b>NeticaListener</b></code>. These methods work
 * equivalently independent of whether the parent is a Net, a Node, or a State,
 * except where noted.
 * <BR>
 */

public abstract class Generic implements NeticaListener {
	/**
	 * parentType is fixed by the runtime subclass; any other subclass keeps NO_TYPE, so every type
	 * switch does nothing and getPtr() returns 0.
	 */
	Generic() throws NeticaException {
		if (this instanceof Net) {
			parentType = NET_TYPE;
		} else if (this instanceof Node) {
			parentType = NODE_TYPE;
		} else if (this instanceof State) {
			parentType = STATE_TYPE;
		}
	}

	/** The maximum length (in characters) of a name. */
	public final static int NAME_MAX = 60;

	/**
	 * A State has no native handle of its own; it uses its parent node's pointer together with
	 * stateIndex.
	 */
	long getPtr() throws NeticaException {
		long ptr = 0L;
		switch (parentType) {
		case NET_TYPE: {
			ptr = ((Net) this).netPtr;
			break;
		}
		case NODE_TYPE: {
			ptr = ((Node) this).nodePtr;
			break;
		}
		case STATE_TYPE: {
			ptr = ((State) this).parent.nodePtr;
			break;
		}
		}
		return ptr;
	}

	/**
	 * Valid only when parentType is STATE_TYPE; on any other object the cast throws
	 * ClassCastException.
	 */
	private int getStateIndex() {
		return ((State) this).stateIndex;
	}

	/**
	 * Returns the environment of this object.
	 * 
	 * @return the current Environment.
	 */
	public Environ getEnviron() throws NeticaException {
		// Throws if any error is pending in the environment.
		parentEnv.testForError();
		return parentEnv;
	}

	/**
	 * Retrieve the name of this object. An unnamed State gets the name
	 * "s" followed by its index.
	 * 
	 * @return java.lang.String the name.
	 */
	public String getName() throws NeticaException {
		String s = null;
		switch (parentType) {
		case NET_TYPE: {
			s = NETICA.GetNetName_bn(getPtr());
			break;
		}
		case NODE_TYPE: {
			s = NETICA.GetNodeName_bn(getPtr());
			break;
		}
		case STATE_TYPE: {
			s = NETICA.GetNodeStateName_bn(getPtr(), getStateIndex());
			// A state at index 2 with no native name is reported as "s2".
			if (s == null || s.equals("")) {
				s = "s" + getStateIndex();
			}
			break;
		}
		}
		// Errors are checked after the native call, so a failed lookup surfaces as an exception
		// rather than a returned value.
		parentEnv.testForError();
		return s;
	}

	/**
	 * Set the name of this object.
	 * 
	 * @param newName
	 *            the new name.
	 */
	public void setName(String newName) throws NeticaException {
		switch (parentType) {
		case NET_TYPE: {
			NETICA.SetNetName_bn(getPtr(), newName);
			break;
		}
		case NODE_TYPE: {
			NETICA.SetNodeName_bn(getPtr(), newName);
			break;
		}
		case STATE_TYPE: {
			NETICA.SetNodeStateName_bn(getPtr(), getStateIndex(), newName);
			break;
		}
		}
		parentEnv.testForError();
	}

	/**
	 * Retrieve the title that has been set with setTitle(). The purpose of this
	 * title is to give a more verbose name that a human can read.
	 * 
	 * @return java.lang.String the title that was set with setTitle().
	 */
	public String getTitle() throws NeticaException {
		String s = null;
		switch (parentType) {
		case NET_TYPE: {
			s = NETICA.GetNetTitle_bn(getPtr());
			break;
		}
		case NODE_TYPE: {
			s = NETICA.GetNodeTitle_bn(getPtr());
			break;
		}
		case STATE_TYPE: {
			s = NETICA.GetNodeStateTitle_bn(getPtr(), getStateIndex());
			break;
		}
		}
		parentEnv.testForError();
		return s;
	}

	/**
	 * Sets the title of this object.
	 * 
	 * @param title
	 *            The new title.
	 */
	public void setTitle(String title) throws NeticaException {
		switch (parentType) {
		case NET_TYPE: {
			NETICA.SetNetTitle_bn(getPtr(), title);
			break;
		}
		case NODE_TYPE: {
			NETICA.SetNodeTitle_bn(getPtr(), title);
			break;
		}
		case STATE_TYPE: {
			NETICA.SetNodeStateTitle_bn(getPtr(), getStateIndex(), title);
			break;
		}
		}
		parentEnv.testForError();
	}

	/**
	 * Gets the comment of this Net or Node. Not supported for States.
	 * 
	 * @return java.lang.String 
	 * 		the comment.
	 */
	public String getComment() throws NeticaException {
		String s = null;
		switch (parentType) {
		case NET_TYPE: {
			s = NETICA.GetNetComment_bn(getPtr());
			break;
		}
		case NODE_TYPE: {
			s = NETICA.GetNodeComment_bn(getPtr());
			break;
		}
		case STATE_TYPE: {
			// States have no comment; this throws before the native library is called.
			throw new NeticaException("unsupported Generic feature for states");
		}
		}
		parentEnv.testForError();
		return s;
	}

	/**
	 * Sets the comment of this Net or Node. Not supported for States.
	 * 
	 * @param comment 
	 * 		the new comment.
	 */
  	public void setComment (String comment) throws NeticaException
  	{
		switch (parentType) {
			case NET_TYPE: {
				NETICA.SetNetComment_bn(getPtr(), comment);
				break;
			}
			case NODE_TYPE: {
				NETICA.SetNodeComment_bn(getPtr(), comment);
				break;
			}
			case STATE_TYPE: {
				throw new NeticaException("unsupported Generic feature for states");
			}
		}
		parentEnv.testForError();
 	}

	// Get the icon of this Net or Node; not supported for States.
	String getIcon() throws NeticaException {
		String s = null;
		switch (parentType) {
		case NET_TYPE: {
			s = NETICA.GetNetIcon_bn(getPtr());
			break;
		}
		case NODE_TYPE: {
			s = NETICA.GetNodeIcon_bn(getPtr());
			break;
		}
		case STATE_TYPE: {
			throw new NeticaException("unsupported Generic feature for states");
		}
		}
		parentEnv.testForError();
		return s;
	}

	// Set the icon of this Net or Node; not supported for States.
	void setIcon(String pngURL) throws NeticaException {
		switch (parentType) {
		case NET_TYPE: {
			NETICA.SetNetIcon_bn(getPtr(), pngURL);
			break;
		}
		case NODE_TYPE: {
			NETICA.SetNodeIcon_bn(getPtr(), pngURL);
			break;
		}
		case STATE_TYPE: {
			throw new NeticaException("unsupported Generic feature for states");
		}
		}
		parentEnv.testForError();
	}

	// The User object attached to this Net or Node, created on first use by user().
	private User userObj;
	/**
	 * Find the User object for this Generic object, creating one if necessary.
	 * Note that States of nodes do not support this call.
	 * <P>
	 * @return the User object.
	 */
	public User user()
		throws NeticaException
	{
		if (parentType== STATE_TYPE) {
			throw new NeticaException("State objects do not currently support User objects.");
		}

		// Created on first use and cached, so repeated calls return the same User.
		if (userObj==null) {
			userObj = new User(this);
		}
		return userObj;
	}

		/**
	 * Same as user().getReference().
	 */
  	public Object getUserData () throws NeticaException {
  		return user().getReference();
 	}
	
	/**
	 * Same as user().setReference(). 
	 */
	public void setUserData (Object o) throws NeticaException
 	{
 		user().setReference(o);
 	}

	/**
	 * Sets the user field with the given name; same as user().setObject().
	 * @param name java.lang.String
	 * @param newObject java.io.Serializable
	 */
	public void setUserField (String name, Serializable newObject)
		throws NeticaException {
		user().setObject(name, newObject);
	}

	/**
	 * @param s java.lang.String the field name
	 * @return Object the object for the field with that name; same as user().getObject().
	 */
	public Object getUserField (String s) throws NeticaException
	{
		return user().getObject(s);
	} 

	/**
	 * Get the nth User field, if any.
	 * 
	 * @param index
	 *            the index of the field to get.
	 * @param name
	 *            an array of Strings of length at least 1, that will contain the field
	 *            name on return. If there is no such field, then name[0] will be set to
	 *            "".
	 * @param value
	 *            an array of Objects, that will contain the value
	 *            of this field on return. If there is no such field, then value[0]
	 *            will be set to "".
	 */
	public void getNthUserField(int index, String[] name, Object[] value) throws NeticaException
	{
		// name[0] is the output slot for the field name; value may be null or empty, in which case
		// only the name is returned.
		if (name == null || name.length < 1)
			throw new NeticaException("Parameter name[] to Generic.getNthUserField() is null or of zero length.");
				
		// The code treats a returned length of -1 as "no field at this index".
		int[] valueLength = new int[1];	
		switch (parentType) {
			case NET_TYPE: {
				NETICA.GetNetNthUserField_bn(getPtr(), index, name, value, valueLength, 0);
				break;
			}
			case NODE_TYPE: {
				NETICA.GetNodeNthUserField_bn(getPtr(), index, name, value, valueLength, 0);
				break;
			}
			case STATE_TYPE: {
				throw new NeticaException("unsupported Generic feature for states");
			}
		}
		parentEnv.testForError();
		
		// No field at this index: both outputs become empty strings.
		if (valueLength[0] == -1 || name == null || name[0] == null)
		{
			name[0] = "";
			if (value != null && value.length > 0) value[0] = "";
		} else {
			if (value != null && value.length > 0 && value[0] != null) {
				// The native value arrives as raw bytes; they are read first as a Java-serialized
				// object.
				byte[] objData = (byte[])value[0];
						
				ByteArrayInputStream byteIn = new ByteArrayInputStream(objData);
				try {
					ObjectInputStream objReader = new ObjectInputStream(byteIn);
				   value[0] = objReader.readObject();  
				} catch (java.io.IOException e) {
					// this may be a pure string, not object
					try {
						// Bytes that are not a serialized stream are returned as UTF-8 text.
						value[0] = new String(objData, "UTF-8");
					} catch (Exception e1) {
						throw new NeticaException("Generic.getNthUserField: IOException reading ObjectInputStream");
					}
				} catch (java.lang.ClassNotFoundException e) {
					throw new NeticaException("Generic.getNthUserField: ClassNotFoundException reading ObjectInputStream");
				}
			}
		}
	}
	
	/** For internal use. Passes the event on to all listeners that have
	* called addListener() on this object, and handles delete events
	* for Nets and Nodes.
	*/

	public void eventOccurred(NeticaEvent event)
	{
		// Listeners are called before this object's own delete handling; an exception from a
		// listener is outside the try below and propagates to the caller.
		for (Enumeration listenEnum = listeners.elements (); listenEnum.hasMoreElements ();) 
		{
			((NeticaListener) listenEnum.nextElement()).eventOccurred (event);
		}		
		Util.log("*** "+typeName[parentType]+".eventOccurred() was called with event.id = "+event.getId());

		// Failures in delete handling are printed rather than thrown, since this method declares
		// no checked exceptions.
		try { 
			switch (event.getId()) {
				case NeticaEvent.REMOVE_EVENT: {
					Util.log(" DELETE_EVENT received by "+typeName[parentType]+": "+getName());
					switch (parentType) {
						case NET_TYPE: {
							((Net)this).onDeleteCallback(event);
							break;
						}
						
						case NODE_TYPE: {
							((Node)this).onDeleteCallback(event);
							break;
						}
						
						// States need no delete handling of their own.
						case STATE_TYPE: {
							break;
						}
					} // end switch parent type
					break;
				}
				
				default: {
				}
				
			} // end switch event.getId()
			
}
catch (Exception e) {
	System.err.println("********************************************************* ");
	System.err.println("**  Netica-J Internal Error in Generic.eventOccurred() ** ");
	System.err.println("**  Please inform Examplesoft by e-mailing info@examplesoft.example  ** ");
	System.err.println("**  this instanceof "+this.getClass().getName()+" ** ");
	System.err.println("**  typeName[parentType] = "+typeName[parentType]+" ** ");
	System.err.println("********************************************************* ");
	e.printStackTrace();
}
	}

	/**
	 * addListener() adds a <code><b>NeticaListener</b></code> object to
	 * those that will be passed the events received by this
	 * <code><b>Generic</b></code> object.
	 *  
	 */
	public void addListener(NeticaListener addMe) throws NeticaException {
		// Keyed by the listener itself, so adding the same listener twice keeps a single entry.
		listeners.put(addMe, addMe);
	} // end addListener()

	/**
	 * removeListener() removes a <code><b>NeticaListener</b></code>
	 * that was previously added with addListener.
	 *  
	 */
	public void removeListener(NeticaListener removeMe) throws NeticaException {
		if (parentType==STATE_TYPE) {
			throw new NeticaException("unsupported Generic feature for States");
		}
		
		// Removing a listener that was never added throws rather than being ignored.
		if (listeners.get(removeMe) == null) {
			throw new NeticaException(
				"The object supplied is not on record as a current listener; "+
				 "you must call addListener() with a Listener object before "+
				 "calling removeListener() on the same object."
			);
		}
		listeners.remove(removeMe);
	} // end removeListener()

	/**
	 * Used internally to keep track of which Listeners have registered with 
	 * this object. 
	 */
	private Hashtable listeners =   new Hashtable();
	
	public String toString() {
		String s = null;
		// Never throws; returns null when the name cannot be read.
		try {
			s = getName();
		} catch (Exception e) {
			// name unavailable; return null
		}
		return s;
	}
		
	/**
	 * Indexed by parentType, so the order must match the *_TYPE constants 0 to 3.
	 */
	final static String typeName[] = {"noType", "Net", "Node", "State"};

	int parentType = NO_TYPE;
	
	/**
	 * Must be set before any accessor runs, since every accessor calls testForError() on it.
	 */
	Environ parentEnv;
	
	final static int NO_TYPE =  0;
	final static int NET_TYPE = 1;
	final static int NODE_TYPE = 2;
	final static int STATE_TYPE = 3; 

} // end Generic

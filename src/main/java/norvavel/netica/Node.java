/*
 * Wraps one native network node, held as the long nodePtr, and forwards each operation to a static
 * NETICA native call followed by parentEnv.testForError(), which turns a native error into an
 * exception. Every construction path ends in hookupToNative. That method records the owning net
 * and environ, links the native node back to this object so getNodeFromPtr can return the same
 * Java object later, and, for non-disconnected nodes, registers a listener whose delete callback
 * zeroes nodePtr. Native type and kind codes are shifted by 100 or 200 to match the constants
 * below. State-name strings are resolved to index arrays against this node's parents before table
 * calls. State objects are cached per index, and the VisualNode is created lazily.
 */
package norvavel.netica;

import java.util.Hashtable;
import java.util.StringTokenizer;

public class Node extends Generic
	{
	/**
	* The type of the node is continuous.
	*/
	public static final int CONTINUOUS_TYPE=101;
	/**
	* The type of the node is discrete.
	*/
	public static final int DISCRETE_TYPE=102;
	/**
	* The type of the node is text.
	*/
	public static final int TEXT_TYPE=103;
	/**
	* The kind of the node is nature node.
	*/
	public static final int NATURE_NODE=201;
	/**
	* The kind of the node is constant node.
	*/
	public static final int CONSTANT_NODE=202;
	/**
	* The kind of the node is decision node.
	*/
	public static final int DECISION_NODE=203;
	/**
	* The kind of the node is utility node.
	*/
	public static final int UTILITY_NODE=204;
	/**
	* The kind of the node is disconnected node.
	*/
	public static final int DISCONNECTED_NODE=205;
	/**
	* Used by CPtable methods to mean "Every" i.e. every state is affected.
	*/
	public static final int EVERY_STATE=-5;
	/**
	* Used by CPtable methods to mean impossible i.e. an impossible nature state.
	*/
	public static final int IMPOSS_STATE=-4;
	/**
	* Used by CPtable methods to mean undefined i.e. a unreachable state.
	*/
	public static final int UNDEF_STATE=-3;
	/**
	* Used to represent a "Not" observation.
	*/
	public static final int NEGATIVE_FINDING=-7;
	/**
	* Used to represent a "Like" observation.
	*/
	public static final int LIKELIHOOD_FINDING=-6;
	/**
	* Used to have no observation.
	*/
	public static final int NO_FINDING=-3;
	/**
	 * Zero means the native node is gone: onDeleteCallback sets it, and delete, finalize and
	 * assertNodeIsViable test for it.
	 */
	long nodePtr;	// Netica native object pointer
	/**
	 * Handle returned by AddNodeListener_bn, passed back to remove the listener in
	 * onDeleteCallback and finalize; it stays 0 for a disconnected node, which gets no listener.
	 */
	long callbackPtr;
	Net parentNet;
	private Object userData;
	/**
	 * Created on first use by visual(); the same object is returned afterwards.
	 */
	private VisualNode visual;
	/**
	 * Cache indexed by state index, filled by state(int) and reallocated when the state count
	 * changes.
	 */
	private State[] states;
	private Hashtable listeners=new Hashtable();
	/**
	 * Class name that getNodeFromPtr instantiates for a native node that has no Java object yet;
	 * it changes only through setConstructorClass, which checks it first.
	 */
	private static String constructorClass="norvavel.netica.Node";
	public Node(String name,int numStates,Net net) throws NeticaException
		{
		// Errors are tested before hookupToNative, so a failed native creation is never linked to
		// this object.
		long ptr=NETICA.NewNode_bn(name,numStates,net.netPtr);
		net.parentEnv.testForError();
		hookupToNative(ptr,net);
		}
	public Node(String name,String stateNames,Net net) throws NeticaException
		{
		// The state count is the number of tokens in stateNames split on
		// NETICA.NAME_STRING_DELIMITERS; three tokens give a three-state node.
		long ptr=NETICA.NewNode_bn(name,new StringTokenizer(stateNames,NETICA.NAME_STRING_DELIMITERS).countTokens(),net.netPtr);
		net.parentEnv.testForError();
		hookupToNative(ptr,net);
		// The names can be set only after hookupToNative, because setStateNames needs the nodePtr
		// and parentEnv assigned there.
		setStateNames(stateNames);
		}
	// Used by NodeList (getNodeFromPtr, below) for blank Node creation
	public Node() throws NeticaException {}
	/**
	 * Must run before any other instance method, since each of them uses nodePtr and parentEnv.
	 * SetJavaApiNode_bn is what lets GetJavaApiNode_bn in getNodeFromPtr find this object again
	 * from the pointer.
	 */
	void hookupToNative(long ptr,Net net) throws NeticaException
		{
		parentNet=net;
		parentEnv=net.parentEnv;
		nodePtr=ptr;
		NETICA.SetJavaApiNode_bn(ptr,this);
		// getKind already needs nodePtr and parentEnv, so the assignments above must come first.
		if (getKind()!=DISCONNECTED_NODE)	// So long as it isn't disconnected, place the delete (aka "finalize") event listener
			{
			parentEnv.testForError();
			// The returned handle is kept so the same listener can be removed later.
			callbackPtr=NETICA.AddNodeListener_bn(ptr,0,this,-1);
			}
		parentEnv.testForError();
		Util.log("NETICA: created Node: "+getName());
		}
	public static String getConstructorClass()
		{
		return constructorClass;
		}
	/**
	 * Accepts the name only after three checks in order: both classes load, the requested class
	 * can be instantiated with its no-argument constructor, and it is Node or a subclass of it.
	 * One throwaway instance is created for the second check. The static name is left unchanged
	 * when any check throws.
	 */
	public static void setConstructorClass(String className) throws NeticaException
		{
		Class requestedClass;
		Class nodeClass;
		try
			{
			requestedClass=Class.forName(className);
			nodeClass=Class.forName("norvavel.netica.Node");
			}
		catch (Exception e)
			{
			// A failure loading either class is reported as a missing class.
			throw new NeticaException(NeticaException.NO_SUCH_CLASS_JAVAEXCEPTION,"The class "+className+" could not be found on the classpath.");
			}
		try
			{
			// Any exception here, including one thrown inside the constructor itself, is reported
			// as a missing default constructor.
			requestedClass.newInstance();
			}
		catch (Exception e)
			{
			throw new NeticaException(NeticaException.INVALID_CLASS_JAVAEXCEPTION,"The class "+className+" does not have a default construtor.");
			}
		// isAssignableFrom is also true when the requested class is Node itself.
		if (!nodeClass.isAssignableFrom(requestedClass))
			throw new NeticaException(NeticaException.INVALID_CLASS_JAVAEXCEPTION,className+" is not an extension of norvavel.netica.Node");
		constructorClass=className;
		}
	/**
	 * Ignores events for any object other than this one. Otherwise it removes its listener by
	 * re-registering callbackPtr with NO_EVENT, then zeroes nodePtr so that delete, finalize and
	 * assertNodeIsViable treat the node as gone.
	 */
	void onDeleteCallback(NeticaEvent e) throws NeticaException
		{
		Util.log("Node.onDeleteCallback() called.");
		if (e.getObject()!=this)
			{
			if (Util.devel)
				System.out.println(" *** WARNING *** NETICA_J. Node.onDeleteCallback().  Notified of event on object I'm not listening to:   event.id="+e.getKind()+"    Event was on object"+e.getObject());
			return;
			}
		// The listener must be removed while nodePtr still holds the pointer, that is, before the
		// zeroing below.
		NETICA.AddNodeListener_bn(nodePtr,callbackPtr,this,NeticaEvent.NO_EVENT);
		Util.log(" *** Node:onDeleteCallback SUCCESS!!");
		nodePtr=0;
		}
	/**
	 * Throws when the environ is null or closed (envPtr 0), checked first, or when the native node
	 * is gone; otherwise it returns without effect.
	 */
	void assertNodeIsViable() throws NeticaException
		{
		if (parentEnv==null||parentEnv.envPtr==0)
			throw new NeticaException(NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,"The Environ associated with this object has been closed and so this object should no longer be used.");
		if (nodePtr==0)
			throw new NeticaException(NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,"Native node object no longer exists, so this Node should no longer be used.");
		}
	// package internal method used only by NodeList
	static Node getNodeFromPtr(long ptr,Net net) throws NeticaException
		{
		// Returns the object registered for this pointer by an earlier hookupToNative, so repeated
		// lookups of one native node give the same Java object.
		Node node=NETICA.GetJavaApiNode_bn(ptr);
		if (node==null)
			{
			try
				{
				// Otherwise an instance of the configured constructor class is built with its
				// no-argument constructor and then linked to the pointer.
				node=(Node)Class.forName(Node.getConstructorClass()).newInstance();
				}
			catch (Exception e)
				{
				// Any reflection failure is reported as an internal error.
				throw new NeticaException(NeticaException.INTERNAL_ERROR_JAVAEXCEPTION,"Internal error during Node construction.");
				}
			node.hookupToNative(ptr,net);
			}
		else if (Util.devel)
			System.out.println("**** SUCCESSFULLY reusing a Node, YIPPEE!!!");
		return node;
		}
	public Net getNet()
		{
		return parentNet;
		}
	public void setStateNames(String stateNames) throws NeticaException
		{
		NETICA.SetNodeStateNames_bn(nodePtr,stateNames);
		parentEnv.testForError();
		}
	public int addLink(Node parent) throws NeticaException
		{
		// The native call takes the parent first and this node second; its result is returned as
		// the link index that deleteLink and switchParent take.
		int linkIndex=NETICA.AddLink_bn(parent.nodePtr,nodePtr);
		parentEnv.testForError();
		return linkIndex;
		}
	public int getNumStates() throws NeticaException
		{
		int numStates=NETICA.GetNodeNumberStates_bn(nodePtr);
		parentEnv.testForError();
		return numStates;
		}
	public void setCPTable(int[] parentStates,float[] probs) throws NeticaException
		{
		// parentStates selects which row of the table probs is written to.
		NETICA.SetNodeProbs_bn(nodePtr,parentStates,probs);
		parentEnv.testForError();
		}
	public void setCPTable(String parentStates,float[] probs) throws NeticaException
		{
		// Names are resolved against this node's parents in their current order; see
		// stringToStates.
		setCPTable(parentStatesToIndexes(parentStates),probs);
		}
	public boolean isDeterministic() throws NeticaException
		{
		boolean deterministic=NETICA.IsNodeDeterministic_bn(nodePtr);
		parentEnv.testForError();
		return deterministic;
		}
	public int getType() throws NeticaException
		{
		// Shifts the native code by 100 into the constant range; for example a native 2 becomes
		// 102, DISCRETE_TYPE.
		int type=NETICA.GetNodeType_bn(nodePtr)+100;
		parentEnv.testForError();
		return type;
		}
	public boolean hasTable(boolean[] complete) throws NeticaException
		{
		// complete may be null, but a non-null array must have at least one element before the
		// native call.
		if ((complete!=null)&&(complete.length<1))
			throw new NeticaException("Parameter complete[] to Node.hasTable() is of zero length.");
		boolean hasTable=NETICA.HasNodeTable_bn(nodePtr,complete);
		parentEnv.testForError();
		return hasTable;
		}
	public int getKind() throws NeticaException
		{
		// Shifts the native code by 200; for example a native 3 becomes 203, DECISION_NODE.
		int kind=NETICA.GetNodeKind_bn(nodePtr)+200;
		parentEnv.testForError();
		return kind;
		}
	public void setKind(int kind) throws NeticaException
		{
		// Only 201 to 205 pass. The shift in getKind is then undone, so UTILITY_NODE (204) is sent
		// as 4.
		if ((kind<NATURE_NODE)||(kind>DISCONNECTED_NODE))
			throw new NeticaException("Invalid kind; must be one of: NATURE_NODE, CONSTANT_NODE, DECISION_NODE, UTILITY_NODE, or DISCONNECTED_NODE.");
		NETICA.SetNodeKind_bn(nodePtr,kind-200);
		parentEnv.testForError();
		}
	/**
	* Returns the name of the i'th parent.
	*/
	public String getInputName(int index) throws NeticaException
		{
		String name=NETICA.GetNodeInputName_bn(nodePtr,index);
		parentEnv.testForError();
		return name;
		}
	public void setInputName(int index,String name) throws NeticaException
		{
		NETICA.SetNodeInputName_bn(nodePtr,index,name);
		parentEnv.testForError();
		}
	public void finalize() throws NeticaException
		{
		// When onDeleteCallback has already run, nodePtr is 0 and nothing is sent; otherwise the
		// listener is removed.
		if (nodePtr!=0)
			NETICA.AddNodeListener_bn(nodePtr,callbackPtr,this,NeticaEvent.NO_EVENT);
		}
	public void delete() throws NeticaException
		{
		// nodePtr is cleared only by onDeleteCallback, so this check relies on that callback
		// having run.
		if (nodePtr==0)
			throw new NeticaException(NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,"Node.delete(): Native node was already deleted.");
		// The name is read first because getName needs the native node, which no longer exists
		// after the delete.
		String name=getName();
		NETICA.DeleteNode_bn(nodePtr);
		parentEnv.testForError();
		Util.log("NETICA: deleted Node: "+name);
		}
	public NodeList getParents() throws NeticaException
		{
		long parentsPtr=NETICA.GetNodeParents_bn(nodePtr);
		parentEnv.testForError();
		// The native list is wrapped in a NodeList, which maps each entry to its Java Node through
		// getNodeFromPtr.
		return new NodeList(parentsPtr,parentNet);
		}
	public NodeList getChildren() throws NeticaException
		{
		long childrenPtr=NETICA.GetNodeChildren_bn(nodePtr);
		parentEnv.testForError();
		return new NodeList(childrenPtr,parentNet);
		}
	public void deleteLink(int linkIndex) throws NeticaException
		{
		NETICA.DeleteLink_bn(linkIndex,nodePtr);
		parentEnv.testForError();
		}
	public double[] getLevels() throws NeticaException
		{
		double[] levels=NETICA.GetNodeLevels_bn(nodePtr);
		parentEnv.testForError();
		return levels;
		}
	public void setLevels(double[] levels) throws NeticaException
		{
		// The count passed depends on the case. A null array clears the levels with a count of 0.
		// A discrete node passes its state count, so levels should have numStates entries. Any
		// other type passes one fewer than the array length; for example 4 levels give a count of
		// 3.
		if (levels==null)
			NETICA.SetNodeLevels_bn(nodePtr,0,null);
		else if (getType()==DISCRETE_TYPE)
			NETICA.SetNodeLevels_bn(nodePtr,getNumStates(),levels);
		else
			NETICA.SetNodeLevels_bn(nodePtr,levels.length-1,levels);
		parentEnv.testForError();
		}
	public void switchParent(int linkIndex,Node newParent) throws NeticaException
		{
		// A null parent is passed to the native call as a zero pointer.
		if (newParent==null)
			NETICA.SwitchNodeParent_bn(linkIndex,nodePtr,0);
		else
			NETICA.SwitchNodeParent_bn(linkIndex,nodePtr,newParent.nodePtr);
		parentEnv.testForError();
		}
	public String getEquation() throws NeticaException
		{
		String equation=NETICA.GetNodeEquation_bn(nodePtr);
		parentEnv.testForError();
		return equation;
		}
	public void setEquation(String equation) throws NeticaException
		{
		NETICA.SetNodeEquation_bn(nodePtr,equation);
		parentEnv.testForError();
		}
	public void equationToTable(int numSamples,boolean sampUncertain,boolean addExistingTable) throws NeticaException
		{
		NETICA.EquationToTable_bn(nodePtr,numSamples,sampUncertain,addExistingTable);
		parentEnv.testForError();
		}
	public float[] getCPTable(int[] parentStates,float[] probs) throws NeticaException
		{
		float[] curpt=NETICA.GetNodeProbs_bn(nodePtr,parentStates,probs);
		parentEnv.testForError();
		return curpt;
		}
	/**
	 * Only element 0 of state is written. A null or empty array is replaced by a new one-element
	 * array; otherwise the caller's array is returned.
	 */
	public int[] getStateFuncTable(int[] parentStates,int[] state) throws NeticaException
		{
		// The javadoc above describes the array convention; in both branches the native error is
		// tested after the read and before returning.
		if (state==null||state.length==0)
			{
			state=new int[1];
			state[0]=NETICA.GetNodeFuncState_bn(nodePtr,parentStates);
			parentEnv.testForError();
			return state;
			}
		state[0]=NETICA.GetNodeFuncState_bn(nodePtr,parentStates);
		parentEnv.testForError();
		return state;
		}
	public void setStateFuncTable(int[] parentStates,int state) throws NeticaException
		{
		NETICA.SetNodeFuncState_bn(nodePtr,parentStates,state);
		parentEnv.testForError();
		}
	/**
	 * Same convention as getStateFuncTable: only value[0] is written, and null or empty gets a new
	 * one-element array.
	 */
	public double[] getRealFuncTable(int[] parentStates,double[] value) throws NeticaException
		{
		if (value==null||value.length==0)
			{
			value=new double[1];
			value[0]=NETICA.GetNodeFuncReal_bn(nodePtr,parentStates);
			parentEnv.testForError();
			return value;
			}
		value[0]=NETICA.GetNodeFuncReal_bn(nodePtr,parentStates);
		parentEnv.testForError();
		return value;
		}
	public void setRealFuncTable(int[] parentStates,double value) throws NeticaException
		{
		NETICA.SetNodeFuncReal_bn(nodePtr,parentStates,value);
		parentEnv.testForError();
		}
	/**
	 * Same convention as getStateFuncTable: only experience[0] is written, and a null or empty
	 * array is replaced by a new one-element array.
	 */
	public double[] getExperTable(int[] parentStates,double[] experience) throws NeticaException
		{
		if (experience==null||experience.length==0)
			{
			experience=new double[1];
			experience[0]=NETICA.GetNodeExperience_bn(nodePtr,parentStates);
			parentEnv.testForError();
			return experience;
			}
		experience[0]=NETICA.GetNodeExperience_bn(nodePtr,parentStates);
		parentEnv.testForError();
		return experience;
		}
	public void setExperTable(int[] parentStates,double experience) throws NeticaException
		{
		NETICA.SetNodeExperience_bn(nodePtr,parentStates,experience);
		parentEnv.testForError();
		}
	public void fadeCPTable(double degree) throws NeticaException
		{
		NETICA.FadeCPTable_bn(nodePtr,degree);
		parentEnv.testForError();
		}
	public void deleteTables() throws NeticaException
		{
		NETICA.DeleteNodeTables_bn(nodePtr);
		parentEnv.testForError();
		}
	public void reverseLink(Node parent) throws NeticaException
		{
		NETICA.ReverseLink_bn(parent.nodePtr,nodePtr);
		parentEnv.testForError();
		}
	public void enterFinding(int state) throws NeticaException
		{
		NETICA.EnterFinding_bn(nodePtr,state);
		parentEnv.testForError();
		}
	public void enterFindingNot(int state) throws NeticaException
		{
		NETICA.EnterFindingNot_bn(nodePtr,state);
		parentEnv.testForError();
		}
	public void enterValue(double value) throws NeticaException
		{
		NETICA.EnterNodeValue_bn(nodePtr,value);
		parentEnv.testForError();
		}
	public void enterLikelihood(float[] likelihood) throws NeticaException
		{
		NETICA.EnterNodeLikelihood_bn(nodePtr,likelihood);
		parentEnv.testForError();
		}
	public float[] getLikelihood() throws NeticaException
		{
		float[] likelihood=NETICA.GetNodeLikelihood_bn(nodePtr);
		parentEnv.testForError();
		return likelihood;
		}
	public void retractFindings() throws NeticaException
		{
		NETICA.RetractNodeFindings_bn(nodePtr);
		parentEnv.testForError();
		}
	public int getFinding() throws NeticaException
		{
		int finding=NETICA.GetNodeFinding_bn(nodePtr);
		parentEnv.testForError();
		return finding;
		}
	public double getValueEntered() throws NeticaException
		{
		double value=NETICA.GetNodeValueEntered_bn(nodePtr);
		parentEnv.testForError();
		return value;
		}
	public int calcState() throws NeticaException
		{
		int state=NETICA.CalcNodeState_bn(nodePtr);
		parentEnv.testForError();
		return state;
		}
	public double calcValue() throws NeticaException
		{
		double value=NETICA.CalcNodeValue_bn(nodePtr);
		parentEnv.testForError();
		return value;
		}
	public float[] getExpectedUtils() throws NeticaException
		{
		float[] utils=NETICA.GetNodeExpectedUtils_bn(nodePtr);
		parentEnv.testForError();
		return utils;
		}
	public double getExpectedValue(double[] values) throws NeticaException
		{
		// values receives at most two numbers: [0] the returned expected value and [1] the extra one
		// written into extra. A shorter array gets only what fits, and null gets nothing.
		double[] extra=new double[1];
		// extra is a one-element output array that the native call fills; its value is copied into
		// values[1] below.
		double expected=NETICA.GetNodeExpectedValue_bn(nodePtr,extra,null,null);
		parentEnv.testForError();
		if (values!=null)
			{
			if (values.length>0)
				values[0]=expected;
			if (values.length>1)
				values[1]=extra[0];
			}
		return expected;
		}
	public boolean isBeliefUpdated() throws NeticaException
		{
		boolean updated=NETICA.IsBeliefUpdated_bn(nodePtr);
		parentEnv.testForError();
		return updated;
		}
	/**
	 * Token i is resolved against the i-th node in nodes and "*" becomes EVERY_STATE, e.g.
	 * "true,*,low" gives {index of true in node 0, -5, index of low in node 2}. Null input returns
	 * null, and more tokens than nodes makes nodes.get throw.
	 */
	static int[] stringToStates(String stateNames,NodeList nodes) throws NeticaException
		{
		if (stateNames==null)
			return null;
		StringTokenizer tokenizer=new StringTokenizer(stateNames,NETICA.NAME_STRING_DELIMITERS);
		int[] indexes=new int[tokenizer.countTokens()];
		int i=0;
		while (tokenizer.hasMoreTokens())
			{
			String token=tokenizer.nextToken();
			// A "*" still uses up one node position, because i advances past it.
			if (token.equals("*"))
				indexes[i++]=EVERY_STATE;
			else
				{
				// An unknown name is not checked here; the caller parentStatesToIndexes tests for
				// a native error after the whole string is resolved.
				indexes[i]=NETICA.StateNamed_bn(token,((Node)nodes.get(i)).nodePtr);
				i++;
				}
			}
		return indexes;
		}
	public int[] parentStatesToIndexes(String parentStates) throws NeticaException
		{
		// Tokens are matched to parents in getParents() order, so the string has to list parent
		// states in that order.
		int[] indexes=stringToStates(parentStates,getParents());
		parentEnv.testForError();
		return indexes;
		}
	public float[] getBeliefs() throws NeticaException
		{
		float[] beliefs=NETICA.GetNodeBeliefs_bn(nodePtr);
		parentEnv.testForError();
		return beliefs;
		}
	public int getInputIndex(String inputName) throws NeticaException
		{
		int index=NETICA.InputNamed_bn(inputName,nodePtr);
		parentEnv.testForError();
		return index;
		}
	/**
	* Gets the Visual object currently associated with this Node.
	*/
	public VisualNode getVisual() throws NeticaException
		{
		return visual();
		}
	public VisualNode visual() throws NeticaException
		{
		if (visual==null)
			visual=new VisualNode(this);
		return visual;
		}
	/**
	* Gets the specified State of this discrete Node.
	*/
	public State state(int i) throws NeticaException
		{
		// A count of zero or less means the node has no discrete states, as with a continuous
		// node.
		int numStates=getNumStates();
		if (numStates<=0)
			throw new NeticaException("This node does not have discrete states");
		if (i<0 || i>=numStates)
			throw new NeticaException("stateIndex is out of range 0.."+(numStates-1));
		// State objects are cached only for nodes with fewer than 10000 states
		if (numStates<10000)
			{
			// A changed state count discards every cached State object and starts a fresh array.
			if (states==null || states.length!=numStates)
				states=new State[numStates];
			if (states[i]==null)
				states[i]=new State(this,i);
			return states[i];
			}
		// Above the limit, each call returns a new object, so two calls for the same index give
		// different objects.
		return new State(this,i);
		}
	/**
	* Gets the specified State of this discrete Node.
	* @param s The name of the state.
	*/
        public State state(String stateName) throws NeticaException
                {
		// state(int) then range-checks the index returned by the native lookup.
		int index=NETICA.StateNamed_bn(stateName,nodePtr);
		parentEnv.testForError();
                return state(index);
                }
	/**
	* Enters a finding into this discrete Node.
	*/
	public void enterFinding(String stateName) throws NeticaException
		{
		// The name is turned into an index through state(String), which validates it, and then
		// entered as an index finding.
		enterFinding(state(stateName).getIndex());
		}
	/**
	* Gets the posterior belief in a discrete state of this discrete Node.
	*/
	public float getBelief(String stateName) throws NeticaException
		{
		int index=state(stateName).getIndex();
		// The whole belief vector is fetched, and only the entry for the named state is returned.
		float[] beliefs=NETICA.GetNodeBeliefs_bn(nodePtr);
		parentEnv.testForError();
		return beliefs[index];
		}
	/**
	* Gets the conditional probability table for the given parent states.
	*/
	public float[] getCPTable(String parentStates,float[] probs) throws NeticaException
		{
		return getCPTable(parentStatesToIndexes(parentStates),probs);
		}
	public static void setConstructorClassName(String className) throws NeticaException
		{
		setConstructorClass(className);
		}
	public static String getConstructorClassName()
		{
		return getConstructorClass();
		}
	/**
	 * Returns this node itself as its Generic documentation target.
	 */
	public Generic doc()
		{
		return this;
		}
	/**
	 * Returns the State from state(i), which has the same range checks and caching.
	 */
	public Generic docState(int i) throws NeticaException
		{
		return state(i);
		}
	}

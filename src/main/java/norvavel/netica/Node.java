package norvavel.netica;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Java wrapper around one native node pointer; the native node is linked back to this object, so
 * lookups by pointer return this same wrapper.
 */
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
	 * Set to 0 once the native delete callback runs; assertNodeIsViable rejects a Node in that
	 * state.
	 */
	long nodePtr;	// Netica native object pointer
	long callbackPtr;
	Net parentNet;
	private Object userData;
	private VisualNode visual;
	/**
	 * Cache of State handles indexed by state number, filled lazily by state(int) and sized from
	 * the state count at its first use.
	 */
	private State[] states;
	private Hashtable listeners=new Hashtable();
	private static String constructorClass="norvavel.netica.Node";
	public Node(String s,int i,Net n) throws NeticaException
		{
		long l=NETICA.NewNode_bn(s,i,n.netPtr);
		n.parentEnv.testForError();
		hookupToNative(l,n);
		}
	public Node(String s,String s1,Net n) throws NeticaException
		{
		// The state count comes from counting tokens with the same delimiters stringToStates uses,
		// so "low,medium,high" creates 3 states that setStateNames then names.
		long l=NETICA.NewNode_bn(s,new StringTokenizer(s1,",< \t;:.(){}[]>").countTokens(),n.netPtr);
		n.parentEnv.testForError();
		hookupToNative(l,n);
		setStateNames(s1);
		}
	// Used by NodeList (getNodeFromPtr, below) for blank Node creation
	public Node() throws NeticaException {}
	void hookupToNative(long l,Net n) throws NeticaException
		{
		parentNet=n;
		parentEnv=n.parentEnv;
		nodePtr=l;
		// Registering this wrapper on the native node lets getNodeFromPtr return it instead of
		// creating a second Java object for the same node.
		NETICA.SetJavaApiNode_bn(l,this);
		if (getKind()!=DISCONNECTED_NODE)	// So long as it isn't disconnected, place the delete (aka "finalize") event listener
			{
			parentEnv.testForError();
			// callbackPtr is kept because onDeleteCallback and finalize need it to remove this
			// same listener.
			callbackPtr=NETICA.AddNodeListener_bn(l,0,this,-1);
			}
		parentEnv.testForError();
		Util.log("NETICA: created Node: "+getName());
		}
	public static String getConstructorClass()
		{
		return constructorClass;
		}
	/**
	 * The class must exist, build through a no-argument constructor and extend Node; one instance
	 * is created as a test, so its constructor runs here.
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
			throw new NeticaException(NeticaException.NO_SUCH_CLASS_JAVAEXCEPTION,"The class "+className+" could not be found on the classpath.");
			}
		try
			{
			requestedClass.newInstance();
			}
		catch (Exception e)
			{
			throw new NeticaException(NeticaException.INVALID_CLASS_JAVAEXCEPTION,"The class "+className+" does not have a default construtor.");
			}
		if (!nodeClass.isAssignableFrom(requestedClass))
			throw new NeticaException(NeticaException.INVALID_CLASS_JAVAEXCEPTION,className+" is not an extension of norvavel.netica.Node");
		constructorClass=className;
		}
	/**
	 * Handles the native delete event; events for any other object are ignored.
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
		// The listener is removed while nodePtr is still valid, and only then is the pointer
		// cleared.
		NETICA.AddNodeListener_bn(nodePtr,callbackPtr,this,NeticaEvent.NO_EVENT);
		Util.log(" *** Node:onDeleteCallback SUCCESS!!");
		nodePtr=0;
		}
	void assertNodeIsViable() throws NeticaException
		{
		if (parentEnv==null||parentEnv.envPtr==0)
			throw new NeticaException(NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,"The Environ associated with this object has been closed and so this object should no longer be used.");
		if (nodePtr==0)
			throw new NeticaException(NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,"Native node object no longer exists, so this Node should no longer be used.");
		}
	// package internal method used only by NodeList
	static Node getNodeFromPtr(long np,Net n) throws NeticaException
		{
		// Repeated lookups of one native node yield the same Java object, keeping its userData,
		// visual and cached states.
		Node node=NETICA.GetJavaApiNode_bn(np);
		if (node==null)
			{
			try
				{
				// Nodes first seen through a list are built with the configured class, so they can
				// be subclass instances.
				node=(Node)Class.forName(Node.getConstructorClass()).newInstance();
				}
			catch (Exception e)
				{
				throw new NeticaException(NeticaException.INTERNAL_ERROR_JAVAEXCEPTION,"Internal error during Node construction.");
				}
			node.hookupToNative(np,n);
			}
		else if (Util.devel)
			System.out.println("**** SUCCESSFULLY reusing a Node, YIPPEE!!!");
		return node;
		}
	public Net getNet()
		{
		return parentNet;
		}
	public void setStateNames(String s) throws NeticaException
		{
		NETICA.SetNodeStateNames_bn(nodePtr,s);
		parentEnv.testForError();
		}
	public int addLink(Node n) throws NeticaException
		{
		// n becomes a parent of this node, matching the direction used by getParents and
		// reverseLink.
		int i=NETICA.AddLink_bn(n.nodePtr,nodePtr);
		parentEnv.testForError();
		return i;
		}
	public int getNumStates() throws NeticaException
		{
		int i=NETICA.GetNodeNumberStates_bn(nodePtr);
		parentEnv.testForError();
		return i;
		}
	public void setCPTable(int[] is,float[] fs) throws NeticaException
		{
		NETICA.SetNodeProbs_bn(nodePtr,is,fs);
		parentEnv.testForError();
		}
	public void setCPTable(String s,float[] fs) throws NeticaException
		{
		setCPTable(parentStatesToIndexes(s),fs);
		}
	public boolean isDeterministic() throws NeticaException
		{
		boolean flag=NETICA.IsNodeDeterministic_bn(nodePtr);
		parentEnv.testForError();
		return flag;
		}
	public int getType() throws NeticaException
		{
		// Native type codes are offset by 100 to match the constants, e.g. native 2 becomes 102
		// (DISCRETE_TYPE).
		int i=NETICA.GetNodeType_bn(nodePtr)+100;
		parentEnv.testForError();
		return i;
		}
	public boolean hasTable(boolean[] bs) throws NeticaException
		{
		// null is passed through unchanged; only a non-null empty array is rejected.
		if ((bs!=null)&&(bs.length<1))
			throw new NeticaException("Parameter complete[] to Node.hasTable() is of zero length.");
		boolean flag=NETICA.HasNodeTable_bn(nodePtr,bs);
		parentEnv.testForError();
		return flag;
		}
	public int getKind() throws NeticaException
		{
		// Native kind codes are offset by 200, e.g. native 1 becomes 201 (NATURE_NODE).
		int i=NETICA.GetNodeKind_bn(nodePtr)+200;
		parentEnv.testForError();
		return i;
		}
	public void setKind(int i) throws NeticaException
		{
		// Only 201..205 are accepted; the offset of 200 is removed before the value goes to the
		// native call.
		if ((i<NATURE_NODE)||(i>DISCONNECTED_NODE))
			throw new NeticaException("Invalid kind; must be one of: NATURE_NODE, CONSTANT_NODE, DECISION_NODE, UTILITY_NODE, or DISCONNECTED_NODE.");
		NETICA.SetNodeKind_bn(nodePtr,i-200);
		parentEnv.testForError();
		}
	/**
	* Returns the name of the i'th parent.
	*/
	public String getInputName(int i) throws NeticaException
		{
		String s=NETICA.GetNodeInputName_bn(nodePtr,i);
		parentEnv.testForError();
		return s;
		}
	public void setInputName(int i,String s) throws NeticaException
		{
		NETICA.SetNodeInputName_bn(nodePtr,i,s);
		parentEnv.testForError();
		}
	/**
	 * Only the delete listener is detached; the native node itself is left in place.
	 */
	public void finalize() throws NeticaException
		{
		if (nodePtr!=0)
			NETICA.AddNodeListener_bn(nodePtr,callbackPtr,this,NeticaEvent.NO_EVENT);
		}
	public void delete() throws NeticaException
		{
		if (nodePtr==0)
			throw new NeticaException(NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,"Node.delete(): Native node was already deleted.");
		// The name is read before the native delete so the log line can still show it.
		String s=getName();
		NETICA.DeleteNode_bn(nodePtr);
		parentEnv.testForError();
		Util.log("NETICA: deleted Node: "+s);
		}
	public NodeList getParents() throws NeticaException
		{
		long l=NETICA.GetNodeParents_bn(nodePtr);
		parentEnv.testForError();
		return new NodeList(l,parentNet);
		}
	public NodeList getChildren() throws NeticaException
		{
		long l=NETICA.GetNodeChildren_bn(nodePtr);
		parentEnv.testForError();
		return new NodeList(l,parentNet);
		}
	public void deleteLink(int i) throws NeticaException
		{
		NETICA.DeleteLink_bn(i,nodePtr);
		parentEnv.testForError();
		}
	public double[] getLevels() throws NeticaException
		{
		double[] ds=NETICA.GetNodeLevels_bn(nodePtr);
		parentEnv.testForError();
		return ds;
		}
	public void setLevels(double[] ds) throws NeticaException
		{
		// null clears the levels (count 0). A discrete node sends one level per state. Otherwise
		// the count is one less than the array length, e.g. 4 values give a count of 3.
		if (ds==null)
			NETICA.SetNodeLevels_bn(nodePtr,0,null);
		else if (getType()==DISCRETE_TYPE)
			NETICA.SetNodeLevels_bn(nodePtr,getNumStates(),ds);
		else
			NETICA.SetNodeLevels_bn(nodePtr,ds.length-1,ds);
		parentEnv.testForError();
		}
	public void switchParent(int i,Node n) throws NeticaException
		{
		// A null node is sent as pointer 0.
		if (n==null)
			NETICA.SwitchNodeParent_bn(i,nodePtr,0);
		else
			NETICA.SwitchNodeParent_bn(i,nodePtr,n.nodePtr);
		parentEnv.testForError();
		}
	public String getEquation() throws NeticaException
		{
		String s=NETICA.GetNodeEquation_bn(nodePtr);
		parentEnv.testForError();
		return s;
		}
	public void setEquation(String s) throws NeticaException
		{
		NETICA.SetNodeEquation_bn(nodePtr,s);
		parentEnv.testForError();
		}
	public void equationToTable(int i,boolean flag,boolean flag1) throws NeticaException
		{
		NETICA.EquationToTable_bn(nodePtr,i,flag,flag1);
		parentEnv.testForError();
		}
	public float[] getCPTable(int[] indexes,float[] fs) throws NeticaException
		{
		float[] curpt=NETICA.GetNodeProbs_bn(nodePtr,indexes,fs);
		parentEnv.testForError();
		return curpt;
		}
	/**
	 * Only element 0 of is1 is written. A null or empty array is replaced by a new one-element
	 * array; otherwise the caller's array is returned.
	 */
	public int[] getStateFuncTable(int[] is,int[] is1) throws NeticaException
		{
		if (is1==null||is1.length==0)
			{
			is1=new int[1];
			is1[0]=NETICA.GetNodeFuncState_bn(nodePtr,is);
			parentEnv.testForError();
			return is1;
			}
		is1[0]=NETICA.GetNodeFuncState_bn(nodePtr,is);
		parentEnv.testForError();
		return is1;
		}
	public void setStateFuncTable(int[] is,int i) throws NeticaException
		{
		NETICA.SetNodeFuncState_bn(nodePtr,is,i);
		parentEnv.testForError();
		}
	/**
	 * Same convention as getStateFuncTable: only ds[0] is written, and null or empty gets a new
	 * one-element array.
	 */
	public double[] getRealFuncTable(int[] is,double[] ds) throws NeticaException
		{
		if (ds==null||ds.length==0)
			{
			ds=new double[1];
			ds[0]=NETICA.GetNodeFuncReal_bn(nodePtr,is);
			parentEnv.testForError();
			return ds;
			}
		ds[0]=NETICA.GetNodeFuncReal_bn(nodePtr,is);
		parentEnv.testForError();
		return ds;
		}
	public void setRealFuncTable(int[] is,double d) throws NeticaException
		{
		NETICA.SetNodeFuncReal_bn(nodePtr,is,d);
		parentEnv.testForError();
		}
	/**
	 * Same convention as getRealFuncTable.
	 */
	public double[] getExperTable(int[] is,double[] ds) throws NeticaException
		{
		if (ds==null||ds.length==0)
			{
			ds=new double[1];
			ds[0]=NETICA.GetNodeExperience_bn(nodePtr,is);
			parentEnv.testForError();
			return ds;
			}
		ds[0]=NETICA.GetNodeExperience_bn(nodePtr,is);
		parentEnv.testForError();
		return ds;
		}
	public void setExperTable(int[] is,double d) throws NeticaException
		{
		NETICA.SetNodeExperience_bn(nodePtr,is,d);
		parentEnv.testForError();
		}
	public void fadeCPTable(double d) throws NeticaException
		{
		NETICA.FadeCPTable_bn(nodePtr,d);
		parentEnv.testForError();
		}
	public void deleteTables() throws NeticaException
		{
		NETICA.DeleteNodeTables_bn(nodePtr);
		parentEnv.testForError();
		}
	public void reverseLink(Node n) throws NeticaException
		{
		NETICA.ReverseLink_bn(n.nodePtr,nodePtr);
		parentEnv.testForError();
		}
	public void enterFinding(int i) throws NeticaException
		{
		NETICA.EnterFinding_bn(nodePtr,i);
		parentEnv.testForError();
		}
	public void enterFindingNot(int i) throws NeticaException
		{
		NETICA.EnterFindingNot_bn(nodePtr,i);
		parentEnv.testForError();
		}
	public void enterValue(double d) throws NeticaException
		{
		NETICA.EnterNodeValue_bn(nodePtr,d);
		parentEnv.testForError();
		}
	public void enterLikelihood(float[] fs) throws NeticaException
		{
		NETICA.EnterNodeLikelihood_bn(nodePtr,fs);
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
		int i=NETICA.GetNodeFinding_bn(nodePtr);
		parentEnv.testForError();
		return i;
		}
	public double getValueEntered() throws NeticaException
		{
		double d=NETICA.GetNodeValueEntered_bn(nodePtr);
		parentEnv.testForError();
		return d;
		}
	public int calcState() throws NeticaException
		{
		int i=NETICA.CalcNodeState_bn(nodePtr);
		parentEnv.testForError();
		return i;
		}
	public double calcValue() throws NeticaException
		{
		double d=NETICA.CalcNodeValue_bn(nodePtr);
		parentEnv.testForError();
		return d;
		}
	public float[] getExpectedUtils() throws NeticaException
		{
		float[] utils=NETICA.GetNodeExpectedUtils_bn(nodePtr);
		parentEnv.testForError();
		return utils;
		}
	public double getExpectedValue(double[] ds) throws NeticaException
		{
		// ds receives at most two values: [0] the returned expected value and [1] the extra value
		// written into ds1. A shorter array gets only what fits, and null gets nothing.
		double[] ds1=new double[1];
		double d=NETICA.GetNodeExpectedValue_bn(nodePtr,ds1,null,null);
		parentEnv.testForError();
		if (ds!=null)
			{
			if (ds.length>0)
				ds[0]=d;
			if (ds.length>1)
				ds[1]=ds1[0];
			}
		return d;
		}
	public boolean isBeliefUpdated() throws NeticaException
		{
		boolean flag=NETICA.IsBeliefUpdated_bn(nodePtr);
		parentEnv.testForError();
		return flag;
		}
	/**
	 * Token i is resolved against the i-th node in nodelist and "*" becomes EVERY_STATE, e.g.
	 * "true,*,low" gives {index of true in node 0, -5, index of low in node 2}. Null input returns
	 * null, and more tokens than nodes makes nodelist.get throw.
	 */
	static int[] stringToStates(String s,NodeList nodelist) throws NeticaException
		{
		if (s==null)
			return null;
		// Any of these characters splits a token, so a state name containing one cannot be matched
		// here.
		StringTokenizer stringtokenizer=new StringTokenizer(s,",< \t;:.(){}[]>");
		int[] is=new int[stringtokenizer.countTokens()];
		int i=0;
		while (stringtokenizer.hasMoreTokens())
			{
			String s1=stringtokenizer.nextToken();
			if (s1.equals("*"))
				is[i++]=EVERY_STATE;
			else
				{
				is[i]=NETICA.StateNamed_bn(s1,((Node)nodelist.get(i)).nodePtr);
				i++;
				}
			}
		return is;
		}
	public int[] parentStatesToIndexes(String s) throws NeticaException
		{
		int[] is=stringToStates(s,getParents());
		parentEnv.testForError();
		return is;
		}
	public float[] getBeliefs() throws NeticaException
		{
		float[] beliefs=NETICA.GetNodeBeliefs_bn(nodePtr);
		parentEnv.testForError();
		return beliefs;
		}
	public int getInputIndex(String s) throws NeticaException
		{
		int i=NETICA.InputNamed_bn(s,nodePtr);
		parentEnv.testForError();
		return i;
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
		int j=getNumStates();
		// Zero or fewer states is taken to mean the node has no discrete states.
		if (j<=0)
			throw new NeticaException("This node does not have discrete states");
		if (i<0 || i>=j)
			throw new NeticaException("stateIndex is out of range 0.."+(j-1));
		// State objects are cached only for nodes with fewer than 10000 states
		if (j<10000)
			{
			if (states==null || states.length!=j)
				states=new State[j];
			if (states[i]==null)
				states[i]=new State(this,i);
			return states[i];
			}
		// Above the cache limit a new State is returned on each call, so two calls give different
		// objects.
		return new State(this,i);
		}
	/**
	* Gets the specified State of this discrete Node.
	* @param s The name of the state.
	*/
        public State state(String s) throws NeticaException
                {
		// The native lookup turns the name into an index; state(int) then applies its range
		// checks.
		int i=NETICA.StateNamed_bn(s,nodePtr);
		parentEnv.testForError();
                return state(i);
                }
	/**
	* Enters a finding into this discrete Node.
	*/
	public void enterFinding(String s) throws NeticaException
		{
		enterFinding(state(s).getIndex());
		}
	/**
	* Gets the posterior belief in a discrete state of this discrete Node.
	*/
	public float getBelief(String s) throws NeticaException
		{
		int i=state(s).getIndex();
		float[] fs=NETICA.GetNodeBeliefs_bn(nodePtr);
		parentEnv.testForError();
		// The beliefs array is ordered by state index.
		return fs[i];
		}
	/**
	* Gets the conditional probability table for the given parent states.
	*/
	public float[] getCPTable(String s,float[] fs) throws NeticaException
		{
		return getCPTable(parentStatesToIndexes(s),fs);
		}
	public static void setConstructorClassName(String s) throws NeticaException
		{
		setConstructorClass(s);
		}
	public static String getConstructorClassName()
		{
		return getConstructorClass();
		}
	/**
	 * A Node documents itself.
	 */
	public Generic doc()
		{
		return this;
		}
	public Generic docState(int i) throws NeticaException
		{
		return state(i);
		}
	}

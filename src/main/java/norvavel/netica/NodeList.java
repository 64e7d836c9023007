package norvavel.netica;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Vector of Node that may hold null entries in place of null native pointers.
 */
public class NodeList extends Vector
	{
	Net parentNet;
	Environ parentEnv;
	public NodeList(int initialCapacity,Net net) throws NeticaException
		{
		super(initialCapacity);
		parentNet=net;
		parentEnv=net.parentEnv;
		Util.log("NETICA: created empty NodeList of initialCapacity: "+initialCapacity);
		}
	public NodeList(Net net) throws NeticaException
		{
		this(100,net);
		}
	public NodeList(NodeList nodelist) throws NeticaException
		{
		super(nodelist);
		parentNet=nodelist.parentNet;
		parentEnv=nodelist.parentEnv;
		Util.log("NETICA: copy constructed a NodeList of length: "+size());
		}
	// package internal method for native NodeList constructor
	NodeList(long nodeListPtr,Net net) throws NeticaException
		{
		// Copies a native node list into Java wrappers, reusing any wrapper already attached to a
		// native node.
		super(100);
		parentNet=net;
		parentEnv=net.parentEnv;
		int length=NETICA.LengthNodeList_bn(nodeListPtr);
		parentEnv.testForError();
		if (length<0)
			throw new NeticaException(NeticaException.INTERNAL_ERROR_JAVAEXCEPTION,"Internal System Error; invalid native Netica nodelist");
		for (int j=0;j<length;j++)
			{
			long nodePtr=NETICA.NthNode_bn(nodeListPtr,j);
			// A zero pointer is kept as null so positions still line up with the native list.
			if (nodePtr==0)
				add(null);
			else 
				add(Node.getNodeFromPtr(nodePtr,net));
			}
		Util.log("NETICA: created NodeList of length: "+length);
		}
	public Net getNet()
		{
		return parentNet;
		}
	/**
	 * Each call builds a new native list. Null entries go in as pointer 0 at the same index, and
	 * the call throws if the nodes come from more than one net.
	 */
	synchronized long getNodeListPtr() throws NeticaException
		{
		// Build a native node list holding the same nodes, in order
		long nodeListPtr=NETICA.NewNodeList_bn(0,parentEnv.envPtr);
		Enumeration enumeration=elements();
		int i=0;
		Net net=null;
		while (enumeration.hasMoreElements())
			{
			Node node=(Node)enumeration.nextElement();
			if (node==null)
				NETICA.AddNodeToList_bn(0,nodeListPtr,i++);
			else
				{
				if (net==null)
					net=node.getNet();
				else if (node.getNet()!=net)
					{
					NETICA.DeleteNodeList_bn(nodeListPtr);
					throw new NeticaException("Nodelist has nodes from different nets: "+net.getName()+" and "+node.getNet().getName());
					}
				Util.log("nodelist["+i+"]="+node.getName());
				NETICA.AddNodeToList_bn(node.nodePtr,nodeListPtr,i++);
				}
			}
		return nodeListPtr;
		}
	public Node getNode(int i) throws ArrayIndexOutOfBoundsException
		{
		return (Node)get(i);
		}
	/**
	* Takes a list of states coming from nodes in srcNodes and maps them
	* into an ordered array of states corresponding to a different nodelist.
	* 
	* @param srcStates The states in an array, corresponding to the nodes in srcNodes.
	* @param srcNodes A list of nodes that have valid states in srcStates[]
	* @param destNodes The output destination order of the nodes
	*/
	public static int[] mapStateList(int[] srcStates,NodeList srcNodes,NodeList destNodes) throws NeticaException
		{
		// Reorders states to follow destNodes, e.g. srcNodes [A,B], srcStates [1,0], destNodes
		// [B,A] give [0,1]. indexOf finds the first match, so a node listed twice fills one slot
		// and the other slot stays 0.
		if ((srcStates.length!=srcNodes.size())||(srcStates.length!=destNodes.size()))
			throw new NeticaException("srcStates.length, srcNodes.size(), and destNodes.size() must all be of equal length.");
		// Test integrity of input NodeLists
		srcNodes.testIntegrity();
		destNodes.testIntegrity();
		// Allocate target result array
		int[] destStates=new int[srcStates.length];
		Node node;
		// Fill data into output array in correct order
		for (int i=0;i<srcNodes.size();i++)
			{
			node=(Node)srcNodes.get(i);
			int j=destNodes.indexOf(node);
			if (j<0)
				throw new NeticaException("The destination NodeList does not contain the same nodes as the source node. In particular, "+node+" is missing.");
			destStates[j]=srcStates[i];
			}
		return destStates;
		}
	/**
	* Check that all non-null elements of a nodelist are from the same net.
	*/
	void testIntegrity() throws NeticaException
		{
		Node node;
		Enumeration enumeration=elements();
		Net net=null;
		while (enumeration.hasMoreElements())
			{
			node=(Node)enumeration.nextElement();
			if (node==null)
				continue;
			if (net==null)
				net=node.getNet();
			else if (node.getNet()!=net)
				throw new NeticaException("Nodelist has nodes from different nets: "+net.getName()+" and "+node.getNet().getName());
			}
		}
	/**
	* Test that a nodelist only has elements from the specified net (excepting null elements);
	*/
	void testFromNet(Net net) throws NeticaException
		{
		Node node;
		Enumeration enumeration;
		// A null net turns the check off.
		if (net==null)
			return;
		enumeration=elements();
		while (enumeration.hasMoreElements())
			{
			node=(Node)enumeration.nextElement();
			if (node!=null&&node.getNet()!=net)
				throw new NeticaException("Nodelist has nodes that are from : "+node.getNet().getName()+", when they should all be from "+net.getName());
			}
		}
	}

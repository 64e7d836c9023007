/*
 * One state of a discrete node, holding its owner and index; its numeric value is the entry at
 * that index in the owner's levels array, read and written through Node.getLevels and setLevels.
 */
package norvavel.netica;

public class State extends Generic
	{
	Node parent;
	int stateIndex=-1;
	State(Node node,int index) throws NeticaException
		{
		stateIndex=index;
		parent=node;
		parentEnv=node.parentEnv;
		}
	public int getIndex()
		{
		return stateIndex;
		}
	public Node getNode()
		{
		return parent;
		}
	public double getNumeric() throws NeticaException
		{
		double[] levels=getNode().getLevels();
		if (levels==null)
			throw new NeticaException("Levels have not yet been assigned to this discrete state.  Call setNumeric() or Node.setLevels() first.");
		return levels[stateIndex];
		}
	/**
	 * Only continuous nodes are rejected. A missing levels array starts as zeros of numStates
	 * length, so setting state 1 of a three-state node to v writes {0, v, 0}.
	 */
	public void setNumeric(double value) throws NeticaException
		{
		if (getNode().getType()==Node.CONTINUOUS_TYPE)
			throw new NeticaException("Node.setNumeric() can only be called on discrete nodes (i.e., where node.getType() == Node.DISCRETE_TYPE).");
		double[] levels=getNode().getLevels();
		if (levels==null)
			levels=new double[getNode().getNumStates()];
		levels[stateIndex]=value;
		getNode().setLevels(levels);
		}
	}

/*
 * Wraps a native sensitivity object built for one target node and a list of finding nodes,
 * selected by the what code. Each query passes one finding node's pointer. finalize frees the
 * native object once and zeroes the pointer, so a second call does nothing.
 */
package norvavel.netica;

public class Sensitivity
	{
	public static final int ENTROPY_SENSV=2;
	public static final int REAL_SENSV=4;
	public static final int VARIANCE_SENSV=256;
	long sensitivityPtr;
	Environ parentEnv;
	public Sensitivity(Node targetNode,NodeList findingNodes,int what) throws NeticaException
		{
		parentEnv=targetNode.parentEnv;
		// The node list is turned into a new native list for this call, and deleted after it.
		long nodeListPtr=findingNodes.getNodeListPtr();
		sensitivityPtr=NETICA.NewSensvToFinding_bn(targetNode.nodePtr,nodeListPtr,what);
		// The temporary native list is freed before the error test, so it is released even when
		// creation fails.
		NETICA.DeleteNodeList_bn(nodeListPtr);
		parentEnv.testForError();
		}
	public double getMutualInfo(Node findingNode) throws NeticaException
		{

		double mutualInfo=NETICA.MutualInfo_bn(sensitivityPtr,findingNode.nodePtr);
		parentEnv.testForError();
		return mutualInfo;
		}
	public double getVarianceOfReal(Node findingNode) throws NeticaException
		{
		double variance=NETICA.VarianceOfReal_bn(sensitivityPtr,findingNode.nodePtr);
		parentEnv.testForError();
		return variance;
		}
	/**
	 * Returns at once when the pointer is already 0.
	 */
	public void finalize() throws NeticaException
		{
		if (sensitivityPtr==0)
			return;
		NETICA.DeleteSensvToFinding_bn(sensitivityPtr);
		parentEnv.testForError();
		sensitivityPtr=0;
		}
	}

package norvavel.netica;

/**
 * Holds a native sensitivity object, which finalize releases.
 */
public class Sensitivity
	{
	public static final int ENTROPY_SENSV=2;
	public static final int REAL_SENSV=4;
	public static final int VARIANCE_SENSV=256;
	long sensitivityPtr;
	Environ parentEnv;
	public Sensitivity(Node n,NodeList nodelist,int i) throws NeticaException
		{
		parentEnv=n.parentEnv;
		// The node list is turned into a new native list for this call, and deleted after it.
		long l=nodelist.getNodeListPtr();
		sensitivityPtr=NETICA.NewSensvToFinding_bn(n.nodePtr,l,i);
		NETICA.DeleteNodeList_bn(l);
		parentEnv.testForError();
		}
	public double getMutualInfo(Node n) throws NeticaException
		{

		double d=NETICA.MutualInfo_bn(sensitivityPtr,n.nodePtr);
		parentEnv.testForError();
		return d;
		}
	public double getVarianceOfReal(Node n) throws NeticaException
		{
		double d=NETICA.VarianceOfReal_bn(sensitivityPtr,n.nodePtr);
		parentEnv.testForError();
		return d;
		}
	public void finalize() throws NeticaException
		{
		if (sensitivityPtr==0)
			return;
		NETICA.DeleteSensvToFinding_bn(sensitivityPtr);
		parentEnv.testForError();
		// Zeroing the pointer makes a second finalize call return early instead of deleting again.
		sensitivityPtr=0;
		}
	}

package norvavel.netica;

import java.io.InputStream;

/** This class is just a wrapper for the Netica-J API tester functions.
 *
 * You only need create one when writing programs to test Bayes Nets.
 *
 */
public class NetTester
{
	long netTesterPtr = 0;
	Environ parentEnv;

	/** constructor
	 *
	 *   @param testNodes A NodeList containing all of the valued nodes which
	 			are to be tested.  Null is not allowed.
	 *   @param unobsNodes A NodeList of the nodes left unobserved. Null is not allowed.
	 *   @param bootstrapTrials The number of bootstrap trials to
	 			carry out on each call to TestWithFile().
	 *
	 *	@exception NeticaException Occurs if the are any errors during the
	 			creation of the NetTester.
	 */
	public NetTester(NodeList testNodes, NodeList unobsNodes, int bootstrapTrials)
	throws NeticaException
	{
		// The environment is taken from testNodes, so the unobsNodes list is assumed to belong to the same
		// environment for error checks to cover this call.
		parentEnv = testNodes.parentEnv;
		netTesterPtr = NETICA.NewNetTester_bn(
			testNodes.getNodeListPtr(),
			unobsNodes.getNodeListPtr(),
			bootstrapTrials);
		// A failed creation surfaces here as a NeticaException; netTesterPtr may then hold
		// whatever the native call returned.
		parentEnv.testForError();
	}

	/** Deletes the NetTester and all of its associated resources.
	 *
	 *	@exception NeticaException Occurs if there are any errors during the
			finalization of the NetTester.
	 */
	public void finalize()
	throws NeticaException
	{
		// A zero pointer marks an already deleted tester, so calling finalize again does nothing.
		if (netTesterPtr == 0)
			return;
		NETICA.DeleteNetTester_bn(netTesterPtr);
		parentEnv.testForError();
		// Cleared only after the error check, so if deletion reports an error the pointer stays
		// set and a later finalize retries.
		netTesterPtr = 0;
	}


	/** This test with a file, given as an input stream.
	 *
	 *	@exception NeticaException Occurs if there any problems reading
			from the file, or if there are any errors during the
			opening of the file.
	*/
	void testWithFile(InputStream stream)
	throws NeticaException
	{
		// The Streamer is owned by this method and released after the test.
		Streamer str = new Streamer(stream, parentEnv);

		testWithFile(str);
		// If testing throws, this line is skipped and the Streamer is left for garbage collection
		// instead.
		str.finalize();
	}


	/** Tests the Bayes net with the case data of the given stream.
	*/
	public void testWithFile(Streamer str)
	throws NeticaException
	{
		// Results accumulate in the native tester, so the getters reflect every file tested so
		// far.
		NETICA.TestWithFile_bn(netTesterPtr, str.streamPtr);
        parentEnv.testForError();
	}



	/** Returns the value in the confusion matrix at the given
		indices. These indicate an actual state and a predicted state of
		the node given those indices.
		<P>

		The indices range from 0 to one less than the number of states.
	*/
	public double getConfusion(Node node, int actual, int predicted)
	throws NeticaException
	{
		// Indices outside the node's state range are reported through the error check below, not
		// by Java.
		double result = NETICA.GetTestConfusion_bn(netTesterPtr,
			node.nodePtr, actual, predicted);
		parentEnv.testForError();
		return result;
    }


	/** This returns the error rate for the node as calculated during
		the testing.
	 */
	public double getErrorRate(Node node)
	throws NeticaException
	{
		double result = NETICA.GetTestErrorRate_bn(netTesterPtr, node.nodePtr);
		parentEnv.testForError();
		return result;
    }


	/** This returns the logarithmic loss for the node as calculated during
		the testing on the given node.
	*/
	public double getLogLoss(Node node)
	throws NeticaException
	{
		double result = NETICA.GetTestLogLoss_bn(netTesterPtr, node.nodePtr);
		parentEnv.testForError();
		return result;
    }


	/** This returns the quadratic loss for the node which was calculated during
		the testing on the given node.
	*/
	public double getQuadraticLoss(Node node)
	throws NeticaException
	{
		double result = NETICA.GetTestQuadraticLoss_bn(netTesterPtr,
			node.nodePtr);
		parentEnv.testForError();
		return result;
    }


}

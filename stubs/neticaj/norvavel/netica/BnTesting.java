package norvavel.netica;

import norvavel.netica.BnObj.BnList;
import norvavel.netica.BnObj.BnStream;

/**
 * Stand-in for the native layer: net testing and sensitivity to findings (standin.md section 7).
 */
final class BnTesting
{
	/** A net tester. */
	static final class Tester extends BnObj
	{
	}

	/** A sensitivity to findings. */
	static final class Sensv extends BnObj
	{
	}

	static Tester newTester(BnList test, BnList unobserved, int trials)
	{
		throw NeticaJ.notDone("net testing");
	}

	static void testWithFile(Tester t, BnStream s)
	{
		throw NeticaJ.notDone("net testing");
	}

	static double confusion(Tester t, BnNode node, int actual, int predicted)
	{
		throw NeticaJ.notDone("net testing");
	}

	static double errorRate(Tester t, BnNode node)
	{
		throw NeticaJ.notDone("net testing");
	}

	static double logLoss(Tester t, BnNode node)
	{
		throw NeticaJ.notDone("net testing");
	}

	static double quadraticLoss(Tester t, BnNode node)
	{
		throw NeticaJ.notDone("net testing");
	}

	static Sensv newSensv(BnNode target, BnList nodes, int what)
	{
		throw NeticaJ.notDone("sensitivity to findings");
	}

	static double mutualInfo(Sensv s, BnNode node)
	{
		throw NeticaJ.notDone("sensitivity to findings");
	}

	static double varianceOfReal(Sensv s, BnNode node)
	{
		throw NeticaJ.notDone("sensitivity to findings");
	}
}

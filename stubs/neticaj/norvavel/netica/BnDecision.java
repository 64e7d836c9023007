package norvavel.netica;

import norvavel.netica.BnObj.BnList;

/**
 * Stand-in for the native layer: decision nets (standin.md section 9).
 */
final class BnDecision
{
	static double[] expectedUtils(BnNode decision)
	{
		throw NeticaJ.notDone("decision nets");
	}

	static void optimize(BnList list)
	{
		throw NeticaJ.notDone("decision nets");
	}
}

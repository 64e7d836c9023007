package norvavel.netica;

import norvavel.netica.BnObj.BnList;
import norvavel.netica.BnObj.BnStream;

/**
 * Stand-in for the native layer: case files, learning and random cases (standin.md section 6).
 */
final class BnCaseFile
{
	static long writeCase(BnList list, BnStream s, long n, double weight)
	{
		throw NeticaJ.notDone("writing a case");
	}

	static void readCase(long[] pos, BnStream s, BnList list, long[] ids, double[] weights)
	{
		throw NeticaJ.notDone("reading a case");
	}

	static int generateRandomCase(BnList list, int seed, double existence)
	{
		throw NeticaJ.notDone("generating a random case");
	}

	static void reviseByFindings(BnList list, int seed, double degree)
	{
		throw NeticaJ.notDone("learning from findings");
	}

	static void reviseByCaseFile(BnStream s, BnList list, int seed, double degree)
	{
		throw NeticaJ.notDone("learning from a case file");
	}
}

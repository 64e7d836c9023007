package norvavel.netica;

/**
 * Stand-in for the native layer: equations (standin.md section 8).
 */
final class BnEquation
{
	static void set(BnNode node, String equation)
	{
		throw NeticaJ.notDone("equations");
	}

	static void toTable(BnNode node, int samples, boolean sampleUncertain, boolean addExisting)
	{
		throw NeticaJ.notDone("equations");
	}

	/** The value of the node's deterministic equation at its inputs' values x; UNDEF when it has none. */
	static double value(BnNode node, double[] x)
	{
		if (node.equation.isEmpty())
			return NeticaJ.UNDEF;
		throw NeticaJ.notDone("equations");
	}

	/** The state of a value: the nearest level, the interval holding it, or the index it rounds to; -1 if none. */
	static int stateOf(BnNode node, double x)
	{
		double[] levels = node.levels;
		if (levels == null)
		{
			long s = Math.round(x);
			return s >= 0 && s < node.numStates() ? (int) s : -1;
		}
		if (node.continuous)
			return node.stateOfLevel(x);
		int best = 0;
		for (int i = 1; i < levels.length; i++)
			if (Math.abs(levels[i] - x) < Math.abs(levels[best] - x))
				best = i;
		return best;
	}
}

package norvavel.netica;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norvavel.netica.BnObj.BnList;
import norvavel.netica.BnObj.BnStream;

/**
 * Stand-in for the native layer: net testing and sensitivity to findings.
 * Both work on beliefs given an evidence map, so the net's own findings stay as they are.
 */
final class BnTesting
{
	/** A net tester: its nodes and, per test node, the sums of its tests. */
	static final class Tester extends BnObj
	{
		BnNet net;
		ArrayList<BnNode> test, unobserved;
		int trials;
		/** Per test node: weight of cases, weight wrong, sum of log loss, sum of quadratic loss, then the confusion matrix (actual slowest). */
		final HashMap<BnNode, double[]> sums = new HashMap<>();
	}

	/** A sensitivity to findings: its target, its nodes and the measures it was made for. */
	static final class Sensv extends BnObj
	{
		BnNode target;
		ArrayList<BnNode> nodes;
		int what;
	}

	static Tester newTester(BnList test, BnList unobserved, int trials)
	{
		BnNet net = BnInference.netOf(test);
		Tester t = NeticaJ.register(new Tester(), test.env);
		t.net = net;
		t.test = new ArrayList<>(test.nodes);
		t.unobserved = new ArrayList<>(unobserved.nodes);
		t.trials = trials;
		for (BnNode n : t.test)
			t.sums.put(n, new double[4 + n.numStates() * n.numStates()]);
		return t;
	}

	/** Adds the tests of every case of the file; nothing is added when a case can't be tested. */
	static void testWithFile(Tester t, BnStream s)
	{
		HashMap<BnNode, double[]> add = new HashMap<>();
		for (BnCaseFile.Case c : BnCaseFile.read(s, t.net))
		{
			HashMap<BnNode, double[]> ev = new HashMap<>();
			for (BnNode n : t.net.nodes)
				if (n.takesPart())
				{
					int st = t.test.contains(n) || t.unobserved.contains(n) ? -1 : c.state(n);
					ev.put(n, st < 0 ? null : new double[n.numStates()]);
					if (st >= 0)
						ev.get(n)[st] = 1;
				}
			for (BnNode n : t.test)
			{
				int a = c.state(n), k = n.numStates(), pr = 0;
				if (a < 0)
					continue;
				double[] b = BnInference.normalise(BnInference.joint(t.net, List.of(n), ev, null, false), t.net);
				double q = 1 - 2 * b[a];
				for (int i = 0; i < k; i++)
				{
					q += b[i] * b[i];
					if (b[i] > b[pr])
						pr = i;
				}
				double[] x = add.computeIfAbsent(n, m -> new double[4 + k * k]);
				x[0] += c.weight;
				x[1] += pr != a ? c.weight : 0;
				x[2] -= c.weight * Math.log(b[a]);
				x[3] += c.weight * q;
				x[4 + a * k + pr] += c.weight;
			}
		}
		add.forEach((n, x) -> {
			for (int i = 0; i < x.length; i++)
				t.sums.get(n)[i] += x[i];
		});
	}

	private static double[] sums(Tester t, BnNode node)
	{
		if (!t.sums.containsKey(node))
			throw new BnFail("node " + node.name + " is not a test node of the net tester");
		return t.sums.get(node);
	}

	/** The mean of sum i over the weight of cases, or the undefined number when there were none. */
	private static double mean(Tester t, BnNode node, int i)
	{
		double[] x = sums(t, node);
		return x[0] > 0 ? x[i] / x[0] : NeticaJ.UNDEF;
	}

	static double confusion(Tester t, BnNode node, int actual, int predicted)
	{
		double[] x = sums(t, node);
		node.checkState(actual);
		node.checkState(predicted);
		return x[4 + actual * node.numStates() + predicted];
	}

	static double errorRate(Tester t, BnNode node)		{ return mean(t, node, 1); }
	static double logLoss(Tester t, BnNode node)		{ return mean(t, node, 2); }
	static double quadraticLoss(Tester t, BnNode node)	{ return mean(t, node, 3); }

	static Sensv newSensv(BnNode target, BnList nodes, int what)
	{
		Sensv s = NeticaJ.register(new Sensv(), target.env);
		s.target = target;
		s.nodes = new ArrayList<>(nodes.nodes);
		s.what = what;
		return s;
	}

	/** P(target state a, node state b | findings) as [a][b], for a measure that needs one of the bits of need. */
	private static double[][] joint(Sensv s, BnNode node, int need, String measure)
	{
		BnNode t = s.target;
		if ((s.what & need) == 0)
			throw new BnFail("the sensitivity of node " + t.name + " was not made for " + measure);
		if (!s.nodes.contains(node))
			throw new BnFail("node " + node.name + " is not among the nodes of the sensitivity of node " + t.name);
		double[] p = BnInference.normalise(BnInference.joint(t.net, node == t ? List.of(t) : List.of(t, node), null, null, false), t.net);
		int kt = t.numStates(), kn = node.numStates();
		double[][] j = new double[kt][kn];
		for (int a = 0; a < kt; a++)
			for (int b = 0; b < kn; b++)
				j[a][b] = node != t ? p[a * kn + b] : a == b ? p[a] : 0;
		return j;
	}

	/** Sum over a, b of P(a, b) log2 (P(a, b) / (P(a) P(b))). */
	static double mutualInfo(Sensv s, BnNode node)
	{
		double[][] j = joint(s, node, Sensitivity.ENTROPY_SENSV, "mutual information");
		double[] pa = new double[j.length], pb = new double[j[0].length];
		for (int a = 0; a < pa.length; a++)
			for (int b = 0; b < pb.length; b++)
			{
				pa[a] += j[a][b];
				pb[b] += j[a][b];
			}
		double mi = 0;
		for (int a = 0; a < pa.length; a++)
			for (int b = 0; b < pb.length; b++)
				if (j[a][b] > 0)
					mi += j[a][b] * Math.log(j[a][b] / (pa[a] * pb[b])) / Math.log(2);
		return mi;
	}

	/** Var(X) - sum over b of P(b) Var(X | b), which is sum over b of E(X; b)^2 / P(b) - E(X)^2. */
	static double varianceOfReal(Sensv s, BnNode node)
	{
		double[][] j = joint(s, node, Sensitivity.REAL_SENSV | Sensitivity.VARIANCE_SENSV, "variance of real");
		if (s.target.levels == null)
			throw new BnFail("node " + s.target.name + " has no levels, so it has no variance of real");
		double between = 0, mean = 0;
		for (int b = 0; b < j[0].length; b++)
		{
			double pb = 0, m = 0;
			for (int a = 0; a < j.length; a++)
			{
				pb += j[a][b];
				m += j[a][b] * BnInference.number(s.target, a);
			}
			between += pb > 0 ? m * m / pb : 0;
			mean += m;
		}
		return between - mean * mean;
	}
}

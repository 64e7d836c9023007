package norvavel.netica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvavel.netica.BnObj.BnList;

/**
 * Stand-in for the native layer: decision nets. A decision given an option
 * has no table of its own and a one-hot finding; the other decisions act by their findings, else
 * their function tables (uniformly without either). Utility nodes' inputs with no parent taking part are averaged out.
 */
final class BnDecision
{
	/** The summed expected utility of the net's utility nodes; NaN when the evidence is impossible. */
	private static double utility(BnNet net, Map<BnNode, double[]> evidence, Set<BnNode> free)
	{
		double sum = 0;
		for (BnNode u : net.nodes)
			if (u.kind == 4)
			{
				ArrayList<BnNode> q = new ArrayList<>();
				for (BnNode.Input in : u.inputs)
					if (in.parent != null && in.parent.takesPart() && !q.contains(in.parent))
						q.add(in.parent);
				double[] p = BnInference.joint(net, q, evidence, free, false);
				double total = 0;
				for (double x : p)
					total += x;
				if (!(total > 0))
					return Double.NaN;
				for (int r = 0; r < u.numRows(); r++)
				{
					int[] c = u.config(r), st = new int[q.size()];
					Arrays.fill(st, -1);
					double w = 1 / total;
					for (int i = 0; i < c.length; i++)
					{
						int k = q.indexOf(u.inputs.get(i).parent);
						if (k < 0)
							w /= u.inputs.get(i).states;
						else if (st[k] >= 0 && st[k] != c[i])
							w = 0;
						else
							st[k] = c[i];
					}
					int j = 0;
					for (int k = 0; k < st.length; k++)
						j = j * q.get(k).numStates() + st[k];
					w *= p[j];
					if (w > 0 && (u.funcReal == null || u.funcReal[r] == NeticaJ.UNDEF))
						throw new BnFail("utility node " + u.name + " has no utility for row " + r);
					if (w > 0)
						sum += w * u.funcReal[r];
				}
			}
		return sum;
	}

	/** A vector that is 1 at s. */
	private static double[] oneHot(int n, int s)
	{
		double[] v = new double[n];
		v[s] = 1;
		return v;
	}

	/** Each option's expected utility given the evidence, d among free; NaN for an impossible one. */
	private static double[] utils(BnNode d, HashMap<BnNode, double[]> evidence, Set<BnNode> free)
	{
		double[] eu = new double[d.numStates()];
		for (int o = 0; o < eu.length; o++)
		{
			evidence.put(d, oneHot(eu.length, o));
			eu[o] = utility(d.net, evidence, free);
		}
		return eu;
	}

	private static void check(BnNode d)
	{
		if (d.kind != 3 || d.numStates() == 0)
			throw new BnFail("node " + d.name + " is not a decision node with states");
		BnInference.needCompiled(d.net);
	}

	static double[] expectedUtils(BnNode decision)
	{
		check(decision);
		double[] eu = utils(decision, new HashMap<>(), Set.of(decision));
		if (Arrays.stream(eu).allMatch(Double::isNaN))
			throw BnInference.inconsistent("the findings of net " + decision.net.name + " are impossible");
		return Arrays.stream(eu).map(x -> Double.isNaN(x) ? NeticaJ.UNDEF : x).toArray();
	}

	/** The longest path from a node without inputs to n. */
	private static int depth(BnNode n, HashMap<BnNode, Integer> memo)
	{
		Integer d = memo.get(n);
		if (d == null)
		{
			d = 0;
			for (BnNode.Input in : n.inputs)
				if (in.parent != null)
					d = Math.max(d, 1 + depth(in.parent, memo));
			memo.put(n, d);
		}
		return d;
	}

	/** Last decision first; a decision input is set, not observed, so its own table has no say. */
	static void optimize(BnList list)
	{
		ArrayList<BnNode> all = new ArrayList<>();
		if (list.nodes.isEmpty())
			for (BnNet net : list.env.nets)
				all.addAll(net.nodes);
		else
			BnInference.netOf(list);
		HashMap<BnNode, Integer> memo = new HashMap<>();
		List<BnNode> ds = (list.nodes.isEmpty() ? all : list.nodes).stream().filter(n -> n.kind == 3).distinct()
			.sorted(Comparator.comparing((BnNode n) -> depth(n, memo)).thenComparing(n -> n.net.nodes.indexOf(n)).reversed()).toList();
		HashMap<BnNode, double[][]> old = new HashMap<>();
		for (BnNode d : ds)
		{
			check(d);
			old.put(d, d.probs == null ? null : d.probs.clone());
		}
		try
		{
			for (BnNode d : ds)
				for (int r = 0; r < d.numRows(); r++)
				{
					int[] c = d.config(r);
					HashMap<BnNode, double[]> e = new HashMap<>();
					HashSet<BnNode> free = new HashSet<>(List.of(d));
					for (int i = 0; i < c.length; i++)
					{
						BnNode p = d.inputs.get(i).parent;
						if (p != null && p.takesPart())
						{
							double[] l = new double[p.numStates()];
							l[c[i]] = (e.containsKey(p) ? e.get(p) : p.likelihoodOrOnes())[c[i]];
							e.put(p, l);
							if (p.kind == 3)
								free.add(p);
						}
					}
					double[] eu = utils(d, e, free);
					int best = 0;
					for (int o = 1; o < eu.length; o++)
						if (eu[o] > eu[best] || Double.isNaN(eu[best]))
							best = o;
					NeticaJ.setRows(d, new int[] {r}, oneHot(eu.length, Double.isNaN(eu[best]) ? 0 : best));
				}
		}
		catch (BnFail f)
		{
			for (BnNode d : ds)
				d.probs = old.get(d);
			throw f;
		}
	}
}

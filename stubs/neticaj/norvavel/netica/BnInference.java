package norvavel.netica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norvavel.netica.BnObj.BnList;

/**
 * Stand-in for the native layer: compiling and exact inference by variable elimination.
 * The nodes that take part are the variables; each brings the factor of
 * its table (undefined rows and missing tables uniform, rows normalised, inputs whose parent is
 * missing or takes no part averaged out) and the factor of its finding; a decision with a finding
 * brings only the finding.
 */
final class BnInference
{
	/** A table over some variables, the first varying slowest. */
	private static final class Factor
	{
		final int[] vars, card;
		final double[] v;

		Factor(int[] vars, int[] card)
		{
			this.vars = vars;
			this.card = card;
			int n = 1;
			for (int c : card)
				n *= c;
			v = new double[n];
		}

		int index(int[] assign)
		{
			int i = 0;
			for (int k = 0; k < vars.length; k++)
				i = i * card[k] + assign[vars[k]];
			return i;
		}

		/** Steps assign through this factor's configurations; false after the last. */
		boolean next(int[] assign)
		{
			for (int k = vars.length - 1; k >= 0; k--)
			{
				if (++assign[vars[k]] < card[k])
					return true;
				assign[vars[k]] = 0;
			}
			return false;
		}
	}

	/** The variables of one query: the nodes that take part, and their factors. */
	private static final class Model
	{
		final ArrayList<BnNode> nodes = new ArrayList<>();
		final HashMap<BnNode, Integer> index = new HashMap<>();
		final ArrayList<Factor> factors = new ArrayList<>();

		Model(BnNet net)
		{
			for (BnNode n : net.nodes)
				if (n.takesPart())
				{
					index.put(n, nodes.size());
					nodes.add(n);
				}
		}

		int var(BnNode n)
		{
			Integer i = index.get(n);
			if (i == null)
				throw new BnFail("node " + n.name + " takes no part in the net's beliefs");
			return i;
		}

		int[] card(int[] vars)
		{
			int[] c = new int[vars.length];
			for (int k = 0; k < vars.length; k++)
				c[k] = nodes.get(vars[k]).numStates();
			return c;
		}

		/** The distinct variables among n's parents, then n. */
		int[] family(BnNode n)
		{
			ArrayList<Integer> vars = new ArrayList<>();
			for (BnNode.Input in : n.inputs)
				if (in.parent != null && index.containsKey(in.parent) && !vars.contains(index.get(in.parent)))
					vars.add(index.get(in.parent));
			vars.add(index.get(n));
			return vars.stream().mapToInt(Integer::intValue).toArray();
		}
	}

	static BnFail inconsistent(String message)
	{
		return new BnFail(BnFail.INCONSISTENT, NeticaError.ERROR_ERR, NeticaError.INCONS_FINDING_CND, message);
	}

	static void needCompiled(BnNet net)
	{
		if (!net.compiled)
			throw new BnFail("net " + net.name + " is not compiled");
	}

	/** P(n | its parents' states given by assign), averaging over the inputs with no variable. */
	private static double prob(Model m, BnNode n, int[] assign)
	{
		int k = n.numStates(), s = assign[m.var(n)];
		if (n.probs == null)
			return 1.0 / k;
		int[] states = new int[n.inputs.size()];
		for (int i = 0; i < states.length; i++)
		{
			BnNode p = n.inputs.get(i).parent;
			states[i] = p != null && m.index.containsKey(p) ? assign[m.var(p)] : Node.EVERY_STATE;
		}
		int[] rows = n.rows(states);
		double sum = 0;
		for (int r : rows)
			sum += prob(n.probs[r], s, k);
		return sum / rows.length;
	}

	/** P(state s) by one row of k states: normalised, uniform when undefined or all 0. */
	static double prob(double[] row, int s, int k)
	{
		double total = 0;
		if (row != null)
			for (double x : row)
				total += x;
		return total > 0 ? row[s] / total : 1.0 / k;
	}

	/**
	 * The table over the query nodes (first slowest) of P(their states, findings): the findings as
	 * entered, but for the nodes that evidence maps, whose finding is the vector it gives (or none,
	 * for null); the nodes in free, and decisions with a finding, have no table of their own. With max, the other nodes are
	 * maximised out instead of summed.
	 */
	static double[] joint(BnNet net, List<BnNode> query, Map<BnNode, double[]> evidence, Set<BnNode> free, boolean max)
	{
		Model m = new Model(net);
		int[] q = new int[query.size()];
		for (int k = 0; k < q.length; k++)
			q[k] = m.var(query.get(k));
		int[] assign = new int[m.nodes.size()];
		for (BnNode n : m.nodes)
		{
			double[] l = evidence != null && evidence.containsKey(n) ? evidence.get(n) : n.likelihood;
			if ((free == null || !free.contains(n)) && !(n.kind == 3 && l != null))
			{
				Factor f = new Factor(m.family(n), m.card(m.family(n)));
				Arrays.fill(assign, 0);
				for (int i = 0; i < f.v.length; i++, f.next(assign))
					f.v[i] = prob(m, n, assign);
				m.factors.add(f);
			}
			if (l != null)
			{
				Factor f = new Factor(new int[] {m.var(n)}, new int[] {n.numStates()});
				System.arraycopy(l, 0, f.v, 0, l.length);
				m.factors.add(f);
			}
		}
		HashSet<Integer> kept = new HashSet<>();
		for (int v : q)
			if (!kept.add(v))
				throw new BnFail("node " + m.nodes.get(v).name + " is listed twice");
		for (int v : order(net, m))
			if (!kept.contains(v))
				eliminate(m, v, max, assign);
		Factor result = new Factor(q, m.card(q));
		Arrays.fill(assign, 0);
		for (int i = 0; i < result.v.length; i++, result.next(assign))
		{
			double p = 1;
			for (Factor f : m.factors)
				p *= f.v[f.index(assign)];
			result.v[i] = p;
		}
		return result.v;
	}

	/** Multiplies the factors holding v, and sums (or maximises) v out of the product. */
	private static void eliminate(Model m, int v, boolean max, int[] assign)
	{
		ArrayList<Factor> with = new ArrayList<>();
		ArrayList<Integer> vars = new ArrayList<>();
		for (Factor f : m.factors)
			for (int x : f.vars)
				if (x == v)
				{
					with.add(f);
					for (int y : f.vars)
						if (y != v && !vars.contains(y))
							vars.add(y);
				}
		if (with.isEmpty())
			return;
		m.factors.removeAll(with);
		vars.add(v);
		int[] all = vars.stream().mapToInt(Integer::intValue).toArray();
		Factor product = new Factor(all, m.card(all));
		int[] rest = Arrays.copyOf(all, all.length - 1);
		Factor out = new Factor(rest, m.card(rest));
		Arrays.fill(assign, 0);
		for (int i = 0; i < product.v.length; i++, product.next(assign))
		{
			double p = 1;
			for (Factor f : with)
				p *= f.v[f.index(assign)];
			int j = out.index(assign);
			out.v[j] = max ? Math.max(out.v[j], p) : out.v[j] + p;
		}
		m.factors.add(out);
	}

	/** The net's own elimination order when set (it must hold every variable), else min-fill. */
	private static int[] order(BnNet net, Model m)
	{
		int n = m.nodes.size();
		if (net.elimOrder != null)
		{
			ArrayList<Integer> order = new ArrayList<>();
			for (BnNode x : net.elimOrder)
				if (m.index.containsKey(x) && !order.contains(m.index.get(x)))
					order.add(m.index.get(x));
			if (order.size() != n)
				throw new BnFail("the elimination order of net " + net.name + " does not list every node that takes part");
			return order.stream().mapToInt(Integer::intValue).toArray();
		}
		ArrayList<HashSet<Integer>> adj = moralGraph(m);
		int[] order = new int[n];
		boolean[] done = new boolean[n];
		for (int k = 0; k < n; k++)
		{
			int best = -1;
			long bestFill = 0, bestSize = 0;
			for (int v = 0; v < n; v++)
			{
				if (done[v])
					continue;
				long fill = 0, size = m.nodes.get(v).numStates();
				for (int a : adj.get(v))
				{
					size *= m.nodes.get(a).numStates();
					for (int b : adj.get(v))
						if (a < b && !adj.get(a).contains(b))
							fill++;
				}
				if (best < 0 || fill < bestFill || (fill == bestFill && size < bestSize))
				{
					best = v;
					bestFill = fill;
					bestSize = size;
				}
			}
			order[k] = best;
			done[best] = true;
			eliminateFromGraph(adj, best);
		}
		return order;
	}

	private static ArrayList<HashSet<Integer>> moralGraph(Model m)
	{
		ArrayList<HashSet<Integer>> adj = new ArrayList<>();
		for (int v = 0; v < m.nodes.size(); v++)
			adj.add(new HashSet<>());
		for (BnNode n : m.nodes)
		{
			int[] fam = m.family(n);
			for (int a : fam)
				for (int b : fam)
					if (a != b)
						adj.get(a).add(b);
		}
		return adj;
	}

	/** Joins v's neighbours to each other and removes v; returns v and its neighbours. */
	private static HashSet<Integer> eliminateFromGraph(ArrayList<HashSet<Integer>> adj, int v)
	{
		HashSet<Integer> clique = new HashSet<>(adj.get(v));
		for (int a : clique)
		{
			adj.get(a).addAll(clique);
			adj.get(a).remove(a);
			adj.get(a).remove(v);
		}
		adj.get(v).clear();
		clique.add(v);
		return clique;
	}

	// ---- Compiling ----

	static void compile(BnNet net)
	{
		Model m = new Model(net);
		int[] order = order(net, m);
		ArrayList<HashSet<Integer>> adj = moralGraph(m);
		ArrayList<HashSet<Integer>> cliques = new ArrayList<>();
		for (int v : order)
		{
			HashSet<Integer> c = eliminateFromGraph(adj, v);
			if (cliques.stream().noneMatch(d -> d.containsAll(c)))
				cliques.add(c);
		}
		ArrayList<BnNode[]> result = new ArrayList<>();
		double size = 0;
		for (HashSet<Integer> c : cliques)
		{
			BnNode[] nodes = new BnNode[c.size()];
			int k = 0;
			double entries = 1;
			for (int v : order)
				if (c.contains(v))
				{
					nodes[k++] = m.nodes.get(v);
					entries *= m.nodes.get(v).numStates();
				}
			result.add(nodes);
			size += entries;
		}
		if (size * 8 > net.env.maxMemory)
			throw new BnFail(BnFail.MEMORY, NeticaError.ERROR_ERR, NeticaError.OUT_OF_MEMORY_CND,
				"compiling net " + net.name + " needs " + (long) (size * 8) + " bytes, more than the limit of " + (long) net.env.maxMemory);
		for (BnNode n : net.nodes)
			if (!n.hasTable())
				net.env.record(new BnFail(BnFail.WARNING, NeticaError.WARNING_ERR, 0,
					"node " + n.name + " has no table; it counts as uniform"));
		net.cliques = result;
		net.compiled = true;
		net.updated = true;
	}

	static double size(BnNet net)
	{
		needCompiled(net);
		double size = 0;
		for (BnNode[] c : net.cliques)
		{
			double entries = 1;
			for (BnNode n : c)
				entries *= n.numStates();
			size += entries;
		}
		return size;
	}

	private static int shared(BnNode[] a, BnNode[] b)
	{
		int k = 0;
		for (BnNode x : a)
			if (Arrays.asList(b).contains(x))
				k++;
		return k;
	}

	private static String names(List<BnNode> nodes)
	{
		StringBuilder b = new StringBuilder();
		for (BnNode n : nodes)
			b.append(b.length() > 0 ? " " : "").append(n.name);
		return b.toString();
	}

	/** One line per clique; each after the first joins, over the largest separator, one listed before. */
	static String report(BnNet net)
	{
		needCompiled(net);
		ArrayList<BnNode[]> cl = net.cliques;
		StringBuilder b = new StringBuilder();
		boolean[] in = new boolean[cl.size()];
		for (int done = 0; done < cl.size(); done++)
		{
			int best = -1, join = -1, sep = -1;
			for (int i = 0; i < cl.size(); i++)
				if (!in[i])
				{
					if (done == 0)
					{
						best = i;
						break;
					}
					for (int j = 0; j < cl.size(); j++)
						if (in[j] && shared(cl.get(i), cl.get(j)) > sep)
						{
							best = i;
							join = j;
							sep = shared(cl.get(i), cl.get(j));
						}
				}
			in[best] = true;
			b.append("clique ").append(best).append(": ").append(names(Arrays.asList(cl.get(best))));
			if (join >= 0)
			{
				ArrayList<BnNode> s = new ArrayList<>(Arrays.asList(cl.get(best)));
				s.retainAll(Arrays.asList(cl.get(join)));
				b.append(" joins clique ").append(join).append(" over: ").append(names(s));
			}
			b.append("\n");
		}
		return b.toString();
	}

	// ---- Queries ----

	static double findingsProbability(BnNet net)
	{
		return joint(net, List.of(), null, null, false)[0];
	}

	static double queryFindingsProbability(BnNet net)
	{
		needCompiled(net);
		double p = findingsProbability(net);
		net.updated = true;
		return p;
	}

	/** P(node | findings). */
	static double[] beliefs(BnNode node)
	{
		needCompiled(node.net);
		if (!node.takesPart())
			throw new BnFail("node " + node.name + " takes no part in the net's beliefs");
		double[] b = normalise(joint(node.net, List.of(node), null, null, false), node.net);
		node.net.updated = true;
		return b;
	}

	static double[] normalise(double[] p, BnNet net)
	{
		double sum = 0;
		for (double x : p)
			sum += x;
		if (!(sum > 0))
			throw inconsistent("the findings of net " + net.name + " are impossible");
		for (int i = 0; i < p.length; i++)
			p[i] /= sum;
		return p;
	}

	/** The net of the listed nodes, which must all be of one net, with none missing. */
	static BnNet netOf(BnList list)
	{
		BnNet net = null;
		for (BnNode n : list.nodes)
		{
			if (n == null)
				throw new BnFail("the node list has an empty slot");
			if (net != null && n.net != net)
				throw new BnFail("the node list holds nodes of different nets");
			net = n.net;
		}
		if (net == null)
			throw new BnFail("the node list is empty");
		return net;
	}

	/** A copy of the findings of the listed nodes with each also in the given state. */
	private static HashMap<BnNode, double[]> withStates(List<BnNode> nodes, int[] states)
	{
		HashMap<BnNode, double[]> e = new HashMap<>();
		for (int i = 0; i < nodes.size(); i++)
		{
			BnNode n = nodes.get(i);
			n.checkState(states[i]);
			double[] l = new double[n.numStates()];
			l[states[i]] = (e.containsKey(n) ? e.get(n) : n.likelihoodOrOnes())[states[i]];
			e.put(n, l);
		}
		return e;
	}

	static double jointProbability(BnList list, int[] states)
	{
		BnNet net = netOf(list);
		needCompiled(net);
		if (states == null || states.length != list.nodes.size())
			throw new BnFail("one state is needed for each of the " + list.nodes.size() + " listed nodes");
		for (BnNode n : list.nodes)
			if (!n.takesPart())
				throw new BnFail("node " + n.name + " takes no part in the net's beliefs");
		double all = findingsProbability(net);
		if (!(all > 0))
			throw inconsistent("the findings of net " + net.name + " are impossible");
		return joint(net, List.of(), withStates(list.nodes, states), null, false)[0] / all;
	}

	/** The most probable configuration, fixing one node after another at its max-marginal. */
	static void mostProbable(BnList list, int[] vals, int nth)
	{
		BnNet net = netOf(list);
		needCompiled(net);
		if (nth != 0)
			throw new BnFail("only the most probable configuration (nth 0) is found, not " + nth);
		if (vals == null || vals.length < list.nodes.size())
			throw new BnFail("vals needs room for " + list.nodes.size() + " states");
		Model m = new Model(net);
		for (BnNode n : list.nodes)
			m.var(n);
		HashMap<BnNode, double[]> fixed = new HashMap<>();
		int[] config = new int[m.nodes.size()];
		for (BnNode n : m.nodes)
		{
			double[] p = joint(net, List.of(n), fixed, null, true);
			int best = 0;
			for (int s = 1; s < p.length; s++)
				if (p[s] > p[best])
					best = s;
			if (!(p[best] > 0))
				throw inconsistent("the findings of net " + net.name + " are impossible");
			config[m.var(n)] = best;
			fixed.putAll(withStates(List.of(n), new int[] {best}));
		}
		for (int i = 0; i < list.nodes.size(); i++)
			vals[i] = config[m.var(list.nodes.get(i))];
	}

	// ---- Calculated states and values ----

	/** An input's number: its entered value, the level (or index) of its known state, or its calculated value. */
	private static double inputValue(BnNode p)
	{
		if (p == null)
			return NeticaJ.UNDEF;
		if (p.value != NeticaJ.UNDEF)
			return p.value;
		int s = calcState(p);
		if (s >= 0 && !p.continuous)
			return p.levels != null ? p.levels[s] : s;
		return calcValue(p);
	}

	private static double[] inputValues(BnNode n)
	{
		double[] x = new double[n.inputs.size()];
		for (int i = 0; i < x.length; i++)
			if ((x[i] = inputValue(n.inputs.get(i).parent)) == NeticaJ.UNDEF)
				return null;
		return x;
	}

	/** The row of the inputs' known states, or -1. */
	private static int knownRow(BnNode n)
	{
		int[] states = new int[n.inputs.size()];
		for (int i = 0; i < states.length; i++)
		{
			BnNode p = n.inputs.get(i).parent;
			if (p == null || (states[i] = calcState(p)) < 0)
				return -1;
		}
		return n.row(states);
	}

	static int calcState(BnNode n)
	{
		if (n.finding >= 0)
			return n.finding;
		if (n.numStates() == 0)
			return Node.UNDEF_STATE;
		if (n.value != NeticaJ.UNDEF && n.stateOfLevel(n.value) >= 0)
			return n.stateOfLevel(n.value);
		int r = knownRow(n);
		if (r >= 0 && n.probs != null && n.probs[r] != null && NeticaJ.funcState(n.probs[r]) >= 0)
			return NeticaJ.funcState(n.probs[r]);
		double v = calcValue(n);
		if (v == NeticaJ.UNDEF || (n.funcReal == null && n.equation.isEmpty()))
			return Node.UNDEF_STATE;
		int s = BnEquation.stateOf(n, v);
		return s >= 0 ? s : Node.UNDEF_STATE;
	}

	static double calcValue(BnNode n)
	{
		if (n.value != NeticaJ.UNDEF)
			return n.value;
		double[] x = n.equation.isEmpty() ? null : inputValues(n);
		if (x != null)
		{
			double v = BnEquation.value(n, x);
			if (v != NeticaJ.UNDEF)
				return v;
		}
		int r = n.funcReal == null ? -1 : knownRow(n);
		return r >= 0 ? n.funcReal[r] : NeticaJ.UNDEF;
	}

	/** The mean of the node's number under its beliefs; sd[0] its standard deviation. */
	static double expectedValue(BnNode n, double[] sd)
	{
		if (n.levels == null)
			throw new BnFail("node " + n.name + " has no levels, so it has no expected value");
		double[] b = beliefs(n);
		double mean = 0, square = 0;
		for (int s = 0; s < b.length; s++)
		{
			double x = number(n, s);
			mean += b[s] * x;
			square += b[s] * x * x;
		}
		if (sd != null && sd.length > 0)
			sd[0] = Math.sqrt(Math.max(0, square - mean * mean));
		return mean;
	}

	/** The number of a state: its level, or for a continuous node its interval's midpoint. */
	static double number(BnNode n, int s)
	{
		if (!n.continuous)
			return n.levels[s];
		double a = n.levels[s], b = n.levels[s + 1];
		if (Double.isInfinite(a))
			return b;
		if (Double.isInfinite(b))
			return a;
		return (a + b) / 2;
	}
}

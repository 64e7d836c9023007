package norvavel.netica;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.function.ToIntFunction;
import java.util.regex.Pattern;

import norvavel.netica.BnObj.BnList;
import norvavel.netica.BnObj.BnStream;

/**
 * Stand-in for the native layer: case files, learning and random cases.
 * A case file is text: a header line of column names (node names, IDnum, NumCases), then one case a
 * line, fields split by the environment's delimiter char; the missing-data char or an empty field
 * means no value.
 */
final class BnCaseFile
{
	/** One case of a file, for the nodes of one net: its IDnum, its weight, and its nodes' states and values. */
	static final class Case
	{
		long id;
		double weight = 1;
		final HashMap<BnNode, Integer> states = new HashMap<>();
		final HashMap<BnNode, Double> values = new HashMap<>();

		/** The state of n in this case, or -1 when it has none. */
		int state(BnNode n)
		{
			return states.getOrDefault(n, -1);
		}
	}

	private static List<String> lines(BnStream s)
	{
		try
		{
			return Files.readAllLines(Path.of(s.fileName));
		}
		catch (IOException e)
		{
			throw new BnFail("case file " + s.fileName + " can't be read");
		}
	}

	/** Every case of the stream's file, read for the nodes of net; an unknown state name is an error naming the line. */
	static List<Case> read(BnStream s, BnNet net)
	{
		List<String> lines = lines(s);
		char d = s.env.delimChar;
		String split = Character.isWhitespace(d) ? "\\s+" : Pattern.quote(String.valueOf(d)), missing = String.valueOf(s.env.missingChar);
		ArrayList<Case> cases = new ArrayList<>();
		String[] head = null;
		for (int k = 0; k < lines.size(); k++)
		{
			if (lines.get(k).isBlank())
				continue;
			String[] f = lines.get(k).trim().split(split, -1);
			if (head == null)
			{
				head = f;
				continue;
			}
			Case c = new Case();
			c.id = cases.size();
			String where = "line " + (k + 1) + " of case file " + s.fileName + ": ";
			for (int i = 0; i < Math.min(f.length, head.length); i++)
			{
				String x = f[i].trim(), col = head[i].trim();
				BnNode n = net.named(col);
				if (x.isEmpty() || x.equals(missing))
					continue;
				if (col.equals("IDnum"))
					c.id = (long) number(x, where);
				else if (col.equals("NumCases"))
					c.weight = number(x, where);
				else if (n != null)
				{
					int st = n.stateIndex(x);
					if (st < 0 && !n.continuous)
						throw new BnFail(where + "node " + n.name + " has no state named " + x);
					if (st < 0)
					{
						double v = number(x, where + "for node " + n.name + ", ");
						c.values.put(n, v);
						if ((st = n.stateOfLevel(v)) < 0 && n.levels != null)
							throw new BnFail(where + "no state of node " + n.name + " holds the value " + x);
					}
					if (st >= 0)
						c.states.put(n, st);
				}
			}
			cases.add(c);
		}
		return cases;
	}

	private static double number(String x, String where)
	{
		try
		{
			return Double.parseDouble(x);
		}
		catch (NumberFormatException e)
		{
			throw new BnFail(where + "'" + x + "' is not a number");
		}
	}

	/** Appends the listed nodes' findings as one case, after a header when the file is new, empty or n is FIRST_CASE. */
	static long writeCase(BnList list, BnStream s, long n, double weight)
	{
		BnInference.netOf(list);
		Path p = Path.of(s.fileName);
		long count = n == Net.FIRST_CASE || !Files.exists(p) ? 0 : lines(s).stream().filter(l -> !l.isBlank()).count();
		boolean fresh = count == 0;
		long id = n >= 0 ? n : Math.max(0, count - 1);
		String d = String.valueOf(s.env.delimChar);
		StringBuilder b = new StringBuilder();
		if (fresh)
		{
			b.append("IDnum").append(d).append("NumCases");
			for (BnNode x : list.nodes)
				b.append(d).append(x.name);
			b.append("\n");
		}
		b.append(id).append(d).append(weight);
		for (BnNode x : list.nodes)
			b.append(d).append(x.continuous && x.value != NeticaJ.UNDEF ? String.valueOf(x.value)
				: x.finding >= 0 ? x.stateNames[x.finding] : String.valueOf(s.env.missingChar));
		try
		{
			Files.writeString(p, b.append("\n"), StandardOpenOption.CREATE, StandardOpenOption.WRITE,
				fresh ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND);
		}
		catch (IOException e)
		{
			throw new BnFail("case file " + s.fileName + " can't be written");
		}
		return id;
	}

	/** Reads the case at pos[0] (FIRST_CASE, NEXT_CASE or a position) into the listed nodes' findings. */
	static void readCase(long[] pos, BnStream s, BnList list, long[] ids, double[] weights)
	{
		BnNet net = BnInference.netOf(list);
		long p = pos[0] == Net.FIRST_CASE ? 0 : pos[0] == Net.NEXT_CASE ? s.pos : pos[0];
		if (p < 0)
			throw new BnFail("case position " + p + " is not valid");
		List<Case> cases = read(s, net);
		if (p >= cases.size())
		{
			pos[0] = Net.NO_MORE_CASES;
			return;
		}
		Case c = cases.get((int) p);
		for (BnNode n : list.nodes)
		{
			n.retract();
			if (c.state(n) >= 0)
				n.enterState(c.state(n));
			n.value = c.values.getOrDefault(n, NeticaJ.UNDEF);
		}
		net.stale();
		pos[0] = p;
		ids[0] = c.id;
		weights[0] = c.weight;
		s.pos = p + 1;
	}

	/**
	 * Draws the listed nodes' states one by one in net order, each from its beliefs given the findings
	 * and the earlier draws; a draw stays entered with probability existence when that is strictly
	 * between 0 and 1, else always.
	 */
	static int generateRandomCase(BnList list, int seed, double existence)
	{
		BnNet net = BnInference.netOf(list);
		Random r = new Random(seed);
		r.nextDouble();		// the first draws of nearby seeds are nearly the same
		HashMap<BnNode, double[]> drawn = new HashMap<>();
		HashMap<BnNode, Integer> kept = new HashMap<>();
		for (BnNode n : net.nodes)
			if (list.nodes.contains(n))
			{
				double[] p = BnInference.normalise(BnInference.joint(net, List.of(n), drawn, null, false), net);
				double u = r.nextDouble();
				int s = 0;
				while (s < p.length - 1 && (u -= p[s]) >= 0)
					s++;
				double[] l = new double[p.length];
				l[s] = 1;
				drawn.put(n, l);
				kept.put(n, existence > 0 && existence < 1 && r.nextDouble() >= existence ? -1 : s);
			}
		kept.forEach((n, s) -> {
			n.retract();
			if (s >= 0)
				n.enterState(s);
		});
		net.stale();
		return 0;
	}

	/**
	 * Learns one case of the given weight: for each listed node whose state, and its inputs' states,
	 * state gives (>= 0), the row of those input states takes in the node's state.
	 */
	private static void learn(List<BnNode> nodes, ToIntFunction<BnNode> state, double degree)
	{
		for (BnNode n : nodes)
		{
			int s = state.applyAsInt(n);
			int[] in = new int[n.inputs.size()];
			for (int i = 0; i < in.length && s >= 0; i++)
				if (n.inputs.get(i).parent == null || (in[i] = state.applyAsInt(n.inputs.get(i).parent)) < 0)
					s = -1;
			if (s < 0)
				continue;
			int r = n.row(in), k = n.numStates();
			if (n.probs == null)
				n.probs = new double[n.numRows()][];
			if (n.experience == null)
			{
				n.experience = new double[n.numRows()];
				Arrays.fill(n.experience, NeticaJ.UNDEF);
			}
			double e = n.experience[r] == NeticaJ.UNDEF ? 1 : n.experience[r];
			double[] p = new double[k];
			for (int i = 0; i < k; i++)
				p[i] = ((n.probs[r] == null ? 1.0 / k : n.probs[r][i]) * e + (i == s ? degree : 0)) / (e + degree);
			n.probs[r] = p;
			n.experience[r] = e + degree;
			n.net.stale();
		}
	}

	static void reviseByFindings(BnList list, int seed, double degree)
	{
		BnInference.netOf(list);
		learn(list.nodes, n -> n.finding, degree);
	}

	static void reviseByCaseFile(BnStream s, BnList list, int seed, double degree)
	{
		for (Case c : read(s, BnInference.netOf(list)))
			learn(list.nodes, c::state, degree * c.weight);
	}
}

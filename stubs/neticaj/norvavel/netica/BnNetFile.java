package norvavel.netica;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import norvavel.netica.BnObj.BnEnv;
import norvavel.netica.BnObj.BnStream;

/**
 * Stand-in for the native layer: writing and reading nets. A net file is
 * UTF-8 text, one record a line, its fields split by single spaces:
 * <pre>
 * net NAME                     the first line; the net's records follow, then each node's
 * node NAME KIND STATES        STATES 0: continuous (its states come from its levels)
 * title|comment|icon|equation TEXT
 * autoupdate N
 * elimorder NODE...
 * user KEY HEX                 a user field, its bytes in hex
 * vis KEY TEXT                 a visual setting
 * position X Y
 * levels X...
 * states NAME...
 * statetitles TEXT...
 * input PARENT STATES NAME     PARENT - when disconnected
 * probs ROW...                 each row - (undefined) or a number for each state
 * func|exper X...              a number for each row
 * </pre>
 * The records after a node line are that node's. Texts are escaped: \\ \n \r \t, \s a space, \e
 * the empty text. Numbers are written as Double.toString does, so they read back exactly.
 */
final class BnNetFile
{
	private static final HexFormat HEX = HexFormat.of();
	private static final List<String> KEYS = List.of("net", "node", "title", "comment", "icon", "equation", "autoupdate",
		"elimorder", "user", "vis", "position", "levels", "states", "statetitles", "input", "probs", "func", "exper");
	/** Records read once every node exists. */
	private static final List<String> LATE = List.of("elimorder", "input", "probs", "func", "exper");
	private static final List<String> OF_NODE = List.of("equation", "position", "levels", "states", "statetitles", "input", "probs", "func", "exper");

	private BnNet net;
	private BnNode nd;

	/**
	 * Netica writes a net as a .dne or .neta file in its own format; this stub writes and reads
	 * only the line records described above, not that format.
	 */
	static void write(BnNet net, BnStream s)
	{
		StringBuilder b = new StringBuilder();
		line(b, "net", net.name);
		common(b, net.title, net.comment, net.icon, net.userFields, net.vis);
		line(b, "autoupdate", net.autoUpdate);
		if (net.elimOrder != null)
			line(b, "elimorder", net.elimOrder.stream().map(n -> n.name).toArray());
		for (BnNode n : net.nodes)
		{
			line(b, "node", n.name, n.kind, n.continuous ? 0 : n.numStates());
			common(b, n.title, n.comment, n.icon, n.userFields, n.vis);
			line(b, "equation", n.equation);
			line(b, "position", n.visX, n.visY);
			if (n.levels != null)
				line(b, "levels", Arrays.stream(n.levels).boxed().toArray());
			line(b, "states", (Object[]) n.stateNames);
			line(b, "statetitles", (Object[]) n.stateTitles);
			for (BnNode.Input in : n.inputs)
				line(b, "input", in.parent == null ? "-" : in.parent.name, in.states, in.name);
			if (n.probs != null)
			{
				ArrayList<Object> rows = new ArrayList<>();
				for (double[] r : n.probs)
					if (r == null)
						rows.add("-");
					else
						for (double x : r)
							rows.add(x);
				line(b, "probs", rows.toArray());
			}
			if (n.funcReal != null)
				line(b, "func", Arrays.stream(n.funcReal).boxed().toArray());
			if (n.experience != null)
				line(b, "exper", Arrays.stream(n.experience).boxed().toArray());
		}
		try
		{
			Files.writeString(Path.of(s.fileName), b);
		}
		catch (IOException e)
		{
			throw new BnFail("can't write net file " + s.fileName + ": " + e);
		}
		net.fileName = s.fileName;
	}

	private static void common(StringBuilder b, String title, String comment, String icon, Map<String, byte[]> user, Map<String, String> vis)
	{
		line(b, "title", title);
		line(b, "comment", comment);
		line(b, "icon", icon);
		user.forEach((k, v) -> line(b, "user", k, HEX.formatHex(v)));
		vis.forEach((k, v) -> line(b, "vis", k, v));
	}

	/** One record; its texts escaped. */
	private static void line(StringBuilder b, String key, Object... fields)
	{
		b.append(key);
		for (Object f : fields)
			b.append(' ').append(f instanceof String t ? esc(t) : f);
		b.append('\n');
	}

	static String esc(String s)
	{
		return s.isEmpty() ? "\\e" : s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t").replace(" ", "\\s");
	}

	static String unesc(String s)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\\' && ++i < s.length())
			{
				int j = "nrtse".indexOf(c = s.charAt(i));
				if (j == 4)
					continue;
				if (j >= 0)
					c = "\n\r\t ".charAt(j);
			}
			b.append(c);
		}
		return b.toString();
	}

	/** Reads the file into a new net; on failure no net is left behind. */
	static BnNet read(BnStream s)
	{
		List<String> lines;
		try
		{
			lines = Files.readAllLines(Path.of(s.fileName));
		}
		catch (IOException e)
		{
			throw new BnFail(e instanceof NoSuchFileException ? "there is no net file " + s.fileName : "can't read net file " + s.fileName + ": " + e);
		}
		BnNetFile f = new BnNetFile();
		int i = 0;
		try
		{
			if (lines.isEmpty())
				throw new BnFail("the file is empty");
			for (int pass = 1; pass <= 2; pass++)
				for (i = 0, f.nd = null; i < lines.size(); i++)
					f.record(lines.get(i).split(" "), pass == 2, s.env);
		}
		catch (BnFail | IllegalArgumentException | IndexOutOfBoundsException e)
		{
			if (f.net != null)
			{
				f.net.nodes.forEach(n -> n.deleted = true);
				f.net.deleted = true;
				s.env.nets.remove(f.net);
			}
			throw new BnFail("net file " + s.fileName + ", line " + (i + 1) + ": "
				+ (e instanceof BnFail ? e.getMessage() : e instanceof IndexOutOfBoundsException ? "too few fields" : "bad field: " + e.getMessage()));
		}
		f.net.fileName = s.fileName;
		return f.net;
	}

	/** One record: the net, its nodes and their settings in the first pass, what refers to other nodes in the second. */
	private void record(String[] t, boolean late, BnEnv env)
	{
		String k = t[0];
		if (!KEYS.contains(k))
			throw new BnFail("unknown record '" + k + "'");
		if (!late && (net == null) != k.equals("net"))
			throw new BnFail("a net file has one net record, on its first line");
		if (late != LATE.contains(k) && !k.equals("node"))
			return;
		if (nd == null && OF_NODE.contains(k))
			throw new BnFail("a " + k + " record must follow a node record");
		int want = switch (k)
		{
			case "node", "input" -> 4;
			case "user", "vis", "position" -> 3;
			case "states", "statetitles" -> nd.numStates() + 1;
			case "func", "exper" -> nd.numRows() + 1;
			case "levels", "elimorder", "probs" -> t.length;
			default -> 2;
		};
		if (t.length != want)
			throw new BnFail("a " + k + " record needs " + want + " fields, not " + t.length);
		switch (k)
		{
			case "net" -> net = NeticaJ.newNet(t[1], env);
			case "node" ->
			{
				if (late)
				{
					nd = net.named(t[1]);
					return;
				}
				int kind = Integer.parseInt(t[2]);
				if (kind < 1 || kind > 5)
					throw new BnFail("node kind " + kind + " is not one of 1 to 5");
				nd = NeticaJ.newNode(t[1], Integer.parseInt(t[3]), net);
				nd.kind = kind;
			}
			case "title" ->
			{
				if (nd == null)
					net.title = unesc(t[1]);
				else
					nd.title = unesc(t[1]);
			}
			case "comment" ->
			{
				if (nd == null)
					net.comment = unesc(t[1]);
				else
					nd.comment = unesc(t[1]);
			}
			case "icon" ->
			{
				if (nd == null)
					net.icon = unesc(t[1]);
				else
					nd.icon = unesc(t[1]);
			}
			case "equation" -> nd.equation = unesc(t[1]);
			case "autoupdate" -> net.autoUpdate = Integer.parseInt(t[1]);
			case "user" -> (nd == null ? net.userFields : nd.userFields).put(unesc(t[1]), HEX.parseHex(t[2]));
			case "vis" -> (nd == null ? net.vis : nd.vis).put(unesc(t[1]), unesc(t[2]));
			case "position" ->
			{
				nd.visX = Double.parseDouble(t[1]);
				nd.visY = Double.parseDouble(t[2]);
			}
			case "levels" ->
			{
				double[] x = nums(t, 1, want - 1);
				if (nd.continuous ? x.length < 2 : x.length != nd.numStates())
					throw new BnFail("node " + nd.name + " can't have " + x.length + " levels");
				nd.levels = x;
				if (nd.continuous)
					nd.setNumStates(x.length - 1);
			}
			case "states" ->
			{
				for (int j = 1; j < want; j++)
				{
					String x = unesc(t[j]);
					if (!x.isEmpty())
						NeticaJ.checkStateName(nd, j - 1, x);
					nd.stateNames[j - 1] = x;
				}
			}
			case "statetitles" ->
			{
				for (int j = 1; j < want; j++)
					nd.stateTitles[j - 1] = unesc(t[j]);
			}
			case "input" -> input(t);
			case "probs" ->
			{
				int j = 1;
				nd.probs = new double[nd.numRows()][];
				for (int r = 0; r < nd.probs.length; r++)
					if (t[j].equals("-"))
						j++;
					else
					{
						nd.probs[r] = nums(t, j, nd.numStates());
						j += nd.numStates();
					}
				if (j != want)
					throw new BnFail("the probs record of node " + nd.name + " has " + (want - j) + " fields too many");
			}
			case "func" -> nd.funcReal = nums(t, 1, want - 1);
			case "exper" -> nd.experience = nums(t, 1, want - 1);
			case "elimorder" ->
			{
				net.elimOrder = new ArrayList<>();
				for (int j = 1; j < want; j++)
					net.elimOrder.add(node(t[j]));
			}
		}
	}

	private void input(String[] t)
	{
		BnNode.Input in = new BnNode.Input();
		BnNode p = t[1].equals("-") ? null : node(t[1]);
		in.parent = p;
		in.states = Integer.parseInt(t[2]);
		in.name = unesc(t[3]);
		if (!in.name.isEmpty())
			BnObj.checkName(in.name, "input");
		if (in.states < 0 || p != null && p.numStates() != in.states)
			throw new BnFail("input " + nd.inputs.size() + " of node " + nd.name + " can't have " + in.states + " states");
		if (p != null && (NeticaJ.ancestor(nd, p) || nd.inputs.stream().anyMatch(o -> o.parent == p)))
			throw new BnFail("node " + p.name + " can't be an input of node " + nd.name + " again, or in a cycle");
		nd.inputs.add(in);
	}

	private BnNode node(String name)
	{
		BnNode n = net.named(name);
		if (n == null)
			throw new BnFail("net " + net.name + " has no node named " + name);
		return n;
	}

	private static double[] nums(String[] t, int from, int n)
	{
		double[] x = new double[n];
		for (int j = 0; j < n; j++)
			x[j] = Double.parseDouble(t[from + j]);
		return x;
	}
}

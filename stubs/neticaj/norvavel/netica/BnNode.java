package norvavel.netica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.function.IntUnaryOperator;

/**
 * Stand-in for the native layer: a node, with its states, levels, inputs, tables and findings.
 * Its table has one row per configuration of its inputs, the first input varying slowest.
 */
final class BnNode extends BnObj
{
	/** One input: its parent (null when disconnected), its input name and its state count. */
	static final class Input
	{
		BnNode parent;
		String name = "";
		int states;
	}

	BnNet net;
	String name, title = "", comment = "", icon = "", equation = "";
	int kind = 1;				// 1 nature, 2 constant, 3 decision, 4 utility, 5 disconnected
	boolean continuous;
	String[] stateNames = new String[0];
	String[] stateTitles = new String[0];
	double[] levels;
	final ArrayList<Input> inputs = new ArrayList<>();
	double[][] probs;			// null: no table; a null row is undefined
	double[] funcReal;			// the real function table, or null
	double[] experience;		// or null
	int finding = Node.NO_FINDING;
	double[] likelihood;		// the finding as a likelihood vector, or null
	double value = NeticaJ.UNDEF;
	Node javaNode;
	final LinkedHashMap<String, byte[]> userFields = new LinkedHashMap<>();
	double visX, visY;
	final LinkedHashMap<String, String> vis = new LinkedHashMap<>();
	final ArrayList<Listen> listeners = new ArrayList<>();

	int numStates()
	{
		return stateNames.length;
	}

	int numRows()
	{
		int n = 1;
		for (Input in : inputs)
			n *= in.states;
		return n;
	}

	/** Discrete nature, constant and decision nodes, and continuous nodes with levels. */
	boolean takesPart()
	{
		return numStates() > 0 && kind <= 3;
	}

	boolean hasTable()
	{
		return probs != null || funcReal != null;
	}

	int stateIndex(String s)
	{
		for (int i = 0; i < stateNames.length; i++)
			if (stateNames[i].equals(s))
				return i;
		return -1;
	}

	void checkState(int s)
	{
		if (s < 0 || s >= numStates())
			throw new BnFail("state " + s + " is out of range for node " + name + ", which has " + numStates() + " states");
	}

	/** Every row that parentStates names, where EVERY_STATE stands for each state of its input. */
	int[] rows(int[] parentStates)
	{
		int n = inputs.size();
		if ((parentStates == null ? 0 : parentStates.length) != n)
			throw new BnFail("node " + name + " has " + n + " inputs, but " + (parentStates == null ? 0 : parentStates.length) + " parent states were given");
		int[] rows = {0};
		for (int i = 0; i < n; i++)
		{
			int k = inputs.get(i).states, s = parentStates[i];
			if (s != Node.EVERY_STATE && (s < 0 || s >= k))
				throw new BnFail("parent state " + s + " of input " + i + " of node " + name + " is out of range");
			int[] next = new int[rows.length * (s == Node.EVERY_STATE ? k : 1)];
			int j = 0;
			for (int r : rows)
				if (s == Node.EVERY_STATE)
					for (int t = 0; t < k; t++)
						next[j++] = r * k + t;
				else
					next[j++] = r * k + s;
			rows = next;
		}
		return rows;
	}

	/** The one row that parentStates names. */
	int row(int[] parentStates)
	{
		int[] rows = rows(parentStates);
		if (rows.length != 1)
			throw new BnFail("EVERY_STATE names more than one row of node " + name);
		return rows[0];
	}

	/** The input states of a row. */
	int[] config(int row)
	{
		int[] c = new int[inputs.size()];
		for (int i = c.length - 1; i >= 0; i--)
		{
			c[i] = row % inputs.get(i).states;
			row /= inputs.get(i).states;
		}
		return c;
	}

	/** Rebuilds the tables for rows rows, new row r taken from old row oldRow(r). */
	void remapRows(int rows, IntUnaryOperator oldRow)
	{
		if (probs != null)
		{
			double[][] p = new double[rows][];
			for (int r = 0; r < rows; r++)
				p[r] = probs[oldRow.applyAsInt(r)] == null ? null : probs[oldRow.applyAsInt(r)].clone();
			probs = p;
		}
		if (funcReal != null)
		{
			double[] f = new double[rows];
			for (int r = 0; r < rows; r++)
				f[r] = funcReal[oldRow.applyAsInt(r)];
			funcReal = f;
		}
		if (experience != null)
		{
			double[] e = new double[rows];
			for (int r = 0; r < rows; r++)
				e[r] = experience[oldRow.applyAsInt(r)];
			experience = e;
		}
	}

	/** Adds an input with the given parent as the last one, copying the rows for each of its states. */
	int addInput(BnNode parent)
	{
		Input in = new Input();
		in.parent = parent;
		in.states = parent.numStates();
		int k = in.states;
		inputs.add(in);
		remapRows(numRows(), r -> r / k);
		return inputs.size() - 1;
	}

	/** Removes input i, keeping the rows where it was in its first state. */
	void removeInput(int i)
	{
		int k = inputs.get(i).states, after = 1;
		for (int j = i + 1; j < inputs.size(); j++)
			after *= inputs.get(j).states;
		int a = after;
		inputs.remove(i);
		remapRows(numRows(), r -> (r / a) * k * a + r % a);
	}

	void deleteTables()
	{
		probs = null;
		funcReal = null;
		experience = null;
	}

	/** Gives the node n states (a continuous node getting levels), dropping tables that no longer fit. */
	void setNumStates(int n)
	{
		if (n == numStates())
			return;
		stateNames = new String[n];
		stateTitles = new String[n];
		Arrays.fill(stateNames, "");
		Arrays.fill(stateTitles, "");
		deleteTables();
		retract();
		for (BnNode child : net.nodes)
			for (Input in : child.inputs)
				if (in.parent == this)
				{
					in.states = n;
					child.deleteTables();
				}
	}

	/** The state of a level: for a continuous node the interval holding x, else the state at x; -1 if none. */
	int stateOfLevel(double x)
	{
		if (levels == null)
			return -1;
		if (!continuous)
		{
			for (int i = 0; i < levels.length; i++)
				if (levels[i] == x)
					return i;
			return -1;
		}
		for (int i = 0; i + 1 < levels.length; i++)
			if ((levels[i] <= x && x < levels[i + 1]) || (levels[i] >= x && x > levels[i + 1]))
				return i;
		return x == levels[levels.length - 1] ? levels.length - 2 : -1;
	}

	void retract()
	{
		finding = Node.NO_FINDING;
		likelihood = null;
		value = NeticaJ.UNDEF;
	}

	/** Enters state s as the finding. */
	void enterState(int s)
	{
		checkState(s);
		retract();
		finding = s;
		likelihood = new double[numStates()];
		likelihood[s] = 1;
	}

	/** Saves the finding; running the result puts it back. */
	Runnable saveFinding()
	{
		int f = finding;
		double[] l = likelihood;
		double v = value;
		return () -> { finding = f; likelihood = l; value = v; };
	}

	/** The finding as a likelihood vector: all 1 without one. */
	double[] likelihoodOrOnes()
	{
		if (likelihood != null)
			return likelihood;
		double[] l = new double[numStates()];
		Arrays.fill(l, 1);
		return l;
	}
}

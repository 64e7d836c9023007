package norvavel.netica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norvavel.netica.BnObj.BnList;

/**
 * Stand-in for the native layer: changing a net's structure: reversing a
 * link by Bayes' rule, absorbing nodes, duplicating nodes.
 */
final class BnStructure
{
	/** An input's variable: its parent, or the input itself when disconnected. */
	private static Object key(BnNode.Input in)
	{
		return in.parent != null ? in.parent : in;
	}

	/** A new input like in, for another node. */
	private static BnNode.Input copy(BnNode.Input in)
	{
		BnNode.Input c = new BnNode.Input();
		c.parent = in.parent;
		c.states = in.states;
		return c;
	}

	/** The row of ins for the states cfg holds at pos, x for pos -1. */
	private static int row(List<BnNode.Input> ins, int[] pos, int[] cfg, int x)
	{
		int r = 0;
		for (int i = 0; i < pos.length; i++)
			r = r * ins.get(i).states + (pos[i] < 0 ? x : cfg[pos[i]]);
		return r;
	}

	/**
	 * Turns parent -> child into child -> parent: each takes the other's inputs it lacks, the child's
	 * new table is P(child | inputs) = sum over x of P(x | ...) P(child | x, ...), the parent's new one
	 * P(x | child, inputs) = P(x | ...) P(child | x, ...) / P(child | inputs).
	 */
	static void reverseLink(BnNode parent, BnNode child)
	{
		boolean linked = false;
		for (BnNode.Input in : child.inputs)
			if (in.parent == parent)
				linked = true;
			else if (in.parent != null && NeticaJ.ancestor(parent, in.parent))
				throw new BnFail("reversing the link from " + parent.name + " to " + child.name + " would close a cycle, through " + in.parent.name);
		if (!linked)
			throw new BnFail("node " + parent.name + " is not a parent of " + child.name);
		for (BnNode n : new BnNode[] {parent, child})
			if (n.probs == null)
				throw new BnFail("node " + n.name + " lacks a table, so its links can't be reversed");
		// The parent's new inputs: its own, the child's others, then the child; keys name their variables.
		ArrayList<Object> keys = new ArrayList<>();
		ArrayList<BnNode.Input> xIns = new ArrayList<>(parent.inputs), yIns = new ArrayList<>();
		ArrayList<Integer> yPos = new ArrayList<>();
		for (BnNode.Input in : parent.inputs)
			keys.add(key(in));
		int[] xOld = new int[keys.size()], yOld = new int[child.inputs.size()];
		for (int i = 0; i < xOld.length; i++)
			xOld[i] = i;
		for (int i = 0; i < yOld.length; i++)
		{
			BnNode.Input in = child.inputs.get(i);
			yOld[i] = in.parent == parent ? -1 : keys.indexOf(key(in));
			if (yOld[i] >= 0 || in.parent == parent)
				continue;
			yOld[i] = keys.size();
			keys.add(key(in));
			xIns.add(copy(in));
		}
		for (int i = 0; i < yOld.length; i++)
			if (yOld[i] >= 0)
			{
				yIns.add(child.inputs.get(i));
				yPos.add(yOld[i]);
			}
		for (int i = 0; i < xOld.length; i++)
			if (!yPos.contains(i))
			{
				yIns.add(copy(parent.inputs.get(i)));
				yPos.add(i);
			}
		BnNode.Input y = new BnNode.Input();
		y.parent = child;
		y.states = child.numStates();
		xIns.add(y);
		int kx = parent.numStates(), ky = child.numStates(), rows = 1;
		for (BnNode.Input in : xIns)
			rows *= in.states;
		int[] yNew = yPos.stream().mapToInt(Integer::intValue).toArray();
		double[][] xProbs = new double[rows][kx], yProbs = new double[rows / ky][ky];
		int[] cfg = new int[xIns.size()];
		for (int r = 0; r < rows; r++)
		{
			for (int i = cfg.length - 1, q = r; i >= 0; q /= xIns.get(i).states, i--)
				cfg[i] = q % xIns.get(i).states;
			int s = cfg[cfg.length - 1];
			double sum = 0;
			double[] p = xProbs[r];
			for (int x = 0; x < kx; x++)
				sum += p[x] = BnInference.prob(parent.probs[row(parent.inputs, xOld, cfg, 0)], x, kx) * BnInference.prob(child.probs[row(child.inputs, yOld, cfg, x)], s, ky);
			for (int x = 0; x < kx; x++)
				p[x] = sum > 0 ? p[x] / sum : 1.0 / kx;
			yProbs[row(yIns, yNew, cfg, 0)][s] = sum;
		}
		for (BnNode n : new BnNode[] {parent, child})
			n.deleteTables();
		parent.inputs.clear();
		parent.inputs.addAll(xIns);
		parent.probs = xProbs;
		child.inputs.clear();
		child.inputs.addAll(yIns);
		child.probs = yProbs;
		parent.net.uncompile();
	}

	/**
	 * Reverses the links from the listed nodes to their children, each time to a child that no other
	 * child descends from, until they have none; returns the nodes to delete. Every listed node with
	 * children, and those children, must have tables.
	 */
	static List<BnNode> absorb(BnList list)
	{
		ArrayList<BnNode> out = new ArrayList<>();
		for (BnNode n : list.nodes)
			if (n != null && !out.contains(n))
			{
				out.add(n);
				List<BnNode> children = NeticaJ.children(n);
				if (!children.isEmpty())
					children.add(n);
				for (BnNode c : children)
					if (c.probs == null)
						throw new BnFail("node " + c.name + " lacks a table, so node " + n.name + " can't be absorbed");
			}
		for (BnNode n : out)
			for (List<BnNode> children; !(children = NeticaJ.children(n)).isEmpty(); )
			{
				BnNode first = children.get(0);
				for (BnNode c : children)
					if (NeticaJ.ancestor(c, first))
						first = c;
				reverseLink(n, first);
			}
		return out;
	}

	/** Copies the listed nodes into net, with a number after a taken name; returns the copies in order. */
	static BnList duplicate(BnList list, BnNet net)
	{
		ArrayList<BnNode> copies = new ArrayList<>();
		for (BnNode n : list.nodes)
		{
			if (n == null)
			{
				copies.add(null);
				continue;
			}
			String name = n.name;
			for (int i = 1; net.named(name) != null; i++)
				name = n.name + i;
			BnNode c = NeticaJ.newNode(name, n.numStates(), net);
			c.title = n.title;
			c.comment = n.comment;
			c.icon = n.icon;
			c.equation = n.equation;
			c.kind = n.kind;
			c.continuous = n.continuous;
			c.stateNames = n.stateNames.clone();
			c.stateTitles = n.stateTitles.clone();
			c.levels = n.levels == null ? null : n.levels.clone();
			c.probs = n.probs == null ? null : Arrays.stream(n.probs).map(r -> r == null ? null : r.clone()).toArray(double[][]::new);
			c.funcReal = n.funcReal == null ? null : n.funcReal.clone();
			c.experience = n.experience == null ? null : n.experience.clone();
			c.userFields.putAll(n.userFields);
			c.visX = n.visX;
			c.visY = n.visY;
			c.vis.putAll(n.vis);
			copies.add(c);
		}
		for (int j = 0; j < copies.size(); j++)
			if (copies.get(j) != null)
				for (BnNode.Input in : list.nodes.get(j).inputs)
				{
					BnNode.Input c = copy(in);
					c.name = in.name;
					int k = list.nodes.indexOf(in.parent);
					BnNode other = in.parent == null || net == in.parent.net ? in.parent : net.named(in.parent.name);
					c.parent = k >= 0 ? copies.get(k) : other != null && other.numStates() == in.states ? other : null;
					copies.get(j).inputs.add(c);
				}
		net.uncompile();
		return NeticaJ.newList(net.env, copies);
	}
}

package norvavel.netica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.DoubleUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native layer: equations. An equation is
 * {@code Name (In1, In2, ...) = expr}, the node's value as a function of its inputs, or
 * {@code P (Name | In1, In2, ...) = expr}, the probability of each state of Name. On the left are the
 * node and all its inputs in order, each by input name or parent name. In expr: numbers; an input's
 * name is its value (the level of its state when it has levels, else the state index; for a
 * continuous input, the point sampled); in the P form Name is the state considered (its level, or
 * interval midpoint, when the node has levels, else its index); a state name of the node or an input
 * is that state's index; + - * / ^, unary - and !, == != < <= > >=, && ||, c ? a : b, parentheses,
 * and min max abs sqrt exp log. True is 1, false 0. Setting an equation checks its syntax; its names
 * are checked against the node when it is used, as inputs may be added after it is set.
 */
final class BnEquation
{
	/** A compiled expression: its value at v, where v[i] is input i's value and v[inputs] the state considered. */
	private interface Fn
	{
		double at(double[] v);
	}

	private static final Pattern NAME = Pattern.compile("\\p{L}[\\p{L}\\p{Nd}_]*");
	private static final Pattern NUMBER = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	private static final String[][] BINARY = {{"||"}, {"&&"}, {"==", "!=", "<=", ">=", "<", ">"}, {"+", "-"}, {"*", "/"}};

	/** An equation parsed by recursive descent; with bind, its names are checked against the node. */
	private static final class Eq
	{
		final String s;
		final BnNode node;
		final boolean bind;
		boolean prob;
		int p;
		final Fn f;

		Eq(String s, BnNode node, boolean bind)
		{
			this.s = s;
			this.node = node;
			this.bind = bind;
			int at = skip();
			String head = name();
			expect("(");
			int back = skip();
			String first = token(NAME);
			if (head.equals("P") && first != null && eat("|"))
			{
				prob = true;
				head = first;
				at = back;
			}
			else
				p = back;
			if (bind && !head.equals(node.name))
				throw fail(at, "'" + head + "' where the node's name belongs");
			int k = 0;
			if (!eat(")"))
			{
				do
				{
					at = skip();
					String name = name();
					if (bind && (k >= node.inputs.size() || !(node.inputs.get(k).name.equals(name) || node.inputs.get(k).parent != null && node.inputs.get(k).parent.name.equals(name))))
						throw fail(at, "'" + name + "' where input " + k + " belongs");
					k++;
				}
				while (eat(","));
				expect(")");
			}
			if (bind && k != node.inputs.size())
				throw fail(p - 1, k + " inputs where the node has " + node.inputs.size());
			expect("=");
			f = cond();
			if (skip() < s.length())
				throw fail(p, "'" + s.charAt(p) + "' where the end belongs");
		}

		BnFail fail(int at, String what)
		{
			return new BnFail("the equation of node " + node.name + " has " + what + " at character " + (at + 1) + ": " + s);
		}

		int skip()
		{
			while (p < s.length() && Character.isWhitespace(s.charAt(p)))
				p++;
			return p;
		}

		boolean eat(String t)
		{
			skip();
			if (!s.startsWith(t, p))
				return false;
			p += t.length();
			return true;
		}

		void expect(String t)
		{
			if (!eat(t))
				throw fail(p, "no '" + t + "'");
		}

		/** The token t at the next place, or null. */
		String token(Pattern t)
		{
			Matcher m = t.matcher(s).region(skip(), s.length());
			if (!m.lookingAt())
				return null;
			p = m.end();
			return m.group();
		}

		String name()
		{
			String t = token(NAME);
			if (t == null)
				throw fail(p, "no name");
			return t;
		}

		Fn cond()
		{
			Fn c = binary(0);
			if (!eat("?"))
				return c;
			Fn a = cond();
			expect(":");
			Fn b = cond();
			return v -> c.at(v) != 0 ? a.at(v) : b.at(v);
		}

		Fn binary(int level)
		{
			if (level == BINARY.length)
				return unary();
			Fn a = binary(level + 1);
			for (String o = op(level); o != null; o = op(level))
			{
				Fn x = a, y = binary(level + 1);
				String op = o;
				a = v -> apply(op, x.at(v), y.at(v));
			}
			return a;
		}

		String op(int level)
		{
			for (String o : BINARY[level])
				if (eat(o))
					return o;
			return null;
		}

		Fn unary()
		{
			if (eat("-"))
			{
				Fn x = unary();
				return v -> -x.at(v);
			}
			if (eat("!"))
			{
				Fn x = unary();
				return v -> x.at(v) == 0 ? 1 : 0;
			}
			Fn a = atom();
			if (!eat("^"))
				return a;
			Fn b = unary();
			return v -> Math.pow(a.at(v), b.at(v));
		}

		Fn atom()
		{
			int at = skip();
			if (eat("("))
			{
				Fn e = cond();
				expect(")");
				return e;
			}
			String t = token(NUMBER);
			if (t != null)
			{
				double d = Double.parseDouble(t);
				return v -> d;
			}
			String name = token(NAME);
			if (name == null)
				throw fail(at, "no number, name or '('");
			if (eat("("))
				return function(name, at);
			if (!bind)
				return v -> 0;
			int k = node.inputs.size();
			for (int i = 0; i < k; i++)
			{
				BnNode.Input in = node.inputs.get(i);
				int j = i;
				if (in.name.equals(name) || in.parent != null && in.parent.name.equals(name))
					return v -> v[j];
			}
			if (prob && name.equals(node.name))
				return v -> v[k];
			int s = node.stateIndex(name);
			for (int i = 0; s < 0 && i < k; i++)
				s = node.inputs.get(i).parent == null ? -1 : node.inputs.get(i).parent.stateIndex(name);
			if (s < 0)
				throw fail(at, "the unknown name '" + name + "'");
			double d = s;
			return v -> d;
		}

		Fn function(String name, int at)
		{
			ArrayList<Fn> args = new ArrayList<>();
			do
				args.add(cond());
			while (eat(","));
			expect(")");
			Fn r = args.get(0);
			if (name.equals("min") || name.equals("max"))
			{
				for (Fn y : args.subList(1, args.size()))
				{
					Fn x = r;
					r = v -> apply(name, x.at(v), y.at(v));
				}
				return r;
			}
			DoubleUnaryOperator g = switch (name)
			{
				case "abs" -> Math::abs;
				case "sqrt" -> Math::sqrt;
				case "exp" -> Math::exp;
				case "log" -> Math::log;
				default -> null;
			};
			if (g == null || args.size() != 1)
				throw fail(at, "the unknown function '" + name + "' of " + args.size() + " arguments");
			Fn x = r;
			return v -> g.applyAsDouble(x.at(v));
		}
	}

	private static double apply(String o, double a, double b)
	{
		return switch (o)
		{
			case "||" -> a != 0 || b != 0 ? 1 : 0;
			case "&&" -> a != 0 && b != 0 ? 1 : 0;
			case "==" -> a == b ? 1 : 0;
			case "!=" -> a != b ? 1 : 0;
			case "<=" -> a <= b ? 1 : 0;
			case ">=" -> a >= b ? 1 : 0;
			case "<" -> a < b ? 1 : 0;
			case ">" -> a > b ? 1 : 0;
			case "+" -> a + b;
			case "-" -> a - b;
			case "*" -> a * b;
			case "/" -> a / b;
			case "min" -> Math.min(a, b);
			default -> Math.max(a, b);
		};
	}

	/** Keeps the text after checking its syntax; "" or null removes the equation. */
	static void set(BnNode node, String equation)
	{
		String s = NeticaJ.text(equation);
		if (!s.isEmpty())
			new Eq(s, node, false);
		node.equation = s;
	}

	/** The equation bound to the node: its names checked against the node's inputs and states. */
	private static Eq bound(BnNode node)
	{
		if (node.equation.isEmpty())
			throw new BnFail("node " + node.name + " has no equation");
		return new Eq(node.equation, node, true);
	}

	/** Fills every row of the node's table from its equation. */
	static void toTable(BnNode node, int samples, boolean sampleUncertain, boolean addExisting)
	{
		Eq eq = bound(node);
		boolean real = node.kind == 4 || node.numStates() == 0;
		if (real && eq.prob)
			throw new BnFail("node " + node.name + " needs a function table, which a probabilistic equation can't give");
		if (sampleUncertain && samples < 1)
			throw new BnFail("equation of node " + node.name + " can't be sampled at " + samples + " points");
		int k = node.inputs.size(), n = real ? 1 : node.numStates();
		for (BnNode.Input in : node.inputs)
			if (in.states == 0)
				throw new BnFail("an input of node " + node.name + " has no states, so its table has no rows");
		double[][] out = new double[node.numRows()][];
		for (int r = 0; r < out.length; r++)
		{
			int[] c = node.config(r);
			double[][] points = new double[k][];
			for (int i = 0; i < k; i++)
			{
				BnNode p = node.inputs.get(i).parent;
				boolean spread = sampleUncertain && p != null && p.continuous && !Double.isInfinite(p.levels[c[i]]) && !Double.isInfinite(p.levels[c[i] + 1]);
				points[i] = new double[spread ? samples : 1];
				for (int j = 0; j < points[i].length; j++)
					points[i][j] = spread ? p.levels[c[i]] + (p.levels[c[i] + 1] - p.levels[c[i]]) * (j + 0.5) / samples
						: p == null || p.levels == null ? c[i] : BnInference.number(p, c[i]);
			}
			double[] row = new double[n], v = new double[k + 1];
			int[] at = new int[k];
			int count = 0;
			for (boolean more = true; more; count++)
			{
				for (int i = 0; i < k; i++)
					v[i] = points[i][at[i]];
				if (eq.prob)
				{
					double[] q = new double[n];
					double sum = 0;
					for (int s = 0; s < n; s++)
					{
						v[k] = node.levels == null ? s : BnInference.number(node, s);
						sum += q[s] = eq.f.at(v);
						if (!(q[s] >= 0) || Double.isInfinite(q[s]))
							throw new BnFail("the equation of node " + node.name + " gives " + q[s] + " as a probability of state " + s + " at inputs " + Arrays.toString(Arrays.copyOf(v, k)));
					}
					if (!(sum > 0))
						throw new BnFail("the equation of node " + node.name + " gives probabilities summing to 0 at inputs " + Arrays.toString(Arrays.copyOf(v, k)));
					for (int s = 0; s < n; s++)
						row[s] += q[s] / sum;
				}
				else
				{
					double x = eq.f.at(v);
					int s = real ? 0 : stateOf(node, x);
					if (s < 0 || Double.isNaN(x))
						throw new BnFail("the equation of node " + node.name + " gives " + x + ", which is no state, at inputs " + Arrays.toString(Arrays.copyOf(v, k)));
					row[s] += real ? x : 1;
				}
				more = false;
				for (int i = k - 1; i >= 0 && !more; i--)
				{
					more = ++at[i] < points[i].length;
					if (!more)
						at[i] = 0;
				}
			}
			for (int s = 0; s < n; s++)
				row[s] /= count;
			out[r] = row;
		}
		if (real && node.funcReal == null)
		{
			node.funcReal = new double[out.length];
			Arrays.fill(node.funcReal, NeticaJ.UNDEF);
		}
		if (!real && node.probs == null)
			node.probs = new double[out.length][];
		for (int r = 0; r < out.length; r++)
			if (real)
				node.funcReal[r] = addExisting && node.funcReal[r] != NeticaJ.UNDEF ? (out[r][0] + node.funcReal[r]) / 2 : out[r][0];
			else
			{
				for (int s = 0; addExisting && node.probs[r] != null && s < n; s++)
					out[r][s] = (out[r][s] + node.probs[r][s]) / 2;
				node.probs[r] = out[r];
			}
		node.net.stale();
	}

	/** The value of the node's deterministic equation at its inputs' values x; UNDEF when it has none. */
	static double value(BnNode node, double[] x)
	{
		if (node.equation.isEmpty())
			return NeticaJ.UNDEF;
		Eq eq = bound(node);
		double v = eq.prob ? Double.NaN : eq.f.at(Arrays.copyOf(x, x.length + 1));
		return Double.isNaN(v) ? NeticaJ.UNDEF : v;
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

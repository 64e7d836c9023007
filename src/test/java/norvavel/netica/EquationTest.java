package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Equations: setting them, turning them into tables, and calculating values and states by them. */
class EquationTest extends WithEnviron
{
	/**
	 * Row r of a node with one parent is the row for that parent's state r.
	 */
	static void rows(Node n, float[]... rows) throws Exception
	{
		for (int r = 0; r < rows.length; r++)
			assertArrayEquals(rows[r], n.getCPTable(new int[] {r}, null), 1e-6f, "row " + r);
	}

	@Test
	void deterministic() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "a0,a1,a2", net), b = new Node("B", "b0,b1,b2", net), c = new Node("C", "c0,c1", net);
		b.addLink(a);
		c.addLink(a);
		a.setLevels(new double[] {0, 1, 3});
		// B's levels are what its equation's result is rounded to. A's levels are what A stands
		// for in it.
		b.setLevels(new double[] {0, 5, 20});
		b.setEquation("B (A) = 2 * A ^ 2 + 1");
		assertEquals("B (A) = 2 * A ^ 2 + 1", b.getEquation());
		c.setEquation("C (A) = A > 0.5 && !(A == 3) ? 0.6 : 0.4");
		// Without tables, by the equation: A's level 3 gives 2*3^2+1 = 19, nearest level 20; C: 0.4 rounds to c0
		a.enterFinding("a2");
		assertEquals(19, b.calcValue(), 1e-9);
		assertEquals(2, b.calcState());
		assertEquals(0, c.calcState());
		// Levels 0, 1, 3 give 1, 3, 19: nearest levels 0, 5, 20
		b.equationToTable(1, false, false);
		rows(b, new float[] {1, 0, 0}, new float[] {0, 1, 0}, new float[] {0, 0, 1});
		// 0.4, 0.6, 0.4 round to c0, c1, c0
		c.equationToTable(1, false, false);
		rows(c, new float[] {1, 0}, new float[] {0, 1}, new float[] {1, 0});
		net.delete();
	}

	@Test
	void probabilistic() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "a0,a1", net), b = new Node("B", "b0,b1", net);
		b.addLink(a);
		b.setEquation("P (B | A) = B == b0 ? (A == a1 ? 4 : 3) : (A == a1 ? 1 : 7)");
		b.equationToTable(1, false, false);
		// a0: 3, 7 normalised; a1: 4, 1 normalised
		rows(b, new float[] {0.3f, 0.7f}, new float[] {0.8f, 0.2f});
		a.enterFinding("a1");
		// A probabilistic equation gives no single state, even with A known.
		assertEquals(Node.UNDEF_STATE, b.calcState());
		// Averaged with the rows there: a0 (0.3 + 1) / 2, a1 (0.8 + 1) / 2
		b.setEquation("P (B | A) = B == b0");
		b.equationToTable(1, false, true);
		rows(b, new float[] {0.65f, 0.35f}, new float[] {0.9f, 0.1f});
		net.delete();
	}

	@Test
	void continuousInput() throws Exception
	{
		Net net = new Net(env);
		Node x = new Node("X", 0, net), y = new Node("Y", "lo,hi", net), z = new Node("Z", 0, net), w = new Node("W", 0, net);
		// Levels 0, 2, 4 split X into [0,2) and [2,4], so each table below has two rows.
		x.setLevels(new double[] {0, 2, 4});
		z.setLevels(new double[] {0, 5, 10});
		y.addLink(x);
		z.addLink(x);
		w.addLink(x);
		y.setEquation("Y (X) = X > 1.5");
		// [0,2) at 0.25, 0.75, 1.25, 1.75: lo, lo, lo, hi; [2,4] all hi
		y.equationToTable(4, true, false);
		rows(y, new float[] {0.75f, 0.25f}, new float[] {0, 1});
		// Midpoints 1 and 3
		y.equationToTable(4, false, false);
		rows(y, new float[] {1, 0}, new float[] {0, 1});
		// 2 * 1 = 2 in [0,5), 2 * 3 = 6 in [5,10)
		z.setEquation("Z (X) = 2 * X");
		z.equationToTable(1, false, false);
		rows(z, new float[] {1, 0}, new float[] {0, 1});
		// No levels: the real function table, 1 * 1 and 3 * 3
		w.setEquation("W (X) = X * X");
		w.equationToTable(1, false, false);
		// Row 1 is X in [2,4], taken at its midpoint 3.
		assertEquals(9, w.getRealFuncTable(new int[] {1}, null)[0], 1e-9);
		// calcValue takes the value entered, not a midpoint: 1.5 * 1.5.
		x.enterValue(1.5);
		assertEquals(2.25, w.calcValue(), 1e-9);
		net.delete();
	}

	@Test
	void errors() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "a0,a1", net), b = new Node("B", "b0,b1", net);
		b.addLink(a);
		b.setEquation("B (A) = A");
		NeticaException e = assertThrows(NeticaException.class, () -> b.setEquation("B (A) = (A + 1"));
		// The text has 14 characters, so character 15 is one past its end.
		assertTrue(e.toString().contains("character 15"), e.toString());
		// A refused equation leaves the old one in place.
		assertEquals("B (A) = A", b.getEquation());
		b.equationToTable(1, false, false);
		// Names are checked when the equation is used
		b.setEquation("B (A) = 2 * Q");
		e = assertThrows(NeticaException.class, () -> b.equationToTable(1, false, false));
		// Q is the 13th character.
		assertTrue(e.toString().contains("'Q'") && e.toString().contains("character 13"), e.toString());
		b.setEquation("B (C) = 1");
		// There is no C among B's parents.
		assertThrows(NeticaException.class, () -> b.equationToTable(1, false, false));
		// 1 + 1 is no state of B: nothing changes
		b.setEquation("B (A) = A + 1");
		assertThrows(NeticaException.class, () -> b.equationToTable(1, false, false));
		// The rows still come from "B (A) = A" above.
		rows(b, new float[] {1, 0}, new float[] {0, 1});
		net.delete();
	}
}

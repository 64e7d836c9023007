/*
 * Covers links, input names, and probability rows addressed either by state-name strings or by
 * index arrays, including the match-every-state forms. It also covers state and real function
 * tables, experience and fading, levels on discrete and continuous nodes, and Util's conversions.
 * build gives each test a fresh net with A (two states), B (three states) and C (yes, no), and
 * delete removes it after the test.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Inputs, probability and function tables, experience and levels; Util's conversions. */
class TableTest extends WithEnviron
{
	Net net;
	/**
	 * These are reassigned by build before every test, so no test sees another test's changes.
	 */
	Node a, b, c;

	@BeforeEach
	void build() throws Exception
	{
		net = new Net(env);
		a = new Node("A", "a1,a2", net);
		b = new Node("B", "b1,b2,b3", net);
		c = new Node("C", "yes,no", net);
	}

	@AfterEach
	void delete() throws Exception
	{
		net.delete();
	}

	/**
	 * Turns doubles into the float rows that setCPTable and getCPTable use.
	 */
	static float[] row(double... p)
	{
		float[] f = new float[p.length];
		for (int i = 0; i < p.length; i++)
			f[i] = (float) p[i];
		return f;
	}

	@Test
	void linksAndInputs() throws Exception
	{
		// addLink returns the index of the new input.
		assertEquals(0, c.addLink(a));
		assertEquals(1, c.addLink(b));
		assertEquals(Arrays.asList(a, b), c.getParents());
		assertEquals(Arrays.asList(c), a.getChildren());
		c.setInputName(1, "Bin");
		assertEquals("Bin", c.getInputName(1));
		assertEquals(1, c.getInputIndex("Bin"));
		// Input 0 is still found by its parent's name A, and an unknown name gives -1.
		assertEquals(0, c.getInputIndex("A"));
		assertEquals(-1, c.getInputIndex("Z"));
		// "a2,b3" addresses the same row as the indexes {1, 2}.
		c.setCPTable("a2,b3", row(0.3, 0.7));
		// Switching the parent to null detaches A but keeps the input slot and its rows, as the
		// next assertions show.
		c.switchParent(0, null);
		assertEquals(Arrays.asList(null, b), c.getParents());
		assertTrue(a.getChildren().isEmpty());
		assertArrayEquals(row(0.3, 0.7), c.getCPTable(new int[] {1, 2}, null));
		// Deleting input 0 keeps the rows where it was in its first state.
		c.setCPTable(new int[] {0, 2}, row(0.6, 0.4));
		c.deleteLink(0);
		assertArrayEquals(row(0.6, 0.4), c.getCPTable("b3", null));
	}

	@Test
	void badLinksAndRowsAreRefused() throws Exception
	{
		b.addLink(a);
		c.addLink(b);
		// Linking C to A would close the cycle A -> B -> C -> A.
		assertThrows(NeticaException.class, () -> a.addLink(c));
		assertThrows(NeticaException.class, () -> a.addLink(a));
		// C already has B as an input.
		assertThrows(NeticaException.class, () -> c.addLink(b));
		assertThrows(NeticaException.class, () -> c.switchParent(0, a));
		// The rows given have the wrong length (two numbers for a three-state node), name an
		// unknown state, use an index outside A's two states, or contain a negative number.
		assertThrows(NeticaException.class, () -> b.setCPTable("a1", row(0.5, 0.5)));
		assertThrows(NeticaException.class, () -> b.setCPTable("a3", row(0.2, 0.3, 0.5)));
		assertThrows(NeticaException.class, () -> b.setCPTable(new int[] {2}, row(0.2, 0.3, 0.5)));
		assertThrows(NeticaException.class, () -> b.setCPTable("a1", row(-0.2, 0.7, 0.5)));
		// None of the refused calls set any row of B's table, and C still has one link.
		assertFalse(b.hasTable(null));
		assertEquals(1, c.getParents().size());
	}

	@Test
	void rowsByStateNamesAndEveryState() throws Exception
	{
		c.addLink(a);
		c.addLink(b);
		// A one-element array that hasTable fills with whether every row is set.
		boolean[] complete = new boolean[1];
		// "*" stands for every state of B, so the three rows a1,b1 to a1,b3 are set at once.
		c.setCPTable("a1,*", row(0.2, 0.8));
		assertTrue(c.hasTable(complete));
		// The table exists but the a2 rows are still unset.
		assertFalse(complete[0]);
		for (int s = 0; s < 3; s++)
			assertArrayEquals(row(0.2, 0.8), c.getCPTable(new int[] {0, s}, null));
		// EVERY_STATE is the index form of "*". The next line then overrides one of the three rows
		// it set.
		c.setCPTable(new int[] {1, Node.EVERY_STATE}, row(0.5, 0.5));
		c.setCPTable("a2,b3", row(0.1, 0.9));
		assertTrue(c.hasTable(complete));
		assertTrue(complete[0]);
		assertArrayEquals(row(0.5, 0.5), c.getCPTable("a2,b2", null));
		// Passing a two-element array returns the same row as passing null.
		assertArrayEquals(row(0.1, 0.9), c.getCPTable(new int[] {1, 2}, new float[2]));
		assertThrows(NeticaException.class, () -> c.parentStatesToIndexes("a1,bX"));
	}

	@Test
	void functionTablesExperienceFadingAndDeletion() throws Exception
	{
		c.addLink(a);
		c.setStateFuncTable(new int[] {0}, 1);
		c.setStateFuncTable(new int[] {1}, 0);
		// A state function row for each input state makes C deterministic.
		assertTrue(c.isDeterministic());
		assertEquals(1, c.getStateFuncTable(new int[] {0}, null)[0]);
		// Setting a probability row ends determinism, and that row then reads UNDEF_STATE in the
		// state function table.
		c.setCPTable("a2", row(0.2, 0.8));
		assertFalse(c.isDeterministic());
		assertEquals(Node.UNDEF_STATE, c.getStateFuncTable(new int[] {1}, null)[0]);
		assertEquals(Environ.UNDEF_DBL, c.getRealFuncTable(new int[] {0}, null)[0]);
		c.setRealFuncTable(new int[] {1}, 7.5);
		assertEquals(7.5, c.getRealFuncTable(new int[] {1}, null)[0]);
		assertEquals(Environ.UNDEF_DBL, c.getExperTable(new int[] {1}, null)[0]);
		c.setExperTable(new int[] {1}, 10);
		// Fading by 0.5: p' = 0.5 p + 0.5 / 2, e' = 0.5 e.
		c.fadeCPTable(0.5);
		assertArrayEquals(row(0.35, 0.65), c.getCPTable("a2", null), 1e-6f);
		assertEquals(5, c.getExperTable(new int[] {1}, null)[0]);
		// After deleteTables, hasTable is false and the row reads null.
		c.deleteTables();
		assertFalse(c.hasTable(null));
		assertNull(c.getCPTable("a2", null));
	}

	@Test
	void levelsOfDiscreteAndContinuousNodes() throws Exception
	{
		// A node made with 0 states is continuous, and its levels are interval bounds.
		Node x = new Node("X", 0, net);
		// Four bounds give three states; INFINITY leaves the top interval open.
		x.setLevels(new double[] {0, 1, 2.5, Environ.INFINITY});
		assertEquals(3, x.getNumStates());
		assertArrayEquals(new double[] {0, 1, 2.5, Double.POSITIVE_INFINITY}, x.getLevels());
		// A continuous node's state can't take a number, and levels that are not increasing are
		// refused.
		assertThrows(NeticaException.class, () -> x.state(0).setNumeric(1));
		assertThrows(NeticaException.class, () -> x.setLevels(new double[] {0, 2, 1}));
		// Five bounds give four states, so state 3 now exists.
		x.setLevels(new double[] {0, 1, 2, 3, 4});
		assertEquals(3, x.state(3).getIndex());
		// Giving one state of the discrete node B a number creates levels, with the other states
		// at 0.
		b.state(1).setNumeric(5);
		assertArrayEquals(new double[] {0, 5, 0}, b.getLevels());
		assertEquals(5, b.state(1).getNumeric());
		// Clearing the levels makes reading a state's number throw.
		b.setLevels(null);
		assertNull(b.getLevels());
		assertThrows(NeticaException.class, () -> b.state(0).getNumeric());
	}

	@Test
	void utilConversions()
	{
		assertArrayEquals(new float[] {0.25f, -3}, Util.toFloats(new double[] {0.25, -3}));
		// Kept to 8 decimal places, so the float nearest 0.1 gives 0.1.
		assertArrayEquals(new double[] {0.1, -3}, Util.toDoubles(new float[] {0.1f, -3}));
		assertNull(Util.toDoubles(null));
		// isAscii is true for a string with U+00E9 and false for one with U+20AC.
		assertTrue(Util.isAscii("Caf\u00e9"));
		assertFalse(Util.isAscii("\u20ac5"));
	}
}

/*
 * Builds small nets of two-state nodes and checks that structural edits keep their tables and
 * beliefs. The edits are reversing a link, absorbing a node, duplicating nodes within and across
 * nets, and deleting a node. The helpers node, table and beliefs set up each net and then snapshot
 * the beliefs both with no findings and with one finding. The edits are then checked by comparing
 * those snapshots, along with parent lists and chosen table rows.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class StructureTest extends WithEnviron
{
	/** A two-state node with the given parents. */
	static Node node(String name, Net net, Node... parents) throws Exception
	{
		Node n = new Node(name, "s0,s1", net);
		for (Node p : parents)
			n.addLink(p);
		return n;
	}

	/** Sets the rows in order, two numbers a row, the first input varying slowest. */
	static void table(Node n, float... p) throws Exception
	{
		// This assumes every parent has two states and that p holds 2 * 2^k numbers.
		int k = n.getParents().size();
		for (int r = 0; r < p.length / 2; r++)
		{
			int[] c = new int[k];
			// Decodes row number r into parent states in binary, with the last parent varying
			// fastest. For k = 2 and r = 2, c[1] = 0 and then c[0] = 1, giving {1, 0}.
			for (int i = k - 1, q = r; i >= 0; i--, q /= 2)
				c[i] = q % 2;
			n.setCPTable(c, Arrays.copyOfRange(p, 2 * r, 2 * r + 2));
		}
	}

	/** The beliefs of ns without findings, then with f in state s1. */
	static float[] beliefs(Net net, Node f, Node... ns) throws Exception
	{
		net.compile();
		float[] out = new float[4 * ns.length];
		// The update step enters the finding after the first pass, so pass k = 1 reads the beliefs
		// given f = s1. It enters it again after the last pass, which is why it is retracted
		// below.
		for (int k = 0; k < 2; k++, f.enterFinding(1))
			for (int i = 0; i < ns.length; i++)
				System.arraycopy(ns[i].getBeliefs(), 0, out, 2 * (k * ns.length + i), 2);
		f.retractFindings();
		return out;
	}

	@Test
	void reverseLinkKeepsBeliefs() throws Exception
	{
		Net net = new Net(env);
		Node p = node("P", net), a = node("A", net, p), d = node("D", net), b = node("B", net, a, d), c = node("C", net, b);
		table(p, .6f, .4f);
		table(a, .3f, .7f, .8f, .2f);
		table(d, .1f, .9f);
		table(b, .9f, .1f, .4f, .6f, .2f, .8f, .7f, .3f);
		table(c, .25f, .75f, .6f, .4f);
		float[] before = beliefs(net, c, p, a, b, c, d);
		// Reversing A -> B gives B A's parent P, gives A B's other parent D, and makes B a parent
		// of A.
		b.reverseLink(a);
		assertEquals(Arrays.asList(d, p), b.getParents());
		assertEquals(Arrays.asList(p, d, b), a.getParents());
		// P(b0 | d0, p0) = .3 * .9 + .7 * .2 = .41; P(a0 | p0, d0, b0) = .27 / .41
		assertEquals(.41f, b.getCPTable(new int[] {0, 0}, null)[0], 1e-6);
		assertEquals(.27f / .41f, a.getCPTable(new int[] {0, 0, 0}, null)[0], 1e-6);
		// The snapshot must match both with and without the finding on C, so the reversal changed
		// no joint probability.
		assertArrayEquals(before, beliefs(net, c, p, a, b, c, d), 1e-6f);
		net.delete();
	}

	@Test
	void reverseLinkRefuses() throws Exception
	{
		Net net = new Net(env);
		// The links are A -> C, A -> B, C -> B and A -> T.
		Node a = node("A", net), c = node("C", net, a), b = node("B", net, a, c), t = node("T", net, a);
		table(a, .5f, .5f);
		table(c, .5f, .5f, .5f, .5f);
		table(b, .5f, .5f, .5f, .5f, .5f, .5f, .5f, .5f);
		// B -> A together with the path A -> C -> B would close a cycle.
		NeticaException e = assertThrows(NeticaException.class, () -> b.reverseLink(a));
		assertTrue(e.toString().contains("cycle"), e.toString());
		// The refused reversal leaves B's parents as they were.
		assertEquals(Arrays.asList(a, c), b.getParents());
		// C is a parent of B, not the reverse, so there is no link B -> C to turn round.
		assertThrows(NeticaException.class, () -> c.reverseLink(b));
		// T's table was never set; the reversal is refused and T keeps its parent.
		assertThrows(NeticaException.class, () -> t.reverseLink(a));
		assertEquals(Arrays.asList(a), t.getParents());
		net.delete();
	}

	@Test
	void absorbKeepsBeliefs() throws Exception
	{
		// B's children in creation order are D, C, with C -> D: C must be reversed first.
		Net net = new Net(env);
		// The links are A -> B, B -> D and B -> C, and the next line adds C -> D.
		Node a = node("A", net), b = node("B", net, a), d = node("D", net, b), c = node("C", net, b);
		d.addLink(c);
		table(a, .3f, .7f);
		table(b, .9f, .1f, .2f, .8f);
		table(c, .6f, .4f, .1f, .9f);
		table(d, .8f, .2f, .5f, .5f, .3f, .7f, .05f, .95f);
		float[] before = beliefs(net, d, a, c, d);
		// Absorbing B removes it, and the beliefs of the three nodes left must be unchanged.
		net.absorb(list(net, b));
		assertEquals(3, net.getNodes().size());
		assertArrayEquals(before, beliefs(net, d, a, c, d), 1e-6f);
		// After absorption the old handle for B is dead, so any use of it throws.
		assertThrows(NeticaException.class, () -> b.getName());
		assertThrows(NeticaException.class, () -> b.getBeliefs());
		net.delete();
	}

	@Test
	void duplicateNodes() throws Exception
	{
		Net net = new Net(env), net2 = new Net(env), net3 = new Net(env);
		Node a = node("A", net), b = node("B", net, a), c = node("C", net, b);
		table(b, .2f, .8f, .7f, .3f);
		b.enterFinding(1);
		// Copies in the same net get a 1 added to their names. A parent outside the list (A) is
		// kept, and a parent inside the list (B) is mapped to its copy.
		NodeList same = net.duplicateNodes(list(net, b, c));
		Node b1 = same.getNode(0), c1 = same.getNode(1);
		assertEquals("B1", b1.getName());
		assertEquals("C1", c1.getName());
		assertEquals(Arrays.asList(a), b1.getParents());
		assertEquals(Arrays.asList(b1), c1.getParents());
		assertArrayEquals(new float[] {.7f, .3f}, b1.getCPTable(new int[] {1}, null));
		// The finding on B is not carried over to the copy.
		assertEquals(Node.NO_FINDING, b1.getFinding());
		Node a2 = node("A", net2);
		node("C", net2);
		// In net2, A is matched by name and becomes the copy's parent, and the existing C forces
		// the name C1.
		NodeList other = Net.duplicateNodes(list(net, b, c), net2);
		assertEquals("C1", other.getNode(1).getName());
		assertEquals(Arrays.asList(a2), other.getNode(0).getParents());
		assertEquals(Arrays.asList(other.getNode(0)), other.getNode(1).getParents());
		// net3 has no A, so the copy keeps an empty parent slot while its table is still copied.
		NodeList alone = Net.duplicateNodes(list(net, b), net3);
		assertNull(alone.getNode(0).getParents().get(0));
		assertArrayEquals(new float[] {.2f, .8f}, alone.getNode(0).getCPTable(new int[] {0}, null));
		net.delete();
		net2.delete();
		net3.delete();
	}

	@Test
	void deleteKeepsFirstStateRows() throws Exception
	{
		Net net = new Net(env);
		Node a = node("A", net), b = node("B", net, a);
		table(b, .2f, .8f, .7f, .3f);
		// Deleting A leaves B with the row it had when A was in its first state.
		a.delete();
		assertEquals(0, b.getParents().size());
		assertArrayEquals(new float[] {.2f, .8f}, b.getCPTable((int[]) null, null));
		assertThrows(NeticaException.class, () -> a.getName());
		// A deleted node can be neither read nor deleted a second time.
		assertThrows(NeticaException.class, () -> a.delete());
		net.delete();
	}
}

/*
 * Builds a net that sets most things the API offers, writes it through a file and through Java
 * byte streams, reads it back and writes the copy again. Equal bytes show that everything written
 * reads back unchanged. Beliefs of the original and the copy are compared after compiling both.
 * Malformed or missing files must raise errors naming the file and the place, and no failed read
 * may leave a net behind.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Writing nets to files and Java streams and reading them back. */
class NetFileTest extends WithEnviron
{
	static final double INF = Double.POSITIVE_INFINITY;
	/**
	 * Holds a backslash, tab, newline, carriage return and trailing spaces, so escaping is
	 * exercised both ways.
	 */
	static final String TEXT = "a \\ b\tc\nd\re  ";

	/** A net with everything the API can set. */
	static Net build() throws Exception
	{
		Net net = new Net(env);
		net.setName("Round");
		net.setTitle(TEXT);
		net.setComment("net comment");
		net.setAutoUpdate(0);
		// TEXT is used as a field name here; it reads back as field 0.
		net.user().setString(TEXT, "v");
		net.user().setNumber("n", 2.5);
		net.user().setObject("o", new int[] {1, 2});
		VisualNet v = new VisualNet(net);
		v.setZoom(1.5);
		v.setWinScroll(3, 4);
		Node a = new Node("A", "a0,a1", net), b = new Node("B", "b0,b1,b2", net);
		Node c = new Node("C", 0, net), d = new Node("D", "d0,d1", net), u = new Node("U", 0, net);
		a.setTitle(TEXT);
		a.setComment("");
		a.state(1).setTitle("high one");
		a.visual().setPosition(10, 20.5);
		b.user().setString("k", TEXT);
		b.setLevels(new double[] {1, 2, 5});
		// Four levels for three states make C's states the intervals below 0, 0 to 10, and 10
		// upward.
		c.setLevels(new double[] {-INF, 0, 10, INF});
		c.setStateNames("lo,mid,hi");
		b.addLink(a);
		c.addLink(b);
		d.addLink(a);
		d.addLink(b);
		u.addLink(b);
		u.setKind(Node.UTILITY_NODE);
		u.setEquation("U (B) =\tB / 2");
		a.setCPTable((int[]) null, new float[] {0.3f, 0.7f});
		b.setCPTable("a0", new float[] {0.2f, 0.3f, 0.5f});	// row a1 stays undefined
		b.setExperTable(new int[] {0}, 10);
		// EVERY_STATE sets the row for each of B's three states at once.
		c.setCPTable(new int[] {Node.EVERY_STATE}, new float[] {0.1f, 0.2f, 0.7f});
		c.setInputName(0, "bee");
		// All six rows of D are filled first; then the row for a1 and b2 is overridden.
		d.setCPTable(new int[] {Node.EVERY_STATE, Node.EVERY_STATE}, new float[] {0.5f, 0.5f});
		d.setCPTable(new int[] {1, 2}, new float[] {0.9f, 0.1f});
		// The input name is kept after the parent A is removed from slot 0; both are checked on
		// the copy.
		d.setInputName(0, "gone");
		d.switchParent(0, null);
		u.setRealFuncTable(new int[] {0}, 3.5);	// rows 1 and 2 stay undefined
		u.setRealFuncTable(new int[] {2}, -1e300);
		NodeList order = new NodeList(net);
		// The order D, C, B, A is checked through its first node on the copy.
		for (Node x : new Node[] {d, c, b, a})
			order.add(x);
		net.setElimOrder(order);
		return net;
	}

	/**
	 * Compiles each time, since the net was built with auto-update off and may not be compiled
	 * yet.
	 */
	static float[] beliefs(Net net, String node) throws Exception
	{
		net.compile();
		return net.getNode(node).getBeliefs();
	}

	@Test
	void roundTripThroughFile(@TempDir Path dir) throws Exception
	{
		String f1 = dir.resolve("one.net").toString(), f2 = dir.resolve("two.net").toString();
		Net net = build();
		Streamer s1 = new Streamer(f1, env), s2 = new Streamer(f2, env);
		net.write(s1);
		// Reads back the file just written through s1; both nets then report f1 as their file
		// name.
		Net back = new Net(s1);
		assertEquals(f1, net.getFileName());
		assertEquals(f1, back.getFileName());
		back.write(s2);
		// Everything written reads back: writing the copy gives the same file.
		assertEquals(Files.readString(Path.of(f1)), Files.readString(Path.of(f2)));
		assertEquals(TEXT, back.getTitle());
		assertEquals(0, back.getAutoUpdate());
		assertEquals(TEXT, back.user().getNthFieldName(0));
		assertEquals(2.5, back.user().getNumber("n"));
		Node a = back.getNode("A"), c = back.getNode("C"), d = back.getNode("D"), u = back.getNode("U");
		assertEquals("high one", a.state(1).getTitle());
		assertArrayEquals(new double[] {10, 20.5}, a.visual().getPosition());
		assertArrayEquals(new double[] {-INF, 0, 10, INF}, c.getLevels());
		assertEquals("hi", c.state(2).getName());
		assertNull(d.getParents().get(0));
		assertEquals("gone", d.getInputName(0));
		assertEquals(Node.UTILITY_NODE, u.getKind());
		assertEquals("U (B) =\tB / 2", u.getEquation());
		// Row 1 was never set, so the copy is compared with the original instead of with a
		// literal.
		assertEquals(net.getNode("U").getRealFuncTable(new int[] {1}, null)[0], u.getRealFuncTable(new int[] {1}, null)[0]);
		assertEquals(-1e300, u.getRealFuncTable(new int[] {2}, null)[0]);
		assertEquals(10, back.getNode("B").getExperTable(new int[] {0}, null)[0]);
		assertEquals("D", back.getElimOrder().getNode(0).getName());
		// P(B) = 0.3 (0.2, 0.3, 0.5) + 0.7 (1/3, 1/3, 1/3): the undefined row counts as uniform.
		assertArrayEquals(new float[] {0.29333f, 0.32333f, 0.38333f}, beliefs(back, "B"), 1e-5f);
		for (String n : new String[] {"A", "C", "D"})
			assertArrayEquals(beliefs(net, n), beliefs(back, n));
		s1.close();
		s2.close();
		net.delete();
		back.delete();
	}

	@Test
	void roundTripThroughJavaStreams() throws Exception
	{
		Net net = build();
		ByteArrayOutputStream out = new ByteArrayOutputStream(), again = new ByteArrayOutputStream();
		Streamer s = new Streamer(out, env);
		net.write(s);
		// The writer is closed before its bytes are wrapped for reading.
		s.close();
		s = new Streamer(new ByteArrayInputStream(out.toByteArray()), env);
		Net back = new Net(s);
		s.close();
		s = new Streamer(again, env);
		back.write(s);
		s.close();
		assertTrue(out.size() > 0);
		assertArrayEquals(out.toByteArray(), again.toByteArray());
		assertArrayEquals(beliefs(net, "D"), beliefs(back, "D"));
		net.delete();
		back.delete();
	}

	static String message(NeticaException e)
	{
		return ((NeticaError) e.getNeticaErrors().get(0)).getMessage();
	}

	@Test
	void missingAndMalformedFiles(@TempDir Path dir) throws Exception
	{
		String missing = dir.resolve("none.net").toString();
		Streamer s = new Streamer(missing, env);
		assertTrue(message(assertThrows(NeticaException.class, () -> new Net(s))).contains(missing));
		s.close();
		// Counted first so the final assertion shows that no failed read left a net registered.
		int nets = Net.getAllNets(env).size();
		// Each pair is the file text and a piece the error message must contain.
		String[][] cases = {
			{"node A 1 2", "line 1"},
			{"net N\nnode A 1 2\nprobs 0.5 x", "line 3"},
			{"net N\nnode A 1 2\ninput Z 2 \\e", "no node named Z"},
			// B is named before it is defined; the second link closes a cycle.
			{"net N\nnode A 1 2\ninput B 2 \\e\nnode B 1 2\ninput A 2 \\e", "line 5"},
			{"net N\nnode A 1 2\nstates a0", "line 3"}};
		for (String[] c : cases)
		{
			Path f = Files.writeString(dir.resolve("bad.net"), c[0]);
			Streamer b = new Streamer(f.toString(), env);
			String m = message(assertThrows(NeticaException.class, () -> new Net(b)));
			// The message must name the file as well as the line or the missing node.
			assertTrue(m.contains(f.toString()) && m.contains(c[1]), m);
			b.close();
		}
		assertEquals(nets, Net.getAllNets(env).size());
	}
}

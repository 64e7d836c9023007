/*
 * Tests the shared environment's settings and version, and closing it with its nets. It covers
 * naming rules for nets, nodes and states, finding nodes and listing nets, and user fields through
 * Generic. It also checks that listeners are told of deletion and that nodes can be placed and
 * laid out. Settings changed on the environment are restored so other tests see the defaults.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The environment, nets, nodes, states, user fields, listeners and visual settings. */
class NetTest extends WithEnviron
{
	@Test
	void environmentSettingsAndVersion() throws Exception
	{
		// The number 221 matches the "2.21" at the start of the version string.
		assertEquals(221, env.getVersion());
		assertTrue(env.getVersionString().matches("2\\.21 .*Netica-J.*"), env.getVersionString());
		// A second environment cannot be opened while env is open.
		assertThrows(NeticaException.class, () -> new Environ(null));
		env.setArgumentChecking(Environ.COMPLETE_CHECK);
		assertEquals(Environ.COMPLETE_CHECK, env.getArgumentChecking());
		// An invalid checking level is refused, and the previous level stays.
		assertThrows(NeticaException.class, () -> env.setArgumentChecking(9));
		assertEquals(Environ.COMPLETE_CHECK, env.getArgumentChecking());
		env.setMaxMemoryUsage(5e6);
		assertEquals(5e6, env.getMaxMemoryUsage());
		// Each environment-wide setting is put back after it is checked, since env is shared with
		// the other tests.
		env.setMaxMemoryUsage(1e9);
		assertEquals(',', env.getCaseFileDelimChar());
		env.setCaseFileDelimChar('\t');
		assertEquals('\t', env.getCaseFileDelimChar());
		env.setCaseFileDelimChar(',');
		assertEquals('*', env.getMissingDataChar());
		env.setMissingDataChar('?');
		assertEquals('?', env.getMissingDataChar());
		env.setMissingDataChar('*');
	}

	@Test
	void closingTheEnvironmentEndsItsNets() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "x,y", net);
		// Closing the environment makes the environment, its net and its node throw on use.
		env.finalize();
		assertThrows(NeticaException.class, () -> env.getVersion());
		assertThrows(NeticaException.class, () -> net.getName());
		assertThrows(NeticaException.class, () -> a.getNumStates());
		// env is replaced with a new open environment so later tests can run; the new one starts
		// with no nets.
		env = new Environ(null);
		assertTrue(Net.getAllNets(env).isEmpty());
	}

	@Test
	void netsAndNodesKeepTheirTexts() throws Exception
	{
		Net net = new Net(env);
		net.setName("Clinic");
		net.setTitle("Chest clinic");
		net.setComment("A small net");
		Node smoker = new Node("Smoker", "yes,no", net);
		smoker.setTitle("Smokes");
		smoker.setComment("Asked at the door");
		smoker.state(0).setTitle("Smokes daily");
		smoker.state(1).setName("never");
		// 0 states gives a continuous node; a count of 3 with no names gives states named s0 to
		// s2.
		Node age = new Node("Age", 0, net);
		Node unnamed = new Node("Three", 3, net);
		assertEquals("Clinic", net.getName());
		assertEquals("Chest clinic", net.getTitle());
		assertEquals("A small net", net.getComment());
		assertEquals("Smokes", smoker.getTitle());
		assertEquals("Asked at the door", smoker.getComment());
		assertEquals("Smokes daily", smoker.state(0).getTitle());
		assertEquals(1, smoker.state("never").getIndex());
		assertEquals("s2", unnamed.state(2).getName());
		assertEquals(Node.DISCRETE_TYPE, smoker.getType());
		assertEquals(Node.CONTINUOUS_TYPE, age.getType());
		assertEquals(0, age.getNumStates());
		assertEquals(Node.NATURE_NODE, smoker.getKind());
		smoker.setKind(Node.DECISION_NODE);
		assertEquals(Node.DECISION_NODE, smoker.getKind());
		net.delete();
	}

	@Test
	void badOrTakenNamesAreRefused() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "a1,a2", net);
		// Refused in turn: a name starting with a digit, a taken name, a 61-character name, a
		// dash, a state name already used, repeated state names, the wrong number of states, an
		// unknown state and a negative index.
		assertThrows(NeticaException.class, () -> new Node("1st", "x,y", net));
		assertThrows(NeticaException.class, () -> new Node("A", "x,y", net));
		assertThrows(NeticaException.class, () -> new Node("N".repeat(61), "x,y", net));
		assertThrows(NeticaException.class, () -> a.setName("has-dash"));
		assertThrows(NeticaException.class, () -> a.state(0).setName("a2"));
		assertThrows(NeticaException.class, () -> a.setStateNames("b1,b1"));
		assertThrows(NeticaException.class, () -> a.setStateNames("b1,b2,b3"));
		assertThrows(NeticaException.class, () -> a.state("a3"));
		assertThrows(NeticaException.class, () -> a.state(-1));
		// None of the refused calls changed the node, and the failed constructors added no node.
		assertEquals("A", a.getName());
		assertEquals("a2", a.state(1).getName());
		assertEquals(1, net.getNodes().size());
		net.delete();
	}

	@Test
	void nodesAreFoundByNameAndNetsListed() throws Exception
	{
		Net first = new Net(env), second = new Net(env);
		Node a = new Node("A", "x,y", first), b = new Node("B", "x,y", first);
		NodeList nodes = first.getNodes();
		// Nodes and nets are listed in creation order; an unknown name gives null, and a deleted
		// net drops out of the list.
		assertEquals(List.of(a, b), nodes);
		assertSame(b, first.getNode("B"));
		assertNull(first.getNode("C"));
		assertEquals(List.of(first, second), Net.getAllNets(env));
		first.delete();
		assertEquals(List.of(second), Net.getAllNets(env));
		second.delete();
	}

	@Test
	void userFieldsOfNetsAndNodes() throws Exception
	{
		Net net = new Net(env);
		Node node = new Node("A", "x,y", net);
		// The same user-field calls work on a net and a node through Generic.
		for (Generic g : new Generic[] {net, node})
		{
			User u = g.user();
			u.setString("text", "hello");
			u.setNumber("number", 2.5);
			u.setObject("object", new int[] {1, 2});
			assertEquals("hello", u.getString("text"));
			assertEquals(2.5, u.getNumber("number"));
			assertArrayEquals(new int[] {1, 2}, (int[]) g.getUserField("object"));
			// Fields are indexed in the order they were set. Index 3 is past the three fields, so
			// it gives null; removing "text" shifts "number" to index 0.
			assertEquals("number", u.getNthFieldName(1));
			assertNull(u.getNthFieldName(3));
			String[] name = new String[1];
			Object[] value = new Object[1];
			// Name and value come back through one-element arrays.
			g.getNthUserField(0, name, value);
			assertEquals("text", name[0]);
			assertEquals("hello", value[0]);
			u.removeField("text");
			assertNull(u.getString("text"));
			assertEquals("number", u.getNthFieldName(0));
			// User data is separate from the named fields.
			g.setUserData(name);
			assertSame(name, g.getUserData());
		}
		net.delete();
	}

	@Test
	void listenersAreToldOfTheDeletionAndTheNetRefusesUse() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "x,y", net);
		List<Object> told = new ArrayList<>();
		net.addListener(e -> told.add(e.getObject()));
		a.addListener(e -> told.add(e.getObject()));
		net.delete();
		// On deletion, the node's listener is told before the net's.
		assertEquals(List.of(a, net), told);
		assertThrows(NeticaException.class, () -> net.getName());
		assertThrows(NeticaException.class, () -> a.getName());
		// Deleting an already deleted net throws.
		assertThrows(NeticaException.class, () -> net.delete());
	}

	@Test
	void nodePositionsAndLayout() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "x,y", net), b = new Node("B", "x,y", net);
		Node c = new Node("C", "x,y", net), d = new Node("D", "x,y", net);
		b.addLink(a);
		c.addLink(b);
		a.visual().setPosition(10, 20);
		assertArrayEquals(new double[] {10, 20}, a.visual().getPosition());
		// Rows by depth: A and D, then B, then C; cells of a 300 x 300 square.
		new VisualNet(net).layout(0, 0, 0, 300, 300, new NodeList(net), 0);
		assertArrayEquals(new double[] {75, 50}, a.visual().getPosition());
		assertArrayEquals(new double[] {225, 50}, d.visual().getPosition());
		assertArrayEquals(new double[] {150, 150}, b.visual().getPosition());
		assertArrayEquals(new double[] {150, 250}, c.visual().getPosition());
		NodeList some = new NodeList(net);
		some.add(c);
		// Only the listed node C is placed, and with the last argument 40 it lands at (160, 160).
		new VisualNet(net).layout(0, 0, 0, 300, 300, some, 40);
		assertArrayEquals(new double[] {160, 160}, c.visual().getPosition());
		net.delete();
	}
}

package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Decision nets: expected utilities and optimal policies. */
class DecisionTest extends WithEnviron
{
	/**
	 * Oil (dry .6, wet .4); decision Test (no, yes); Seis (neg, pos) given Oil, Test: no test always
	 * neg, a test pos with .2 when dry, .9 when wet; decision Drill (drill, skip) sees Test and Seis;
	 * utility Pay (Oil, Drill): drill dry -70, drill wet 100, skip 0; utility Cost (Test): no 0, yes -10.
	 */
	static Node[] oilNet(Net net) throws Exception
	{
		Node oil = new Node("Oil", "dry,wet", net), test = new Node("Test", "no,yes", net);
		Node seis = new Node("Seis", "neg,pos", net), drill = new Node("Drill", "drill,skip", net);
		Node pay = new Node("Pay", 0, net), cost = new Node("Cost", 0, net);
		test.setKind(Node.DECISION_NODE);
		drill.setKind(Node.DECISION_NODE);
		pay.setKind(Node.UTILITY_NODE);
		cost.setKind(Node.UTILITY_NODE);
		oil.setCPTable((int[]) null, new float[] {0.6f, 0.4f});
		seis.addLink(oil);
		seis.addLink(test);
		// Rows name Seis's parents in link order: Oil, then Test.
		seis.setCPTable("dry,no", new float[] {1, 0});
		seis.setCPTable("dry,yes", new float[] {0.8f, 0.2f});
		seis.setCPTable("wet,no", new float[] {1, 0});
		seis.setCPTable("wet,yes", new float[] {0.1f, 0.9f});
		drill.addLink(test);
		drill.addLink(seis);
		pay.addLink(oil);
		pay.addLink(drill);
		cost.addLink(test);
		// Row r is Oil r / 2 and Drill r % 2: dry drill -70, dry skip 0, wet drill 100, wet skip
		// 0.
		double[] u = {-70, 0, 100, 0};
		for (int r = 0; r < 4; r++)
			pay.setRealFuncTable(new int[] {r / 2, r % 2}, u[r]);
		cost.setRealFuncTable(new int[] {0}, 0);
		cost.setRealFuncTable(new int[] {1}, -10);
		// Compiled here so callers can ask for expected utilities straight away.
		net.compile();
		return new Node[] {oil, test, seis, drill};
	}

	/**
	 * This is the option a decision's policy picks for one row of its parents' states. With no
	 * parents the row is empty.
	 */
	static int policy(Node n, int... parents) throws Exception
	{
		return n.getStateFuncTable(parents, null)[0];
	}

	@Test
	void optimizeLeavesTheBestPolicyLastDecisionFirst() throws Exception
	{
		Net net = new Net(env);
		Node[] n = oilNet(net);
		Node test = n[1], drill = n[3];
		// Both decisions uniform: drill -> .6(-70) + .4(100) = -2, skip 0; cost .5(-10) = -5 each.
		assertArrayEquals(new float[] {-7, -5}, drill.getExpectedUtils(), 1e-4f);
		// Test alone, Drill uniform: no -> .5(-2) = -1; yes -> -1 - 10 = -11: no.
		NodeList only = new NodeList(net);
		only.add(test);
		net.optimizeDecisions(only);
		assertEquals(0, policy(test));
		// Only the listed decisions get a policy, so Drill's rows stay undefined.
		assertEquals(Node.UNDEF_STATE, policy(drill, 0, 0));
		// All, Drill first (Test's own policy no matter to its rows). No test: drill -2 < 0: skip;
		// no test and pos is impossible: option 0. P(pos|test) = .12 + .36 = .48, P(wet|pos) = .75:
		// drill .25(-70) + .75(100) = 57.5; neg: (.48(-70) + .04(100)) / .52 < 0: skip.
		net.optimizeDecisions(new NodeList(net));
		assertArrayEquals(new int[] {1, 0, 1, 0},
			new int[] {policy(drill, 0, 0), policy(drill, 0, 1), policy(drill, 1, 0), policy(drill, 1, 1)});
		// Test: no -> 0; yes -> .48(57.5) - 10 = 17.6: yes.
		assertEquals(1, policy(test));
		assertArrayEquals(new float[] {0, 17.6f}, test.getExpectedUtils(), 1e-4f);
		// Test now yes: drill -2 - 10, skip -10; seeing pos: drill 57.5 - 10.
		assertArrayEquals(new float[] {-12, -10}, drill.getExpectedUtils(), 1e-4f);
		// A finding on a decision is the option taken, though its policy is yes: Seis then neg, skip.
		test.enterFinding("no");
		assertArrayEquals(new float[] {-2, 0}, drill.getExpectedUtils(), 1e-4f);
		assertArrayEquals(new float[] {0, 1}, drill.getBeliefs(), 1e-6f);
		test.retractFindings();
		n[2].enterFinding("pos");
		assertArrayEquals(new float[] {47.5f, -10}, drill.getExpectedUtils(), 1e-4f);
		net.delete();
	}

	@Test
	void errorsChangeNothing() throws Exception
	{
		Net net = new Net(env);
		Node[] n = oilNet(net);
		NeticaException e = assertThrows(NeticaException.class, () -> n[0].getExpectedUtils());
		// The message names the node.
		assertTrue(e.toString().contains("Oil is not a decision node"), e.toString());
		// A utility without a value for a test: unknown once a test is possible.
		Node lab = new Node("Lab", 0, net);
		lab.setKind(Node.UTILITY_NODE);
		lab.addLink(n[1]);
		lab.setRealFuncTable(new int[] {0}, 5);
		// Lab's row for a test is unset, so any utility that can involve a test is unknown.
		assertThrows(NeticaException.class, () -> n[3].getExpectedUtils());
		// Optimizing fails the same way before the net is compiled.
		assertThrows(NeticaException.class, () -> net.optimizeDecisions(new NodeList(net)));
		net.compile();
		// Drill's rows with no test are set before the row with a test fails; all are taken back.
		e = assertThrows(NeticaException.class, () -> net.optimizeDecisions(new NodeList(net)));
		assertTrue(e.toString().contains("Lab has no utility"), e.toString());
		assertEquals(Node.UNDEF_STATE, policy(n[3], 0, 0));
		net.delete();
	}
}

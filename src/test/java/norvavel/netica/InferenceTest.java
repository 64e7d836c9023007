/*
 * Tests inference on a small net rebuilt before and deleted after each test. It covers compiling,
 * entering and retracting findings of each sort, beliefs, joint and findings probabilities, most
 * probable configurations, and values calculated without compiling. It also checks refused
 * contradictions, elimination orders and junction trees, memory limits, warnings for missing
 * tables, and a long chain.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Compiling, findings and beliefs on A -> B and A -> Z, with P(A) = (0.3, 0.7),
 * P(B | a1) = (0.9, 0.1), P(B | a2) = (0.2, 0.8), and Z a copy of A.
 */
class InferenceTest extends WithEnviron
{
	/**
	 * Rebuilt by build for every test, so no test sees another's findings or compilation.
	 */
	Net net;
	Node a, b, z;

	@BeforeEach
	void build() throws Exception
	{
		net = new Net(env);
		a = new Node("A", "a1,a2", net);
		b = new Node("B", "b1,b2", net);
		z = new Node("Z", "z1,z2", net);
		b.addLink(a);
		z.addLink(a);
		a.setCPTable((int[]) null, new float[] {0.3f, 0.7f});
		b.setCPTable("a1", new float[] {0.9f, 0.1f});
		b.setCPTable("a2", new float[] {0.2f, 0.8f});
		// Row a1 gives z1 and row a2 gives z2, so Z is fixed by A with no probabilities.
		z.setStateFuncTable(new int[] {0}, 0);
		z.setStateFuncTable(new int[] {1}, 1);
	}

	@AfterEach
	void delete() throws Exception
	{
		net.delete();
	}

	@Test
	void beliefsAndProbabilitiesOfFindings() throws Exception
	{
		net.compile();
		// P(b1) = 0.3 * 0.9 + 0.7 * 0.2 = 0.41
		assertEquals(0.41, b.getBelief("b1"), 1e-6);
		// With no findings entered, the probability of the findings is 1.
		assertEquals(1, net.getFindingsProbability(), 1e-6);
		// P(a1, b2) = 0.3 * 0.1
		assertEquals(0.03, net.getJointProbability(list(net, a, b), new int[] {0, 1}), 1e-6);
		// Most probable: a2 b2 (0.56); given b1: a1 b1 (0.27 against 0.14).
		assertArrayEquals(new int[] {1, 1, 1}, net.getMostProbableConfig(list(net, a, b, z)));
		b.enterFinding("b1");
		assertEquals(0, b.getFinding());
		// P(a1 | b1) = 0.27 / 0.41
		assertEquals(0.27 / 0.41, a.getBeliefs()[0], 1e-6);
		assertEquals(0.41, net.getFindingsProbability(), 1e-6);
		// Z copies A, so P(z1 | b1) equals P(a1 | b1) = 0.27 / 0.41.
		assertEquals(0.27 / 0.41, net.getJointProbability(list(net, z), new int[] {0}), 1e-6);
		assertArrayEquals(new int[] {0, 0}, net.getMostProbableConfig(list(net, a, b)));
		net.retractFindings();
		assertEquals(Node.NO_FINDING, b.getFinding());
		assertEquals(0.3, a.getBeliefs()[0], 1e-6);
	}

	@Test
	void negativeLikelihoodAndValueFindings() throws Exception
	{
		// The levels give B numbers to average over; A has none, which is why its expected value
		// throws below.
		b.setLevels(new double[] {1, 5});
		net.compile();
		// E[B] = 0.41 * 1 + 0.59 * 5 = 3.36; E[B^2] = 0.41 + 0.59 * 25 = 15.16
		double[] mean = new double[2];
		// The second slot of the array receives the standard deviation: sqrt(15.16 - 11.2896) =
		// sqrt(3.8704), about 1.967.
		assertEquals(3.36, b.getExpectedValue(mean), 1e-6);
		assertEquals(Math.sqrt(15.16 - 3.36 * 3.36), mean[1], 1e-6);
		assertThrows(NeticaException.class, () -> a.getExpectedValue(null));
		// Ruling out b1 on a two-state node acts on beliefs like the finding b2, though the
		// finding reads as NEGATIVE_FINDING.
		b.enterFindingNot(0);
		assertEquals(Node.NEGATIVE_FINDING, b.getFinding());
		// P(a1 | b2) = 0.03 / 0.59
		assertEquals(0.03 / 0.59, a.getBeliefs()[0], 1e-6);
		b.enterLikelihood(new float[] {1, 0.5f});
		assertEquals(Node.LIKELIHOOD_FINDING, b.getFinding());
		assertArrayEquals(new float[] {1, 0.5f}, b.getLikelihood());
		// a1: 0.3 (0.9 + 0.05) = 0.285; a2: 0.7 (0.2 + 0.4) = 0.42
		assertEquals(0.285 / 0.705, a.getBeliefs()[0], 1e-6);
		assertEquals(0.705, net.getFindingsProbability(), 1e-6);
		// 5 is the level of b2, so the finding becomes state 1. The value 3 matches no level, and
		// A has no levels, so both are refused.
		b.enterValue(5);
		assertEquals(1, b.getFinding());
		assertEquals(5, b.getValueEntered());
		assertEquals(5, b.calcValue());
		assertThrows(NeticaException.class, () -> b.enterValue(3));
		assertThrows(NeticaException.class, () -> a.enterValue(1));
		// An all-zero likelihood is refused.
		assertThrows(NeticaException.class, () -> b.enterLikelihood(new float[] {0, 0}));
		b.retractFindings();
		// Retracting resets the likelihood to all ones and the entered value to UNDEF_DBL.
		assertArrayEquals(new float[] {1, 1}, b.getLikelihood());
		assertEquals(Environ.UNDEF_DBL, b.getValueEntered());
	}

	@Test
	void contradictingFindingsAreRefusedAndTheNetStaysUsable() throws Exception
	{
		net.compile();
		// z2 forces a2 through Z's table, so a1 contradicts it. The finding is refused and A stays
		// without one, with P(a1) = 0.
		z.enterFinding("z2");
		NeticaException e = assertThrows(NeticaException.class, () -> a.enterFinding("a1"));
		assertTrue(((NeticaError) e.getNeticaErrors().get(0)).isInCategory(NeticaError.INCONS_FINDING_CND));
		assertEquals(Node.NO_FINDING, a.getFinding());
		assertEquals(0, a.getBeliefs()[0], 1e-6);
		// Without auto-update the contradiction shows when beliefs are asked for.
		net.setAutoUpdate(0);
		// With auto-update off, the contradicting finding is accepted; only b.getBeliefs then
		// fails.
		a.enterFinding("a1");
		assertFalse(b.isBeliefUpdated());
		assertThrows(NeticaException.class, () -> b.getBeliefs());
		a.retractFindings();
		// Once a1 is gone, z2 still forces a2, so P(b1) = 0.2, and asking brings B's beliefs up to
		// date.
		assertEquals(0.2, b.getBeliefs()[0], 1e-6);
		assertTrue(b.isBeliefUpdated());
	}

	@Test
	void calculatedStatesAndValues() throws Exception
	{
		// No compile is needed here: with A unknown, Z has no single state.
		assertEquals(Node.UNDEF_STATE, z.calcState());
		a.enterFinding("a2");
		assertEquals(1, z.calcState());
		// B's table is probabilistic, so even a known A gives no single state.
		assertEquals(Node.UNDEF_STATE, b.calcState());
		Node u = new Node("U", 0, net);
		u.addLink(a);
		// Only row a2 is set, and A holds a2, so the value is 42.
		u.setRealFuncTable(new int[] {1}, 42);
		assertEquals(42, u.calcValue());
		assertEquals(Environ.UNDEF_DBL, b.calcValue());
	}

	@Test
	void compilingEliminationOrderAndJunctionTree() throws Exception
	{
		// Before compiling there are no beliefs and no elimination order.
		assertThrows(NeticaException.class, () -> a.getBeliefs());
		assertNull(net.getElimOrder());
		// An order that leaves out A and Z makes compiling fail.
		net.setElimOrder(list(net, b));
		assertThrows(NeticaException.class, () -> net.compile());
		net.setElimOrder(list(net, z, b, a));
		assertEquals(Arrays.asList(z, b, a), net.getElimOrder());
		net.compile();
		// Cliques {Z, A} and {B, A}, joined over A.
		assertEquals(8, net.sizeCompiled());
		String report = net.reportJunctionTree();
		assertTrue(report.contains("clique 0: Z A\n"), report);
		assertTrue(report.contains("clique 1: B A joins clique 0 over: A\n"), report);
		net.uncompile();
		assertThrows(NeticaException.class, () -> net.sizeCompiled());
		// A 40-byte limit is too small to compile. After the limit is restored the net is still
		// uncompiled, so beliefs still throw.
		env.setMaxMemoryUsage(40);
		NeticaException e = assertThrows(NeticaException.class, () -> net.compile());
		assertTrue(((NeticaError) e.getNeticaErrors().get(0)).isInCategory(NeticaError.OUT_OF_MEMORY_CND));
		env.setMaxMemoryUsage(1e9);
		assertThrows(NeticaException.class, () -> a.getBeliefs());
	}

	@Test
	void oneWarningForEachNodeWithoutTable() throws Exception
	{
		// C has no table and D has a parent and no table: one warning each.
		new Node("C", "c1,c2", net);
		new Node("D", "d1,d2", net).addLink(a);
		net.compile();
		assertEquals(2, NeticaError.getWarnings(NeticaError.WARNING_ERR, env).size());
		// The first getWarnings takes the warnings, so a second call finds none.
		assertTrue(NeticaError.getWarnings(NeticaError.WARNING_ERR, env).isEmpty());
	}

	@Test
	void aChainOfThirtyNodes() throws Exception
	{
		Net chain = new Net(env);
		Node last = new Node("X0", "t,f", chain);
		last.setCPTable((int[]) null, new float[] {1, 0});
		// p tracks P(Xi = t): X0 is t for sure, X1 gives 0.9, X2 gives 0.9 * 0.9 + 0.2 * 0.1 =
		// 0.83, and so on.
		double p = 1;
		for (int i = 1; i < 30; i++)
		{
			Node next = new Node("X" + i, "t,f", chain);
			next.addLink(last);
			next.setCPTable("t", new float[] {0.9f, 0.1f});
			next.setCPTable("f", new float[] {0.2f, 0.8f});
			p = 0.9 * p + 0.2 * (1 - p);
			last = next;
		}
		chain.compile();
		assertEquals(p, last.getBeliefs()[0], 1e-5);
		chain.delete();
	}
}

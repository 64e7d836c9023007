/*
 * Builds a three-node net, A -> B and A -> C, and checks NetTester's scores and Sensitivity's
 * measures against values worked by hand from its tables. Each test builds its own net from net()
 * and deletes it at the end, while env comes from WithEnviron and lasts for the whole class.
 * NetTester is fed cases from a written file or from cases the net draws itself, and the expected
 * scores use P(A | B) only.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NetTesterTest extends WithEnviron
{
	@TempDir
	Path dir;

	/** A -> B, A -> C: P(A) = .5 .5; B|a1 = .8 .2, B|a2 = .2 .8; C copies A. So P(a1|b1) = .8, P(a1|b2) = .2. */
	static Net net() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "a1,a2", net), b = new Node("B", "b1,b2", net), c = new Node("C", "c1,c2", net);
		b.addLink(a);
		c.addLink(a);
		// The (int[]) null cast picks the index-array overload; A has no inputs, so its single row
		// needs no parent states.
		a.setCPTable((int[]) null, new float[] {0.5f, 0.5f});
		b.setCPTable("a1", new float[] {0.8f, 0.2f});
		b.setCPTable("a2", new float[] {0.2f, 0.8f});
		c.setCPTable("a1", new float[] {1, 0});
		c.setCPTable("a2", new float[] {0, 1});
		return net;
	}

	static NodeList list(Net net, String... names) throws Exception
	{
		NodeList l = new NodeList(net);
		for (String n : names)
			l.add(net.getNode(n));
		return l;
	}

	@Test
	void testOnCaseFile() throws Exception
	{
		Net net = net();
		Node a = net.getNode("A"), b = net.getNode("B");
		a.enterFinding("a2");
		b.enterFinding("b2");
		Path f = dir.resolve("t.cas");
		// The header names a NumCases column, so "a2,b2,c2,2" counts twice. The "*" row gives no
		// state of A and adds no weight, which makes the total 1 + 1 + 2 + 1 + 1 = 6.
		Files.writeString(f, "A,B,C,NumCases\na1,b1,c1\na2,b1,c2\na2,b2,c2,2\na1,b2,c1\n*,b1,c1\na1,*,c1\n");
		Streamer s = new Streamer(f.toString(), env);
		// C copies A, so the expected numbers predict A from B alone and treat C as giving nothing
		// away.
		NetTester t = new NetTester(list(net, "A"), list(net, "C"), 1);
		t.testWithFile(s);
		// P(actual) .8 right, .2 wrong, .8 right (weight 2), .2 wrong, no A, .5 right (tie: a1): weight 6, 2 wrong.
		assertEquals(2.0 / 6, t.getErrorRate(a), 1e-9);
		assertEquals(-(3 * Math.log(.8) + 2 * Math.log(.2) + Math.log(.5)) / 6, t.getLogLoss(a), 1e-6);
		// two states: 1 - 2p + p^2 + (1-p)^2 = 2(1-p)^2: (.08 + 1.28 + 2 * .08 + 1.28 + .5) / 6
		assertEquals(3.3 / 6, t.getQuadraticLoss(a), 1e-6);
		// A second pass over the same stream adds to the counts: the confusion cells go from 2, 1,
		// 1, 2 to 4, 2, 2, 4, and the rates stay the same.
		t.testWithFile(s);
		assertArrayEquals(new double[] {4, 2, 2, 4}, new double[] {t.getConfusion(a, 0, 0), t.getConfusion(a, 0, 1), t.getConfusion(a, 1, 0), t.getConfusion(a, 1, 1)});
		assertEquals(2.0 / 6, t.getErrorRate(a), 1e-9);
		// The findings entered before testing (state index 1 of A and of B) are still there
		// afterwards.
		assertEquals(1, a.getFinding());
		assertEquals(1, b.getFinding());
		// B was not listed as a test node, so asking for its error rate is refused.
		assertThrows(NeticaException.class, () -> t.getErrorRate(b));
		t.finalize();
		s.close();
		net.delete();
	}

	@Test
	void testOnOwnRandomCases() throws Exception
	{
		Net net = net();
		Node a = net.getNode("A"), b = net.getNode("B");
		NodeList ab = list(net, "A", "B");
		Streamer s = new Streamer(dir.resolve("r.cas").toString(), env);
		double wrong = 0, log = 0, quad = 0;
		for (int i = 0; i < 50; i++)
		{
			// Retracting first keeps each draw from being conditioned on the previous case.
			net.retractFindings();
			net.generateRandomCase(ab, i, 1);
			// FIRST_CASE starts the file fresh with a header, and later cases are written with i
			// as their ID.
			net.writeCase(ab, s, i == 0 ? Net.FIRST_CASE : i, 1);
			// p1 is P(a1 | drawn B), and p is the probability given to A's actual state; for b2
			// and a2, p = 1 - .2 = .8.
			double p1 = b.getFinding() == 0 ? .8 : .2, p = a.getFinding() == 0 ? p1 : 1 - p1;
			// With these tables p is .8 or .2, never .5, so no ties arise.
			wrong += p < .5 ? 1 : 0;
			log -= Math.log(p);
			quad += 2 * (1 - p) * (1 - p);
		}
		NetTester t = new NetTester(list(net, "A"), new NodeList(net), 0);
		t.testWithFile(s);
		assertEquals(wrong / 50, t.getErrorRate(a), 1e-9);
		assertEquals(log / 50, t.getLogLoss(a), 1e-6);
		assertEquals(quad / 50, t.getQuadraticLoss(a), 1e-6);
		t.finalize();
		s.close();
		net.delete();
	}

	@Test
	void sensitivityToFindings() throws Exception
	{
		Net net = net();
		Node a = net.getNode("A");
		// The levels 0 and 10 give A's states numbers, which the variance measure needs.
		a.setLevels(new double[] {0, 10});
		Sensitivity e = new Sensitivity(a, list(net, "B"), Sensitivity.ENTROPY_SENSV);
		Sensitivity v = new Sensitivity(a, list(net, "B", "C"), Sensitivity.VARIANCE_SENSV);
		// P(A,B) = .4 .1 / .1 .4, P(A) = P(B) = .5 .5
		double mi = .8 * Math.log(.4 / .25) + .2 * Math.log(.1 / .25);
		assertEquals(mi / Math.log(2), e.getMutualInfo(net.getNode("B")), 1e-6);
		// E(A) = 5; E(A|b1) = 2, E(A|b2) = 8: .5 * 4 + .5 * 64 - 25 = 9. C tells A: Var(A) = 100 * .25
		assertEquals(9, v.getVarianceOfReal(net.getNode("B")), 1e-5);
		assertEquals(25, v.getVarianceOfReal(net.getNode("C")), 1e-5);
		// Once c1 is entered A is known, so B adds no information and its mutual information drops
		// to 0.
		net.getNode("C").enterFinding("c1");
		assertEquals(0, e.getMutualInfo(net.getNode("B")), 1e-9);
		// These check that the call is refused for the node that now has a finding, and that a
		// variance is refused from the entropy-based Sensitivity.
		assertThrows(NeticaException.class, () -> e.getMutualInfo(net.getNode("C")));
		assertThrows(NeticaException.class, () -> e.getVarianceOfReal(net.getNode("B")));
		e.finalize();
		v.finalize();
		net.delete();
	}
}

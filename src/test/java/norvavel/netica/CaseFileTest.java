/*
 * Tests case files and learning on the shared environment from WithEnviron. Findings are written
 * to a file as cases and read back, conditional tables are learned from a case file and from
 * findings, and random cases are drawn from beliefs. Each test builds and deletes its own net. The
 * first test changes the environment-wide delimiter and missing-data characters and then restores
 * them, because other tests expect ',' and '*'.
 */
package norvavel.netica;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CaseFileTest extends WithEnviron
{
	/**
	 * JUnit gives each test its own temporary directory, so case files do not carry over between
	 * tests.
	 */
	@TempDir
	Path dir;

	@Test
	void writeAndReadCases() throws Exception
	{
		Net net = new Net(env);
		// X has 0 states, so its column holds an entered number such as 2.5 rather than a state
		// name.
		Node a = new Node("A", "a1,a2,a3", net), x = new Node("X", 0, net);
		NodeList l = new NodeList(net);
		l.add(a);
		l.add(x);
		env.setCaseFileDelimChar(';');
		env.setMissingDataChar('?');
		Path f = dir.resolve("c.cas");
		Streamer s = new Streamer(f.toString(), env);
		a.enterFinding("a2");
		x.enterValue(2.5);
		// The file header is written with the first case. The returned ids 0, 7 and 2 are the
		// first column of each row in the file checked below: NEXT_CASE after an explicit 7 gives
		// 2, not 8.
		assertEquals(0, net.writeCase(l, s, Net.FIRST_CASE, 1));
		// Only A is cleared, so the second row shows A as '?' and still carries X = 2.5.
		a.retractFindings();
		assertEquals(7, net.writeCase(l, s, 7, 2.5));
		x.retractFindings();
		a.enterFinding("a3");
		assertEquals(2, net.writeCase(l, s, Net.NEXT_CASE, 1));
		assertEquals("IDnum;NumCases;A;X\n0;1.0;a2;2.5\n7;2.5;?;2.5\n2;1.0;a3;?\n", Files.readString(f));
		// readCase works on one-element arrays. pos goes in as a position or NEXT_CASE and comes
		// back as the position read; id and weight are written back.
		long[] pos = {Net.NEXT_CASE}, id = {0};
		double[] w = {0};
		net.readCase(pos, s, l, id, w);
		// The first NEXT_CASE read yields position 0, id 0, weight 1, A = a2 (index 1) and X =
		// 2.5.
		assertArrayEquals(new double[] {0, 0, 1, 1, 2.5}, new double[] {pos[0], id[0], w[0], a.getFinding(), x.getValueEntered()});
		pos[0] = Net.NEXT_CASE;
		net.readCase(pos, s, l, id, w);
		assertArrayEquals(new double[] {1, 7, 2.5, Node.NO_FINDING, 2.5}, new double[] {pos[0], id[0], w[0], a.getFinding(), x.getValueEntered()});
		// Reading position 2 directly: its '?' for X leaves X at UNDEF_DBL.
		pos[0] = 2;
		net.readCase(pos, s, l, id, w);
		assertArrayEquals(new double[] {2, 2, 2, Environ.UNDEF_DBL}, new double[] {pos[0], id[0], a.getFinding(), x.getValueEntered()});
		pos[0] = Net.NEXT_CASE;
		net.readCase(pos, s, l, id, w);
		// At the end, the findings from the last successful read stay in place (a3, index 2).
		assertEquals(Net.NO_MORE_CASES, pos[0]);
		assertEquals(2, a.getFinding());
		env.setCaseFileDelimChar(',');
		env.setMissingDataChar('*');
		s.close();
		net.delete();
	}

	@Test
	void learnFromCaseFileAndFindings() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "a1,a2", net), b = new Node("B", "b1,b2", net);
		b.addLink(a);
		b.setCPTable("a1", new float[] {0.2f, 0.8f});
		// An experience of 4 on row a1 makes its 0.2/0.8 count as four cases in the learning
		// below; A's table and row a2 stay undefined.
		b.setExperTable(new int[] {0}, 4);
		NodeList l = new NodeList(net);
		l.add(a);
		l.add(b);
		Path f = dir.resolve("learn.cas");
		// The file has a padded header, an unused Other column, a NumCases weight of 2 on one row,
		// a blank line, a '*' missing B and a row missing A.
		Files.writeString(f, " A , B, Other, NumCases\na1,b1\na1,b1\na1,b1\na1,b2\na1, b2, x, 2\n\na2,b1\na2,b2\na2,b2\na2,*\n,b1\n");
		Streamer s = new Streamer(f.toString(), env);
		net.reviseCPTsByCaseFile(s, l, 2);
		// degree 2, "a1,b2" weighs 2, so counts a1 12, a2 8; B|a1 b1 6, b2 6; B|a2 b1 2, b2 4.
		// A: undefined, e 1: (0.5 + 12) / 21.  B|a1: (0.2 * 4 + 6) / 16, e 16.  B|a2: (0.5 + 2) / 7, e 7.
		assertEquals(12.5 / 21, a.getCPTable((int[]) null, null)[0], 1e-6);
		assertArrayEquals(new float[] {6.8f / 16, 9.2f / 16}, b.getCPTable(new int[] {0}, null), 1e-6f);
		assertEquals(2.5 / 7, b.getCPTable(new int[] {1}, null)[0], 1e-6);
		assertEquals(16, b.getExperTable(new int[] {0}, null)[0]);
		assertEquals(21, a.getExperTable(null, null)[0]);
		// Position 4 is the row weighted 2: id 4, weight 2, A = a1 (0), B = b2 (1).
		long[] pos = {4}, id = {0};
		double[] w = {0};
		net.readCase(pos, s, l, id, w);
		assertArrayEquals(new double[] {4, 2, 0, 1}, new double[] {id[0], w[0], a.getFinding(), b.getFinding()});
		// B|a2 by findings: (2.5 / 7 * 7 + 1) / 8; B alone (A unknown) is left alone.
		a.enterFinding("a2");
		b.enterFinding("b1");
		net.reviseCPTsByFindings(l, 1);
		assertEquals(3.5 / 8, b.getCPTable(new int[] {1}, null)[0], 1e-6);
		a.retractFindings();
		net.reviseCPTsByFindings(l, 1);
		assertEquals(3.5 / 8, b.getCPTable(new int[] {1}, null)[0], 1e-6);
		s.close();
		Files.writeString(f, "A,B\na1,b1\na1,zz\n");
		Streamer bad = new Streamer(f.toString(), env);
		NeticaException e = assertThrows(NeticaException.class, () -> net.reviseCPTsByCaseFile(bad, l, 1));
		assertTrue(e.toString().contains("line 3"), e.toString());
		// Experience is still 16 although row 2 was valid, so the failed revision changed nothing.
		assertEquals(16, b.getExperTable(new int[] {0}, null)[0]);
		bad.close();
		net.delete();
	}

	@Test
	void randomCasesFollowBeliefs() throws Exception
	{
		Net net = new Net(env);
		Node a = new Node("A", "a1,a2", net), b = new Node("B", "b1,b2", net), c = new Node("C", "c1,c2", net);
		b.addLink(a);
		c.addLink(a);
		a.setCPTable((int[]) null, new float[] {0.3f, 0.7f});
		for (Node n : new Node[] {b, c})
		{
			n.setCPTable("a1", new float[] {0.9f, 0.1f});
			n.setCPTable("a2", new float[] {0.2f, 0.8f});
		}
		// C is left out of the list l, so its finding c1 conditions each generated case and is
		// never overwritten.
		c.enterFinding("c1");
		NodeList l = new NodeList(net);
		l.add(b);
		l.add(a);
		// P(a1 | c1) = .27 / (.27 + .14); P(a1, b1 | c1) = that * .9 = .5927
		int both = 0, missing = 0;
		// Encodes A * 8 + B per seed, so replaying the same seeds can be compared below; a missing
		// finding makes the code negative.
		int[] got = new int[2000];
		for (int seed = 0; seed < 2000; seed++)
		{
			a.retractFindings();
			b.retractFindings();
			// Even seeds pass 1 and odd seeds pass 0.5. The test expects about half of the 1000
			// odd seeds to leave A without a finding, hence 500 give or take 60.
			net.generateRandomCase(l, seed, seed % 2 == 0 ? 1 : 0.5);
			got[seed] = a.getFinding() * 8 + b.getFinding();
			// Only the 1000 even seeds are counted; a1 with b1 encodes as 0 * 8 + 0 = 0.
			both += seed % 2 == 0 && got[seed] == 0 ? 1 : 0;
			missing += a.getFinding() < 0 ? 1 : 0;
		}
		assertEquals(0.5927, both / 1000.0, 0.05);
		assertEquals(500, missing, 60);
		assertEquals(0, c.getFinding());
		for (int seed = 0; seed < 50; seed++)
		{
			a.retractFindings();
			b.retractFindings();
			net.generateRandomCase(l, seed, seed % 2 == 0 ? 1 : 0.5);
			// The same seed and argument reproduce the same case.
			assertEquals(got[seed], a.getFinding() * 8 + b.getFinding());
		}
		// Both rows now give c1 probability 0, so the finding c1 is impossible and drawing a case
		// throws.
		c.setCPTable("a1", new float[] {0, 1});
		c.setCPTable("a2", new float[] {0, 1});
		assertThrows(NeticaException.class, () -> net.generateRandomCase(l, 1, 1));
		net.delete();
	}
}

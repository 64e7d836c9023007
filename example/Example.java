/*
 * Builds a two-node net in which Tuberculosis depends on VisitAsia, lists each node's states, and
 * compiles it. It then prints the beliefs twice, once before and once after VisitAsia is fixed to
 * visit. The node list fetched before compiling is reused for both belief printouts, and the
 * environment is closed last.
 */
import norvavel.netica.Environ;
import norvavel.netica.Net;
import norvavel.netica.Node;
import norvavel.netica.NodeList;

/**
 * Opens an environment, builds a small net of named nodes with named states, and prints them;
 * then compiles it and prints its beliefs before and after a finding.
 * Run with: mvn -q test-compile exec:exec@example
 */
public class Example
{
	/**
	 * For each node, walks the state indexes, looks up each state's name and asks for the belief
	 * by that name; the net must already be compiled, which main does before calling this.
	 */
	static void printBeliefs(NodeList nodes) throws Exception
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			Node node = nodes.getNode(i);
			StringBuilder beliefs = new StringBuilder();
			for (int s = 0; s < node.getNumStates(); s++)
				beliefs.append(s > 0 ? ", " : "").append(node.state(s).getName()).append(" ").append(node.getBelief(node.state(s).getName()));
			System.out.println("  " + node.getName() + ": " + beliefs);
		}
	}

	public static void main(String[] args) throws Exception
	{
		Environ env = new Environ(null);
		System.out.println("Version: " + env.getVersionString());

		Net net = new Net(env);
		net.setName("ChestClinic");
		Node visit = new Node("VisitAsia", "visit,no_visit", net);
		Node tuberculosis = new Node("Tuberculosis", "present,absent", net);
		// Makes VisitAsia a parent of Tuberculosis, which is why the Tuberculosis table rows below
		// are keyed by a VisitAsia state name.
		tuberculosis.addLink(visit);
		// VisitAsia has no parents, so its single row is set with a null parent-state array.
		visit.setCPTable((int[]) null, new float[] {0.01f, 0.99f});
		tuberculosis.setCPTable("visit", new float[] {0.05f, 0.95f});
		tuberculosis.setCPTable("no_visit", new float[] {0.01f, 0.99f});

		System.out.println("Net " + net.getName() + ":");
		NodeList nodes = net.getNodes();
		for (int i = 0; i < nodes.size(); i++)
		{
			Node node = nodes.getNode(i);
			StringBuilder states = new StringBuilder();
			for (int s = 0; s < node.getNumStates(); s++)
				states.append(s > 0 ? ", " : "").append(node.state(s).getName());
			System.out.println("  " + node.getName() + ": " + states);
		}

		// Compiling must come before any belief is read.
		net.compile();
		System.out.println("Beliefs:");
		// Before the finding, P(present) = 0.01 * 0.05 + 0.99 * 0.01 = 0.0104.
		printBeliefs(nodes);
		System.out.println("After the finding VisitAsia = visit:");
		// With visit entered, Tuberculosis takes its "visit" row, so present becomes 0.05.
		visit.enterFinding("visit");
		printBeliefs(nodes);
		// After this call, the nets and nodes of the environment refuse further use.
		env.finalize();
	}
}

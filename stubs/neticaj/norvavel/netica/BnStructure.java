package norvavel.netica;

import java.util.List;

import norvavel.netica.BnObj.BnList;

/**
 * Stand-in for the native layer: changing a net's structure (standin.md section 10).
 */
final class BnStructure
{
	static void reverseLink(BnNode parent, BnNode child)
	{
		throw NeticaJ.notDone("reversing a link");
	}

	/** Reverses the links from the listed nodes to their children; returns the nodes to delete. */
	static List<BnNode> absorb(BnList list)
	{
		throw NeticaJ.notDone("absorbing nodes");
	}

	static BnList duplicate(BnList list, BnNet net)
	{
		throw NeticaJ.notDone("duplicating nodes");
	}
}

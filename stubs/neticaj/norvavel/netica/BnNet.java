package norvavel.netica;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Stand-in for the native layer: a net, its nodes in creation order and its settings.
 */
final class BnNet extends BnObj
{
	String name, title = "", comment = "", icon = "", fileName = "";
	int autoUpdate = 1;
	final ArrayList<BnNode> nodes = new ArrayList<>();
	ArrayList<BnNode> elimOrder;
	Net javaNet;
	final LinkedHashMap<String, byte[]> userFields = new LinkedHashMap<>();
	final LinkedHashMap<String, String> vis = new LinkedHashMap<>();
	final ArrayList<Listen> listeners = new ArrayList<>();
	boolean compiled;
	boolean updated;
	/** When compiled: the cliques, in the order the elimination formed them. */
	ArrayList<BnNode[]> cliques;

	BnNode named(String s)
	{
		for (BnNode n : nodes)
			if (n.name.equals(s))
				return n;
		return null;
	}

	/** A change of nodes, links, states, levels or kinds. */
	void uncompile()
	{
		compiled = false;
		updated = false;
		cliques = null;
	}

	/** A change of tables or findings. */
	void stale()
	{
		updated = false;
	}
}

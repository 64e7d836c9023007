/*
 * Serves as the target of the native bridge: each entry point looks up its handles in one shared
 * table, does its work through the Bn helper classes, and turns any BnFail into an error report
 * kept by the environment of the handle it was called on. register gives each new object the next
 * counter value as its handle. obj then checks that a handle exists, is not deleted and has the
 * expected class. Almost every entry point runs under the class lock. Deleting a net, a node or
 * absorbed nodes first gathers the remove events under the lock, then delivers them without it,
 * then locks again to delete.
 */
package norvavel.netica;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import norvavel.netica.BnObj.BnEnv;
import norvavel.netica.BnObj.BnList;
import norvavel.netica.BnObj.BnStream;
import norvavel.netica.BnObj.Listen;
import norvavel.netica.BnObj.Report;

/**
 * Stand-in for the native layer that NETICA loads: the JNI bridge (NeticaJ.c) forwards each native
 * method of NETICA to the static method of the same name here. This class holds the handle table and
 * the error reports; the work lives in the Bn classes beside it.
 */
final class NeticaJ
{
	/** The number returned wherever a number is undefined; finite, and the same as a float. */
	static final double UNDEF = -Math.scalb(1.0, 125);

	private static final HashMap<Long, BnObj> handles = new HashMap<>();
	private static long counter = 0;
	private static BnEnv current;

	static <T extends BnObj> T register(T o, BnEnv env)
	{
		o.handle = ++counter;
		o.env = env;
		handles.put(o.handle, o);
		return o;
	}

	static <T extends BnObj> T obj(long h, Class<T> c, String what)
	{
		BnObj o = handles.get(h);
		if (h == 0 || o == null)
			throw new BnFail("no " + what + " has the handle " + h);
		if (o.deleted)
			throw new BnFail("the " + what + " with handle " + h + " has been deleted");
		if (!c.isInstance(o))
			throw new BnFail("the handle " + h + " is not of a " + what);
		return c.cast(o);
	}

	static BnEnv env(long h)		{ return obj(h, BnEnv.class, "environment"); }
	static BnNet net(long h)		{ return obj(h, BnNet.class, "net"); }
	static BnNode node(long h)		{ return obj(h, BnNode.class, "node"); }
	static BnList list(long h)		{ return obj(h, BnList.class, "node list"); }
	static BnStream stream(long h)	{ return obj(h, BnStream.class, "stream"); }

	interface Body<T>
	{
		T get();
	}

	/** Runs body for a call on handle h: a BnFail becomes a report of h's environment. */
	static <T> T call(long h, T otherwise, Body<T> body)
	{
		BnObj o = handles.get(h);
		BnEnv e = o != null ? o.env : current;
		if (e == null || e.closed)
			return otherwise;
		try
		{
			return body.get();
		}
		catch (BnFail f)
		{
			e.record(f);
			return otherwise;
		}
	}

	static void run(long h, Runnable body)
	{
		call(h, null, () -> { body.run(); return null; });
	}

	static BnFail notDone(String what)
	{
		return new BnFail(BnFail.NOT_DONE, NeticaError.ERROR_ERR, 0, what + " is not done yet in the stand-in");
	}

	static BnList newList(BnEnv env, List<BnNode> nodes)
	{
		BnList l = register(new BnList(), env);
		l.nodes.addAll(nodes);
		return l;
	}

	static BnNet newNet(String name, BnEnv env)
	{
		BnObj.checkName(name, "net");
		BnNet n = register(new BnNet(), env);
		n.name = name;
		env.nets.add(n);
		return n;
	}

	static BnNode newNode(String name, int states, BnNet net)
	{
		BnObj.checkName(name, "node");
		if (net.named(name) != null)
			throw new BnFail("net " + net.name + " already has a node named " + name);
		if (states < 0)
			throw new BnFail("node " + name + " can't have " + states + " states");
		BnNode n = register(new BnNode(), net.env);
		n.net = net;
		n.name = name;
		n.continuous = states == 0;
		net.nodes.add(n);
		n.setNumStates(states);
		net.uncompile();
		return n;
	}

	// ---- Events: gathered under the lock, delivered without it ----

	private static void removeEvents(ArrayList<Object[]> events, List<Listen> listeners, Object javaObject)
	{
		for (Listen l : listeners)
			if ((l.mask & NeticaEvent.REMOVE_EVENT) != 0)
				events.add(new Object[] {l.listener, javaObject});
	}

	private static ArrayList<Object[]> netEvents(BnNet n)
	{
		ArrayList<Object[]> events = new ArrayList<>();
		for (BnNode nd : n.nodes)
			removeEvents(events, nd.listeners, nd.javaNode);
		removeEvents(events, n.listeners, n.javaNet);
		return events;
	}

	static ArrayList<Object[]> nodeEvents(List<BnNode> nodes)
	{
		ArrayList<Object[]> events = new ArrayList<>();
		for (BnNode nd : nodes)
			removeEvents(events, nd.listeners, nd.javaNode);
		return events;
	}

	static void deliver(List<Object[]> events)
	{
		if (events != null)
			for (Object[] e : events)
				((NeticaListener) e[0]).eventOccurred(new NeticaEvent(NeticaEvent.REMOVE_EVENT, e[1]));
	}

	private static void deleteNet(BnNet n)
	{
		for (BnNode nd : n.nodes)
			nd.deleted = true;
		n.deleted = true;
		n.env.nets.remove(n);
	}

	/** Deletes a node, removing it from its children's inputs (keeping their rows of its first state). */
	static void deleteNode(BnNode nd)
	{
		BnNet n = nd.net;
		for (BnNode child : n.nodes)
			for (int i = child.inputs.size() - 1; i >= 0; i--)
				if (child.inputs.get(i).parent == nd)
					child.removeInput(i);
		n.nodes.remove(nd);
		if (n.elimOrder != null)
			n.elimOrder.remove(nd);
		nd.deleted = true;
		n.uncompile();
	}

	// ---- Environment ----

	static synchronized long NewNeticaEnviron_bn(String license)
	{
		BnEnv e = register(new BnEnv(), null);
		e.env = e;
		e.licence = license;
		current = e;
		return e.handle;
	}

	/**
	 * Always succeeds, and the licence string stored by NewNeticaEnviron_bn is never checked here,
	 * so no limit on net size applies, unlike the real native library, which runs in a limited
	 * mode without a valid licence.
	 */
	static synchronized int InitNetica_bn(long env, String[] msgBuff)
	{
		return call(env, -1, () -> {
			env(env);
			msgBuff[0] = "The stand-in for the native layer is ready.";
			return 0;
		});
	}

	static int CloseNetica_bn(long env, String[] msgBuff)
	{
		ArrayList<BnNet> nets = new ArrayList<>();
		synchronized (NeticaJ.class)
		{
			if (call(env, null, () -> nets.addAll(env(env).nets)) == null)
				return -1;
		}
		for (BnNet n : nets)
			DeleteNet_bn(n.handle);
		synchronized (NeticaJ.class)
		{
			BnEnv e = (BnEnv) handles.get(env);
			for (BnObj o : handles.values())
				if (o.env == e)
					o.deleted = true;
			e.closed = true;
			if (current == e)
				current = null;
			if (msgBuff != null && msgBuff.length > 0)
				msgBuff[0] = "The stand-in for the native layer is closed.";
			return 0;
		}
	}

	/**
	 * Always reports the fixed version 215 and its fixed text, whatever native library the caller
	 * expects, whereas the real library reports the release actually loaded.
	 */
	static synchronized int GetNeticaVersion_bn(long env, String[] version)
	{
		return call(env, 0, () -> {
			env(env);
			version[0] = "2.15 (stand-in) Netica native layer";
			return 215;
		});
	}

	static synchronized int ArgumentChecking_ns(int value, long env)
	{
		return call(env, -1, () -> {
			BnEnv e = env(env);
			int old = e.argumentChecking;
			if (value != Environ.QUERY_CHECK)
			{
				if (value < Environ.NO_CHECK || value > Environ.COMPLETE_CHECK)
					throw new BnFail("argument checking level " + value + " is not one of 1 to 4");
				e.argumentChecking = value;
			}
			return old;
		});
	}

	static synchronized double MaxMemoryUsage_ns(double size, long env)
	{
		return call(env, -1.0, () -> {
			BnEnv e = env(env);
			double old = e.maxMemory;
			if (size != Environ.QUERY_CHECK)
			{
				if (!(size > 0))
					throw new BnFail("the memory limit must be positive, not " + size);
				e.maxMemory = size;
			}
			return old;
		});
	}

	static synchronized char SetCaseFileDelimChar_ns(char fieldDelim, long env)
	{
		return call(env, Environ.QUERY_CHAR_ns, () -> {
			BnEnv e = env(env);
			char old = e.delimChar;
			if (fieldDelim != Environ.QUERY_CHAR_ns)
				e.delimChar = fieldDelim;
			return old;
		});
	}

	static synchronized char SetMissingDataChar_ns(char missingCode, long env)
	{
		return call(env, Environ.QUERY_CHAR_ns, () -> {
			BnEnv e = env(env);
			char old = e.missingChar;
			if (missingCode != Environ.QUERY_CHAR_ns)
				e.missingChar = missingCode;
			return old;
		});
	}

	static double inf_dbl_func_ns()
	{
		return Double.POSITIVE_INFINITY;
	}

	static double undef_dbl_func_ns()
	{
		return UNDEF;
	}

	// ---- Errors ----

	static synchronized long GetError_ns(long env, int severity, long after)
	{
		return call(env, 0L, () -> {
			for (Report r : env(env).reports)
				if (r.handle > after && r.severity >= severity)
					return r.handle;
			return 0L;
		});
	}

	static synchronized void ClearErrors_ns(long env, int clr)
	{
		run(env, () -> env(env).reports.removeIf(r -> r.deleted = r.severity <= clr));
	}

	static synchronized void ClearError_ns(long error)
	{
		run(error, () -> {
			Report r = obj(error, Report.class, "error report");
			r.env.reports.remove(r);
			r.deleted = true;
		});
	}

	static synchronized boolean ErrorCategory_ns(int category, long error)
	{
		return call(error, false, () -> (obj(error, Report.class, "error report").category & category) != 0);
	}

	static synchronized int ErrorSeverity_ns(long error)
	{
		return call(error, -1, () -> obj(error, Report.class, "error report").severity);
	}

	static synchronized String ErrorMessage_ns(long error)
	{
		return call(error, null, () -> obj(error, Report.class, "error report").message);
	}

	static synchronized int ErrorNumber_ns(long error)
	{
		return call(error, -1, () -> obj(error, Report.class, "error report").number);
	}

	// ---- Nets ----

	static synchronized long NewNet_bn(String netName, long env)
	{
		return call(env, 0L, () -> newNet(netName, env(env)).handle);
	}

	static void DeleteNet_bn(long net)
	{
		ArrayList<Object[]> events;
		synchronized (NeticaJ.class)
		{
			events = call(net, null, () -> netEvents(net(net)));
		}
		if (events == null)
			return;
		deliver(events);
		synchronized (NeticaJ.class)
		{
			run(net, () -> deleteNet(net(net)));
		}
	}

	static synchronized long GetNthNet_bn(int locn, long env)
	{
		return call(env, 0L, () -> {
			ArrayList<BnNet> nets = env(env).nets;
			return locn >= 0 && locn < nets.size() ? nets.get(locn).handle : 0L;
		});
	}

	static synchronized String GetNetName_bn(long net)		{ return call(net, null, () -> net(net).name); }
	static synchronized String GetNetTitle_bn(long net)		{ return call(net, null, () -> net(net).title); }
	static synchronized String GetNetComment_bn(long net)	{ return call(net, null, () -> net(net).comment); }
	static synchronized String GetNetIcon_bn(long net)		{ return call(net, null, () -> net(net).icon); }
	static synchronized String GetNetFileName_bn(long net)	{ return call(net, null, () -> net(net).fileName); }

	static synchronized void SetNetName_bn(long net, String name)
	{
		run(net, () -> {
			BnNet n = net(net);
			BnObj.checkName(name, "net");
			n.name = name;
		});
	}

	static synchronized void SetNetTitle_bn(long net, String title)		{ run(net, () -> net(net).title = text(title)); }
	static synchronized void SetNetComment_bn(long net, String comment)	{ run(net, () -> net(net).comment = text(comment)); }
	static synchronized void SetNetIcon_bn(long net, String icon)		{ run(net, () -> net(net).icon = text(icon)); }

	static String text(String s)
	{
		return s == null ? "" : s;
	}

	static synchronized int GetNetAutoUpdate_bn(long net)
	{
		return call(net, -1, () -> net(net).autoUpdate);
	}

	static synchronized void SetNetAutoUpdate_bn(long net, int truth)
	{
		run(net, () -> net(net).autoUpdate = truth);
	}

	static synchronized long GetNetNodes_bn(long net)
	{
		return call(net, 0L, () -> newList(net(net).env, net(net).nodes).handle);
	}

	static synchronized long NodeNamed_bn(String name, long net)
	{
		return call(net, 0L, () -> {
			BnNode n = net(net).named(name);
			return n == null ? 0L : n.handle;
		});
	}

	static synchronized void SetJavaApiNet_bn(long net, Net opaquePtr)	{ run(net, () -> net(net).javaNet = opaquePtr); }
	static synchronized Net GetJavaApiNet_bn(long net)					{ return call(net, null, () -> net(net).javaNet); }

	// ---- Nodes and states ----

	static synchronized long NewNode_bn(String name, int numStates, long net)
	{
		return call(net, 0L, () -> newNode(name, numStates, net(net)).handle);
	}

	static void DeleteNode_bn(long node)
	{
		ArrayList<Object[]> events;
		synchronized (NeticaJ.class)
		{
			events = call(node, null, () -> nodeEvents(List.of(node(node))));
		}
		if (events == null)
			return;
		deliver(events);
		synchronized (NeticaJ.class)
		{
			run(node, () -> deleteNode(node(node)));
		}
	}

	static synchronized String GetNodeName_bn(long node)		{ return call(node, null, () -> node(node).name); }
	static synchronized String GetNodeTitle_bn(long node)		{ return call(node, null, () -> node(node).title); }
	static synchronized String GetNodeComment_bn(long node)		{ return call(node, null, () -> node(node).comment); }
	static synchronized String GetNodeIcon_bn(long node)		{ return call(node, null, () -> node(node).icon); }

	static synchronized void SetNodeName_bn(long node, String name)
	{
		run(node, () -> {
			BnNode n = node(node);
			BnObj.checkName(name, "node");
			BnNode other = n.net.named(name);
			if (other != null && other != n)
				throw new BnFail("net " + n.net.name + " already has a node named " + name);
			n.name = name;
		});
	}

	static synchronized void SetNodeTitle_bn(long node, String title)		{ run(node, () -> node(node).title = text(title)); }
	static synchronized void SetNodeComment_bn(long node, String comment)	{ run(node, () -> node(node).comment = text(comment)); }
	static synchronized void SetNodeIcon_bn(long node, String icon)		{ run(node, () -> node(node).icon = text(icon)); }

	static synchronized int GetNodeKind_bn(long node)
	{
		return call(node, -1, () -> node(node).kind);
	}

	static synchronized void SetNodeKind_bn(long node, int kind)
	{
		run(node, () -> {
			BnNode n = node(node);
			if (kind < 1 || kind > 5)
				throw new BnFail("node kind " + kind + " is not one of 1 to 5");
			n.kind = kind;
			n.net.uncompile();
		});
	}

	static synchronized int GetNodeType_bn(long node)
	{
		return call(node, -1, () -> node(node).continuous ? 1 : 2);
	}

	static synchronized int GetNodeNumberStates_bn(long node)
	{
		return call(node, -1, () -> node(node).numStates());
	}

	static synchronized String GetNodeStateName_bn(long node, int stateIndex)
	{
		return call(node, null, () -> {
			BnNode n = node(node);
			n.checkState(stateIndex);
			return n.stateNames[stateIndex];
		});
	}

	static void checkStateName(BnNode n, int i, String name)
	{
		BnObj.checkName(name, "state");
		int j = n.stateIndex(name);
		if (j >= 0 && j != i)
			throw new BnFail("node " + n.name + " already has a state named " + name);
	}

	static synchronized void SetNodeStateName_bn(long node, int stateIndex, String stateName)
	{
		run(node, () -> {
			BnNode n = node(node);
			n.checkState(stateIndex);
			checkStateName(n, stateIndex, stateName);
			n.stateNames[stateIndex] = stateName;
		});
	}

	static synchronized void SetNodeStateNames_bn(long node, String stateNames)
	{
		run(node, () -> {
			BnNode n = node(node);
			StringTokenizer t = new StringTokenizer(text(stateNames), NETICA.NAME_STRING_DELIMITERS);
			if (t.countTokens() != n.numStates())
				throw new BnFail("node " + n.name + " has " + n.numStates() + " states, but " + t.countTokens() + " state names were given");
			String[] names = new String[n.numStates()];
			for (int i = 0; i < names.length; i++)
			{
				names[i] = t.nextToken();
				BnObj.checkName(names[i], "state");
				if (Arrays.asList(names).subList(0, i).contains(names[i]))
					throw new BnFail("the state name " + names[i] + " is given twice for node " + n.name);
			}
			n.stateNames = names;
		});
	}

	static synchronized String GetNodeStateTitle_bn(long nd, int state_num)
	{
		return call(nd, null, () -> {
			BnNode n = node(nd);
			n.checkState(state_num);
			return n.stateTitles[state_num];
		});
	}

	static synchronized void SetNodeStateTitle_bn(long node, int stateIndex, String title)
	{
		run(node, () -> {
			BnNode n = node(node);
			n.checkState(stateIndex);
			n.stateTitles[stateIndex] = text(title);
		});
	}

	static synchronized int StateNamed_bn(String name, long node)
	{
		return call(node, -1, () -> {
			BnNode n = node(node);
			int i = name == null || name.isEmpty() ? -1 : n.stateIndex(name);
			if (i < 0)
				throw new BnFail("node " + n.name + " has no state named " + name);
			return i;
		});
	}

	static synchronized void SetJavaApiNode_bn(long node, Node opaquePtr)	{ run(node, () -> node(node).javaNode = opaquePtr); }
	static synchronized Node GetJavaApiNode_bn(long node)					{ return call(node, null, () -> node(node).javaNode); }

	// ---- Listeners ----

	private static long listen(BnObj target, List<Listen> listeners, long cbu, NeticaListener listener, int evMask)
	{
		if (cbu == 0)
		{
			if (evMask == 0)
				return 0L;
			Listen l = register(new Listen(), target.env);
			l.target = target;
			l.listener = listener;
			l.mask = evMask;
			listeners.add(l);
			return l.handle;
		}
		Listen l = obj(cbu, Listen.class, "listener registration");
		if (l.target != target)
			throw new BnFail("the listener registration " + cbu + " is not of this object");
		if (evMask == 0)
		{
			listeners.remove(l);
			l.deleted = true;
			return 0L;
		}
		l.mask = evMask;
		return cbu;
	}

	static synchronized long AddNetListener_bn(long net, long cbu, NeticaListener listener, int evMask)
	{
		return call(net, 0L, () -> listen(net(net), net(net).listeners, cbu, listener, evMask));
	}

	static synchronized long AddNodeListener_bn(long node, long cbu, NeticaListener listener, int evMask)
	{
		return call(node, 0L, () -> listen(node(node), node(node).listeners, cbu, listener, evMask));
	}

	// ---- Node lists ----

	static synchronized long NewNodeList_bn(int size, long env)
	{
		return call(env, 0L, () -> newList(env(env), List.of()).handle);
	}

	static synchronized void AddNodeToList_bn(long nodePtr, long nodeListPtr, int locn)
	{
		run(nodeListPtr, () -> {
			BnList l = list(nodeListPtr);
			BnNode n = nodePtr == 0 ? null : node(nodePtr);
			if (locn < 0)
				throw new BnFail("position " + locn + " in a node list is negative");
			l.nodes.add(Math.min(locn, l.nodes.size()), n);
		});
	}

	static synchronized int LengthNodeList_bn(long nodeList)
	{
		return call(nodeList, -1, () -> list(nodeList).nodes.size());
	}

	static synchronized long NthNode_bn(long nodeList, int index)
	{
		return call(nodeList, 0L, () -> {
			BnList l = list(nodeList);
			if (index < 0 || index >= l.nodes.size())
				throw new BnFail("index " + index + " is outside the node list of length " + l.nodes.size());
			return l.nodes.get(index) == null ? 0L : l.nodes.get(index).handle;
		});
	}

	static synchronized void DeleteNodeList_bn(long nodeList)
	{
		run(nodeList, () -> {
			BnList l = list(nodeList);
			l.nodes.clear();
			l.deleted = true;
		});
	}

	// ---- User fields ----

	private static void setField(java.util.Map<String, byte[]> fields, String key, byte[] buf, int len)
	{
		if (key == null || key.isEmpty())
			throw new BnFail("a user field needs a name");
		if (buf == null || buf.length == 0 || len <= 0)
			fields.remove(key);
		else
			fields.put(key, Arrays.copyOf(buf, Math.min(len, buf.length)));
	}

	private static byte[] getField(java.util.Map<String, byte[]> fields, String key, int[] len)
	{
		byte[] b = fields.get(key);
		len[0] = b == null ? -1 : b.length;
		return b == null ? null : b.clone();
	}

	private static void nthField(java.util.Map<String, byte[]> fields, int i, String[] key, Object[] value, int[] len)
	{
		if (i < 0 || i >= fields.size())
		{
			key[0] = null;
			len[0] = -1;
			return;
		}
		String k = new ArrayList<>(fields.keySet()).get(i);
		key[0] = k;
		len[0] = fields.get(k).length;
		if (value != null && value.length > 0)
			value[0] = fields.get(k).clone();
	}

	static synchronized void SetNetUserField_bn(long net, String key, byte[] buf, int valLen, int kind)
	{
		run(net, () -> setField(net(net).userFields, key, buf, valLen));
	}

	static synchronized void SetNodeUserField_bn(long nd, String key, byte[] buf, int valLen, int kind)
	{
		run(nd, () -> setField(node(nd).userFields, key, buf, valLen));
	}

	static synchronized byte[] GetNetUserField_bn(long net, String key, int[] valLen, int maxKeyLen)
	{
		return call(net, null, () -> getField(net(net).userFields, key, valLen));
	}

	static synchronized byte[] GetNodeUserField_bn(long node, String key, int[] valLen, int maxKeyLen)
	{
		return call(node, null, () -> getField(node(node).userFields, key, valLen));
	}

	static synchronized void GetNetNthUserField_bn(long net, int index, String[] field, Object[] value, int[] lengthOfValue, int maxKeyLength)
	{
		run(net, () -> nthField(net(net).userFields, index, field, value, lengthOfValue));
	}

	static synchronized void GetNodeNthUserField_bn(long nd, int index, String[] field, Object[] value, int[] lengthOfValue, int maxKeyLength)
	{
		run(nd, () -> nthField(node(nd).userFields, index, field, value, lengthOfValue));
	}

	// ---- Visual settings ----

	private static void checkVis(long vis)
	{
		if (vis != 0)
			throw new BnFail("the stand-in has one view per net, 0, not " + vis);
	}

	static synchronized void GetNodeVisPosition_bn(long node, long vis, double[] xyPosit)
	{
		run(node, () -> {
			BnNode n = node(node);
			checkVis(vis);
			xyPosit[0] = n.visX;
			xyPosit[1] = n.visY;
		});
	}

	static synchronized void SetNodeVisPosition_bn(long node, long vis, double x, double y)
	{
		run(node, () -> {
			BnNode n = node(node);
			checkVis(vis);
			n.visX = x;
			n.visY = y;
		});
	}

	private static void nodeVis(long node, long vis, String key, Object... values)
	{
		run(node, () -> {
			BnNode n = node(node);
			checkVis(vis);
			n.vis.put(key, visText(values));
		});
	}

	private static void netVis(long net, long vis, String key, Object... values)
	{
		run(net, () -> {
			BnNet n = net(net);
			checkVis(vis);
			n.vis.put(key, visText(values));
		});
	}

	private static String visText(Object[] values)
	{
		StringBuilder b = new StringBuilder();
		for (Object v : values)
			b.append(b.length() > 0 ? " " : "").append(v);
		return b.toString();
	}

	static synchronized void SetNodeVisFont_bn(long node, long visWindow, String name, double size, int style)	{ nodeVis(node, visWindow, "font", text(name).replace(' ', '_'), size, style); }
	static synchronized void SetNodeVisHidden_bn(long node, long vis, boolean hidden)		{ nodeVis(node, vis, "hidden", hidden); }
	static synchronized void SetNodeVisMaxStates_bn(long node, long window, int max)		{ nodeVis(node, window, "maxstates", max); }
	static synchronized void SetNodeVisSize_bn(long node, long visWindow, double width, double height)	{ nodeVis(node, visWindow, "size", width, height); }
	static synchronized void SetNodeVisStyle_bn(long node, long vis, int style)			{ nodeVis(node, vis, "style", style); }
	static synchronized void SetNetVisLinksHidden_bn(long net, long vis, boolean hidden)	{ netVis(net, vis, "linkshidden", hidden); }
	static synchronized void SetNetVisNodeLabling_bn(long net, long vis, int labeling)		{ netVis(net, vis, "nodelabeling", labeling); }
	static synchronized void SetNetVisNodeStyle_bn(long net, long vis, int style)			{ netVis(net, vis, "nodestyle", style); }
	static synchronized void SetNetVisZoom_bn(long net, long vis, double zoom)				{ netVis(net, vis, "zoom", zoom); }
	static synchronized void SetNetVisWinPosition_bn(long net, long win, double left, double top)	{ netVis(net, win, "winposition", left, top); }
	static synchronized void SetNetVisWinScroll_bn(long net, long win, double left, double top)		{ netVis(net, win, "winscroll", left, top); }
	static synchronized void SetNetVisWinStatus_bn(long net, long win, int status)			{ netVis(net, win, "winstatus", status); }

	/** Places the nodes in rows by depth (one row under the deepest listed parent), spread evenly. */
	static synchronized void LayoutNetVis_bn(long net, long vis, int method, double left, double top, double right, double bottom, long nodes, double spacing)
	{
		run(net, () -> {
			BnNet n = net(net);
			checkVis(vis);
			List<BnNode> placed = new ArrayList<>(list(nodes).nodes);
			placed.removeIf(x -> x == null);
			if (placed.isEmpty())
				placed = n.nodes;
			HashMap<BnNode, Integer> depth = new HashMap<>();
			int rows = 0;
			for (BnNode x : placed)
				rows = Math.max(rows, depth(x, placed, depth) + 1);
			for (int r = 0; r < rows; r++)
			{
				List<BnNode> row = new ArrayList<>();
				for (BnNode x : placed)
					if (depth.get(x) == r)
						row.add(x);
				for (int i = 0; i < row.size(); i++)
				{
					row.get(i).visX = snap(left + (right - left) * (i + 0.5) / row.size(), spacing);
					row.get(i).visY = snap(top + (bottom - top) * (r + 0.5) / rows, spacing);
				}
			}
		});
	}

	private static int depth(BnNode x, List<BnNode> placed, HashMap<BnNode, Integer> depth)
	{
		Integer d = depth.get(x);
		if (d != null)
			return d;
		int deepest = -1;
		for (BnNode.Input in : x.inputs)
			if (in.parent != null && placed.contains(in.parent))
				deepest = Math.max(deepest, depth(in.parent, placed, depth));
		depth.put(x, deepest + 1);
		return deepest + 1;
	}

	private static double snap(double v, double grid)
	{
		return grid > 0 ? Math.round(v / grid) * grid : v;
	}

	// ---- Inputs ----

	/** Whether a is an ancestor of b (or b itself). */
	static boolean ancestor(BnNode a, BnNode b)
	{
		if (a == b)
			return true;
		for (BnNode.Input in : b.inputs)
			if (in.parent != null && ancestor(a, in.parent))
				return true;
		return false;
	}

	static synchronized int AddLink_bn(long parentPtr, long childPtr)
	{
		return call(childPtr, -1, () -> {
			BnNode p = node(parentPtr), c = node(childPtr);
			if (p.net != c.net)
				throw new BnFail("nodes " + p.name + " and " + c.name + " are in different nets");
			for (BnNode.Input in : c.inputs)
				if (in.parent == p)
					throw new BnFail("node " + p.name + " is already a parent of " + c.name);
			if (ancestor(c, p))
				throw new BnFail("a link from " + p.name + " to " + c.name + " would close a cycle");
			c.net.uncompile();
			return c.addInput(p);
		});
	}

	static BnNode.Input input(BnNode n, int i)
	{
		if (i < 0 || i >= n.inputs.size())
			throw new BnFail("node " + n.name + " has no input " + i);
		return n.inputs.get(i);
	}

	static synchronized void DeleteLink_bn(int linkIndex, long child)
	{
		run(child, () -> {
			BnNode c = node(child);
			input(c, linkIndex);
			c.removeInput(linkIndex);
			c.net.uncompile();
		});
	}

	static synchronized void SwitchNodeParent_bn(int linkIndex, long node, long newParent)
	{
		run(node, () -> {
			BnNode c = node(node);
			BnNode.Input in = input(c, linkIndex);
			BnNode p = newParent == 0 ? null : node(newParent);
			if (p != null)
			{
				if (p.net != c.net)
					throw new BnFail("nodes " + p.name + " and " + c.name + " are in different nets");
				if (p.numStates() != in.states)
					throw new BnFail("node " + p.name + " has " + p.numStates() + " states, but input " + linkIndex + " of " + c.name + " has " + in.states);
				if (ancestor(c, p))
					throw new BnFail("making " + p.name + " a parent of " + c.name + " would close a cycle");
			}
			in.parent = p;
			c.net.uncompile();
		});
	}

	static synchronized long GetNodeParents_bn(long node)
	{
		return call(node, 0L, () -> {
			BnNode n = node(node);
			ArrayList<BnNode> parents = new ArrayList<>();
			for (BnNode.Input in : n.inputs)
				parents.add(in.parent);
			return newList(n.env, parents).handle;
		});
	}

	static List<BnNode> children(BnNode n)
	{
		ArrayList<BnNode> children = new ArrayList<>();
		for (BnNode c : n.net.nodes)
			for (BnNode.Input in : c.inputs)
				if (in.parent == n && !children.contains(c))
					children.add(c);
		return children;
	}

	static synchronized long GetNodeChildren_bn(long node)
	{
		return call(node, 0L, () -> newList(node(node).env, children(node(node))).handle);
	}

	static synchronized String GetNodeInputName_bn(long node, int index)
	{
		return call(node, null, () -> input(node(node), index).name);
	}

	static synchronized void SetNodeInputName_bn(long node, int index, String name)
	{
		run(node, () -> {
			BnNode.Input in = input(node(node), index);
			BnObj.checkName(name, "input");
			in.name = name;
		});
	}

	static synchronized int InputNamed_bn(String name, long nd)
	{
		return call(nd, -1, () -> {
			BnNode n = node(nd);
			for (int i = 0; i < n.inputs.size(); i++)
				if (n.inputs.get(i).name.equals(name))
					return i;
			for (int i = 0; i < n.inputs.size(); i++)
				if (n.inputs.get(i).parent != null && n.inputs.get(i).parent.name.equals(name))
					return i;
			return -1;
		});
	}

	// ---- Tables ----

	static BnNode withStates(long h)
	{
		BnNode n = node(h);
		if (n.numStates() == 0)
			throw new BnFail("node " + n.name + " has no states");
		return n;
	}

	static synchronized void SetNodeProbs_bn(long nd, int[] states, float[] values)
	{
		run(nd, () -> {
			BnNode n = withStates(nd);
			int[] rows = n.rows(states);
			if (values == null || values.length != n.numStates())
				throw new BnFail("node " + n.name + " needs " + n.numStates() + " probabilities in a row, not " + (values == null ? 0 : values.length));
			double[] row = new double[values.length];
			for (int i = 0; i < row.length; i++)
			{
				if (!(values[i] >= 0))
					throw new BnFail("probability " + values[i] + " for node " + n.name + " is negative");
				row[i] = values[i];
			}
			setRows(n, rows, row);
		});
	}

	static void setRows(BnNode n, int[] rows, double[] row)
	{
		if (n.probs == null)
			n.probs = new double[n.numRows()][];
		for (int r : rows)
			n.probs[r] = row.clone();
		n.net.stale();
	}

	static synchronized float[] GetNodeProbs_bn(long nd, int[] states, float[] probs)
	{
		return call(nd, null, () -> {
			BnNode n = withStates(nd);
			int r = n.row(states);
			if (n.probs == null)
				return null;
			float[] out = probs != null && probs.length >= n.numStates() ? probs : new float[n.numStates()];
			for (int i = 0; i < n.numStates(); i++)
				out[i] = (float) (n.probs[r] == null ? UNDEF : n.probs[r][i]);
			return out;
		});
	}

	static synchronized boolean HasNodeTable_bn(long node, boolean[] complete)
	{
		return call(node, false, () -> {
			BnNode n = node(node);
			if (complete != null && complete.length > 0)
			{
				boolean all = n.hasTable();
				if (n.probs != null)
					for (double[] row : n.probs)
						all &= row != null;
				else if (n.funcReal != null)
					for (double x : n.funcReal)
						all &= x != UNDEF;
				complete[0] = all;
			}
			return n.hasTable();
		});
	}

	static synchronized boolean IsNodeDeterministic_bn(long node)
	{
		return call(node, false, () -> {
			BnNode n = node(node);
			if (n.funcReal != null)
				return true;
			if (n.probs == null)
				return false;
			for (double[] row : n.probs)
				if (row != null && funcState(row) < 0)
					return false;
			return true;
		});
	}

	/** The state a row is 1 at, when it is 0 elsewhere; else UNDEF_STATE. */
	static int funcState(double[] row)
	{
		int s = Node.UNDEF_STATE;
		for (int i = 0; i < row.length; i++)
			if (row[i] == 1 && s == Node.UNDEF_STATE)
				s = i;
			else if (row[i] != 0)
				return Node.UNDEF_STATE;
		return s;
	}

	static synchronized void SetNodeFuncState_bn(long nodeT, int[] parentStates, int state)
	{
		run(nodeT, () -> {
			BnNode n = withStates(nodeT);
			int[] rows = n.rows(parentStates);
			n.checkState(state);
			double[] row = new double[n.numStates()];
			row[state] = 1;
			setRows(n, rows, row);
		});
	}

	static synchronized int GetNodeFuncState_bn(long node, int[] states)
	{
		return call(node, Node.UNDEF_STATE, () -> {
			BnNode n = withStates(node);
			int r = n.row(states);
			return n.probs == null || n.probs[r] == null ? Node.UNDEF_STATE : funcState(n.probs[r]);
		});
	}

	static synchronized void SetNodeFuncReal_bn(long nodeT, int[] parentStates, double value)
	{
		run(nodeT, () -> {
			BnNode n = node(nodeT);
			int[] rows = n.rows(parentStates);
			int s = n.stateOfLevel(value);
			if (n.levels != null && s < 0)
				throw new BnFail("no state of node " + n.name + " holds the value " + value);
			if (n.funcReal == null)
			{
				n.funcReal = new double[n.numRows()];
				Arrays.fill(n.funcReal, UNDEF);
			}
			for (int r : rows)
				n.funcReal[r] = value;
			if (s >= 0)
			{
				double[] row = new double[n.numStates()];
				row[s] = 1;
				setRows(n, rows, row);
			}
			n.net.stale();
		});
	}

	static synchronized double GetNodeFuncReal_bn(long node, int[] states)
	{
		return call(node, UNDEF, () -> {
			BnNode n = node(node);
			int r = n.row(states);
			return n.funcReal == null ? UNDEF : n.funcReal[r];
		});
	}

	static synchronized void SetNodeExperience_bn(long node, int[] states, double explicitExperience)
	{
		run(node, () -> {
			BnNode n = node(node);
			int[] rows = n.rows(states);
			if (!(explicitExperience >= 0))
				throw new BnFail("experience " + explicitExperience + " for node " + n.name + " is negative");
			if (n.experience == null)
			{
				n.experience = new double[n.numRows()];
				Arrays.fill(n.experience, UNDEF);
			}
			for (int r : rows)
				n.experience[r] = explicitExperience;
		});
	}

	static synchronized double GetNodeExperience_bn(long node, int[] states)
	{
		return call(node, UNDEF, () -> {
			BnNode n = node(node);
			int r = n.row(states);
			return n.experience == null ? UNDEF : n.experience[r];
		});
	}

	static synchronized void FadeCPTable_bn(long nd, double weight)
	{
		run(nd, () -> {
			BnNode n = withStates(nd);
			if (!(weight >= 0 && weight <= 1))
				throw new BnFail("fading degree " + weight + " is not between 0 and 1");
			if (n.probs != null)
				for (double[] row : n.probs)
					if (row != null)
						for (int i = 0; i < row.length; i++)
							row[i] = (1 - weight) * row[i] + weight / row.length;
			if (n.experience != null)
				for (int r = 0; r < n.experience.length; r++)
					if (n.experience[r] != UNDEF)
						n.experience[r] *= 1 - weight;
			n.net.stale();
		});
	}

	static synchronized void DeleteNodeTables_bn(long node)
	{
		run(node, () -> {
			BnNode n = node(node);
			n.deleteTables();
			n.net.stale();
		});
	}

	// ---- Levels ----

	static synchronized void SetNodeLevels_bn(long node, int numLevels, double[] levels)
	{
		run(node, () -> {
			BnNode n = node(node);
			if (numLevels == 0)
			{
				n.levels = null;
				if (n.continuous)
					n.setNumStates(0);
				n.net.uncompile();
				return;
			}
			int count = n.continuous ? numLevels + 1 : numLevels;
			if (numLevels < 0 || levels == null || levels.length < count)
				throw new BnFail("node " + n.name + " needs " + count + " levels, not " + (levels == null ? 0 : levels.length));
			if (!n.continuous && numLevels != n.numStates())
				throw new BnFail("node " + n.name + " has " + n.numStates() + " states, but " + numLevels + " levels were given");
			for (int i = 1; n.continuous && i < count; i++)
				if (!(levels[i] > levels[i - 1]))
					throw new BnFail("the thresholds of node " + n.name + " must rise");
			n.levels = Arrays.copyOf(levels, count);
			if (n.continuous)
				n.setNumStates(numLevels);
			n.net.uncompile();
		});
	}

	static synchronized double[] GetNodeLevels_bn(long nd)
	{
		return call(nd, null, () -> node(nd).levels == null ? null : node(nd).levels.clone());
	}

	// ---- Findings ----

	/** After a finding changed: with auto-update on a compiled net, an impossible finding is taken back. */
	static void afterFinding(BnNode n, Runnable restore)
	{
		BnNet net = n.net;
		net.stale();
		if (net.autoUpdate != 0 && net.compiled)
		{
			if (BnInference.findingsProbability(net) == 0)
			{
				restore.run();
				throw BnInference.inconsistent("the finding for node " + n.name + " contradicts the other findings");
			}
			net.updated = true;
		}
	}

	static synchronized void EnterFinding_bn(long nd, int state)
	{
		run(nd, () -> {
			BnNode n = withStates(nd);
			Runnable restore = n.saveFinding();
			n.enterState(state);
			afterFinding(n, restore);
		});
	}

	static synchronized void EnterFindingNot_bn(long nd, int state)
	{
		run(nd, () -> {
			BnNode n = withStates(nd);
			n.checkState(state);
			Runnable restore = n.saveFinding();
			n.retract();
			n.finding = Node.NEGATIVE_FINDING;
			n.likelihood = n.likelihoodOrOnes().clone();
			n.likelihood[state] = 0;
			afterFinding(n, restore);
		});
	}

	static synchronized void EnterNodeLikelihood_bn(long nd, float[] vec)
	{
		run(nd, () -> {
			BnNode n = withStates(nd);
			if (vec == null || vec.length != n.numStates())
				throw new BnFail("node " + n.name + " needs a likelihood of " + n.numStates() + " numbers");
			double[] l = new double[vec.length];
			boolean any = false;
			for (int i = 0; i < l.length; i++)
			{
				if (!(vec[i] >= 0 && vec[i] <= 1))
					throw new BnFail("likelihood " + vec[i] + " for node " + n.name + " is not between 0 and 1");
				l[i] = vec[i];
				any |= l[i] > 0;
			}
			if (!any)
				throw new BnFail("the likelihood for node " + n.name + " is 0 for every state");
			Runnable restore = n.saveFinding();
			n.retract();
			n.finding = Node.LIKELIHOOD_FINDING;
			n.likelihood = l;
			afterFinding(n, restore);
		});
	}

	static synchronized void EnterNodeValue_bn(long nd, double value)
	{
		run(nd, () -> {
			BnNode n = node(nd);
			int s = n.stateOfLevel(value);
			if (s < 0 && (!n.continuous || n.levels != null))
				throw new BnFail("no state of node " + n.name + " holds the value " + value);
			Runnable restore = n.saveFinding();
			if (s >= 0)
				n.enterState(s);
			else
				n.retract();
			n.value = value;
			afterFinding(n, restore);
		});
	}

	static synchronized void RetractNodeFindings_bn(long node)
	{
		run(node, () -> {
			BnNode n = node(node);
			n.retract();
			n.net.stale();
		});
	}

	static synchronized void RetractNetFindings_bn(long net)
	{
		run(net, () -> {
			BnNet n = net(net);
			for (BnNode x : n.nodes)
				x.retract();
			n.stale();
		});
	}

	static synchronized int GetNodeFinding_bn(long nd)
	{
		return call(nd, Node.NO_FINDING, () -> node(nd).finding);
	}

	static synchronized double GetNodeValueEntered_bn(long node)
	{
		return call(node, UNDEF, () -> node(node).value);
	}

	static synchronized float[] GetNodeLikelihood_bn(long node)
	{
		return call(node, null, () -> floats(withStates(node).likelihoodOrOnes()));
	}

	static float[] floats(double[] d)
	{
		float[] f = new float[d.length];
		for (int i = 0; i < d.length; i++)
			f[i] = (float) d[i];
		return f;
	}

	// ---- Compiling and inference ----

	static synchronized void CompileNet_bn(long net)		{ run(net, () -> BnInference.compile(net(net))); }
	static synchronized void UncompileNet_bn(long net)		{ run(net, () -> net(net).uncompile()); }

	static synchronized long GetNetElimOrder_bn(long net)
	{
		return call(net, 0L, () -> net(net).elimOrder == null ? 0L : newList(net(net).env, net(net).elimOrder).handle);
	}

	static synchronized void SetNetElimOrder_bn(long net, long nodeListPtr)
	{
		run(net, () -> {
			BnNet n = net(net);
			ArrayList<BnNode> order = nodeListPtr == 0 ? null : new ArrayList<>(list(nodeListPtr).nodes);
			if (order != null)
				for (BnNode x : order)
					if (x == null || x.net != n)
						throw new BnFail("the elimination order of net " + n.name + " may hold only its own nodes");
			n.elimOrder = order;
			n.uncompile();
		});
	}

	static synchronized String ReportJunctionTree_bn(long net)		{ return call(net, null, () -> BnInference.report(net(net))); }
	static synchronized double SizeCompiledNet_bn(long net, int method)	{ return call(net, -1.0, () -> BnInference.size(net(net))); }

	static synchronized float[] GetNodeBeliefs_bn(long node)		{ return call(node, null, () -> floats(BnInference.beliefs(node(node)))); }
	static synchronized boolean IsBeliefUpdated_bn(long node)		{ return call(node, false, () -> node(node).net.compiled && node(node).net.updated); }
	static synchronized double FindingsProbability_bn(long net)		{ return call(net, -1.0, () -> BnInference.queryFindingsProbability(net(net))); }
	static synchronized double JointProbability_bn(long nodeList, int[] states)	{ return call(nodeList, -1.0, () -> BnInference.jointProbability(list(nodeList), states)); }
	static synchronized void MostProbableConfig_bn(long nodeList, int[] vals, int nth)	{ run(nodeList, () -> BnInference.mostProbable(list(nodeList), vals, nth)); }
	static synchronized int CalcNodeState_bn(long node)			{ return call(node, Node.UNDEF_STATE, () -> BnInference.calcState(node(node))); }
	static synchronized double CalcNodeValue_bn(long node)		{ return call(node, UNDEF, () -> BnInference.calcValue(node(node))); }

	static synchronized double GetNodeExpectedValue_bn(long node, double[] vec, double[] prob, double[] vectorUtils)
	{
		return call(node, UNDEF, () -> BnInference.expectedValue(node(node), vec));
	}

	// ---- Net files and streams ----

	static synchronized long NewStreamFile_ns(String fileName, long env, String access)
	{
		return call(env, 0L, () -> {
			BnEnv e = env(env);
			if (fileName == null || fileName.isEmpty())
				throw new BnFail("a stream needs a file name");
			BnStream s = register(new BnStream(), e);
			s.fileName = fileName;
			s.access = access;
			return s.handle;
		});
	}

	static synchronized void DeleteStream_ns(long stream)		{ run(stream, () -> stream(stream).deleted = true); }
	static synchronized void WriteNet_bn(long net, long stream)	{ run(net, () -> BnNetFile.write(net(net), stream(stream))); }
	static synchronized long ReadNet_bn(long stream, int kind)	{ return call(stream, 0L, () -> BnNetFile.read(stream(stream)).handle); }

	// ---- Case files, learning, random cases ----

	static synchronized long WriteCase_bn(long cases, long stream, long currCaseCount, double weight)
	{
		return call(cases, -1L, () -> BnCaseFile.writeCase(list(cases), stream(stream), currCaseCount, weight));
	}

	static synchronized void ReadCase_bn(long[] caseNumber, long stream, long cases, long[] caseIds, double[] weights)
	{
		run(cases, () -> BnCaseFile.readCase(caseNumber, stream(stream), list(cases), caseIds, weights));
	}

	static synchronized int GenerateRandomCase_bn(long cases, int randomSeed, double existence)
	{
		return call(cases, -1, () -> BnCaseFile.generateRandomCase(list(cases), randomSeed, existence));
	}

	static synchronized void ReviseCPTsByFindings_bn(long cases, int randomSeed, double experience)
	{
		run(cases, () -> BnCaseFile.reviseByFindings(list(cases), randomSeed, experience));
	}

	static synchronized void ReviseCPTsByCaseFile_bn(long stream, long cases, int randomSeed, double experience)
	{
		run(cases, () -> BnCaseFile.reviseByCaseFile(stream(stream), list(cases), randomSeed, experience));
	}

	// ---- Net testing and sensitivity ----

	static BnTesting.Tester tester(long h)	{ return obj(h, BnTesting.Tester.class, "net tester"); }
	static BnTesting.Sensv sensv(long h)		{ return obj(h, BnTesting.Sensv.class, "sensitivity"); }

	static synchronized long NewNetTester_bn(long testNodes, long unobsNodes, int tests)
	{
		return call(testNodes, 0L, () -> BnTesting.newTester(list(testNodes), list(unobsNodes), tests).handle);
	}

	static synchronized void TestWithFile_bn(long tester, long stream)	{ run(tester, () -> BnTesting.testWithFile(tester(tester), stream(stream))); }
	static synchronized void DeleteNetTester_bn(long tester)			{ run(tester, () -> tester(tester).deleted = true); }

	static synchronized double GetTestConfusion_bn(long tester, long node, int givenState, int optimalState)
	{
		return call(tester, -1.0, () -> BnTesting.confusion(tester(tester), node(node), givenState, optimalState));
	}

	static synchronized double GetTestErrorRate_bn(long tester, long node)		{ return call(tester, -1.0, () -> BnTesting.errorRate(tester(tester), node(node))); }
	static synchronized double GetTestLogLoss_bn(long tester, long node)		{ return call(tester, -1.0, () -> BnTesting.logLoss(tester(tester), node(node))); }
	static synchronized double GetTestQuadraticLoss_bn(long tester, long node)	{ return call(tester, -1.0, () -> BnTesting.quadraticLoss(tester(tester), node(node))); }

	static synchronized long NewSensvToFinding_bn(long target, long findingNodes, int what)
	{
		return call(target, 0L, () -> BnTesting.newSensv(node(target), list(findingNodes), what).handle);
	}

	static synchronized double MutualInfo_bn(long sens, long node)		{ return call(sens, -1.0, () -> BnTesting.mutualInfo(sensv(sens), node(node))); }
	static synchronized double VarianceOfReal_bn(long sens, long node)	{ return call(sens, -1.0, () -> BnTesting.varianceOfReal(sensv(sens), node(node))); }
	static synchronized void DeleteSensvToFinding_bn(long sens)				{ run(sens, () -> sensv(sens).deleted = true); }

	// ---- Equations ----

	static synchronized void SetNodeEquation_bn(long node, String equation)	{ run(node, () -> BnEquation.set(node(node), equation)); }
	static synchronized String GetNodeEquation_bn(long node)				{ return call(node, null, () -> node(node).equation); }

	static synchronized void EquationToTable_bn(long node, int numSamples, boolean sampUncertain, boolean addExistingTable)
	{
		run(node, () -> BnEquation.toTable(node(node), numSamples, sampUncertain, addExistingTable));
	}

	// ---- Decision nets ----

	static synchronized float[] GetNodeExpectedUtils_bn(long node)	{ return call(node, null, () -> floats(BnDecision.expectedUtils(node(node)))); }
	static synchronized void OptimizeDecisions_bn(long nodeList)		{ run(nodeList, () -> BnDecision.optimize(list(nodeList))); }

	// ---- Changing the structure ----

	static synchronized void ReverseLink_bn(long parentNode, long childNode)	{ run(childNode, () -> BnStructure.reverseLink(node(parentNode), node(childNode))); }

	static synchronized long DuplicateNodes_bn(long nodeList, long net)
	{
		return call(nodeList, 0L, () -> BnStructure.duplicate(list(nodeList), net(net)).handle);
	}

	/** Absorbs the nodes (BnStructure reverses their links away), then sends their delete events and deletes them. */
	static void AbsorbNodes_bn(long nodeListPtr)
	{
		List<BnNode> absorbed;
		ArrayList<Object[]> events;
		synchronized (NeticaJ.class)
		{
			absorbed = call(nodeListPtr, null, () -> BnStructure.absorb(list(nodeListPtr)));
			if (absorbed == null)
				return;
			events = nodeEvents(absorbed);
		}
		deliver(events);
		synchronized (NeticaJ.class)
		{
			for (BnNode n : absorbed)
				if (!n.deleted)
					deleteNode(n);
		}
	}
}

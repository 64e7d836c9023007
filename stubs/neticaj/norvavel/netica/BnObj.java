package norvavel.netica;

import java.util.ArrayList;

/**
 * Stand-in for the native layer: the base of every object that the stand-in hands out as a
 * handle, and the small ones among them (environment, error report, node list, stream, listener
 * registration).
 */
abstract class BnObj
{
	long handle;
	BnEnv env;
	boolean deleted;

	/** Names of nets, nodes, states and inputs: a letter, then letters, digits or '_'. */
	static void checkName(String name, String what)
	{
		if (name == null || name.length() < 1 || name.length() > Generic.NAME_MAX)
			throw new BnFail("the " + what + " name '" + name + "' must have 1 to " + Generic.NAME_MAX + " characters");
		if (!Character.isLetter(name.charAt(0)))
			throw new BnFail("the " + what + " name '" + name + "' must start with a letter");
		for (char c : name.toCharArray())
			if (!Character.isLetterOrDigit(c) && c != '_')
				throw new BnFail("the " + what + " name '" + name + "' may hold only letters, digits and '_'");
	}

	/** The environment: its nets, its error reports and its settings. */
	static final class BnEnv extends BnObj
	{
		String licence;
		boolean closed;
		final ArrayList<BnNet> nets = new ArrayList<>();
		final ArrayList<Report> reports = new ArrayList<>();
		int argumentChecking = Environ.REGULAR_CHECK;
		double maxMemory = 1e9;
		char delimChar = ',';
		char missingChar = '*';

		void record(BnFail f)
		{
			Report r = NeticaJ.register(new Report(), this);
			r.number = f.number;
			r.severity = f.severity;
			r.category = f.category;
			r.message = f.getMessage();
			reports.add(r);
		}
	}

	/** One error report. */
	static final class Report extends BnObj
	{
		int number, severity, category;
		String message;
	}

	/** A node list; null entries are empty slots. */
	static final class BnList extends BnObj
	{
		final ArrayList<BnNode> nodes = new ArrayList<>();
	}

	/** A stream on a file by name; pos is the next case to read through it. */
	static final class BnStream extends BnObj
	{
		String fileName;
		String access;
		long pos;
	}

	/** A listener registration on a net or a node. */
	static final class Listen extends BnObj
	{
		BnObj target;
		NeticaListener listener;
		int mask;
	}
}

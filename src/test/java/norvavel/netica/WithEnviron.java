package norvavel.netica;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Opens the one Environ before the tests of a class, and finalizes it after them; and a list helper. */
abstract class WithEnviron
{
	static Environ env;

	@BeforeAll
	static void open() throws Exception
	{
		env = new Environ(null);
	}

	@AfterAll
	static void close() throws Exception
	{
		// Runs once, after the class's last test, each test having deleted its own nets.
		env.finalize();
	}

	/** A node list of the given nodes of net. */
	static NodeList list(Net net, Node... nodes) throws Exception
	{
		NodeList l = new NodeList(net);
		l.addAll(Arrays.asList(nodes));
		return l;
	}
}

package norvavel.netica;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Opens the one Environ before the tests of a class, and finalizes it after them. */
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
		env.finalize();
	}
}

package norvavel.netica;

import norvavel.netica.BnObj.BnStream;

/**
 * Stand-in for the native layer: writing and reading nets (standin.md section 5).
 */
final class BnNetFile
{
	static void write(BnNet net, BnStream s)
	{
		throw NeticaJ.notDone("writing a net");
	}

	static BnNet read(BnStream s)
	{
		throw NeticaJ.notDone("reading a net");
	}
}

package norvavel.netica;

/**
 * Stand-in for the native layer: a failed call. NeticaJ turns it into an error report of the
 * environment that the call concerns.
 */
final class BnFail extends RuntimeException
{
	static final int ERROR = 1000, INCONSISTENT = 1001, MEMORY = 1002, WARNING = 1003, NOT_DONE = 1004;

	int number = ERROR;
	int severity = NeticaError.ERROR_ERR;
	int category = 0;

	BnFail(String message)
	{
		super(message);
	}

	BnFail(int number, int severity, int category, String message)
	{
		super(message);
		this.number = number;
		this.severity = severity;
		this.category = category;
	}
}

package norvavel.netica;

import java.util.Vector;

/** This class contains the details of a Netica-returned error. Instances of this
    class should not be created by the user.
 */
public class NeticaError
{
	/**
	 * Zero means the error has no native report behind it, as for wrapper-made errors.
	 */
	private long errorReportPtr = 0;
	private long envPtr;

	/** Severity: nothing worth reporting.
	 */
    public static final int NOTHING_ERR = 0x01;

	/**    Something occurred that the user needs to know about.
	 */
	public static final int REPORT_ERR = 0x02;

	/**    Something occurred that the user may need to know about
	 *  but which is not very serious.
	 */
	public static final int NOTICE_ERR = 0x03;

	/**    A potentially serious error has occurred.
	 */
	public static final int WARNING_ERR = 0x04;

	/**    A very serious error has occurred.
	 */
	public static final int ERROR_ERR = 0x05;

	/**    Some kind of unexpected error that hasn't been categorized yet.
	 * */
	public static final int XXX_ERR = 0x06;


	/** This is a condition code which indicates that some memory
	 *  allocation failed.
	 */
	public static final int OUT_OF_MEMORY_CND = 0x08;


	/** This is a condition code which indicates that some operation was
	 *  aborted by the user.
         */
	public static final int USER_ABORTED_CND = 0x20;


	/** This is a condition code which indicates that the error comes
        from the Java wrapper.
         */
	public static final int FROM_WRAPPER_CND = 0x40;
    /**
     * Package alias of FROM_WRAPPER_CND; the two must keep the same bit.
     */
    static final int JAVA_CND = 0x40;  // same as FROM_WRAPPER_CND

	/** This is a condition code which indicates that the error was defined
     * by the developer of the program (error numbers 1 to 999).
     */
	public static final int FROM_DEVELOPER_CND = 0x80;


	/** This is a condition code which indicates that an operation was
     * requested that could not be done due to inconsistent findings.
     */
	public static final int INCONS_FINDING_CND = 0x200;


	/**
	 * -1 marks a field never filled, e.g. when the native report pointer was zero; toString skips
	 * severity and category while they are negative.
	 */
	private int errorNumber = -1;
	private int errorSeverity = -1;
	private int errorCategory = -1;
	private String msg;


	NeticaError( long ptrToEnv, long ptrToErrorReport )
	{
		// With a zero pointer every field keeps its -1 or null default.
		if( ptrToErrorReport != 0 )
		{
			this.envPtr = ptrToEnv;
			this.errorReportPtr = ptrToErrorReport;

			errorNumber = NETICA.ErrorNumber_ns( ptrToErrorReport );
			errorSeverity = NETICA.ErrorSeverity_ns( ptrToErrorReport );
			// Needs errorReportPtr set first, since generateErrorCategory reads the field, not the
			// argument.
			errorCategory = generateErrorCategory();
			msg = NETICA.ErrorMessage_ns( ptrToErrorReport );
		}
	}

	NeticaError( int errorNumberIn, int errorSeverityIn,
			int errorCategoryIn, String msgIn )
	{
		errorNumber = errorNumberIn;
		errorSeverity = errorSeverityIn;
		errorCategory = errorCategoryIn;
		msg = msgIn;
	}

	/** This returns an integer indicating the error.
	    Numbers in the range 6000 to 6499 are reserved for the Java wrapper.
	 */
    public int getIdNumber()
	{
		return errorNumber;
	}

	/** This returns how severe it is. This can be one of these:
	 *  <UL><LI>NOTHING_ERR</LI>
     *  <LI>REPORT_ERR</LI>
     *  <LI>NOTICE_ERR</LI>
     *  <LI>WARNING_ERR</LI>
     *  <LI>ERROR_ERR</LI>
     *  <LI>XXX_ERR</LI></UL>
     *  @see norvavel.netica.NeticaException
	 */
    public int getSeverity()
	{
		return errorSeverity;
	}

	/** This returns the message which describes the error.
	 */
    public String getMessage()
	{
		return msg;
	}


    /** Returns true if the error is in the given category.
     */
    public boolean isInCategory(int categoryCode)
    {
        // Category codes are single bits, so any shared bit counts; e.g. 0x40|0x80 is in both
        // FROM_WRAPPER_CND and FROM_DEVELOPER_CND.
        return ((errorCategory & categoryCode) > 0);
    }


    /** This returns a Vector of NeticaErrors of the given severity
	 (NOTHING_ERR to WARNING_ERR) reported in env, and then clears the warnings.
	 If there were no warnings, then the Vector will be empty.
	 */
	public static synchronized Vector getWarnings( int sev, Environ env )
	throws NeticaException
	{
		long errorReportPtr = 0;
		Vector warnings = new Vector();
		NeticaError err;

		// Pending errors are raised before warnings are read.
		env.testForError();

		// Only severities 1 to 4 are accepted; ERROR_ERR and XXX_ERR are rejected.
		if ((sev < NOTHING_ERR) || (sev > WARNING_ERR))
		{
			throw new NeticaException("Illegal warning severity.  " +
				"Must be one of: NOTHING_ERR, REPORT_ERR, NOTICE_ERR, or WARNING_ERR.");
		}

		// A zero third argument starts from the first report of that severity; nextError then
		// walks on from each report, asking for the same severity.
		errorReportPtr = NETICA.GetError_ns( env.envPtr, sev, 0 );
		if( errorReportPtr != 0 )
		{
			err = new NeticaError(env.envPtr,errorReportPtr);
			warnings.add(err);
			while( (err = err.nextError(sev)) != null )
				warnings.add(err);
		}
		else
			return warnings;

		// Clears up to WARNING_ERR regardless of sev, so collecting at a lower severity still
		// discards the higher warnings.
		NETICA.ClearErrors_ns( env.envPtr, NeticaError.WARNING_ERR );
		return warnings;
	}


	/**
	 * Same as the two-argument form, using the default environment.
	 */
	public static synchronized Vector getWarnings( int errSeverity )
	throws NeticaException
	{
        return getWarnings( errSeverity, Environ.getDefaultEnviron() );
    }

   /** For the error - returns a formated string containing its
    *  id number, message and a human readable string representing its
    *  the severity code.
    */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("** ErrorNumber   = ");
        buf.append( errorNumber );
        buf.append( "\n" );

        if (errorSeverity >= 0) {
            buf.append( "** ErrorSeverity = " );
            // The array is indexed by the severity value itself, so slot 0 is "UNDEFINED" and
            // severity 5 maps to "ERROR_ERR".
            buf.append( errSeverityStrArray[ errorSeverity ] );
            buf.append( "\n" );
        }

        if (errorCategory >= 0) {
            buf.append( "** ErrorCategory = " );
            // The order here sets the printed order of categories, independent of the bit values.
            if ((errorCategory & OUT_OF_MEMORY_CND) > 0)
                buf.append(errCategoryStrArray[0] + "  ");
            if ((errorCategory & USER_ABORTED_CND) > 0)
                buf.append(errCategoryStrArray[1] + "  ");
            if ((errorCategory & FROM_WRAPPER_CND) > 0)
                buf.append(errCategoryStrArray[2] + "  ");
            if ((errorCategory & FROM_DEVELOPER_CND) > 0)
                buf.append(errCategoryStrArray[3] + "  ");
            if ((errorCategory & INCONS_FINDING_CND) > 0)
                buf.append(errCategoryStrArray[4] + "  ");
            buf.append( "\n" );
        }

        buf.append( "** ErrorMessage  = " );
        buf.append( msg );
        return buf.toString();
    }

	NeticaError nextError()
	{
		return nextError( ERROR_ERR );
	}

	NeticaError nextError( int sev )
	{
		// Continues the chain after this report, at the given severity or above.
		long ptrToNext = NETICA.GetError_ns( envPtr, sev, errorReportPtr );
		if( ptrToNext == 0 )
		{
			return null;
		}
		else
		{
			return new NeticaError( envPtr, ptrToNext );
		}
	}


	private void clearError()
	throws NeticaException
	{
		// Zeroing the pointer makes a second call do nothing.
		if( errorReportPtr != 0 )
		{
			NETICA.ClearError_ns( errorReportPtr );
			errorReportPtr = 0;
		}
	}


	/**
	 * Returns an int which is the logical OR of the category codes that the error
	 * falls into.
	 */
	private int generateErrorCategory()
	{
        int result = 0;

        if (NETICA.ErrorCategory_ns(OUT_OF_MEMORY_CND, errorReportPtr))
            result += OUT_OF_MEMORY_CND;
		if (NETICA.ErrorCategory_ns(USER_ABORTED_CND, errorReportPtr))
			result += USER_ABORTED_CND;
        // Only one of developer, inconsistent-finding or wrapper is recorded, in that priority;
        // out-of-memory and user-aborted add alongside it.
        if (NETICA.ErrorCategory_ns(FROM_DEVELOPER_CND, errorReportPtr))
            result += FROM_DEVELOPER_CND;
        else if (NETICA.ErrorCategory_ns(INCONS_FINDING_CND, errorReportPtr))
            result += INCONS_FINDING_CND;
        else if (NETICA.ErrorCategory_ns(FROM_WRAPPER_CND, errorReportPtr))
            result += FROM_WRAPPER_CND;

		return result;
	}


/**
 * Order must match the severity constants 1 to 6, with index 0 for an unset value.
 */
static final String[] errSeverityStrArray = new String[] {
	       "UNDEFINED",
             "NOTHING_ERR",
             "REPORT_ERR",
             "NOTICE_ERR",
             "WARNING_ERR",
             "ERROR_ERR",
             "XXX_ERR"
};

/**
 * Index order is fixed by the checks in toString, not by bit value.
 */
static final String[] errCategoryStrArray = new String[] {
        "OUT_OF_MEMORY_CND",
        "USER_ABORTED_CND",
        "FROM_WRAPPER_CND",
        "FROM_DEVELOPER_CND",
        "INCONS_FINDING_CND"
};




}

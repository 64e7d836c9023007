package norvavel.netica;

/**
 * Only one Environ object may be active at a time					  <br>
 * per application that wishes to use netica-j.						  <br>
 * Generally this object will be instantiated early on and closed	  <br>
 * with finalize() before the application shuts down.				  <br>
 * @see Environ#Environ
 */

public class Environ
{
   /**
    * Creates the Netica environment with the given license string.
    */
   public Environ (String licenseNbr)
      throws NeticaException
   {
		// Only one live environment is allowed: an earlier Environ blocks construction until its
		// finalize() has set envPtr back to 0.
		if (defaultEnviron != null && defaultEnviron.envPtr!=0) {
			throw new NeticaException(
				"An environment already exists that has not been closed with Environ.finalize()." +
				"  With the current version of Netica, only one Environment can be active at once." +
				"  Close the existing Environ before constructing another." 
			);
		}
      envPtr = NETICA.NewNeticaEnviron_bn (licenseNbr);
		// Registered as the default before init(), so this instance is the default even if init()
		// or the version check below throws.
		defaultEnviron = this;
		init();
		// getVersion() adds 6 to the native number, so this passes only when the library reports
		// 215.
		if (getVersion()!=221) {
			throw new NeticaException(
				"Incorrect Netica library version." +
				"  Your Netica.dll or Netica.so file is incorrect for this version of Netica-J."
			);
		}
      Util.log("NETICA: created Environ.");
   }

   /**
    * Creates no native environment; envPtr stays 0, so every method that calls
    * testForValidEnvironment() throws on this instance.
    */
   Environ()
   {
   	super();
   }

  /**
	* @return the default Environment object, if any.
	*/
	public static Environ getDefaultEnviron() {
		return defaultEnviron;
	}

	/** Initialize the native Netica library for this environment. */
	String init()
		throws NeticaException
	{
		testForValidEnvironment();

		// One-element array used as an out-parameter for the native message.
		String[] mesgArray = new String[1];
		// A native result of -3 is reported as error number 10003.
		result = NETICA.InitNetica_bn(envPtr, mesgArray);
		mesg = new String(mesgArray[0]);
		// Negative results are mapped into the error-number range starting at 10000.
		if (result<0) throw new NeticaException(10000-result, mesg);
      
		// These are static, so each init() overwrites them for every user; they stay 0 until the
		// first environment is initialized.
		INFINITY = NETICA.inf_dbl_func_ns();
		UNDEF_DBL = NETICA.undef_dbl_func_ns();
		testForError();		
		return mesg;
	}


    /**
	 * You MUST finalize() this environment if you ever want to make another one.
	 */
	 public void finalize()
	 	throws NeticaException
	 {
		testForValidEnvironment();
		if (envPtr == 0) return;		
		String[] mesgArray = new String[1];
		result = NETICA.CloseNetica_bn(envPtr, mesgArray);
		// A zero envPtr is what lets the constructor accept a new Environ and makes later calls on
		// this one throw.
		envPtr = 0;
		currentErrorReportPtr = 0;		
	 }
	 
	 
	 
	 // Throws the first pending error-class report, clearing reported errors.
	 synchronized void testForError()
		throws NeticaException
	{
		testForValidEnvironment();
		// Only the ERROR_ERR class is examined; reports of other classes stay pending.
		currentErrorReportPtr = NETICA.GetError_ns (envPtr, NeticaError.ERROR_ERR, 0L);
		if (currentErrorReportPtr != 0L)
		{
			// The exception is built from the report before ClearErrors_ns clears it.
			NeticaException stillAnError = new NeticaException(envPtr, currentErrorReportPtr);
			NETICA.ClearErrors_ns(envPtr, NeticaError.ERROR_ERR);
			throw (stillAnError);
		}
	} 

	void clearErrors(int errorClass) {
		// Does nothing on a closed environment; native failures are printed, never thrown.
		if (envPtr==0) return;
		try {
			NETICA.ClearErrors_ns(envPtr, errorClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	 
	 /** @return the Netica version number. */
	 public int getVersion()
			throws NeticaException
	 {
	   testForValidEnvironment();
		String[] versionName = new String[1];
		int version = NETICA.GetNeticaVersion_bn(envPtr, versionName);
		testForError();
		// The constructor requires this sum to be 221.
		return version+6;
	 }
	 
  /** @return the Netica version name string. */
 public String getVersionString() throws NeticaException
 {
		testForValidEnvironment();
		String[] versionName = new String[1];
		NETICA.GetNeticaVersion_bn(envPtr, versionName);
		testForError();
		// String replacement, add Netica-J where appropriate.
		StringBuffer sb = new StringBuffer();
		String nativeName = versionName[0];
		// Example: "v2.15 of Netica API" becomes "v2.21 of Netica-J API"; "Netica" must appear
		// after "2.15".
		int position215 = nativeName.indexOf("2.15");
		if (position215 > 0) sb.append(nativeName.substring(0, position215));
		sb.append("2.21"); // said 2.15
		int positionNETICA = nativeName.indexOf("Netica");
		sb.append(nativeName.substring(position215+4, positionNETICA));
		sb.append("Netica-J");
		sb.append(nativeName.substring(positionNETICA+6));
			
		return sb.toString();
 }

  /** @return the level of argument checking done by Netica functions.
   */
	public int getArgumentChecking()
		throws NeticaException
	{
		testForValidEnvironment();
		// QUERY_CHECK (-1) reads the current level without changing it.
		int result = NETICA.ArgumentChecking_ns (QUERY_CHECK, envPtr);
		testForError();
		return result;
	}

  /** Set the level of argument checking done by Netica functions.
   */
	public void setArgumentChecking(int level)
		throws NeticaException
	{		
		testForValidEnvironment();
		NETICA.ArgumentChecking_ns (level, envPtr);
		testForError();
	}

	/**
	 * Get the Max Memory usage value.
	 * @return the max memory usage.
	 */
	public double getMaxMemoryUsage()
			throws NeticaException
	{
	   testForValidEnvironment();
	   // Passing QUERY_CHECK reads the limit without changing it.
	   double mem = NETICA.MaxMemoryUsage_ns (QUERY_CHECK, envPtr);
	   testForError();
	   return mem;
	}
   /** Set the Max Memory usage.
	 * @param newMax the max memory usage.
	 */
	public void setMaxMemoryUsage(double newMax)
			throws NeticaException
	{		
		testForValidEnvironment();
		NETICA.MaxMemoryUsage_ns (newMax, envPtr);
		testForError();
	}

  /** Gets the default delimiter character used in Case files.
	*/

	public char getCaseFileDelimChar()
		throws NeticaException
	{
		testForValidEnvironment();
		// The same native setter serves both directions; QUERY_CHAR_ns reads the current character
		// without changing it.
		char result = NETICA.SetCaseFileDelimChar_ns(QUERY_CHAR_ns, envPtr);
		testForError();		
		return result;
	}

	/** Specifies the default delimiter character used in Case files.
	* @param delim the delimiter char.
	*/
	public void setCaseFileDelimChar(char delim)
		throws NeticaException
	{
		testForValidEnvironment();
		NETICA.SetCaseFileDelimChar_ns(delim, envPtr);
		testForError();		
	}
	
	/** Gets the default character for representing missing values in a Case file.
	 */

	public char getMissingDataChar()
		throws NeticaException
	{
		testForValidEnvironment();
		char result = NETICA.SetMissingDataChar_ns(QUERY_CHAR_ns, envPtr);
		testForError();
		return result;
	}

	/** Specifies the default character for representing missing values in a Case file. */
	public void setMissingDataChar(char newChar)
		throws NeticaException
	{		
		testForValidEnvironment();
		NETICA.SetMissingDataChar_ns(newChar, envPtr);
		testForError();
	}

	private static Environ defaultEnviron = null;

   /**
    * @see Environ#setArgumentChecking
    */
   public static final int NO_CHECK = 1;
   public static final int QUICK_CHECK = 2;
   public static final int REGULAR_CHECK = 3;
   public static final int COMPLETE_CHECK = 4;

   static final int  QUERY_CHECK = -1;	// Used by get|setArgumentchecking() and get|setMaxMemoryUsage

	/**
	 * Filled from the native library by init().
	 */
	public static double UNDEF_DBL = 0;
	public static double INFINITY = 0;
	
   static final char QUERY_CHAR_ns = '\uffff'; // for set|getCaseFileDelimChar() and Set|getMissingDataChar()

	long envPtr;      		// a link to the native Environ structure.
	long currentErrorReportPtr;	// used internally.

	private static final String NORMAL_MESSAGE = "A-Okay";
	private int result = 0;
	private String mesg = NORMAL_MESSAGE;

	private void testForValidEnvironment()
   	throws NeticaException
   {
		// envPtr is 0 when the native environment was never created or has been finalized.
		if (envPtr==0) throw new NeticaException(NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,
			"This environment has been closed down and can no longer be used.");
	}

}

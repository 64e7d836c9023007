package norvavel.netica;

import java.io.PrintStream;
import java.util.Date;

/** Logging facility.<p>
*  If logging is enabled, and a log destination is set, then when the internal method
*  is called it will print the date, and the log message string. <p>
*  There is no external method call; the classes themselves were just instrumented with
*  calls to this method at various non performance critical junctures.<p>
*/
public class Util {

    /** Set destination for logging; default is <code>System.out</code> . <p>
    *  Careful, no file locking is employed!<p>
    */
    synchronized static void setLoggingDest(PrintStream ps) {
	// This message is printed to the old stream, before the switch.
	logStream.println("Logging being reassigned to " + ps);
	logStream = ps;
    }

    /** Enable or disable logging (to the log destination). */
    synchronized static void enableLogging( boolean tf ) {
	logging  = tf;
	// The flag is set first. The message is printed even when logging is being disabled.
	logStream.println("Logging is now " + ( tf? "enabled." : "disabled." )) ;
    }

    /** Logs the message to the installed log stream. <p>
    *  If logging is not enabled, this has no effect. If logging IS enabled, then
    *  the method first prints the date. It also prints the passed string, followed
    *  by a carriage return.
    *  (The logging is currently instrumented only at non performance
    *  sensitive junctures, or error points.)
    */
    static void log(String message) {
	// Output takes the form "<Date.toString()> : message". When logging is off, nothing is built
	// or printed.
	if(logging) {
	    // need some sort of lock so log is synchronized.
	    StringBuffer dateTime = new StringBuffer(new Date().toString());
	    dateTime.append(" : ");
	    dateTime.append(message);
	    logStream.println(dateTime);
	}
    }

    /** transform <code>double</code> array into a new <code>float</code> array. */
    public static float[] toFloats(double dd[]) {
	if (dd == null) {
	    return null;
	}
	float f[] = new float[dd.length];
	for(int i=0; i<f.length; i++) {
	    // Narrowing keeps about 7 significant digits. Values beyond float range become infinity.
	    f[i] = (float)dd[i];
	}
	return f;
    }

    /**
     * Transform float array into new double array.
     *
     * Truncates values to 8 decimal places.
     */
    public static double[] toDoubles(float ff[]) {
	if (ff == null) {
	    return null;
	}
	double d[] = new double[ff.length];
	for(int i=0; i<d.length; i++) {
	    // Truncates toward zero at 8 decimals, dropping float noise. For 0.1f (about 0.1000000015)
	    // the scaled value is 10000000.15, which floors to 10000000 and gives 0.1. Negatives use
	    // ceil, so -0.1f gives -0.1.
	    d[i] = (ff[i] < 0 ? Math.ceil(ff[i]*1e8) : Math.floor(ff[i]*1e8))/1e8;
	}
	return d;
    }

    /**Check if string has contents represented by 8-bit ASCII
     * A relatively fast string checker to determine if string can
     * be represented strictly in 8 bit ascii codeset.
     * @return  true: every character fits in 8 bits, false: contains other unicode.
     */
    public static boolean isAscii(String str) {
	int maxCharValue = 255;
	char c;

	for(int i=0; i<str.length(); i++) {
	    c = str.charAt(i);
	    // char is unsigned, so only the upper bound of 255 can reject a character. An empty string
	    // returns true.
	    if (c < 00 || c > maxCharValue) {
		return false; // no ASCII
	    }
	}
	return true;
    }

    /** True if approximately equal. */
    static boolean approxEquals(double v1, double v2) {
	// The tolerance is absolute, not relative, so 1.00000005 and 1.0 count as equal.
	return (Math.abs(v1 - v2) <= 1e-7);
    }

    /** True if approximately equal. */
    static boolean approxEquals(double v1, double v2, double tolerance) {
	return (Math.abs(v1 - v2) <= tolerance);
    }

    /** Flag indicating if logging should be generated or not. */
    static boolean logging = false;

    /** Flag indicating if debugging/development messages should be printed. */
    static boolean devel = false;

    /** The print stream for the logging. */
    static PrintStream logStream = System.out;
}

package norvavel.netica;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads from a Netica Streamer object and writes to an output stream.  Calling
 * the <code>close()</code> method is necessary.
 *
 */
public class Streamer {

    /** Pointer to Streamer object at the JNI level. */
    long streamPtr;

    /** Actual output stream to write to. */
    OutputStream outputStream = null;

    /** Filename of the actual streamer file. Used for communication with JNI. */
    String streamerFileName = null;

    /** Filename of temporary file that is written to if outputStream is present. */
    String tempFileName = "temp" + Math.random() + ".txt";

    /** Temporary file that is written to if outputStream is present. */
    File tempFile = null;

    /** Parent Environ. */
    Environ parentEnv;

    /** new Streamer for the named file. <p>
     *  The parent <code>Environ</code> is the default Environ. Call close() before exit.
     */
    public Streamer(String streamerFileName) throws NeticaException {
	this(streamerFileName, Environ.getDefaultEnviron());
    }

    /** new Streamer for the named file. <p>
     *  The parent <code>Environ</code> is the specified Environ. Call close() before exit.
     */
    public Streamer(String streamerFileName, Environ parentEnv) throws NeticaException {
	this.parentEnv = parentEnv;

	// The error check runs before the zero-pointer test, so an error reported by the Environ
	// surfaces first. The file name is stored only once the native call has returned.
	streamPtr = NETICA.NewStreamFile_ns(streamerFileName, parentEnv.envPtr, null);
	parentEnv.testForError();
	this.streamerFileName = streamerFileName;

	// A zero pointer means the native side produced no stream, so the object must not be used.
	if(streamPtr == 0) {
	    throw new NeticaException( NeticaException.CONSTRUCTION_FAILED_JAVAEXCEPTION, "Streamer: Construction failed." );
	}

	Util.log("NETICA: created Streamer for file: " +streamerFileName);
    }

    /** new Streamer reading from the given input stream. <p>
     *  The parent <code>Environ</code> is the specified Environ. Used for passing
     *  input streams to JNI. Call close() before exit.
     */
    public Streamer(InputStream inputStream, Environ parentEnv) throws NeticaException {
	this.parentEnv = parentEnv;

	//first read the InputStream in to a temporary file.
	int bytesRead = 0;
	// Input is copied in 10000-byte chunks. The whole stream is held in memory before any file is
	// written, so memory use grows with the input size.
	int bytesToRead = 10000;
	byte [] buffer = new byte[bytesToRead];
	ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);

	try {
	    while((bytesRead = inputStream.read(buffer, 0, bytesToRead)) != -1) {
		baos.write(buffer, 0, bytesRead);
	    }// buffer now full of data.
	    inputStream.close();
	    // The temp name is "temp", a random double and ".txt", resolved against the working
	    // directory.
	    tempFile = new File(tempFileName);
	    try (FileOutputStream fOut = new FileOutputStream(tempFile)) {
		baos.writeTo(fOut); // write baos to temporary File.
	    }
	    baos.close();

	}catch(IOException e) {
	    try { inputStream.close(); } catch (IOException e1) {}
	    if (tempFile != null) tempFile.delete(); // no partial temp file is left
	    throw new NeticaException("Streamer(InputStream, Environ): IOException reading InputStream");
	}

	// The native stream is opened only after the temp file has been fully written and closed by
	// the try-with-resources block.
	streamPtr = NETICA.NewStreamFile_ns(tempFileName, parentEnv.envPtr, null);
	parentEnv.testForError();
    }

    /** new Streamer writing to the given output stream. <p>
     *  The parent <code>Environ</code> is the specified Environ. Used for passing
     *  output streams to JNI. Call close() before exit.
     */
    public Streamer(OutputStream outputStream, Environ parentEnv) throws NeticaException {
	this.parentEnv = parentEnv;

	//set parent/filename instance variables
	this.outputStream = outputStream; //holds reference for later writing out to. flush();

	// The native side writes into the temp file. The bytes reach outputStream only when flush() or
	// close() runs.
	streamPtr = NETICA.NewStreamFile_ns(tempFileName, parentEnv.envPtr, null);
    }

    /** returns parent Environ. */
    public Environ getEnviron() throws NeticaException {
	return parentEnv;
    }

    /** Returns streamer file name. */
    public String getFileName() throws NeticaException {
	return streamerFileName;
    }

    /** Copies the temporary file to the output stream, if there is one. */
    public void flush() throws NeticaException {
	// This does nothing after close (streamPtr is 0) and for streamers without an output stream.
	if (this.streamPtr != 0 && outputStream != null) {
	    File theTempFile = new File(tempFileName);

	    // Each call copies the whole temp file from the start, so calling flush twice writes its
	    // contents twice.
	    if (theTempFile.exists()) {
		try (FileInputStream fIn = new FileInputStream(theTempFile)) {
		    BufferedInputStream bfis = new BufferedInputStream(fIn);
		    int bytesRead = 0;
		    int bytesToRead = 10000;
		    byte[] buffer = new byte[bytesToRead];

		    while ((bytesRead=bfis.read(buffer, 0, bytesToRead))!=-1) {
			outputStream.write(buffer, 0, bytesRead);
		    }

		    bfis.close();

		}catch (IOException e) {
		    throw new
			NeticaException("Streamer.flush(): IOException reading tempFile: " +
					tempFileName);
		}
	    }
	}
    }

    /** Closes stream, writes buffer to the output stream and destructs. */
    public void finalize() throws NeticaException {
	// A zero streamPtr marks a streamer that is already closed, so a repeated close returns here.
	if (this.streamPtr == 0){
	    return;
	}else if (outputStream != null) {
	    // The flush must come before the output stream is closed and before the temp file is
	    // deleted.
	    flush();
	    try {
		outputStream.close();
	    }catch(IOException e) {
		throw new NeticaException("Streamer.finalize(): IOException closing outputStream");
	    }
	}

	// For a streamer built from a file name, tempFileName is still the random name, so the named
	// file is never deleted here.
	tempFile = new File(tempFileName);

	if(tempFile.exists()) {
	    if(! tempFile.delete()) {
		System.err.println("***WARNING*** TempFile Didn't delete properly. Please delete " +
				   tempFileName + " manually.");
	    }
	} //else it was never created

 	NETICA.DeleteStream_ns(streamPtr);
	parentEnv.testForError();
	// Zeroing the pointer makes any later close or flush a no-op.
	streamPtr = 0;
    }

    /** Closes the stream; same as <code>finalize()</code>. */
    public void close() throws NeticaException {
	finalize();
    }
}

package norvavel.netica;

import java.util.Vector;

/** An exception that indicates that a problem has occurred
 *  in Netica or in the Java wrapper.  It holds the NeticaErrors
 *  that led to it and a message.
 */

public class NeticaException extends Exception
{
     /**
      * Wrapper error numbers stay in 6000 to 6499, the range the constructor tags as
      * FROM_WRAPPER_CND.
      */
     static final int INTERNAL_ERROR_JAVAEXCEPTION         = 6000,
                      NO_SUCH_CLASS_JAVAEXCEPTION          = 6001,
                      INVALID_CLASS_JAVAEXCEPTION          = 6002,
                      NULL_STRING_FOUND_JAVAEXCEPTION      = 6003,
                      CONSTRUCTION_FAILED_JAVAEXCEPTION    = 6004,
                      OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION  = 6005,
                      NULL_REFERENCE_JAVAEXCEPTION         = 6006,
                      INVALID_CALLBACK_JAVAEXCEPTION       = 6007,
                      GENERIC_JAVAEXCEPTION                = 6498,
                      UNKNOWN_JAVAEXCEPTION                = 6499;

  /**
   *  This vector holds all of the NeticaError's which were fired.
   */
  private Vector errors = new Vector();


  public NeticaException( String msg )
  throws NeticaException
  {
    // Messages with no number are filed as the generic wrapper error.
    this( GENERIC_JAVAEXCEPTION, msg );
  }


  public NeticaException( int causeNumber, String msg )
  throws NeticaException
  {
    super(msg);
    NeticaError err;

    // Wrapper numbers get only the wrapper category; developer numbers 1 to 999 get both wrapper
    // and developer bits.
    if( (causeNumber >= 6000) && (causeNumber < 6500) )
        err = new NeticaError( causeNumber, NeticaError.ERROR_ERR,
                                            NeticaError.FROM_WRAPPER_CND,
                                            msg );
    else if( (causeNumber >= 1) && (causeNumber <= 999) )
        err = new NeticaError( causeNumber, NeticaError.ERROR_ERR,
                                            NeticaError.FROM_WRAPPER_CND +
                                            NeticaError.FROM_DEVELOPER_CND,
                                            msg );
    else
      throw new NeticaException( CONSTRUCTION_FAILED_JAVAEXCEPTION,
              "Invalid User Defined Error." +
              " Error Numbers must be between 1 and 999, inclusive." );

    errors.add(err);
  }


  /**
   *  Collects the error report at errorReportPtr and all following ones.
   */
  NeticaException( long envPtr, long errorReportPtr )
  {
        // A zero pointer gives an exception with an empty error list.
        if( errorReportPtr != 0 )
        {
          NeticaError firstError = new NeticaError( envPtr, errorReportPtr );
          errors.add(firstError);
          NeticaError nextError = firstError;
          while( (nextError = nextError.nextError()) != null )
          {
              errors.add(nextError);
          }
        }

  }


  /**
   *  Returns all of the errors that led to this NeticaException.
   */
  public Vector getNeticaErrors()
  {
      return errors;
  }


  /** Returns a concatenated string of the errors of the NeticaExceptions in
   *  this.errors.
   */
  public String toString()
  {
       StringBuffer strOut = new StringBuffer();

       strOut.append( "\n**************  E R R O R  ***************\n" );

       for (int i=0; i<errors.size(); i++)
       {
           // The first error has no separator; later ones are numbered from 2.
           if (i>0)
           {
               strOut.append( "------------------------- Error # " );
               strOut.append( (i+1) );
               strOut.append( "\n" );
           }
           strOut.append( ((NeticaError)errors.get(i)).toString() );
           strOut.append( "\n" );
       }


       strOut.append( "******************************************\n" );

       return strOut.toString();
  }


}

/*
 * Wraps one native net handle in a Java object and forwards each operation to the matching static
 * native call, then has the owning Environ check for an error. The wrapper and the native net
 * point at each other. hookupToNative stores this object on the native side and registers it as a
 * listener, so getNetFromPtr returns the same Net for a given handle and onDeleteCallback can zero
 * netPtr once the native net is gone. Methods taking a NodeList fetch a native list from it, call
 * through, and delete that list before checking errors. Nets built from a bare handle use the
 * class named by setConstructorClass.
 */
package norvavel.netica;

import java.io.InputStream;
import java.util.Vector;

/**
 * This class is the Java API wrapper for the Netica net object.
 */


public class Net extends Generic
 {
     /**
      * Native handle of the wrapped net. It becomes 0 after onDeleteCallback, and delete, finalize
      * and assertNetIsViable all test for that.
      */
     long netPtr;
     /**
      * Listener handle returned at registration; it is passed back with NeticaEvent.NO_EVENT in
      * onDeleteCallback and finalize.
      */
     long callbackPtr;
     private Object userData;

     /**
      * Synchronized so no two threads get the same number. The counter is pre-incremented from 0,
      * so the first default net name is Unnamed_1 and the second Unnamed_2.
      */
     static synchronized int newObjectCount()
        { return ++objectCount;}

     /**
      * Fully qualified name of the class that getNetFromPtr instantiates by reflection;
      * setConstructorClass checks that it extends Net before storing it.
      */
     private static String constructorClass = "norvavel.netica.Net";
     static int objectCount = 0;


  /**
   * getNetFromPtr depends on this public no-argument constructor, which creates a native net in
   * the default Environ.
   */
  public Net() throws NeticaException
   {
     this(Environ.getDefaultEnviron());
  }

 public Net(Environ e) throws NeticaException
 {
    // Locks the runtime class object, so an instance of a subclass takes its subclass's lock
    // rather than Net's.
    synchronized(getClass())
    {
        // This local shadows the field; hookupToNative is what assigns this.netPtr.
        long netPtr = NETICA.NewNet_bn(
            "Unnamed_" + newObjectCount(),
            e.envPtr);
        e.testForError();
        hookupToNative(netPtr, e);
    }
 }
  public Net(Streamer streamer) throws NeticaException
   {
     synchronized(getClass())
     {
       // parentEnv is set before the read so that testForError below uses the Streamer's Environ.
       this.parentEnv = streamer.parentEnv;
       netPtr = NETICA.ReadNet_bn(streamer.streamPtr, 1);
       parentEnv.testForError();
       hookupToNative(netPtr, parentEnv);
     }
 }


 void onDeleteCallback(NeticaEvent nev)  throws NeticaException
 {
     // Events about any other object are logged as a warning and otherwise ignored, leaving netPtr
     // unchanged.
     if (nev.getObject() != this)
     {
         Util.log(" *** WARNING *** NETICA_J. Net.onDeleteCallback().  Notified of event on object I'm not listening to:   event.id=" +
              nev.getKind() + "    Event was on object" + nev.getObject());
         return;
     }
     // This is the same call finalize makes before deleting: the stored listener handle is passed
     // with NeticaEvent.NO_EVENT as the mask.
     NETICA.AddNetListener_bn(netPtr, callbackPtr, this, NeticaEvent.NO_EVENT);
     Util.log (" *** INFO: Net set opaque ptr to 0;  was " + netPtr);
     if (Util.devel)
     {  System.out.println (" *** NET:onDeleteCallback SUCCESS!!");
     }
     // Once this is 0, delete throws, finalize skips the object, and assertNetIsViable rejects it.
     netPtr = 0L;
 }

    public static String getConstructorClassName()
    {  return getConstructorClass();
    }
    public static String getConstructorClass()
    {  return constructorClass ;
    }
    public static void setConstructorClassName(String className) throws NeticaException
    { setConstructorClass (className);
    }
    /**
     * Loads both classes by name and reports any failure as NO_SUCH_CLASS_JAVAEXCEPTION, then
     * requires that Net is assignable from the named class, which Net itself satisfies. The local
     * named constructorClass shadows the static field, so the final assignment has to write
     * Net.constructorClass.
     */
    public static void setConstructorClass(String className) throws NeticaException
    {
        Class constructorClass;
        Class baseClass;
        try
        {
          constructorClass = Class.forName  (className);
          baseClass =  Class.forName ("norvavel.netica.Net");
        }
          catch (Exception e )
          {  throw new NeticaException  (NeticaException.NO_SUCH_CLASS_JAVAEXCEPTION, "The class " +
                  className + " could not be found on the classpath.");
          }
        if (! baseClass.isAssignableFrom (constructorClass))
        { throw new NeticaException  (NeticaException.INVALID_CLASS_JAVAEXCEPTION,
                className + " is not an extension of norvavel.netica.Net");
        }
        Net.constructorClass = className;
      }

    /**
     * Returns the wrapper already bound to netPtr if there is one, otherwise a new object of the
     * configured class bound to it. Repeated calls for the same handle therefore return the same
     * object.
     */
    static Net getNetFromPtr (long netPtr, Environ parentEnv ) throws NeticaException
    {
        Net net = NETICA.GetJavaApiNet_bn(netPtr);
        if (net == null)
        {
            try
            {
                // Needs a public no-argument constructor; that constructor itself creates a
                // throwaway native net, deleted below before hookupToNative rebinds this object.
                net = (Net) Class.forName (getConstructorClass()).newInstance();
                Util.log ("constructed new net from ptr.");
            }
            catch (Exception x)
            {  throw new NeticaException  (NeticaException.INTERNAL_ERROR_JAVAEXCEPTION, "Internal error during Net constuction: Invalid Class:" + x.getMessage() );
            }
            net.delete();
            // Overwrites parentEnv, netPtr and callbackPtr with values for the given handle,
            // replacing those left over from the throwaway net.
            net.hookupToNative (netPtr, parentEnv);
        }
        else
        {
            Util.log ("**** SUCCESSFULLY reusing a Net, YIPPEE!!!");
        }
        return net;
    }

    void assertNetIsViable() throws NeticaException
    {
        // The Environ is checked before the handle, so a closed environment is reported even when
        // netPtr is still nonzero.
        if ((parentEnv == null) || (parentEnv.envPtr == 0L))
          throw new NeticaException  (NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,
            "The Environ associated with this object has been closed and so this object should no longer be used." );
        if (netPtr == 0L)
          throw new NeticaException  (NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION,
            "Native net object no longer exists, so this Net should no longer be used.");
    }

    private void hookupToNative(long p, Environ e) throws NeticaException
    {
        // parentEnv and netPtr are set before the native calls, so getName in the log line and the
        // error check both refer to the new handle.
        this.parentEnv = e;
        this.netPtr = p;
        NETICA.SetJavaApiNet_bn(netPtr, this);
        // Registers with 0L as the existing handle and -1 as the mask, which has every bit set.
        // The returned handle is what later detach calls pass back.
        callbackPtr = NETICA.AddNetListener_bn (netPtr, 0L, this, -1);
        e.testForError();
        Util.log ("NETICA: created Net: " + getName());
    }

    public void compile() throws NeticaException
    {
        NETICA.CompileNet_bn(netPtr);
        parentEnv.testForError();
        Util.log ("NETICA: compiled Net: " + this.getName());
    }
    public void uncompile() throws NeticaException
    {
        NETICA.UncompileNet_bn(this.netPtr);
        parentEnv.testForError();
        Util.log ("NETICA: uncompiled Net: " + this.getName());
    }

    public Node getNode(String nodeName) throws NeticaException
    {
        long nodePtr = NETICA.NodeNamed_bn(nodeName, netPtr);
        parentEnv.testForError();
        // A 0 handle from the lookup means no node has that name, and that case is returned as
        // null rather than as an exception.
        if (nodePtr == 0L)
        {
            return null;
        }
        else
        {
            Node node = Node.getNodeFromPtr (nodePtr, this);
            parentEnv.testForError();
            return node;
        }
    }

    public void finalize() throws NeticaException
    {
        // Nets already zeroed by onDeleteCallback are skipped. Otherwise the listener is detached
        // the same way onDeleteCallback does it, and then delete runs.
        if (netPtr != 0L) //could happen if already deleted natively
        {
            NETICA.AddNetListener_bn(netPtr, callbackPtr, this, NeticaEvent.NO_EVENT);
            delete();
        }
    }

    public void delete() throws NeticaException
    {
        if (netPtr == 0L)
        {
            throw new NeticaException (NeticaException.OPERATION_REQUESTED_ON_DELETED_PEER_JAVAEXCEPTION, "Net.delete(): Native net was already deleted.");
        }
        // The name is read while the native net still exists, for the log line after deletion.
        String netName = getName();
        NETICA.DeleteNet_bn (netPtr);
        parentEnv.testForError();
        Util.log ("NETICA: deleted Net: " + netName);
    }

    public int generateRandomCase(NodeList nodeList, int randomSeed, double experience)
      throws NeticaException
    {
        long p_nodes = nodeList.getNodeListPtr ();
        int out = NETICA.GenerateRandomCase_bn (p_nodes, randomSeed, experience);
        // The temporary native list is deleted before the error check so it is freed on both
        // outcomes. Every method below that takes a NodeList follows the same order.
        NETICA.DeleteNodeList_bn (p_nodes);
        parentEnv.testForError();
        return out;
    }

    public NodeList getNodes() throws NeticaException
    {
        long nodeListPtr = NETICA.GetNetNodes_bn(netPtr);
        parentEnv.testForError();
        return new NodeList (nodeListPtr, this);
    }

    public double getFindingsProbability() throws NeticaException
    {
        double out = NETICA.FindingsProbability_bn (netPtr);
        parentEnv.testForError();
        return out;

    }

    public int getAutoUpdate() throws NeticaException
    {
        int autoUpdate = NETICA.GetNetAutoUpdate_bn(netPtr);
        parentEnv.testForError();
        return autoUpdate;
    }

    public void setAutoUpdate(int i) throws NeticaException
    {
        NETICA.SetNetAutoUpdate_bn(netPtr, i);
        parentEnv.testForError();
    }

    public NodeList getElimOrder() throws NeticaException
    {
        long p_elimOrder = NETICA.GetNetElimOrder_bn (netPtr);
        parentEnv.testForError();
            // A 0 handle from native code is returned as null rather than as an empty NodeList.
            if (p_elimOrder == 0L) return null;
        return new NodeList (p_elimOrder, this );
    }

    public void setElimOrder(NodeList nodeList) throws NeticaException
    {
      if (nodeList == null)
      {
          // A null list reaches native code as a 0 handle; no temporary list is created in that
          // case.
          NETICA.SetNetElimOrder_bn(netPtr, 0L);
      }
      else
      {
          long p_nlist = nodeList.getNodeListPtr ();
          NETICA.SetNetElimOrder_bn(netPtr, p_nlist);
          NETICA.DeleteNodeList_bn (p_nlist);
      }
      parentEnv.testForError();
    }

    public double getJointProbability(NodeList nodeList, int states[] )
            throws NeticaException
    {
      long p_nodes = nodeList.getNodeListPtr ();
      double out = NETICA.JointProbability_bn (p_nodes, states);
      NETICA.DeleteNodeList_bn (p_nodes);
      parentEnv.testForError();
      return out;
    }


    public void retractFindings() throws NeticaException
    {
      NETICA.RetractNetFindings_bn(netPtr);
      parentEnv.testForError();
    }

    public void reviseCPTsByFindings(NodeList nodeList, double experience)
            throws  NeticaException
    {
      long p_nlist = nodeList.getNodeListPtr ();
      // The random seed is fixed at 0.
      NETICA.ReviseCPTsByFindings_bn (p_nlist, 0, experience);
      NETICA.DeleteNodeList_bn (p_nlist);
      parentEnv.testForError();

    }

    void reviseCPTsByCaseFile(InputStream caseStream, NodeList nodes, double experience)
      throws NeticaException
    {
        // Wraps the Java stream so that the Streamer overload below can pass a native stream
        // handle.
        Streamer streamer = new Streamer(caseStream , parentEnv);
        // Finalized explicitly so the native stream is released as soon as revision finishes,
        // or fails.
        try
        {
            reviseCPTsByCaseFile(streamer, nodes, experience);
        }
        finally
        {
            streamer.finalize();
        }
    }

    public void reviseCPTsByCaseFile(Streamer streamer, NodeList nodes, double experience)
      throws NeticaException
    {

      long p_nlist = nodes.getNodeListPtr ();
      NETICA.ReviseCPTsByCaseFile_bn(streamer.streamPtr, p_nlist, 0, experience);
      NETICA.DeleteNodeList_bn (p_nlist);
      parentEnv.testForError();
    }

    public void write(Streamer streamer) throws NeticaException
    {
      NETICA.WriteNet_bn(netPtr, streamer.streamPtr);
      parentEnv.testForError();
    }

    public static final long FIRST_CASE = -15;
    public static final long NEXT_CASE = -14;
    public static final long NO_MORE_CASES = -13;

    public long writeCase(NodeList nodeList,Streamer stream, long caseNumber, double weight)
      throws NeticaException
    {
      long p_nlist = nodeList.getNodeListPtr ();
      long caseId = NETICA.WriteCase_bn(p_nlist, stream.streamPtr, caseNumber, weight);
      NETICA.DeleteNodeList_bn (p_nlist);
      parentEnv.testForError();
      return caseId;
    }

    /**
     * caseNumber, caseIds and weights are caller-allocated arrays that the native call reads and
     * fills, as described at ReadCase_bn.
     */
    public void readCase (long caseNumber[], Streamer streamer, NodeList nodeList, long caseIds[], double weights[])
            throws NeticaException
    {
        long p_nlist = nodeList.getNodeListPtr ();
        NETICA.ReadCase_bn (caseNumber, streamer.streamPtr, p_nlist, caseIds, weights);
        NETICA.DeleteNodeList_bn (p_nlist);
        parentEnv.testForError();
    }

    public void absorb(NodeList nodeList)
      throws NeticaException
    {
        long p_nlist = nodeList.getNodeListPtr ();
        NETICA.AbsorbNodes_bn(p_nlist);
        NETICA.DeleteNodeList_bn (p_nlist);
        parentEnv.testForError();
    }

    public int [] getMostProbableConfig (NodeList nodeList)
      throws NeticaException
    {
      // Sized from the Java list's length and filled in place by the native call, which is given
      // nth 0.
      int [] configs  = new int [nodeList.size ()];  //size of resulting vector
      long p_nlist = nodeList.getNodeListPtr ();
      NETICA.MostProbableConfig_bn
        (p_nlist, configs, 0);
      NETICA.DeleteNodeList_bn (p_nlist);
      parentEnv.testForError();
      return configs;
    }

    public void optimizeDecisions(NodeList nodeList)
      throws NeticaException
    {
      long p_nlist = nodeList.getNodeListPtr ();
      NETICA.OptimizeDecisions_bn(p_nlist);
      NETICA.DeleteNodeList_bn (p_nlist);
      parentEnv.testForError();
    }

    /**
     * Static, so errors are checked on the target net's Environ and the result is wrapped against
     * parentNet.
     */
    public static NodeList duplicateNodes(NodeList nodeListToDup, Net parentNet)
      throws NeticaException
    {
      long p_nlist = nodeListToDup.getNodeListPtr ();
      long dupNodeListPtr =
        NETICA.DuplicateNodes_bn(p_nlist,parentNet.netPtr);
      NETICA.DeleteNodeList_bn (p_nlist);
      parentNet.getEnviron().testForError();
      return new NodeList(dupNodeListPtr, parentNet);
    }

    public NodeList duplicateNodes(NodeList nodeList)
      throws NeticaException
    {
      // Unlike the static overload, this one rejects a null list before touching native code.
      if (nodeList == null)
        throw new NeticaException  ("nodeList is null; cannot duplicate nodes.");

      long p_nlist = nodeList.getNodeListPtr ();
      long nodeListPtr = NETICA.DuplicateNodes_bn(p_nlist,netPtr);
      NETICA.DeleteNodeList_bn (p_nlist);
      parentEnv.testForError();
      return new NodeList(nodeListPtr, this);
    }

    public String getFileName() throws NeticaException
    {
        String s = NETICA.GetNetFileName_bn(netPtr);
        parentEnv.testForError();
        // An empty native file name is returned as null.
        if (s.equals ("")) return null;
        else return s;
    }
    public String reportJunctionTree() throws NeticaException
    {
        String report = NETICA.ReportJunctionTree_bn (netPtr);
        parentEnv.testForError();
        return report;
    }
    public double sizeCompiled() throws NeticaException
    {
        double sizeCompiled = NETICA.SizeCompiledNet_bn(netPtr, 0);
        parentEnv.testForError();
        return sizeCompiled;
    }

    /**
     * With two nets in the Environ, indexes 0 and 1 yield handles, index 2 yields 0, and the loop
     * ends with two entries. Each handle goes through getNetFromPtr, so nets that already have
     * wrappers come back as those same objects. The method is static synchronized, so it locks
     * Net.class.
     */
    public static synchronized Vector getAllNets(Environ environ)
      throws NeticaException
    {
       Vector nets = new Vector(); int i = 0;
       long netPtr = 0L;
       do
       { netPtr = NETICA.GetNthNet_bn(i++, environ.envPtr); //returns 0 past the last net
         environ.testForError();
         if (netPtr != 0L)
            nets.add(getNetFromPtr(netPtr, environ));
       }
       while(netPtr != 0L);
       return nets;

    }
    public static final int BELIEF_UPDATE = 1;
    static final int NO_WINDOW  = BELIEF_UPDATE;

}

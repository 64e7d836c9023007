/*
 * Declares the Java-side entry points into a native library as package-private static methods,
 * which wrapper classes such as Net call directly. Native objects such as environments, nets,
 * nodes, node lists, streams, testers and sensitivity objects cross the boundary as long handles,
 * with 0 standing for no object. Nothing here tracks whether a handle is still valid or who must
 * delete it, so callers pair each create call with its delete call and stop using a handle once
 * its object is gone. Results that do not fit one return value come back through arrays the caller
 * allocates, usually with one element. Every method except Log_ns is native.
 */
package norvavel.netica;

// **********************************************************************
// ***
// ***     D A N G E R    D A N G E R    D A N G E R
// ***
// ***  A L T E R    T H I S    F I L E    A T   Y O U R    P E R I L!
// **********************************************************************
//


/**
 * This is the javah wrapper for the native layer.
 */



class NETICA
{
    /**
     * The library loads when the class is initialized, which happens on the first native call.
     * Reading NULLPTR, NO_EVENT or NAME_STRING_DELIMITERS does not initialize the class, because
     * compile-time constants are inlined into the code that reads them.
     */
    static
    {
        // System.loadLibrary maps the name to the platform's file name and searches
        // java.library.path. If the file is missing it throws UnsatisfiedLinkError, and later uses
        // of this class then fail with NoClassDefFoundError.
        System.loadLibrary ("NeticaJ");
    }


    /**
     * Handle value meaning no native object; Net compares its handles against 0L in the same
     * sense.
     */
    static final long NULLPTR = 0L;
    /**
     * Zero event mask for the listener calls below; this is a separate constant from
     * NeticaEvent.NO_EVENT, which Net uses.
     */
    static final int NO_EVENT = 0;


    // Constants
    public static final String NAME_STRING_DELIMITERS =
        ",< \t;:.(){}[]>";


    /**
     * The handle stays numerically unchanged after deletion, so the Java wrapper has to forget it;
     * Net does this by zeroing netPtr in onDeleteCallback.
     */
    native static void DeleteNet_bn
      	(
      	long net
      	);

    /**
     * This is the only synchronized method here, and as a static synchronized method it locks
     * NETICA.class. Concurrent environment creation is therefore serialized, while every other
     * call runs without that lock.
     */
    synchronized native static long NewNeticaEnviron_bn
      	(
      	String license
      	);

    /**
     * msgBuff is a caller-allocated array so native code can hand a message string back, since a
     * String parameter alone cannot be reassigned for the caller.
     */
    native static int InitNetica_bn
        (
        long env,
        String[] msgBuff
        );

    native static int CloseNetica_bn
        (
        long env,
        String[] msgBuff
        );

    native static void AbsorbNodes_bn
        (
        long nodeListPtr
        );

    native static int AddLink_bn
        (
        long parentPtr,
        long childPtr
        );

    /**
     * Net registers by passing 0L as cbu and a mask of -1, keeping the returned handle. It later
     * passes that handle back with NeticaEvent.NO_EVENT as the mask, both in onDeleteCallback and
     * before deleting in finalize.
     */
    native static long AddNetListener_bn
        (
        long net,
        long cbu,
        NeticaListener listener,
        int evMask
        );

    native static void AddNodeToList_bn
        (
        long nodePtr,
        long nodeListPtr,
        int locn
        );

    native static int ArgumentChecking_ns
      	(
      	int value,
      	long env
      	);

    /**
     * Counterpart of AddNetListener_bn for a single node handle, with the same cbu and evMask
     * parameters.
     */
    native static long AddNodeListener_bn
      	(
      	long node,
      	long cbu,
      	NeticaListener listener,
      	int evMask
      	);

    native static void ClearErrors_ns
      	(
      	long env,
      	int clr
      	);
      	
    native static void ClearError_ns
      	(
      	long error
      	);

    native static int CalcNodeState_bn
      	(
      	long node
      	);

    native static double CalcNodeValue_bn
      	(
      	long node
      	);

    native static void CompileNet_bn
        (
        long net
        );

    /**
     * Returns a boolean for the given category and error handle, unlike the severity and number
     * getters below, which return ints.
     */
    native static boolean ErrorCategory_ns
      	(
      	int category,
      	long error
      	);

    native static int ErrorSeverity_ns
      	(
      	long error
      	);

    native static String ErrorMessage_ns
      	(
      	long error
      	);

    native static int ErrorNumber_ns
      	(
      	long error
      	);

    native static void DeleteNodeTables_bn
      	(
      	long node
      	);

    native static void DeleteStream_ns
      	(
      	long stream
      	);

    native static void EnterFinding_bn
      	(
      	long nd,
      	int state
      	);

    native static void EnterFindingNot_bn
      	(
      	long nd,
      	int state
      	);

    /**
     * The likelihood vector is passed as a float array, while findings and values above take a
     * single state index or double.
     */
    native static void EnterNodeLikelihood_bn
      	(
      	long nd,
      	float[] vec
      	);

    native static void EnterNodeValue_bn
      	(
      	long nd,
      	double value
      	);

    native static String ReportJunctionTree_bn
      	(
      	long net
      	);

    native static int GetNodeNumberStates_bn
      	(
      	long node
      	);

    native static void FadeCPTable_bn
      	(
      	long nd,
      	double weight
      	);

    native static double FindingsProbability_bn
      	(
      	long net
      	);

    native static long GetNetElimOrder_bn
      	(
      	long net
      	);

    native static void SetNetElimOrder_bn
      	(
      	long net,
      	long nodeListPtr
      	);

    native static int GenerateRandomCase_bn
      	(
      	long cases,
      	int randomSeed,
      	double existence
      	);

    /**
     * xyPosit is a caller-allocated array into which the native call writes the position, because
     * two doubles cannot come back through one return value.
     */
    native static void GetNodeVisPosition_bn
      	(
      	long node,
      	long vis,
      	double[] xyPosit
      	);

    native static void SetNodeVisPosition_bn
      	(
      	long node,
      	long vis,
      	double x,
      	double y
      	);

    native static int GetNodeFinding_bn
      	(
      	long nd
      	);

    native static double[] GetNodeLevels_bn
      	(
      	long nd
      	);
   
    /**
     * numLevels is passed alongside the array, so the count the native side reads comes from this
     * argument rather than from levels.length.
     */
    native static void SetNodeLevels_bn
      	(
      	long node,
      	int numLevels,
      	double[] levels
      	);
                            
    /**
     * Builds a tester from two node-list handles; its result handle must later be released with
     * DeleteNetTester_bn.
     */
    native static long NewNetTester_bn
      	(
      	long testNodes,
      	long unobsNodes,
      	int tests
      	);

    native static double GetTestConfusion_bn
      	(
      	long tester,
      	long node,
      	int givenState,
      	int optimalState
      	);

    native static double GetTestErrorRate_bn
      	(
      	long tester,
      	long node
      	);

    native static double GetTestLogLoss_bn
      	(
      	long tester,
      	long node
      	);

    native static double GetTestQuadraticLoss_bn
      	(
      	long tester,
      	long node
      	);

    /**
     * Two results come back: the return value, and a flag written into element 0 of the caller's
     * one-element complete array.
     */
    native static boolean HasNodeTable_bn
      	(
      	long node,
      	boolean[] complete	//Vec of 1
      	);

    native static double inf_dbl_func_ns();
    native static double undef_dbl_func_ns();

    native static int InputNamed_bn
      	(
      	String name,
      	long nd
      	);

    native static boolean IsBeliefUpdated_bn
      	(
      	long node
      	);

    native static boolean IsNodeDeterministic_bn
      	(
      	long node
      	);

    native static String GetNodeInputName_bn
      	(
      	long node,
      	int index
      	);

    native static void SetNodeInputName_bn
      	(
      	long node,
      	int index,
      	String name
      	);

    native static void SetNetIcon_bn
      	(
      	long net,
      	String icon
      	);

    native static void SetNodeIcon_bn
      	(
      	long node,
      	String icon
      	);

    native static void SetNetComment_bn
      	(
      	long net,
      	String comment
      	);

    native static void SetNodeComment_bn
      	(
      	long node,
      	String comment
      	);
      	

    native static void SetNetName_bn
      	(
      	long net,
      	String name
      	);

    native static void SetNodeName_bn
      	(
      	long node,
      	String name
      	);

    native static void SetNetTitle_bn
      	(
      	long net,
      	String title
      	);

    native static void SetNodeTitle_bn
      	(
      	long node,
      	String title
      	);

    /**
     * Net.getJointProbability passes the states array through unchanged, together with a temporary
     * node-list handle that it deletes right after this call.
     */
    native static double JointProbability_bn
      	(
      	long nodeList,
      	int[] states
      	);

    native static void RetractNetFindings_bn
      	(
      	long net
      	);

    native static void RetractNodeFindings_bn
      	(
      	long node
      	);

    /**
     * Net.reviseCPTsByFindings always passes 0 as randomSeed here.
     */
    native static void ReviseCPTsByFindings_bn
      	(
      	long cases,
      	int randomSeed,
      	double experience
      	);

    /**
     * The stream handle comes first and the node list second, unlike ReviseCPTsByFindings_bn,
     * which takes no stream.
     */
    native static void ReviseCPTsByCaseFile_bn
      	(
      	long stream,
      	long cases,
      	int randomSeed,
      	double experience
      	);

    /**
     * Takes the new character and returns a char, with the environment handle last.
     */
    native static char SetMissingDataChar_ns
      	(
      	char missingCode,
      	long env
      	);

    /**
     * Argument order is parent first, then child, the same as AddLink_bn.
     */
    native static void ReverseLink_bn
      	(
      	long parentNode,
      	long childNode
      	);

    native static char SetCaseFileDelimChar_ns
      	(
      	char fieldDelim,
      	long env
      	);

    native static void SetNetAutoUpdate_bn
      	(
      	long net,
      	int truth
      	);

    native static void SetNetRemark_bn
      	(
      	long net,
      	String remark
      	);

    native static void SetNodeRemark_bn
      	(
      	long node,
      	String remark
      	);

    native static void SetNodeEquation_bn
      	(
      	long node,
      	String equation
      	);


    /**
     * Both flags are Java booleans passed straight to native code.
     */
    native static void EquationToTable_bn
      	(
      	long node,
      	int numSamples,
      	boolean sampUncertain,
      	boolean addExistingTable
      	);

    native static void TestWithFile_bn
      	(
      	long tester,
      	long stream
      	);

    native static void SetNodeExperience_bn
      	(
      	long node,
      	int[] states,
      	double explicitExperience
      	);

    native static void SetNodeKind_bn
      	(
      	long node,
      	int kind
      	);

    /**
     * Stores a Java object on the native node; GetJavaApiNode_bn reads it back. Net uses the
     * net-level pair of calls the same way, so that one handle always maps to one wrapper object.
     */
    native static void SetJavaApiNode_bn
      	(
      	long node,
      	Node opaquePtr
      	);

    /**
     * Net.sizeCompiled always passes method 0.
     */
    native static double SizeCompiledNet_bn
      	(
      	long net,
      	int method
      	);

    native static int GetNetAutoUpdate_bn
      	(
      	long net
      	);
    native static String GetNetComment_bn
      	(
      	long net
      	);

    native static String GetNetFileName_bn
      	(
      	long net
      	);

    native static String GetNetRemark_bn
      	(
      	long net
      	);

    native static String GetNetTitle_bn
      	(
      	long net
      	);

    native static byte[] GetNodeUserData_bn
      	(
      	long node,
      	int index
      	);

    /**
     * valLen is an out parameter that receives the value length, and the value bytes are
     * returned.
     */
    native static byte [] GetNodeUserField_bn
      	(
      	long node,
      	String key,
      	int[] valLen,
      	int maxKeyLen
      	);
    /**
     * valLen gives the length of buf, because the value is raw bytes and may not end in a
     * terminator.
     */
    native static void SetNetUserField_bn
      	(
      	long net,
      	String key,
      	byte[] buf,
      	int valLen,
      	int kind
      	);

    /**
     * Same parameters as SetNetUserField_bn but keyed on a node handle; valLen again gives how
     * many bytes of buf to use.
     */
    native static void SetNodeUserField_bn
      	(
      	long nd,
      	String key,
      	byte[] buf,
      	int valLen,
      	int kind
      	);
      	
    /**
     * Walks through fields by index; the key comes back in field[0], the value in value[0]
     * and its length in lengthOfValue[0].
     */
    native static void GetNetNthUserField_bn
      	(
      	long net,
      	int  index,     /* IN - index of the field */
      	String[] field,   /* OUT - key */
      	Object[] value,  /* OUT - value */
      	int[] lengthOfValue, /* OUT - length of value */
      	int maxKeyLength     /* IN */
      	);
      	
    /**
     * Node-level twin of GetNetNthUserField_bn, with the same one-element output arrays for key,
     * value and length.
     */
    native static void GetNodeNthUserField_bn
      	(
      	long nd,
      	int  index,     /* IN - index of the field */
      	String[] field,   /* OUT - key */
      	Object[] value,  /* OUT - value */
      	int[] lengthOfValue,  /* OUT - length of value */
      	int maxKeyLength     /* IN */
      	);

    /**
     * The environment handle comes last, after the size.
     */
    native static long NewNodeList_bn
      	(
      	int size,
      	long env
      	);

    native static void DeleteNodeList_bn
      	(
      	long nodeList
      	);

    native static int LengthNodeList_bn
      	(
      	long nodeList
      	);

    /**
     * Looks up the node handle at the given index in the node-list handle.
     */
    native static long NthNode_bn
      	(
      	long nodeList,
      	int index
      	);
      	
    /**
     * The name comes before the net handle. Net.getNode treats a 0 result as no node of that name.
     */
    native static long NodeNamed_bn
      	(
      	String name,
      	long net
      	);

    /**
     * vals is caller-allocated and filled in place. Net sizes it to the list length and always
     * passes nth 0.
     */
    native static void MostProbableConfig_bn
      	(
      	long nodeList,
      	int[] vals,
      	int nth
      	);

    /**
     * The returned sensitivity handle is what MutualInfo_bn and VarianceOfReal_bn take, and it is
     * released by DeleteSensvToFinding_bn.
     */
    native static long NewSensvToFinding_bn
      	(
      	long target,
      	long findingNodes,
      	int what
      	);

    native static double MutualInfo_bn
      	(
      	long sens,
      	long node
      	);

    native static double VarianceOfReal_bn
      	(
      	long sens,
      	long node
      	);

    native static void DeleteSensvToFinding_bn
        (
        long sens
        );

    /**
     * Copies the listed nodes into the given net and returns a new node-list handle. Net wraps
     * that handle in a NodeList without deleting it.
     */
    native static long DuplicateNodes_bn
      	(
        long nodeList,
        long net
        );

    native static void CopyTables_bn
      	(
      	long nodeListT,
      	long nodeListDetectorFor
      	);

    /**
     * The three array parameters let the native call hand back more than the single double it
     * returns.
     */
    native static double GetNodeExpectedValue_bn
      	(
      	long node,
      	double[] vec,
      	double[] prob,
      	double[] vectorUtils
      	);

    /**
     * The name and state count come first and the net handle last, following the argument order
     * used by most creation calls here.
     */
    native static long NewNode_bn
        (
        String name,
        int numStates,
        long net
      	);

    native static void SetNodeFuncReal_bn
      	(
      	long nodeT,
      	int[] parentStates,
      	double value
      	);

    native static void SetNodeFuncState_bn
      	(
      	long nodeT,
      	int[] parentStates,
      	int state
      	);

    native static void SetNodeProbs_bn
      	(
      	long nd,
      	int[] states,
      	float[] values
      	);
      	
    /**
     * Takes a probs array and also returns a float array.
     */
    native static float[] GetNodeProbs_bn
      	(
      	long nd,
      	int[] states,
      	float[] probs
      	);

    native static float[] GetNodeBeliefs_bn
        (
        long node
        );

    native static float[] GetNodeExpectedUtils_bn
      	(
      	long node
      	);

    native static float[] GetNodeLikelihood_bn
      	(
      	long node
      	);

    native static double GetNodeExperience_bn
      	(
      	long node,
      	int[] states
      	);

    native static double GetNodeFuncReal_bn
      	(
      	long node,
      	int[] states
      	);

    native static String GetNodeIcon_bn
      	(
       	long node
      	);

    native static String GetNodeComment_bn
      	(
      	long node
      	);

    native static String GetNodeEquation_bn
      	(
      	long node
      	);

    native static int GetNodeFuncState_bn
      	(
      	long node,
      	int[] states
      	);

    native static String GetNodeName_bn
      	(
      	long node
      	);

    /**
     * Returns a node-list handle rather than a Java array.
     */
    native static long GetNodeParents_bn
      	(
      	long node
      	);

    native static long GetNodeChildren_bn
      	(
      	long node
      	);

    native static int GetNodeKind_bn
      	(
      	long node
      	);

    native static String GetNodeRemark_bn
      	(
      	long node
      	);

    native static String GetNodeStateName_bn
      	(
      	long node,
      	int stateIndex
      	);

    native static String GetNodeStateTitle_bn
      	(
      	long nd,
      	int state_num
      	);

    native static String GetNodeTitle_bn
      	(
      	long node
      	);

    native static int GetNodeType_bn
      	(
      	long node
      	);

    native static double GetNodeValueEntered_bn
      	(
      	long node
      	);

    /**
     * Net-level twin of GetNodeUserField_bn: valLen receives the value length and the bytes come
     * back as the return value.
     */
    native static byte [] GetNetUserField_bn
      	(
      	long net,
      	String key,
      	int[] valLen,
      	int maxKeyLen
      	);

    native static void SetNodeStateName_bn
      	(
      	long node,
      	int stateIndex,
      	String stateName
      	);

    /**
     * Sets all state names from one string, whereas SetNodeStateName_bn sets one name by index.
     */
    native static void SetNodeStateNames_bn
      	(
      	long node,
      	String stateNames
      	);

    native static void SetNodeStateTitle_bn
      	(
      	long node,
      	int stateIndex,
      	String title
      	);

    native static void SetNetVisWinScroll_bn
      	(
      	long net,
      	long win,
      	double left,
      	double top
      	);

    native static void SetNetVisWinStatus_bn
      	(
      	long net,
      	long win,
      	int status
      	);

    native static void SetNodeVisSize_bn
      	(
      	long node,
      	long visWindow,
      	double width,
      	double height
      	);

    native static void SetNodeVisFont_bn
      	(
      	long node,
      	long visWindow,
      	String name,
      	double size,
      	int style
      	);

    native static void SetNodeVisMaxStates_bn
      	(
      	long node,
      	long window,
      	int max
      	);

    /**
     * nodes is a node-list handle passed together with the bounding coordinates and the spacing.
     */
    native static void LayoutNetVis_bn
      	(
      	long net,
      	long vis,
      	int method,
      	double left,
      	double top,
      	double right,
      	double bottom,
      	long nodes,
      	double spacing
      	);

    native static void SetNetVisWinPosition_bn
      	(
      	long net,
      	long win,
      	double left,
      	double top
      	);

    native static void SetNetVisLinksHidden_bn
      	(
      	long net,
      	long vis,
      	boolean hidden
      	);

    native static void SetNetVisNodeLabling_bn
      	(
      	long net,
      	long vis,
      	int labeling
      	);

    native static void SetNetVisZoom_bn
      	(
      	long net,
      	long vis,
      	double zoom
      	);


    /**
     * The index comes before the environment handle. Net.getAllNets calls this with 0, 1, 2 and so
     * on, and stops at the first 0 handle.
     */
    native static long GetNthNet_bn
        (
     	int locn,
     	long env
     	);

    native static byte[] GetNetUserData_bn
      	(
      	long net,
      	int index
      	);   

    native static long NewNet_bn
      	(
      	String netName,
      	long env
      	);

    /**
     * Net's stream constructor passes kind 1 here.
     */
    native static long ReadNet_bn
      	(
      	long stream,
      	int kind
      	);

    native static void WriteNet_bn
      	(
      	long net,
      	long stream
      	);

    /**
     * Returns a long, which Net.writeCase hands back to its caller as the case id.
     */
    native static long WriteCase_bn
      	(
      	long cases,
      	long stream,
      	long currCaseCount,
      	double weight
      	);

    /**
     * caseNumber, caseIds and weights are one-element arrays; caseNumber[0] carries the requested
     * position in and the position read back out.
     */
    native static void ReadCase_bn
      	(
      	long[] caseNumber,
      	long stream,
      	long cases,
      	long[] caseIds,
      	double[] weights
      	);

    /**
     * Net.hookupToNative calls this so that GetJavaApiNet_bn can later return the same wrapper for
     * the same handle.
     */
    native static void SetJavaApiNet_bn
      	(
      	long net,
      	Net opaquePtr
      	);

    /**
     * Net.getNetFromPtr treats a null result as meaning no wrapper is bound yet, and builds one.
     */
    native static Net GetJavaApiNet_bn
      	(
      	long net
      	);   

    native static Node GetJavaApiNode_bn
        (
        long node
        );

  	/**
  	 * Takes the environment, a severity and an earlier error handle, and returns an error handle.
  	 */
  	native static long GetError_ns
      	(
      	long env,
      	int severity,
      	long after
      	);

    native static void OptimizeDecisions_bn
      	(
      	long nodeList
      	);

    native static double MaxMemoryUsage_ns
      	(
      	double size,
      	long env
      	);

    /**
     * The link index comes first and the child node second, unlike AddLink_bn, which takes parent
     * then child.
     */
    native static void DeleteLink_bn
      	(
      	int linkIndex,
      	long child
      	);

    native static void DeleteNetTester_bn
      	(
      	long tester
      	);

    native static void DeleteNode_bn
      	(
      	long node
      	);

    native static String GetNetIcon_bn
      	(
      	long net
      	);

    native static String GetNetName_bn
      	(
      	long net
      	);

    /**
     * Returns a node-list handle, which Net.getNodes wraps in a NodeList.
     */
    native static long GetNetNodes_bn
      	(
      	long net
      	);

    /**
     * version is a caller-allocated array used to return a string alongside the int result.
     */
    native static int GetNeticaVersion_bn
      	(
      	long env,
      	String[] version
      	);

    /**
     * access is the last argument, after the environment handle.
     */
    native static long NewStreamFile_ns
      	(
      	String fileName,
      	long env,
      	String access
      	);

    /**
     * As with NodeNamed_bn, the name comes before the handle it is looked up in.
     */
    native static int StateNamed_bn
      	(
      	String name,
      	long node
      	);

    /**
     * The index comes first, then the node whose link changes, then the new parent.
     */
    native static void SwitchNodeParent_bn
      	(
      	int linkIndex,
      	long node,
      	long newParent
      	);

    native static void UncompileNet_bn
      	(
      	long net
      	);

    /**
     * Takes a kind and raw bytes, and returns an int.
     */
    native static int SetNetUserData_bn
      	(
      	long net,
      	int kind,
      	byte[] data
      	);

    native static int SetNodeUserData_bn
      	(
      	long node,
      	int kind,
      	byte[] data
      	);

    native static void SetNetVisNodeStyle_bn
      	(
      	long net,
      	long vis,
      	int style
      	);

    native static void SetNodeVisStyle_bn
      	(
      	long node,
      	long vis,
      	int style
      	);

    native static void SetNodeVisHidden_bn
      	(
      	long node,
      	long vis,
      	boolean hidden
      	);

    // Native-side logging hook; does nothing on the Java side.
    static void Log_ns
      	(
      	String s
      	)
    {
    }

}

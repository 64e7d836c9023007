/*
 * JNI bridge of the stand-in for the native layer (stubs/neticaj).
 *
 * norvavel.netica.NETICA declares the native methods and loads the library "NeticaJ"; this file is
 * that library. It does no work of its own: each JNI function below forwards every call, its
 * arguments unchanged, to the static method of the same name, parameter and return types in the
 * Java class norvavel.netica.NeticaJ (stubs/neticaj/norvavel/netica/NeticaJ.java), and returns what
 * that method returns. A Java exception thrown there propagates to the caller of the native method
 * (the JNI function then returns 0 or NULL, which Java ignores). The class and each method are
 * looked up once, at their first call, and cached.
 *
 * The Maven build compiles this file with gcc into target/libNeticaJ.so (see pom.xml); the tests
 * and the example run with -Djava.library.path=target.
 */
#include <jni.h>

/* Global reference to the class norvavel.netica.NeticaJ, set at the first call. */
static jclass stand_in;

/*
 * The static method of norvavel.netica.NeticaJ with the JNI-mangled name `mangled` (each '_' of the
 * Java name written "_1", as in the JNI function's own name) and the JNI signature `sig`, cached in
 * *cache. Also stores the class in *cls. Returns NULL, with a Java exception (NoClassDefFoundError,
 * NoSuchMethodError) pending, when the class or the method cannot be found.
 */
static jmethodID stand_in_method(JNIEnv *jni, jmethodID *cache, jclass *cls,
                                 const char *mangled, const char *sig)
{
    jmethodID id = __atomic_load_n(cache, __ATOMIC_ACQUIRE);
    jclass c = __atomic_load_n(&stand_in, __ATOMIC_ACQUIRE);
    if (id && c) {
        *cls = c;
        return id;
    }
    if (!c) {
        /* FindClass uses the class loader of NETICA, which also holds the stand-in. */
        jclass local = (*jni)->FindClass(jni, "norvavel/netica/NeticaJ");
        if (!local)
            return NULL;
        jclass global = (*jni)->NewGlobalRef(jni, local);
        (*jni)->DeleteLocalRef(jni, local);
        if (!global)
            return NULL;
        if (__atomic_compare_exchange_n(&stand_in, &c, global, 0, __ATOMIC_ACQ_REL, __ATOMIC_ACQUIRE))
            c = global;
        else                    /* another thread got there first; c now holds its reference */
            (*jni)->DeleteGlobalRef(jni, global);
    }
    char name[128];
    unsigned i = 0;
    for (const char *p = mangled; *p && i < sizeof name - 1; p++) {
        name[i++] = *p;
        if (p[0] == '_' && p[1] == '1')
            p++;
    }
    name[i] = '\0';
    id = (*jni)->GetStaticMethodID(jni, c, name, sig);
    if (!id)
        return NULL;
    __atomic_store_n(cache, id, __ATOMIC_RELEASE);
    *cls = c;
    return id;
}

/*
 * FWD_x(name, sig, params, args) defines the JNI function of the native method `name` (JNI-mangled)
 * of NETICA: `sig` is its JNI signature, `params` its C parameter list after the JNIEnv and the
 * class, `args` the same names as an argument list. x is the letter of its return type in `sig`:
 * V void, Z boolean, C char, I int, J long, D double, L any object (String, arrays, Net, Node).
 */
#define JNI_PARAMS(...) (JNIEnv *jni, jclass netica, ##__VA_ARGS__)
#define CALL_ARGS(...)  (jni, cls, id, ##__VA_ARGS__)

#define FWD(ctype, Kind, name, sig, params, args)                                     \
    JNIEXPORT ctype JNICALL Java_norvavel_netica_NETICA_##name JNI_PARAMS params      \
    {                                                                                 \
        static jmethodID cache;                                                       \
        jclass cls;                                                                   \
        jmethodID id = stand_in_method(jni, &cache, &cls, #name, sig);                \
        if (!id)                                                                      \
            return 0;                                                                 \
        return (*jni)->CallStatic##Kind##Method CALL_ARGS args;                       \
    }

#define FWD_V(name, sig, params, args)                                                \
    JNIEXPORT void JNICALL Java_norvavel_netica_NETICA_##name JNI_PARAMS params       \
    {                                                                                 \
        static jmethodID cache;                                                       \
        jclass cls;                                                                   \
        jmethodID id = stand_in_method(jni, &cache, &cls, #name, sig);                \
        if (id)                                                                       \
            (*jni)->CallStaticVoidMethod CALL_ARGS args;                              \
    }

#define FWD_Z(name, sig, params, args) FWD(jboolean, Boolean, name, sig, params, args)
#define FWD_C(name, sig, params, args) FWD(jchar, Char, name, sig, params, args)
#define FWD_I(name, sig, params, args) FWD(jint, Int, name, sig, params, args)
#define FWD_J(name, sig, params, args) FWD(jlong, Long, name, sig, params, args)
#define FWD_D(name, sig, params, args) FWD(jdouble, Double, name, sig, params, args)
#define FWD_L(name, sig, params, args) FWD(jobject, Object, name, sig, params, args)

/* One line for each native method of NETICA that the Java API calls, in NETICA.java's order. */

FWD_V(DeleteNet_1bn, "(J)V", (jlong net), (net))
FWD_J(NewNeticaEnviron_1bn, "(Ljava/lang/String;)J", (jstring license), (license))
FWD_I(InitNetica_1bn, "(J[Ljava/lang/String;)I", (jlong env, jobjectArray msgBuff), (env, msgBuff))
FWD_I(CloseNetica_1bn, "(J[Ljava/lang/String;)I", (jlong env, jobjectArray msgBuff), (env, msgBuff))
FWD_V(AbsorbNodes_1bn, "(J)V", (jlong nodeListPtr), (nodeListPtr))
FWD_I(AddLink_1bn, "(JJ)I", (jlong parentPtr, jlong childPtr), (parentPtr, childPtr))
FWD_J(AddNetListener_1bn, "(JJLnorvavel/netica/NeticaListener;I)J",
      (jlong net, jlong cbu, jobject listener, jint evMask), (net, cbu, listener, evMask))
FWD_V(AddNodeToList_1bn, "(JJI)V",
      (jlong nodePtr, jlong nodeListPtr, jint locn), (nodePtr, nodeListPtr, locn))
FWD_I(ArgumentChecking_1ns, "(IJ)I", (jint value, jlong env), (value, env))
FWD_J(AddNodeListener_1bn, "(JJLnorvavel/netica/NeticaListener;I)J",
      (jlong node, jlong cbu, jobject listener, jint evMask), (node, cbu, listener, evMask))
FWD_V(ClearErrors_1ns, "(JI)V", (jlong env, jint clr), (env, clr))
FWD_V(ClearError_1ns, "(J)V", (jlong error), (error))
FWD_I(CalcNodeState_1bn, "(J)I", (jlong node), (node))
FWD_D(CalcNodeValue_1bn, "(J)D", (jlong node), (node))
FWD_V(CompileNet_1bn, "(J)V", (jlong net), (net))
FWD_Z(ErrorCategory_1ns, "(IJ)Z", (jint category, jlong error), (category, error))
FWD_I(ErrorSeverity_1ns, "(J)I", (jlong error), (error))
FWD_L(ErrorMessage_1ns, "(J)Ljava/lang/String;", (jlong error), (error))
FWD_I(ErrorNumber_1ns, "(J)I", (jlong error), (error))
FWD_V(DeleteNodeTables_1bn, "(J)V", (jlong node), (node))
FWD_V(DeleteStream_1ns, "(J)V", (jlong stream), (stream))
FWD_V(EnterFinding_1bn, "(JI)V", (jlong nd, jint state), (nd, state))
FWD_V(EnterFindingNot_1bn, "(JI)V", (jlong nd, jint state), (nd, state))
FWD_V(EnterNodeLikelihood_1bn, "(J[F)V", (jlong nd, jfloatArray vec), (nd, vec))
FWD_V(EnterNodeValue_1bn, "(JD)V", (jlong nd, jdouble value), (nd, value))
FWD_L(ReportJunctionTree_1bn, "(J)Ljava/lang/String;", (jlong net), (net))
FWD_I(GetNodeNumberStates_1bn, "(J)I", (jlong node), (node))
FWD_V(FadeCPTable_1bn, "(JD)V", (jlong nd, jdouble weight), (nd, weight))
FWD_D(FindingsProbability_1bn, "(J)D", (jlong net), (net))
FWD_J(GetNetElimOrder_1bn, "(J)J", (jlong net), (net))
FWD_V(SetNetElimOrder_1bn, "(JJ)V", (jlong net, jlong nodeListPtr), (net, nodeListPtr))
FWD_I(GenerateRandomCase_1bn, "(JID)I",
      (jlong cases, jint randomSeed, jdouble existence), (cases, randomSeed, existence))
FWD_V(GetNodeVisPosition_1bn, "(JJ[D)V", (jlong node, jlong vis, jdoubleArray xyPosit), (node, vis, xyPosit))
FWD_V(SetNodeVisPosition_1bn, "(JJDD)V", (jlong node, jlong vis, jdouble x, jdouble y), (node, vis, x, y))
FWD_I(GetNodeFinding_1bn, "(J)I", (jlong nd), (nd))
FWD_L(GetNodeLevels_1bn, "(J)[D", (jlong nd), (nd))
FWD_V(SetNodeLevels_1bn, "(JI[D)V",
      (jlong node, jint numLevels, jdoubleArray levels), (node, numLevels, levels))
FWD_J(NewNetTester_1bn, "(JJI)J",
      (jlong testNodes, jlong unobsNodes, jint tests), (testNodes, unobsNodes, tests))
FWD_D(GetTestConfusion_1bn, "(JJII)D",
      (jlong tester, jlong node, jint givenState, jint optimalState),
      (tester, node, givenState, optimalState))
FWD_D(GetTestErrorRate_1bn, "(JJ)D", (jlong tester, jlong node), (tester, node))
FWD_D(GetTestLogLoss_1bn, "(JJ)D", (jlong tester, jlong node), (tester, node))
FWD_D(GetTestQuadraticLoss_1bn, "(JJ)D", (jlong tester, jlong node), (tester, node))
FWD_Z(HasNodeTable_1bn, "(J[Z)Z", (jlong node, jbooleanArray complete), (node, complete))
FWD_D(inf_1dbl_1func_1ns, "()D", (), ())
FWD_D(undef_1dbl_1func_1ns, "()D", (), ())
FWD_I(InputNamed_1bn, "(Ljava/lang/String;J)I", (jstring name, jlong nd), (name, nd))
FWD_Z(IsBeliefUpdated_1bn, "(J)Z", (jlong node), (node))
FWD_Z(IsNodeDeterministic_1bn, "(J)Z", (jlong node), (node))
FWD_L(GetNodeInputName_1bn, "(JI)Ljava/lang/String;", (jlong node, jint index), (node, index))
FWD_V(SetNodeInputName_1bn, "(JILjava/lang/String;)V",
      (jlong node, jint index, jstring name), (node, index, name))
FWD_V(SetNetIcon_1bn, "(JLjava/lang/String;)V", (jlong net, jstring icon), (net, icon))
FWD_V(SetNodeIcon_1bn, "(JLjava/lang/String;)V", (jlong node, jstring icon), (node, icon))
FWD_V(SetNetComment_1bn, "(JLjava/lang/String;)V", (jlong net, jstring comment), (net, comment))
FWD_V(SetNodeComment_1bn, "(JLjava/lang/String;)V", (jlong node, jstring comment), (node, comment))
FWD_V(SetNetName_1bn, "(JLjava/lang/String;)V", (jlong net, jstring name), (net, name))
FWD_V(SetNodeName_1bn, "(JLjava/lang/String;)V", (jlong node, jstring name), (node, name))
FWD_V(SetNetTitle_1bn, "(JLjava/lang/String;)V", (jlong net, jstring title), (net, title))
FWD_V(SetNodeTitle_1bn, "(JLjava/lang/String;)V", (jlong node, jstring title), (node, title))
FWD_D(JointProbability_1bn, "(J[I)D", (jlong nodeList, jintArray states), (nodeList, states))
FWD_V(RetractNetFindings_1bn, "(J)V", (jlong net), (net))
FWD_V(RetractNodeFindings_1bn, "(J)V", (jlong node), (node))
FWD_V(ReviseCPTsByFindings_1bn, "(JID)V",
      (jlong cases, jint randomSeed, jdouble experience), (cases, randomSeed, experience))
FWD_V(ReviseCPTsByCaseFile_1bn, "(JJID)V",
      (jlong stream, jlong cases, jint randomSeed, jdouble experience),
      (stream, cases, randomSeed, experience))
FWD_C(SetMissingDataChar_1ns, "(CJ)C", (jchar missingCode, jlong env), (missingCode, env))
FWD_V(ReverseLink_1bn, "(JJ)V", (jlong parentNode, jlong childNode), (parentNode, childNode))
FWD_C(SetCaseFileDelimChar_1ns, "(CJ)C", (jchar fieldDelim, jlong env), (fieldDelim, env))
FWD_V(SetNetAutoUpdate_1bn, "(JI)V", (jlong net, jint truth), (net, truth))
FWD_V(SetNodeEquation_1bn, "(JLjava/lang/String;)V", (jlong node, jstring equation), (node, equation))
FWD_V(EquationToTable_1bn, "(JIZZ)V",
      (jlong node, jint numSamples, jboolean sampUncertain, jboolean addExistingTable),
      (node, numSamples, sampUncertain, addExistingTable))
FWD_V(TestWithFile_1bn, "(JJ)V", (jlong tester, jlong stream), (tester, stream))
FWD_V(SetNodeExperience_1bn, "(J[ID)V",
      (jlong node, jintArray states, jdouble explicitExperience), (node, states, explicitExperience))
FWD_V(SetNodeKind_1bn, "(JI)V", (jlong node, jint kind), (node, kind))
FWD_V(SetJavaApiNode_1bn, "(JLnorvavel/netica/Node;)V", (jlong node, jobject opaquePtr), (node, opaquePtr))
FWD_D(SizeCompiledNet_1bn, "(JI)D", (jlong net, jint method), (net, method))
FWD_I(GetNetAutoUpdate_1bn, "(J)I", (jlong net), (net))
FWD_L(GetNetComment_1bn, "(J)Ljava/lang/String;", (jlong net), (net))
FWD_L(GetNetFileName_1bn, "(J)Ljava/lang/String;", (jlong net), (net))
FWD_L(GetNetTitle_1bn, "(J)Ljava/lang/String;", (jlong net), (net))
FWD_L(GetNodeUserField_1bn, "(JLjava/lang/String;[II)[B",
      (jlong node, jstring key, jintArray valLen, jint maxKeyLen), (node, key, valLen, maxKeyLen))
FWD_V(SetNetUserField_1bn, "(JLjava/lang/String;[BII)V",
      (jlong net, jstring key, jbyteArray buf, jint valLen, jint kind), (net, key, buf, valLen, kind))
FWD_V(SetNodeUserField_1bn, "(JLjava/lang/String;[BII)V",
      (jlong nd, jstring key, jbyteArray buf, jint valLen, jint kind), (nd, key, buf, valLen, kind))
FWD_V(GetNetNthUserField_1bn, "(JI[Ljava/lang/String;[Ljava/lang/Object;[II)V",
      (jlong net, jint index, jobjectArray field, jobjectArray value, jintArray lengthOfValue,
       jint maxKeyLength),
      (net, index, field, value, lengthOfValue, maxKeyLength))
FWD_V(GetNodeNthUserField_1bn, "(JI[Ljava/lang/String;[Ljava/lang/Object;[II)V",
      (jlong nd, jint index, jobjectArray field, jobjectArray value, jintArray lengthOfValue,
       jint maxKeyLength),
      (nd, index, field, value, lengthOfValue, maxKeyLength))
FWD_J(NewNodeList_1bn, "(IJ)J", (jint size, jlong env), (size, env))
FWD_V(DeleteNodeList_1bn, "(J)V", (jlong nodeList), (nodeList))
FWD_I(LengthNodeList_1bn, "(J)I", (jlong nodeList), (nodeList))
FWD_J(NthNode_1bn, "(JI)J", (jlong nodeList, jint index), (nodeList, index))
FWD_J(NodeNamed_1bn, "(Ljava/lang/String;J)J", (jstring name, jlong net), (name, net))
FWD_V(MostProbableConfig_1bn, "(J[II)V", (jlong nodeList, jintArray vals, jint nth), (nodeList, vals, nth))
FWD_J(NewSensvToFinding_1bn, "(JJI)J",
      (jlong target, jlong findingNodes, jint what), (target, findingNodes, what))
FWD_D(MutualInfo_1bn, "(JJ)D", (jlong sens, jlong node), (sens, node))
FWD_D(VarianceOfReal_1bn, "(JJ)D", (jlong sens, jlong node), (sens, node))
FWD_V(DeleteSensvToFinding_1bn, "(J)V", (jlong sens), (sens))
FWD_J(DuplicateNodes_1bn, "(JJ)J", (jlong nodeList, jlong net), (nodeList, net))
FWD_D(GetNodeExpectedValue_1bn, "(J[D[D[D)D",
      (jlong node, jdoubleArray vec, jdoubleArray prob, jdoubleArray vectorUtils),
      (node, vec, prob, vectorUtils))
FWD_J(NewNode_1bn, "(Ljava/lang/String;IJ)J",
      (jstring name, jint numStates, jlong net), (name, numStates, net))
FWD_V(SetNodeFuncReal_1bn, "(J[ID)V",
      (jlong nodeT, jintArray parentStates, jdouble value), (nodeT, parentStates, value))
FWD_V(SetNodeFuncState_1bn, "(J[II)V",
      (jlong nodeT, jintArray parentStates, jint state), (nodeT, parentStates, state))
FWD_V(SetNodeProbs_1bn, "(J[I[F)V", (jlong nd, jintArray states, jfloatArray values), (nd, states, values))
FWD_L(GetNodeProbs_1bn, "(J[I[F)[F", (jlong nd, jintArray states, jfloatArray probs), (nd, states, probs))
FWD_L(GetNodeBeliefs_1bn, "(J)[F", (jlong node), (node))
FWD_L(GetNodeExpectedUtils_1bn, "(J)[F", (jlong node), (node))
FWD_L(GetNodeLikelihood_1bn, "(J)[F", (jlong node), (node))
FWD_D(GetNodeExperience_1bn, "(J[I)D", (jlong node, jintArray states), (node, states))
FWD_D(GetNodeFuncReal_1bn, "(J[I)D", (jlong node, jintArray states), (node, states))
FWD_L(GetNodeIcon_1bn, "(J)Ljava/lang/String;", (jlong node), (node))
FWD_L(GetNodeComment_1bn, "(J)Ljava/lang/String;", (jlong node), (node))
FWD_L(GetNodeEquation_1bn, "(J)Ljava/lang/String;", (jlong node), (node))
FWD_I(GetNodeFuncState_1bn, "(J[I)I", (jlong node, jintArray states), (node, states))
FWD_L(GetNodeName_1bn, "(J)Ljava/lang/String;", (jlong node), (node))
FWD_J(GetNodeParents_1bn, "(J)J", (jlong node), (node))
FWD_J(GetNodeChildren_1bn, "(J)J", (jlong node), (node))
FWD_I(GetNodeKind_1bn, "(J)I", (jlong node), (node))
FWD_L(GetNodeStateName_1bn, "(JI)Ljava/lang/String;", (jlong node, jint stateIndex), (node, stateIndex))
FWD_L(GetNodeStateTitle_1bn, "(JI)Ljava/lang/String;", (jlong nd, jint state_num), (nd, state_num))
FWD_L(GetNodeTitle_1bn, "(J)Ljava/lang/String;", (jlong node), (node))
FWD_I(GetNodeType_1bn, "(J)I", (jlong node), (node))
FWD_D(GetNodeValueEntered_1bn, "(J)D", (jlong node), (node))
FWD_L(GetNetUserField_1bn, "(JLjava/lang/String;[II)[B",
      (jlong net, jstring key, jintArray valLen, jint maxKeyLen), (net, key, valLen, maxKeyLen))
FWD_V(SetNodeStateName_1bn, "(JILjava/lang/String;)V",
      (jlong node, jint stateIndex, jstring stateName), (node, stateIndex, stateName))
FWD_V(SetNodeStateNames_1bn, "(JLjava/lang/String;)V", (jlong node, jstring stateNames), (node, stateNames))
FWD_V(SetNodeStateTitle_1bn, "(JILjava/lang/String;)V",
      (jlong node, jint stateIndex, jstring title), (node, stateIndex, title))
FWD_V(SetNetVisWinScroll_1bn, "(JJDD)V",
      (jlong net, jlong win, jdouble left, jdouble top), (net, win, left, top))
FWD_V(SetNetVisWinStatus_1bn, "(JJI)V", (jlong net, jlong win, jint status), (net, win, status))
FWD_V(SetNodeVisSize_1bn, "(JJDD)V",
      (jlong node, jlong visWindow, jdouble width, jdouble height), (node, visWindow, width, height))
FWD_V(SetNodeVisFont_1bn, "(JJLjava/lang/String;DI)V",
      (jlong node, jlong visWindow, jstring name, jdouble size, jint style),
      (node, visWindow, name, size, style))
FWD_V(SetNodeVisMaxStates_1bn, "(JJI)V", (jlong node, jlong window, jint max), (node, window, max))
FWD_V(LayoutNetVis_1bn, "(JJIDDDDJD)V",
      (jlong net, jlong vis, jint method, jdouble left, jdouble top, jdouble right, jdouble bottom,
       jlong nodes, jdouble spacing),
      (net, vis, method, left, top, right, bottom, nodes, spacing))
FWD_V(SetNetVisWinPosition_1bn, "(JJDD)V",
      (jlong net, jlong win, jdouble left, jdouble top), (net, win, left, top))
FWD_V(SetNetVisLinksHidden_1bn, "(JJZ)V", (jlong net, jlong vis, jboolean hidden), (net, vis, hidden))
FWD_V(SetNetVisNodeLabling_1bn, "(JJI)V", (jlong net, jlong vis, jint labeling), (net, vis, labeling))
FWD_V(SetNetVisZoom_1bn, "(JJD)V", (jlong net, jlong vis, jdouble zoom), (net, vis, zoom))
FWD_J(GetNthNet_1bn, "(IJ)J", (jint locn, jlong env), (locn, env))
FWD_J(NewNet_1bn, "(Ljava/lang/String;J)J", (jstring netName, jlong env), (netName, env))
FWD_J(ReadNet_1bn, "(JI)J", (jlong stream, jint kind), (stream, kind))
FWD_V(WriteNet_1bn, "(JJ)V", (jlong net, jlong stream), (net, stream))
FWD_J(WriteCase_1bn, "(JJJD)J",
      (jlong cases, jlong stream, jlong currCaseCount, jdouble weight),
      (cases, stream, currCaseCount, weight))
FWD_V(ReadCase_1bn, "([JJJ[J[D)V",
      (jlongArray caseNumber, jlong stream, jlong cases, jlongArray caseIds, jdoubleArray weights),
      (caseNumber, stream, cases, caseIds, weights))
FWD_V(SetJavaApiNet_1bn, "(JLnorvavel/netica/Net;)V", (jlong net, jobject opaquePtr), (net, opaquePtr))
FWD_L(GetJavaApiNet_1bn, "(J)Lnorvavel/netica/Net;", (jlong net), (net))
FWD_L(GetJavaApiNode_1bn, "(J)Lnorvavel/netica/Node;", (jlong node), (node))
FWD_J(GetError_1ns, "(JIJ)J", (jlong env, jint severity, jlong after), (env, severity, after))
FWD_V(OptimizeDecisions_1bn, "(J)V", (jlong nodeList), (nodeList))
FWD_D(MaxMemoryUsage_1ns, "(DJ)D", (jdouble size, jlong env), (size, env))
FWD_V(DeleteLink_1bn, "(IJ)V", (jint linkIndex, jlong child), (linkIndex, child))
FWD_V(DeleteNetTester_1bn, "(J)V", (jlong tester), (tester))
FWD_V(DeleteNode_1bn, "(J)V", (jlong node), (node))
FWD_L(GetNetIcon_1bn, "(J)Ljava/lang/String;", (jlong net), (net))
FWD_L(GetNetName_1bn, "(J)Ljava/lang/String;", (jlong net), (net))
FWD_J(GetNetNodes_1bn, "(J)J", (jlong net), (net))
FWD_I(GetNeticaVersion_1bn, "(J[Ljava/lang/String;)I", (jlong env, jobjectArray version), (env, version))
FWD_J(NewStreamFile_1ns, "(Ljava/lang/String;JLjava/lang/String;)J",
      (jstring fileName, jlong env, jstring access), (fileName, env, access))
FWD_I(StateNamed_1bn, "(Ljava/lang/String;J)I", (jstring name, jlong node), (name, node))
FWD_V(SwitchNodeParent_1bn, "(IJJ)V",
      (jint linkIndex, jlong node, jlong newParent), (linkIndex, node, newParent))
FWD_V(UncompileNet_1bn, "(J)V", (jlong net), (net))
FWD_V(SetNetVisNodeStyle_1bn, "(JJI)V", (jlong net, jlong vis, jint style), (net, vis, style))
FWD_V(SetNodeVisStyle_1bn, "(JJI)V", (jlong node, jlong vis, jint style), (node, vis, style))
FWD_V(SetNodeVisHidden_1bn, "(JJZ)V", (jlong node, jlong vis, jboolean hidden), (node, vis, hidden))


package norvavel.netica;

/** An event reported by Netica-J.
 */
public class NeticaEvent
{
    /**
     * Zero is not a valid bit, so it can mean no event in a mask built from the flags below.
     */
    static final int NO_EVENT = 0;

    /** This event is reported when a node or any bayesian
     *  network is created.
     */
    public static final int CREATE_EVENT     = 1;

    /** This event is reported when a node or a bayesian network
     *  is duplicated.
     */
    public static final int DUPLICATE_EVENT  = 1 << 1;

    /** This event is reported when a node or a bayesian network
     *  is deleted.
     */
    public static final int REMOVE_EVENT     = 1 << 2;

    private int id;
    private Object eventObj;


    NeticaEvent(int eventID, Object eventObj)
    {
        this.id = eventID;
        this.eventObj = eventObj;
    }


    /** Returns the event type, one of:<UL>
     * <LI>CREATE_EVENT</LI>
     * <LI>DUPLICATE_EVENT</LI>
     * <LI>REMOVE_EVENT</LI></UL>
     */
    public int getKind()
    {
        return this.id;
    }

    /**
     * Same value as getKind.
     */
    public int getId()
    {
        return getKind();
    }

    /**
     * The node or net the event concerns, typed as Object since it may be either.
     */
    public Object getObject()
    {
        return eventObj;
    }

}

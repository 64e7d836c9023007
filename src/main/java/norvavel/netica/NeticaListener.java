package norvavel.netica;

/** The interface of the objects that are told of Netica events.
 *  Net and Node implement it (through Generic), and Generic.addListener
 *  passes their events on to other listeners.
 */
public interface NeticaListener
{
    /** Called with each event reported for the object listened to.
     */
    void eventOccurred(NeticaEvent event);
}

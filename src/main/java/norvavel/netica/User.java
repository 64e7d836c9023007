package norvavel.netica;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Reads and writes named user fields on the net or node that owns this object. States are rejected
 * with a NeticaException.
 */
public class User {
    private Generic parent;

    private int parentType;

    private Object referenceObj;


    User(Generic g) throws NeticaException {
        parent = g;
        // The parent type is captured once and picks the native calls in every method.
        parentType = parent.parentType;
    }

    private long getPtr() throws NeticaException {
        return parent.getPtr();
    }

    private int getStateIndex() {
        return ((State) parent).stateIndex;
    }

    /**
     * The reference lives only on the Java side and is never passed to Netica.
     */
    public Object getReference() throws NeticaException {
        return referenceObj;
    }

    public void setReference(Object obj) throws NeticaException {
        referenceObj = obj;
    }

    /**
     * Retrieve bytes of value from field.
     *
     * @exception NeticaException Error during Netica call.
     */
    public byte[] getBytes(String fieldName) throws NeticaException {
        // One-element out array. The native call sets foundField[0] to -1 when no field has that
        // name.
        int[] foundField = new int[1];

        byte[] fieldValue = null;
        switch (parentType) {
        case Generic.NET_TYPE :
            fieldValue = NETICA.GetNetUserField_bn(getPtr(),
                            fieldName, foundField, 0);
            break;
        case Generic.NODE_TYPE :
            fieldValue = NETICA.GetNodeUserField_bn(getPtr(),
                            fieldName, foundField, 0);
            break;
        case Generic.STATE_TYPE :
            throw new NeticaException("unsupported User feature for states");
        // Any other parent type makes no native call. fieldValue stays null and foundField[0]
        // stays 0, so null is returned.
        default :
        }
        // Errors are checked before foundField is read, so a failed call throws instead of
        // returning null.
        parent.parentEnv.testForError();

        if (foundField[0] == -1) {
            return null;
        }
        return fieldValue;
    } // ends public byte[] getBytes(...)

    /**
     * Retrieve Object that was set using <code>setObject()</code>.
     *
     * @exception NeticaException Error during Netica call.
     */
    public Object getObject(String fieldName) throws NeticaException {
        byte[] bytes = getBytes(fieldName);
        if (bytes == null) {
            return null;
        }

        Object o = null;

        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(bytes);
        try {
            // Bytes that are not a Java serialization stream, such as text stored by setString or
            // setNumber, fall back to a UTF-8 String. getObject therefore returns a String for
            // those fields.
            ObjectInputStream in = new ObjectInputStream(byteInputStream);
            o = in.readObject();
        } catch (IOException e) {
            try {
                o = new String(bytes, "UTF-8");
            } catch (Exception e1) {
                throw new NeticaException("User.getField: IOException reading ObjectInputStream");
            }
        } catch (ClassNotFoundException e) {
            throw new NeticaException("User.getField: ClassNotFoundException reading ObjectInputStream");
        }
        return o;

    } // ends public Object getObject(String id)


    /**
     * Retrieve String that was set using <code>setString()</code>.
     *
     * @exception NeticaException Error during Netica call.
     */
    public String getString(String fieldName) throws NeticaException {
        byte[] bytes = getBytes(fieldName);
        if (bytes == null) {
            return null;
        }

        try {
            // UTF-8 is always supported by the Java platform, so the catch below is not reached
            // for encoding reasons.
            return new String (bytes, "UTF-8");
        }catch (Exception e) {
            throw new NeticaException("Internal systems error in " +
                                      "getString(); please e-mail this" +
                                      " message to support@mail.example." +
                                      " Thank you");
        }
    } // ends public String getString(String id)

    /**
     * Retrieve Numeric value that was set using <code>setNumber()</code>.
     *
     * @exception NeticaException Error during Netica call.
     */
    public double getNumber(String fieldName)
        throws NeticaException, IOException
    {
        String str = getString(fieldName);
        if (str == null) {
            // A missing field yields Environ.UNDEF_DBL rather than an exception. Text that is not
            // a number throws NumberFormatException.
            return Environ.UNDEF_DBL;
        }
        return Double.parseDouble(str);
    }

    /**
     * Set bytes of value from field.
     *
     * @exception NeticaException Error during Netica call.
     */
    public void setBytes(String fieldName, byte[] fieldValue)
        throws NeticaException {

        // States are rejected before any size is computed, so no native call is made for them.
        if (parentType == Generic.STATE_TYPE) {
            throw new NeticaException("unsupported User feature for States");
        }

        // A null value is sent with size 0. removeField and the null cases of setObject and
        // setString all take this path.
        int size = 0;
        if (fieldValue != null) {
            size = fieldValue.length;
        }

        switch (parentType) {
        case Generic.NET_TYPE :
            NETICA.SetNetUserField_bn(getPtr(), fieldName,
                                      fieldValue, size, 0);
            break;
        case Generic.NODE_TYPE :
            NETICA.SetNodeUserField_bn(getPtr(), fieldName,
                                       fieldValue, size, 0);
            break;
        default :
        }
        parent.parentEnv.testForError();
    } // ends public void setBytes(...)

    /**
     * Set object. Entire object tree must be Serializable.
     *
     * @exception NeticaException Error during Netica call.
     */
    public void setObject(String fieldName, Serializable obj)
        throws NeticaException {

        if (obj == null) {
            setBytes(fieldName, null);
        } else {
            ByteArrayOutputStream byteOutputStream = new
                ByteArrayOutputStream();
            try {
                ObjectOutputStream oStream = new
                    ObjectOutputStream(byteOutputStream);
                oStream.writeObject(obj);
            } catch (java.io.IOException e) {
                throw new
                    NeticaException("User.setObject: IOException " +
                                    "serializing fieldValue.");
            }
            byte[] fieldValue = byteOutputStream.toByteArray();
            setBytes(fieldName, fieldValue);
        }
    } // ends public void setObject(...)

    /**
     * Set String in User fields.
     *
     * @exception NeticaException Error during Netica call.
     */
    public void setString(String fieldName, String fieldValue)
        throws NeticaException {

        if (fieldValue == null) {
            setBytes(fieldName, null);
        } else {
            byte[] bytes = null;

            try {
                bytes = fieldValue.getBytes("UTF-8");
            }catch (Exception e) {
                throw new NeticaException("Internal systems error in " +
                                          "setString(); please e-mail this" +
                                          " message to support@mail.example." +
                                          " Thank you");
            }

            setBytes(fieldName, bytes);
        }
    } // ends public void setString(String ...)


    /**
     * Set Numeric in User fields.
     *
     * @exception NeticaException Error during Netica call.
     */
    public void setNumber(String fieldName, double fieldValue)
        throws NeticaException, IOException
    {
        // Double.toString output parses back to the same double, so 2.5 is stored as "2.5" and
        // getNumber returns exactly 2.5.
        setString(fieldName, Double.toString(fieldValue));
    }

    /**
     * Remove field.
     *
     * @exception NeticaException Error during netICA call.
     */
    public void removeField(String fieldName) throws NeticaException {
        setBytes(fieldName, null);
    }

    /**
     * Retrieve name of nth user field.
     *
     * @param index permissible values range from zero to the size of the fieldset - 1.
     * @return user field name, <code>null</code> if error occurred.
     * @exception NeticaException Error during netICA call.
     */
    public String getNthFieldName(int index) throws NeticaException {
        // One-element out arrays filled by the native call. The value itself is not requested
        // (null buffer); only its length is.
        String[] fieldName = new String[1];
        int[] valueLength = new int[1];
        switch (parentType) {
        case Generic.NET_TYPE :
            NETICA.GetNetNthUserField_bn(getPtr(), index, fieldName,
                                         null, valueLength, 0);
            break;
        case Generic.NODE_TYPE :
            NETICA.GetNodeNthUserField_bn(getPtr(), index, fieldName,
                                          null, valueLength, 0);
            break;
        case Generic.STATE_TYPE :
            throw new NeticaException("unsupported User feature for states");
        default :
        }

        parent.parentEnv.testForError();

        // A length of -1 signals that there is no field at that index.
        if (valueLength[0] == -1 || fieldName == null || fieldName[0]== null) {
            return null;
        }
        return fieldName[0];
    }

} // ends public class User

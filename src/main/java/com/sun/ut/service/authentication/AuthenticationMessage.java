package com.sun.ut.service.authentication;

/**
 * Message to be exchanged with the gui_auth process. The format of the message
 * is as follows:
 * <p/>
 * <pre>
 * MsgType SessionId \0
 * MsgType SessionId \0 MsgData \0
 * </pre>
 *
 * MsgType: CONNECT, DATA, OK, DISCONNECT
 * MsgData: PAM specific data.
 */
public class AuthenticationMessage
{
    /** Type of a message for connect method */
    public static final String CONNECT = "CONNECT";

    /** Type of a message for disconnect method */
    public static final String DISCONNECT = "DISCONNECT";

    /** Type of a message for data */
    public static final String DATA = "DATA";

    /** Type of a message for acknowledge */
    public static final String OK = "OK";

    private String type;
    private String sessionId;
    private String data;

    /**
     * Creates a new instance of AuthenticationMessage from a raw array of bytes.
     *
     * @param rawMessage the raw message an array of bytes.
     */
    public AuthenticationMessage(byte[] rawMessage)
    {
        // Uses the platform default charset, which must match the bytes the peer sends.
        this(new String(rawMessage));
    }

    /**
     * Creates a new instance of AuthenticationMessage from a string.
     *
     * @param message the message.
     */
    public AuthenticationMessage(String message)
    {
        // A message without any NUL makes pos -1, and substring then throws
        // StringIndexOutOfBoundsException.
        int pos = message.indexOf("\0");
        String header = message.substring(0, pos);
        if (pos < message.length() - 1)
        {
            // The data keeps the leading NUL at pos and drops the final character, which is
            // expected to be the closing NUL. For "DATA 7\0x y\0" data is "\0x y", so PAM type
            // constants include that leading NUL.
            data = message.substring(pos, message.length() - 1);
        }

        // The header must contain a space, or substring throws.
        pos = header.indexOf(" ");
        type = header.substring(0, pos);
        // sessionId keeps the leading space, e.g. " 7" for "DATA 7".
        sessionId = header.substring(pos, header.length());
    }

    /**
     * Creates a new instance of AuthenticationMessage using the given message parameters.
     *
     * @param type      message type constant.
     * @param sessionId the session Id.
     * @param data      data.
     */
    public AuthenticationMessage(String type, String sessionId, String data)
    {
        this.type = type;
        this.sessionId = sessionId;
        this.data = data;
    }

    /**
     * Get the type of the message.
     *
     * @return the type of the message.
     */
    public String getType()
    {
        return type;
    }

    /**
     * Get the session Id of the message.
     *
     * @return the session Id of the message.
     */
    public String getSessionId()
    {
        return sessionId;
    }

    /**
     * Get the data of the message.
     *
     * @return the data of the message.
     */
    public String getData()
    {
        return data;
    }

    /**
     * Get the message as a string.
     *
     * @return the message as a string.
     */
    public String getMessage()
    {
        StringBuffer buffer = new StringBuffer(type);
        buffer.append(" ");
        buffer.append(sessionId);
        // Data, when present, ends with its own NUL, matching the two layouts in the class
        // comment.
        buffer.append("\0");

        if (data != null)
        {
            buffer.append(data);
            buffer.append("\0");
        }

        return buffer.toString();
    }

    /**
     * Returns true if this message is an OK message.
     *
     * @return true if this message is an OK message.
     */
    public boolean isOk()
    {
        // The type must not be null; a message built with a null type throws NullPointerException
        // here.
        return (type.compareTo(OK) == 0);
    }

    /**
     * Returns true if this message is a DISCONNECT message.
     *
     * @return true if this message is a DISCONNECT message.
     */
    public boolean isDisconnect()
    {
        return (type.compareTo(DISCONNECT) == 0);
    }

    /**
     * Returns true if this message is a DATA message.
     *
     * @return true if this message is a DATA message.
     */
    public boolean isData()
    {
        return (type.compareTo(DATA) == 0);
    }
}

/*
 * Splits the data of an authentication message into a PAM type and optional text, then tests the
 * type against constants that are each a NUL character followed by a digit.
 */
package com.sun.ut.service.authentication;

public class PamMessage
{
    public static final String PAM_SUCCESS = "\0" + "0";

    public static final String PAM_PROMPT_ECHO_OFF = "\0" + "1";

    public static final String PAM_PROMPT_ECHO_ON = "\0" + "2";

    public static final String PAM_ERROR_MSG = "\0" + "3";

    public static final String PAM_TEXT_INFO = "\0" + "4";
    
    private String type;
    
    private String message;
    
    public PamMessage(String data)
    {
        int pos = data.indexOf(" ");
        // With no space, or a space at index 0, the whole string is the type and message stays
        // null. A trailing space also leaves message null, so "09 " gives type "09", while
        // PAM_SUCCESS + " admin" gives that constant and "admin".
        if (pos > 0)
        {
            type = data.substring(0, pos);
            if (pos < data.length() - 1)
            {
                message = data.substring(pos + 1, data.length());
            }
        }
        else
        {
            type = data;
        }
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public String getType()
    {
        return type;
    }
    
    public boolean isSuccess()
    {
        return (type.compareTo(PAM_SUCCESS) == 0);
    }
    
    public boolean isPromptEchoOff()
    {
        return (type.compareTo(PAM_PROMPT_ECHO_OFF) == 0);
    }
    
    public boolean isPromptEchoOn()
    {
        return (type.compareTo(PAM_PROMPT_ECHO_ON) == 0);
    }
    
    public boolean isErrorMsg()
    {
        return (type.compareTo(PAM_ERROR_MSG) == 0);
    }
    
    public boolean isTextInfo()
    {
        return (type.compareTo(PAM_TEXT_INFO) == 0);
    }
}

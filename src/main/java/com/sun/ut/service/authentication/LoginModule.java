package com.sun.ut.service.authentication;

import com.sun.ut.service.command.Task;
import com.sun.ut.service.command.UtGuiAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

public class LoginModule
{
    public static final String PIPE_PATH = "/var/opt/SUNWut/tmp/pipes/";
	
	/**
	 * Together with WAIT_TIME this gives at most 10 x 100 ms = 1 s of waiting for the pipes.
	 */
	private static final int MAX_WAIT_ITERATIONS = 10;
	
	private static final int WAIT_TIME = 100;
	
	/**
	 * Session ids fall in 0 to 99999 and also serve as the pipe name.
	 */
	private static final int RANDOM_BASE_NUMBER = 100000;
    
    private static final int BIT_NUMBER = 8;
    
    private static final int SHORT_BITS = 0x00ff;
    
    private static final int UPPER_SHORT_BITS = SHORT_BITS << BIT_NUMBER;
    
    private static final int LOWER_SHORT_BITS = SHORT_BITS;
    
    private String pipeName;
    
    private File inputPipe;
    
    private File outputPipe;
    
    private String sessionId;
    
    private Task guiAuthProcess;
    
    public LoginModule()
    {
        super();
    }

    /**
     * Initialize the login module. Prior calling login or abort the init method must
     * be invoked. If login and abort throw an exception this init should be invoked again.
     */
    public void init() throws Exception
    {
        // init() starts a new process each time, so calling it again after a failure leaves the
        // old process and pipes untouched here.
        sessionId = generateRandomString();
        pipeName = sessionId;
        guiAuthProcess = new UtGuiAuth(pipeName);
        guiAuthProcess.start();

        // Returns after the wait budget even if the pipes never appear; the next open then fails.
        waitForPipes(pipeName);

        // send initial connect message (sessionID and no data)
        sendMessage("CONNECT");
        AuthenticationMessage msg = receiveMessage();
        if (!msg.isOk())
        {
            throw new Exception("Error init login module");
        }
    }


    public AuthenticationMessage login(String input) throws Exception
    {
        if (input != null)
        {
            sendMessage("DATA", input);
        }
        return receiveMessage();
    }


    public void commit() throws Exception
    {
        sendMessage("OK");
    }


    public void abort() throws Exception
    {
        sendMessage("DISCONNECT");
    }

    /**
     * 
     * @return <code>true</code> if the ut_guiauth process is running,
     *         <code>false</code> otherwise
     */
    public boolean isAlive()
    {
        return guiAuthProcess.isAlive();
    }

    /**
     * Wait for the gui_auth process to create the pipes.
     */
    protected void waitForPipes(String pipe) throws Exception
    {
        // The helper process writes to the ".out" file and reads from ".in", so the names are
        // named from its side.
        inputPipe = new File(PIPE_PATH + pipe + ".in");
        outputPipe = new File(PIPE_PATH + pipe + ".out");
        for (int i = 0; i < MAX_WAIT_ITERATIONS && (!inputPipe.exists() || !outputPipe.exists()); ++i)
        {
            Thread.currentThread().sleep(WAIT_TIME);
        }
    }


    protected String generateRandomString()
    {
        SecureRandom random = new SecureRandom();
        int result = random.nextInt(RANDOM_BASE_NUMBER);
        return Integer.toString(result);
    }


    protected void sendMessage(String type) throws Exception
    {
        sendMessage(type, null);
    }

    /**
     * Send one authentication message to utauth process.
     */
    protected void sendMessage(String type, String data) throws Exception
    {
        if (!isAlive())
        {
            throw new Exception("Login Timeout");
        }

        FileOutputStream os = new FileOutputStream(inputPipe);
        AuthenticationMessage msg = new AuthenticationMessage(type, sessionId, data);
        byte[] content = msg.getMessage().getBytes();
        // Two extra bytes carry the big-endian length; content longer than 65535 bytes does not
        // fit, because only the low 16 bits are written.
        byte[] rawMessage = new byte[content.length + 2];

        // Writes the header into the same array and returns it, so the reassignment keeps the same
        // buffer.
        rawMessage = integerToShort(content.length, rawMessage);
        System.arraycopy(content, 0, rawMessage, 2, content.length);
        try {
            os.write(rawMessage);
        } finally {
            os.close();
        }
    }

    /**
     * Receive one authentication message from utauth process.
     *
     * @return the received <code>AuthenticationMessage</code>.
     */
    protected AuthenticationMessage receiveMessage() throws Exception
    {
        try (FileInputStream is = new FileInputStream(outputPipe)) {
            // msgSize is an 2 byte unsigned short
            byte[] unsignedShort = new byte[2];
            // The pipe may deliver a message in pieces, so the length and body are each read whole.
            is.readNBytes(unsignedShort, 0, 2);
            int msgSize = shortToInteger(unsignedShort);

            byte[] rawMessage = new byte[msgSize];
            is.readNBytes(rawMessage, 0, msgSize);

            return new AuthenticationMessage(rawMessage);
        }
    }

    /**
     * Convert an array of two bytes to an integer. Only used for unsigned.
     *
     * @param unsignedShort array of two bytes.
     * @return the integer value of the two bytes
     */
    protected int shortToInteger(byte[] unsignedShort)
    {
        // Masking with 0xff undoes sign extension, e.g. bytes 0x01,0xF4 give 256 + 244 = 500.
        int result = (SHORT_BITS & unsignedShort[0]) << BIT_NUMBER;
        result |= SHORT_BITS & unsignedShort[1];
        return result;
    }

    /**
     * Converts an integer into an array of two bytes.
     *
     * @param signedInteger integer value to be converted.
     * @param unsignedShort an array of two bytes to store the result.
     * @return an array of two bytes that contains the integer value.
     */
    protected byte[] integerToShort(int signedInteger, byte[] unsignedShort)
    {
        // The inverse of shortToInteger: 500 gives bytes 0x01 and 0xF4.
        unsignedShort[0] = (byte)((signedInteger & UPPER_SHORT_BITS) >> BIT_NUMBER);
        unsignedShort[1] = (byte)(signedInteger & LOWER_SHORT_BITS);
        return unsignedShort;
    }
}

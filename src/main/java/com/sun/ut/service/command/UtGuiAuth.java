package com.sun.ut.service.command;

/*
 * This class provides interface to the "utguiauth" CLI.
 */
public class UtGuiAuth extends Task {
    
    private static final String UT_GUIAUTH_CMD = "/etc/opt/SUNWut/basedir/lib/utguiauth";
    
    private String pipeName;
    
    /**
     * Creates an object initialized with the arguments specified.
     * @param pipeName the name of utguiauth pipe
     */
    public UtGuiAuth( String pipeName ) {
        this.pipeName = pipeName;
    }
    
    /**
     * Creates an uninitialized object
     */
    public UtGuiAuth() {
    }
    
    public String getPipeName() {
        return pipeName;
    }
    
    public void setPipeName( String pipeName ) {
        this.pipeName = pipeName;
    }
    
    /**
     * Returns an array of elements that constitute CLI command
     * and its parameters.
     */
    public String[] getElements() {        
        String[] cmd = { UT_GUIAUTH_CMD, pipeName };
        return cmd;
    }
}

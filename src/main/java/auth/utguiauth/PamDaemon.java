package auth.utguiauth;

import com.sun.ut.utils.Prodinfo;
import com.sun.ut.utils.SimpleProcess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class PamDaemon {
    // Directory containing pipes
    private static final String PIPEDIR =
        "/var/opt/" + Prodinfo.optInstallDir + "/tmp/pipes/";

    private static final String BASEDIR = Prodinfo.basedir("uta");
    
    private static final String LIBDIR = BASEDIR + "/" 
        + Prodinfo.optInstallDir + "/lib";

    private static final String utguiauthServiceName =
        LIBDIR + "/utguiauth";

    private BufferedInputStream  input       = null;
    private BufferedOutputStream output      = null;
    private SimpleProcess        proc;
    private String               pid;
    private String               serviceName;
    private AbstractPamAuthCallback pamAuthCallback;
    private String               inpipeName;
    private String               outpipeName;

    PamDaemon(String serviceName,
              AbstractPamAuthCallback pamAuthCallback) {
        
        this.serviceName = serviceName;
        this.pamAuthCallback = pamAuthCallback;
        // Decides whether a DISCONNECT is sent when the dialog ends.
        boolean connected = false;

        // keep this all in a try-catch so that if we die in daemonSetup(),
        // we're able to shutdown; otherwise the PAM dialog service may be
        // hung.
        try {
            // setup the interface to the daemon
            daemonSetup();
            connected = true;

            // run the message dispatcher, which in turn receives messages
            for (;;) {
                // build a message and dispatch it
                UTguiauthMessage msg = 
                    (new UTguiauthMessageFactory()).createMessage(input,
                        output, pamAuthCallback);
                // Parse and dispatch may throw PamDone, the only exit from this loop.
                msg.parse();
                msg.dispatch();
            }
        } catch (PamDone pd) {

            // catch problems trying to read or process a message vs. 
            // controlled termination
            if (pd instanceof PamDialogError) {
                // indicate to calling GUI that dialog was interrupted 
                pamAuthCallback.serverInterrupted();

                // is this a true, client-requiested abort or just 
                // an interrupt for the end client?
                if (pamAuthCallback.isDone()) {
                    System.err.println("Read interrupted: " + pd.getMessage());
                }
            } else {
                // A plain PamDone means the daemon already disconnected, so no DISCONNECT is
                // echoed back.
                connected = false;
            }

            // since we disconnected here, send a disconnect msg
            if (connected) {
                try {
                    DisconnectMessage.send(output);
                } catch (PamDone pd1) { }
            }

            // allow calling GUI to return
            pamAuthCallback.shutdownComplete();
        } catch (RuntimeException re) {
            // A message that fails in an unexpected way ends the dialog as an interrupted one.
            System.err.println("Dialog failed: " + re);
            pamAuthCallback.serverInterrupted();
            pamAuthCallback.shutdownComplete();
        } finally {
            // The dialog is over: release both pipe ends.
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) { }
        }
    }

    private void daemonSetup() throws PamDialogError {

        String utguiauthPipeName = null;
      
        // Pipes' name is unique, contains the service name and ProcID.
        pid = System.getProperty("pid");
        // Both pipe names derive from this; the pid comes from a system property and may be null.
        utguiauthPipeName = "register" + "." + serviceName + "." + pid;
        inpipeName = PIPEDIR + utguiauthPipeName + ".in";
        outpipeName = PIPEDIR + utguiauthPipeName + ".out";

        // Fire off the command to utguiauth to "register" itself, thus
        // creating a pipe for responses.
        // serviceName is the name of the registering service
        
        try {
            String cmd = utguiauthServiceName +
                    " " + "-s utselfreg" + " " + utguiauthPipeName;

            proc = new SimpleProcess().exec(cmd);

            // wait for the two specified files to come into existence

            if(!waitForPipes(inpipeName, outpipeName)) {
                throw new PamDialogError("Timeout waiting for utguiauth pipes");
            }

            // setup the out and in streams with the daemon
            output = new BufferedOutputStream(new FileOutputStream(inpipeName));
            input = new BufferedInputStream(new FileInputStream(outpipeName));

        } catch (Exception e) {
            // Wraps every setup failure, including a timeout, so the constructor's catch handles
            // it.
            throw new PamDialogError("Problem contacting daemon: " + e);
        }

        // connect; quite a formality, really
        ConnectMessage.send(output);
    }

    boolean waitForPipes(String in, String out)
            throws InterruptedException {

        // number of milliseconds we wait between file existence checks, and
        // the number of checks allowed (meaning tries - 1), where the wait
        // is doubled each time
        final int tries = 5;
        // Sleeps 500, 1000, 2000, 4000 and 8000 ms, at most 15.5 s in all before the final check.
        int sleepms = 500;

        File fin = new File(in);
        File fout = new File(out);

        int i = 0;
        while((!fin.exists() || !fout.exists()) && i < tries) {
            Thread.sleep(sleepms);
            i++;
            sleepms *= 2;
        }

        return(fin.exists() && fout.exists());
    }

    protected void finalize() {
        // garbage; remove and don't fuss if it can't be deleted
        new File(inpipeName).delete();
        new File(outpipeName).delete();
    }
}

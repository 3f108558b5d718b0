import auth.admin.Admin;
import auth.sdk.ParseOptions;
import auth.sdk.RawToken;
import auth.utguiauth.AbstractPamAuthCallback;
import auth.utguiauth.PamAuthenticate;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Registration frame for one token ID, with a main card for input and an error card for messages,
 * and an optional PAM authentication step.
 */
public class RegisterGUI extends Frame {

    private static final String SCCS_ID =
        "@(#)RegisterGUI.java\t1.19\t07/06/11 ACME";

    static final String SERVER_NAME = "localhost";
    static final int SERVER_PORT = 7007;

    static final int   FLIP_CARD = 1;
    static final int   EXIT      = 2;
    
    /**
     * Sentinels for pamDialogStatus; completedCallbackNotify() replaces it with 0 on PAM success.
     */
    static final int PAM_IN_PROGRESS = -42;
    static final int PAM_NOT_REQUIRED = -43;
    
    // this name must match the name of a PAM service on this machine
    final static String pamServiceName = "utselfreg";

    /*
     * GUI objects
     */
    private Panel cardHolder;
    private Panel mainCard;
    private Panel errorCard;
    private Panel messagePanel;
    private Panel fieldsPanel;
    private Panel buttonsPanel;
    private Panel legalPanel;
    private Label headlineLabel;
    private Label messageLabel[];
    private Label tokenCap;
    private Label tokenLabel;
    private Label nameCap;
    private Label pamInteractiveCap;
    private Label pamNONInteractiveCap;
    private Label legalLabel;
    private Label authLabel;
    private TextField nameTF;
    private TextField pamTF;
    private Button registerButton;
    private Button resetButton;
    private Button okButton;
    private Button exitButton;
    private CMultiLineLabel errorMessage;
    /**
     * Set by showError() and read by the OK button: FLIP_CARD returns to the main card, EXIT ends
     * the process.
     */
    private int okAction = FLIP_CARD;

    /*
     * Other private fields
     */
    private Admin uta;
    private ResourceBundle rb;

    /**
     * Cleared by -p; when false, pamTF, authLabel, the PAM captions and pamAuthCallback stay null.
     */
    private boolean displayPAMdialog = true;
    private int pamDialogStatus = PAM_IN_PROGRESS;
    private Thread pamAuthenticateThread;
    private AbstractPamAuthCallback pamAuthCallback;
    private boolean focusOnAuthDialog = false;


    static public void main(String [] args) {

	new RegisterGUI(args);
    }


    /*
     * The token ID to register must be given with the -t option.
     */
    public RegisterGUI(String[] args) {

	/*
	 * Localize user visible strings.
	 */
	String id = null;	// must explicitly specify a token ID to register
	
	try {
	    rb = ResourceBundle.getBundle("Register");
	} catch (MissingResourceException e) {
	    System.err.print("Error: could not find resource bundle\n");
	    System.exit(1);
	}

	/*
	 * Parse command-line arguments
	 */
	ParseOptions option = new ParseOptions(args, "t:p");

	// Any option other than t or p prints usage and exits with status 1.
	Enumeration cline_opts = option.keys();
	while (cline_opts.hasMoreElements()) {
	    
	    Character opt = (Character)cline_opts.nextElement();
	    Object val = option.getValue(opt);
	    
	    switch(opt.charValue()) {
		
	    case 't':	// TOKEN ID to register
		id = (String)val;
		break;
		
	    case 'p':	// no interactive PAM auth dialog
		displayPAMdialog = false;
		pamDialogStatus = PAM_NOT_REQUIRED;
		break;
		
	    default:
		String s = simple_msg("Errors.CommandLine.InvalidOption",
				      option.errorOpt);
		System.err.print(s + "\n");
		usage();
		System.exit(1);
		break;
	    }
	}
	
	// A token ID is required; without -t the program exits before any window is built.
	if (id == null) {
	    String s = rb.getString("Errors.CommandLine.NoTokenSpecified");
	    System.err.print(s + "\n");
	    usage();
	    System.exit(1);
	}
	
	/*
	 * Prepare the GUI.
	 */
	this.setLayout(new GridBagLayout());
	// Kept hidden until either the PAM callback shows it on its first message, or directly at the
	// end when PAM is not required.
	setVisible(false);
	setTitle(rb.getString("GUI.Title"));

	cardHolder = new Panel();
	cardHolder.setLayout(new CardLayout(0, 0));
	// Sizes are applied only inside gridBagAdd; see there for how the insets are handled.
	gridBagAdd(this, cardHolder, 0, 0, 1, 1, GridBagConstraints.CENTER,
		   15, 15, 15, 15, 0, 0, 0);

	// The main card contains the registration dialog
	mainCard = new Panel(new GridBagLayout());
	cardHolder.add("mainCard", mainCard);
	
	// The error card contains the error message
	errorCard = new Panel(new GridBagLayout());
	cardHolder.add("errorCard", errorCard);
	errorMessage = new CMultiLineLabel("",
					   Label.CENTER,
					   3); // display up to 3 lines
	errorMessage.set_line_padding(6);
	gridBagAdd(errorCard, errorMessage, 0, 0, 1, 1,
		   GridBagConstraints.CENTER, 0, 0, 0, 0, 0, 0, 0);

	okButton = new Button(rb.getString("GUI.Button.OK"));
	gridBagAdd(errorCard, okButton, 0, 1, 1, 1,
		   GridBagConstraints.CENTER, 15, 0, 0, 0, 0, 0, 0);

	messagePanel = new Panel(new GridBagLayout());

	/*
	 * Headline
	 */
	headlineLabel = new Label(rb.getString("GUI.Headline"));
	headlineLabel.setFont(new Font("Dialog", Font.BOLD, 16));
	gridBagAdd(messagePanel, headlineLabel, 0, 0, 1, 1,
		   GridBagConstraints.CENTER, 0, 0, 0, 0, 0, 0, 0);

	/*
	 * User instructions
	 */
	messageLabel = new Label[3];
	messageLabel[0] = new Label(rb.getString("GUI.Line1"));
	messageLabel[1] = new Label(rb.getString("GUI.Line2"));
	messageLabel[2] = new Label(rb.getString("GUI.Line3"));

	gridBagAdd(messagePanel, messageLabel[0], 0, 1, 1, 1,
		   GridBagConstraints.WEST, 10, 0, 0, 0, 0, 0, 0);
	gridBagAdd(messagePanel, messageLabel[1], 0, 2, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0);
	gridBagAdd(messagePanel, messageLabel[2], 0, 3, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0);

	gridBagAdd(mainCard, messagePanel, 0, 0, 1, 1,
		   GridBagConstraints.CENTER, 5, 5, 10, 5, 0, 0, 0);

	/*
	 * User input fields:
	 */
	fieldsPanel = new Panel(new GridBagLayout());
	tokenCap = new Label(rb.getString("GUI.Caption.TokenID") + ":");
	tokenCap.setFont(new Font("Dialog", Font.BOLD, 12));

	gridBagAdd(fieldsPanel, tokenCap, 0, 0, 1, 1,
		   GridBagConstraints.EAST, 0, 0, 0, 0, 0, 0, 0);

	tokenLabel = new Label(id);

	gridBagAdd(fieldsPanel, tokenLabel, 1, 0, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0);

	nameCap = new Label(rb.getString("GUI.Caption.Name") + ":");
	nameCap.setFont(new Font("Dialog", Font.BOLD, 12));

	gridBagAdd(fieldsPanel, nameCap, 0, 1, 1, 1,
		   GridBagConstraints.EAST, 0, 0, 0, 0, 0, 0, 0);

	nameTF = new TextField(20);
	gridBagAdd(fieldsPanel, nameTF, 1, 1, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0);

	/*
         ****NOTE: Any other changes done in the GUI need to be
         ****updated in the PamAuthCallback class.
	 */
	if (displayPAMdialog) {
	    
	    authLabel = new Label(rb.getString("GUI.Authentication.Required"));
	    authLabel.setFont(new Font("Dialog", Font.BOLD, 14));
	    gridBagAdd(fieldsPanel, authLabel, 0, 3, 2, 1,
		       GridBagConstraints.CENTER, 20, 0, 0, 0, 0, 0, 0);
	    
	    pamInteractiveCap = new Label("Uninitialized Text:");
	    pamInteractiveCap.setFont(new Font("Dialog", Font.BOLD, 12));
	    gridBagAdd(fieldsPanel, pamInteractiveCap, 0, 4, 1, 1,
		       GridBagConstraints.EAST, 0, 0, 0, 0, 0, 0, 0);
	    
	    pamTF = new TextField(20);
	    gridBagAdd(fieldsPanel, pamTF, 1, 4, 1, 1,
		       GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0);
	}
	gridBagAdd(mainCard, fieldsPanel, 0, 1, 1, 1,
		   GridBagConstraints.CENTER, 5, 5, 0, 5, 0, 0, 0);

	/*
	 * "NONInteractive" text for displaying PAM info messages
	 */
	if (displayPAMdialog) {
	    pamNONInteractiveCap = new Label("");
	    pamNONInteractiveCap.setFont(new Font("Dialog", Font.BOLD, 12));
	    gridBagAdd(mainCard, pamNONInteractiveCap, 0, 2, 1, 1,
		       GridBagConstraints.CENTER, 0, 0, 0, 0, 0, 0, 0);
	}
	

	/*
	 * Buttons
	 */
	buttonsPanel = new Panel(new GridBagLayout());
	registerButton = new Button(rb.getString("GUI.Button.OK"));
	gridBagAdd(buttonsPanel, registerButton, 0, 0, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0);
	resetButton = new Button(rb.getString("GUI.Button.ResetFields"));
	gridBagAdd(buttonsPanel, resetButton, 1, 0, 1, 1,
		   GridBagConstraints.WEST, 0, 10, 0, 0, 0, 0, 0);
	exitButton = new Button(rb.getString("GUI.Button.Exit"));
	gridBagAdd(buttonsPanel, exitButton, 2, 0, 1, 1,
		   GridBagConstraints.WEST, 0, 20, 0, 0, 0, 0, 0);

	gridBagAdd(mainCard, buttonsPanel, 0, 3, 1, 1,
		   GridBagConstraints.CENTER, 10, 0, 10, 0, 0, 0, 0);

	/*
	 * Legal notice
	 */
	legalPanel = new Panel(new GridBagLayout());
	legalLabel = new Label(rb.getString("GUI.legalNotice"));
	gridBagAdd(legalPanel, legalLabel, 0, 1, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0);
	gridBagAdd(mainCard, legalPanel, 0, 4, 1, 1,
		   GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0, 0);

	nameTF.requestFocus();


	/*------ Center the window on the screen */
	Toolkit toolkit = getToolkit();
        if (toolkit != null) {
            Dimension dim = toolkit.getScreenSize();
            // Called before pack(), so the window has a location while it is being sized.
            setLocation(dim.width/2, dim.height/2);
            pack();
            Dimension size = getSize();
            // Centres the packed window, e.g. a 1280x1024 screen and a 400x300 frame give (440,
            // 362); it is clamped to 0 when larger than the screen.
            int x = dim.width/2 - size.width/2;
            int y = dim.height/2 - size.height/2;
            if (x < 0) x = 0;
            if (y < 0) y = 0;
            setLocation( x , y );
        }
	/*
	 * Register for events on the buttons and text fields
	 */
	ActionL al = new ActionL();
	registerButton.addActionListener(al);
	resetButton.addActionListener(al);
	okButton.addActionListener(al);
	exitButton.addActionListener(al);
	nameTF.addActionListener(al);
	/* 
         * pamTF only exists when the PAM dialog is displayed
	 */
	if (displayPAMdialog) {
	    pamTF.addActionListener(al);
	}
	/*
	 * Come up with an Admin object, make sure that the 
	 * token really isn't already registered.
	 */

	uta = Admin.getAdmin("/etc/opt/SUNWut/utadmin.conf");
	// With no Admin object, the only way out is the error card with EXIT, and the PAM thread is
	// never started, so the frame is shown here.
	if (uta == null) {
	    showError(rb.getString("Errors.AdminServer") + "\n" + 
		      rb.getString("Errors.PleaseContact"), 
		      EXIT);
	    setVisible(true);
	    return;
	}
	
	// An unknown token (null) goes on to registration; a denied or already mapped token goes to
	// the error card with EXIT.
	RawToken tk = uta.getRawToken(id);
	if (tk != null) {
	    if (tk.enabled.equals("denied")) {
		showError(rb.getString("Errors.DisabledToken") + "\n" +
			  rb.getString("Errors.PleaseContact"), EXIT);
	    } else if (uta.rawTokenIDtoLogicalTokenID(tk.getID()) != null) {
		showError(rb.getString("Errors.AlreadyRegistered") + "\n" +
			  rb.getString("Errors.PleaseContact"), EXIT);
	    }
	}

	// In PAM mode the frame stays hidden until the PAM thread sends its first message.
	if (displayPAMdialog) {
	    pamAuthCallback =  new PamAuthCallback(this);
	    pamAuthenticateThread = new Thread(
                                   new PamAuthenticate(pamServiceName,
						       pamAuthCallback));
	    pamAuthenticateThread.start();
	} else {  // bring up the main dialog box
	    setVisible(true);
	}
    }
    
    private void usage() {
	System.err.print(rb.getString("Errors.CommandLine.Usage") + "\n");
    }
    
    /**
     * Fills the first placeholder of the bundle message with the offending option character.
     */
    private String simple_msg(String msg, char c) { 
	
	return MessageFormat.format(rb.getString(msg), String.valueOf(c));
    }
    
    /*
     * Simplified way to add GUI components
     */
    private void gridBagAdd(Container panel,
			    Component component,
			    int x,
			    int y,
			    int width,
			    int height,
			    int anchor,
			    int top,
			    int left,
			    int bottom,
			    int right,
			    int fill,
			    int wx,
			    int wy) {
	
	GridBagConstraints cc = new GridBagConstraints();

	cc.gridx = x;
	cc.gridy = y;
	cc.gridwidth=width;
	cc.gridheight=height;
	cc.anchor=anchor;
	// Insets are set only if some side is positive; otherwise the default insets of
	// GridBagConstraints are kept.
	if (top > 0 || left > 0 || bottom  > 0 || right > 0)
	    cc.insets = new Insets(top, left, bottom, right);
	cc.fill=fill;
	// Integer weights are widened to double; every caller here passes 0.
	cc.weightx=wx;
	
	cc.weighty=wy;
	
	panel.add(component, cc);
    }

    
    /*
     * Display an error message and switch to the error panel.
     * The "action" parameter tells the action handler what to do.
     * A value of FLIP_CARD means to go back to the registration
     * dialog, a value of EXIT means to exit.
     */
    private void showError(String msg, int action) {
	
	// Must be set before the card flips, because the OK handler reads it.
	this.okAction = action;   // remember what to do on ok action
	
	errorMessage.set_text(msg);
	
	CardLayout c = (CardLayout)cardHolder.getLayout();
	c.show(cardHolder, "errorCard");
    }

    /*
     * All the hard work is done here.
     */
    private void doRegister() {
	
	Object serv;

	String id = tokenLabel.getText();

	/*
	 * Register the token
	 */
	serv = uta.addSimpleUser2(id, SERVER_NAME, SERVER_PORT,
			nameTF.getText().trim(), null);
	// On failure it returns to the form with FLIP_CARD so the user can try again.
	if (serv == null) {
	    showError(rb.getString("Errors.CouldntRegister"), FLIP_CARD);
	    uta.closeConnection();
	    return;
	}
	uta.closeConnection();
	// Runs on the caller's thread, so the 2-second sleep blocks it; the process then exits.
	showError(rb.getString("GUI.RegConfirmation"), EXIT);
	try {
	    Thread.sleep(2000);
	} catch (InterruptedException e) {}
	System.exit(0);
    }


    
    /*
     * Action handler for the buttons and text fields
     */
    class ActionL implements ActionListener {

	public void actionPerformed(ActionEvent e) {

	    /*
	     *  Make sure the fields are filled out
	     */
	    Object source = e.getSource();
	    //check if it was preinit interaction
	    if ((source == registerButton || source == pamTF) &&
		pamDialogStatus == PAM_IN_PROGRESS){
		if (pamTF.getText().trim().length()== 0) {
		    showError(rb.getString("Errors.FieldsNotFilledOut"),
			      FLIP_CARD);
		}else {
		    pamAuthCallback.putPamResponse(pamTF.getText().trim());
		    pamNONInteractiveCap.setText("");
		    pamTF.setEnabled(false);
		    focusOnAuthDialog = true;
		}
	    }
	    else if (source == resetButton) {
		nameTF.setText("");
		if (pamDialogStatus == PAM_IN_PROGRESS){
		    // Echo is cleared before the text, so a later prompt starts in plain mode until
		    // prepfield() sets it again.
		    pamTF.setEchoChar((char)0);
		    pamTF.setText("");
		    pamNONInteractiveCap.setText("");
		    pamAuthCallback.restart();
		    nameTF.requestFocus();
		    focusOnAuthDialog = false;
		}
	    } 
	    else if (source == okButton) {
		if (okAction == FLIP_CARD) {
		    CardLayout c = (CardLayout)cardHolder.getLayout();
		    c.show(cardHolder, "mainCard");
		    // Returns focus to the PAM field only while authentication is still pending.
		    if (pamDialogStatus == PAM_IN_PROGRESS)
			pamTF.requestFocus();
		}
		else if (okAction == EXIT) {
		    if (uta != null) uta.closeConnection();
		    System.exit(1);
		}
	    }
	    else if (source == pamTF ||
		     (source == registerButton &&
		      pamDialogStatus == PAM_IN_PROGRESS)) {
		pamAuthCallback.putPamResponse(pamTF.getText().trim());
		pamNONInteractiveCap.setText("");
		pamTF.setEnabled(false);
		focusOnAuthDialog = true;
	    } else if (source == nameTF && pamDialogStatus == PAM_IN_PROGRESS){
		focusOnAuthDialog = true;
		pamTF.requestFocus();
	    } else if (source == registerButton || source == nameTF) {
		// A blank or whitespace-only name is rejected before any server call.
		if (nameTF.getText().trim().length() == 0) {
		    showError(rb.getString("Errors.InvalidUsername"),
			      FLIP_CARD);
		    return;
		}
		// Registers off the event thread, so the confirmation is drawn while doRegister waits.
		new Thread() {
		    public void run() {
			doRegister();
		    }
		}.start();
	    } else if (source == exitButton) {
		if (uta != null) uta.closeConnection();
		if (displayPAMdialog)
		    pamAuthCallback.shutdown();
		System.exit(0);
	    }
	}
    }
    
   /**
     * This callback gets activated from the non-event thread.
     * It needs to update visual components.
     */
    public static class PamAuthCallback extends AbstractPamAuthCallback{

	private final RegisterGUI gui;

	public PamAuthCallback(RegisterGUI gui) {
	    this.gui = gui;
	}
	
	/**
	 * PAM style codes: 1 hidden prompt, 2 echoed prompt, 3 error, 4 info; any other code shows a
	 * localized system error.
	 */
	public void pamMsgCallbackNotify(final String msg, final int msgType) {
	
		String text = msg;
		Label updateThis = null;
		
		switch(msgType) {			
		case PamAuthenticate.PAM_PROMPT_ECHO_ON:
		    updateThis = gui.pamInteractiveCap;
			prepfield(gui.pamTF, true, gui.focusOnAuthDialog);
		    break;
		case PamAuthenticate.PAM_PROMPT_ECHO_OFF:
		    updateThis = gui.pamInteractiveCap;
			prepfield(gui.pamTF, false, gui.focusOnAuthDialog);
		    break;
		case PamAuthenticate.PAM_ERROR_MSG:
		    updateThis = gui.pamNONInteractiveCap;
		    updateThis.setForeground(Color.red);
		    break;
		case PamAuthenticate.PAM_TEXT_INFO:
		    updateThis = gui.pamNONInteractiveCap;
		    updateThis.setForeground(Color.black);
		    break;
		default:
		    // Not documented case
		    updateThis = gui.pamNONInteractiveCap;
		    updateThis.setForeground(Color.red);
		    text = gui.rb.getString("Errors.SystemError");
		    System.err.println("RegisterGUI error: unknown PAM " +
                        "message style " + msgType); 
		}
	    // The first message makes the frame visible, and pack() resizes it to fit the new caption.
	    updateThis.setText(localize(text));
	    gui.pack();
	    gui.setVisible(true);
	}

    
	// Required to satisfy base class
	protected void completedCallbackNotify(int status) {
				
	    // PAM_AUTH_ERR keeps the dialog open for another try; PAM_SUCCESS hides the PAM controls and
	    // registers at once if a name is already entered.
	    switch(status) {
	    case PamAuthenticate.PAM_AUTH_ERR:
		gui.pamNONInteractiveCap.setText(
                    gui.rb.getString("Errors.InvalidUsername"));
		gui.pack();
		break;
		
	    case PamAuthenticate.PAM_SUCCESS:
		// Stores 0, which takes the action handler out of its PAM-pending branches.
		gui.pamDialogStatus = status;
		gui.authLabel.setVisible(false);
		gui.pamInteractiveCap.setVisible(false);
		gui.pamTF.setVisible(false);
		if ( gui.nameTF.getText().trim().length() == 0) {
		    gui.nameTF.requestFocus();
		} else {
		    gui.doRegister();
		}
		break;
		
	    default:
		System.err.println("Unknown pam status: " + status);
		break;
	    }
	}
    
	// PAM messages are shown unchanged
	private String localize(final String s) {
	    return s;
	}
	
	private void prepfield(TextField field, boolean plaintext, boolean focus){
	    // Echo is cleared first so the old reply is wiped in plain mode before a hidden prompt
	    // masks it with '*'.
	    field.setEchoChar((char)0);
	    field.setText("");
	    if (!plaintext)
                field.setEchoChar('*');
	    field.setEnabled(true);
	    if (focus)
		field.requestFocus();	
	}
    }
}

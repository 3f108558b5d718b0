/*
 * Simulates the gui_auth conversation in memory, with no pipes or helper process. init builds a
 * fixed list of three challenges, and each login call first records the input against the last
 * challenge sent. It then either sends the next challenge as a DATA message or, once all have been
 * sent, grades the inputs and replies with DISCONNECT. The step field links the calls, commit and
 * abort only reset it, and the session id is always "1234".
 */
package com.sun.ut.service.authentication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Mockup implementation of the LoginModule. Implements a simple
 * authentication user interface. A successful login must provide the user name
 * "admin".
 */
public class LoginModuleMockup
    extends LoginModule
{
    private static final String ENTER_USER_NAME = "Please enter user name:";
    
    private static final String ENTER_PASSWORD = "Password:";
    
    private static final String USER_NAME = "admin";
    
    private static final String PASSWORD = "admin";

    /**
     * Number of challenges handed out so far; the challenge at step-1 is the one the next input
     * answers.
     */
    private int step;
    
    private List challenges;
    
    public void init()
    {
        step = 0;
        challenges = new ArrayList();
        
        // Example with username and PIN as challenge items.
        Challenge challenge;
        // This is the only challenge with an answer, so it is the only one graded; like the PIN,
        // it refuses empty input.
        challenge = new Challenge(ENTER_USER_NAME, PamMessage.PAM_PROMPT_ECHO_ON, USER_NAME, false);
        challenges.add(challenge);
        challenge = new Challenge("PIN for challenge 8234:", PamMessage.PAM_PROMPT_ECHO_OFF, null, false);
        challenges.add(challenge);
        
        // Example with biometric authentication.
        challenge = new Challenge("Fingerprint required. Scan right thumb:", PamMessage.PAM_TEXT_INFO, null);
        // The three-argument constructor allows empty input, and with no answer, any input passes.
        challenges.add(challenge);
    }
    
    public void commit()
    {
        step = 0;
    }
    
    public void abort()
    {
        step = 0;
    }

    /**
     * A mockup implementation. Always returns true!
     * @return true.
     * @see com.sun.ut.service.authentication.LoginModule
     */
    public boolean isAlive()
    {
        return true;
    }
    
    /**
     * Mockup implementation of login(). A successful login must provide the user name
     * "admin".
     * @see com.sun.ut.service.authentication.LoginModule
     */
    public AuthenticationMessage login(String input)
    {
        AuthenticationMessage authMsg = null;
        String id = "1234";
        String pamMsg = null;
        
        if (step > 0)
        {
            // Save input of previous challenge.
            Challenge challenge = (Challenge)challenges.get(step-1);
            challenge.setInput(input);
            // Empty input to a challenge that needs one rolls step back, so the same prompt is
            // sent again below and the next call overwrites the stored empty input.
            if (!challenge.isEmptyInputAllowed() &&
                ((input == null) || (input.length() <= 0)))
            {
                // Send the challenge again. Input is required; the next input replaces the empty one.
                step--;
            }
        }
        
        // Reached after the last challenge was sent and answered; step is not advanced on this
        // path, so later calls keep grading until init, commit or abort resets it.
        if (step >= challenges.size())
        {
            // Check all challenges with correct answer.
            Iterator it = challenges.iterator();
            // Success is assumed and replaced by "09 " at the first graded challenge whose input
            // is missing or differs. Trace: for inputs null, "admin", "1234", "", the first three
            // calls return the three prompts and the fourth grades only the user name, which
            // matches, so it succeeds.
            pamMsg = PamMessage.PAM_SUCCESS + " " + USER_NAME;
            while (it.hasNext())
            {
                Challenge challenge = (Challenge)it.next();
                if (challenge.getAnswer() == null)
                {
                    // Challenges without answer are only informational.
                    continue;
                }
                else if (challenge.getInput() == null)
                {
                    pamMsg = "09 ";
                    break;
                }
                else if (challenge.getAnswer().compareTo(challenge.getInput()) != 0)
                {
                    pamMsg = "09 ";
                    break;
                }
            }
            
            authMsg = new AuthenticationMessage(AuthenticationMessage.DISCONNECT, id, pamMsg);
            return authMsg;
        }
        else
        {
            Challenge challenge = (Challenge)challenges.get(step);
            // The payload is a PamMessage type constant, a space, then the prompt text, the form
            // PamMessage splits.
            pamMsg =  challenge.getType() + " " + challenge.getMessage();
            authMsg = new AuthenticationMessage(AuthenticationMessage.DATA, id, pamMsg);
        }
        
        step++;
        
        return authMsg;
    }
    
    /**
     * One prompt with its PamMessage type, its expected answer (null when not graded) and the last
     * input recorded for it.
     */
    class Challenge
    {
        private String message;
        
        private String type;
        
        private String answer;
        
        private String input;
        
        private boolean allowEmptyInput;
        
        public Challenge(String message, String type, String answer)
        {
            this.message = message;
            this.type = type;
            this.answer = answer;
            allowEmptyInput = true;
        }
        
        public Challenge(String message, String type, String answer, boolean allowEmptyInput)
        {
            this.message = message;
            this.type = type;
            this.answer = answer;
            this.allowEmptyInput = allowEmptyInput;
        }
        
        public String getMessage()
        {
            return message;
        }
        public String getType()
        {
            return type;
        }
        public String getAnswer()
        {
            return answer;
        }
        
        public String getInput()
        {
            return input;
        }
        
        public void setInput(String input)
        {
            this.input = input;
        }
        
        public boolean isEmptyInputAllowed()
        {
            return allowEmptyInput;
        }
    }
}

/*
 * Subclasses StartSessionClient without overriding anything, so it behaves exactly like its parent
 * and only passes constructor arguments through.
 */
package auth.module.StartxlationSession;

import auth.module.StartSession.StartSessionClient;
import auth.sdk.AccessControl;
import auth.sdk.Authentication;

public class StartxlationSessionClient extends StartSessionClient {

    public StartxlationSessionClient(AccessControl access,
				     Authentication module,
				     String rawname,
				     String logicalname,
				     String sessionType,
				     String sessionOptions) {
	// All six arguments go up in the order received; nothing is checked or stored here.
	super(access, module, rawname, logicalname, sessionType, sessionOptions);
    }
}

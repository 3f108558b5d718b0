/*
 * Wraps an external kioskdesc command and parses its text output into descriptor, kiosk and
 * application objects. getKioskDesc stores option, type and an optional descriptor id in fields,
 * calls the inherited run, and returns the inherited output message; getElements builds the
 * command line from those same fields. getKioskDescriptors makes one list call and then one print
 * call per listed id, and feeds each print output to getKioskDescriptor. getKiosk parses a kiosk
 * configuration text against descriptor lists that are already loaded, and passes each application
 * list entry to getApplication. All parsing reads newline-separated KEY=value lines, and
 * StringTokenizer drops empty lines before any key check.
 */
package com.sun.ut.service.command;

import com.sun.ut.service.Kiosk;
import com.sun.ut.service.KioskApplication;
import com.sun.ut.service.KioskDescriptor;
import com.sun.ut.service.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class KioskDesc extends Task {

    /**
     * Executable path, always the first element returned by getElements.
     */
    private static final String KIOSKDESC_CMD = "/opt/SUNWkio/bin/kioskdesc";

    // command options
    public static final String PRINT_OPTION = "print";
    public static final String LIST_OPTION = "list";

	/**
	 * Type flags passed to the command; getKioskDescriptor compares against SESSION_TYPE to decide
	 * whether to build recommendations.
	 */
	public static final String SESSION_TYPE = "-s";
	public static final String APPLICATION_TYPE = "-a";

    // member vars
    private String option;
	/**
	 * Together with option and descriptor, every getKioskDesc call overwrites this, so getElements
	 * reflects only the most recent call.
	 */
	private String type;
    private String descriptor;

    /**
     * default constructor
     */
    public KioskDesc() {
        super();
    }

    /**
     * Leaves descriptor null, so the command line carries no descriptor id until getKioskDesc sets
     * one.
     */
    public KioskDesc(String option, String type) {
        this.option = option;
		this.type = type;
    }

    /**
     * Sets the <code>option</code> for the kioskdesc command.
     */
    public void setOption(String option) {
        this.option = option;
    }

    /**
     * Gets the <code>option</code> for the kioskdesc command.
     */
    public String getOption() {
        return this.option;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Builds the kioskdesc command line elements.
     */
    public String[] getElements() {

        // The order is fixed: executable, option, type, descriptor, and null values are skipped.
        // For getKioskDesc("print", "-s", "unittest") the array is the executable followed by
        // print, -s, unittest; with all three null it holds the executable alone.
        ArrayList list = new ArrayList();
        list.add(KIOSKDESC_CMD);

        if(null != this.option) {
            list.add(this.option);
        }
		
        if(null != this.type) {
            list.add(this.type);
        }

        if(null != this.descriptor) {
            list.add(this.descriptor);
        }

        String[] command = new String[list.size()];
        command = (String[]) list.toArray(command);

        return command;
    }

    /**
     * Executes the kioskdesc command for the provided option.
     */
    public String getKioskDesc(String option, String type) {

        this.option = option;
		this.type = type;
        // Clearing descriptor stops an id from an earlier print call from being appended to this
        // list-style command.
        this.descriptor = null;
        // The result is the output message the inherited run leaves behind, read immediately
        // afterwards.
        this.run();

        return this.getOutputMsg();
    }

    /**
     * Executes the kioskdesc command for the provided option and descriptor.
     */
    public String getKioskDesc(String option, String type, String descriptor) {

        this.option = option;
		this.type = type;
        this.descriptor = descriptor;
        this.run();

        return this.getOutputMsg();
    }

    /**
     * Retrieves a Kiosk object based on a kioskdesc output message.
     */
    public Kiosk getKiosk(String contents) throws ServiceException {

        // Each call runs the command once to list ids and once more per id, so loading both types
        // costs two list runs plus one print per descriptor.
        List sessionDescriptors = getKioskDescriptors("-s");
		
        List appDescriptors = getKioskDescriptors("-a");

        return getKiosk(sessionDescriptors, appDescriptors, contents);
    }

    /**
     * Retrieves a list of KioskDescriptors of the specified type.
     */
    public List getKioskDescriptors(String type) {

        List descriptors = new ArrayList();

        String result = getKioskDesc("list", type);

        // Each non-empty line of the list output is taken as one descriptor id and printed with
        // the same type flag.
        StringTokenizer strtok = new StringTokenizer(result,"\n");
        while(strtok.hasMoreTokens()) {

            String id = strtok.nextToken();
            String lines = getKioskDesc("print", type, id);

            descriptors.add(getKioskDescriptor(id, lines, type));
        }

        return descriptors;
    }

    /**
     * Retrieves a Kiosk object based on a kioskdesc output message and the provided KioskDescriptor entries.
     */
    public Kiosk getKiosk(List sessionDescriptors, 
                          List appDescriptors, 
                          String kioskString) throws ServiceException {

        // An empty session list is rejected before parsing, since no KIOSK_SESSION value could
        // then resolve.
        if(0 >= sessionDescriptors.size()) {
            throw new ServiceException("kiosk_no_session_descriptors_alert", "No session descriptors found. At least one is required for Kiosk Mode!", 0);
        }

        KioskDescriptor sessionDescriptor = null;
        String timeout = null;
        String maxCPU = null;
        String maxVM = null;
        String maxFiles = null;
        String maxFileSize = null;
        String locale = null;
        String args = null;
        List applications = new ArrayList();

        boolean applist = false;
        StringTokenizer tokenizer = new StringTokenizer(kioskString,"\n");
        while(tokenizer.hasMoreTokens()) {

            String line = tokenizer.nextToken();
            // Lines are trimmed here, unlike in getKioskDescriptor, so indented keys still match.
            line = line.trim();

            // The trailing = keeps this from matching the longer KIOSK_SESSION_ keys below. The id
            // is compared with descriptor ids by equals, and an unknown id throws with that id as
            // the message argument.
            if(line.startsWith("KIOSK_SESSION=")) {
                String id = line.substring(line.indexOf("=")+1);
                for(int i=0; i<sessionDescriptors.size(); i++) {
                    KioskDescriptor desc = (KioskDescriptor) sessionDescriptors.get(i);
                    if(id.equals(desc.getId())) {
                        sessionDescriptor = desc;
                        break;
                    }
                }

                if(null == sessionDescriptor) {
                    String[] arguments = { id };
                    throw new ServiceException("kiosk_no_session_descriptor_alert",
                                               arguments,
                                               "No Kiosk session descriptor found with id: " + id,
                                               0
                                               );
                }
            }
            else if(line.startsWith("KIOSK_SESSION_TIMEOUT_DETACHED=")) {
                timeout = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LIMIT_CPU=")) {
                maxCPU = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LIMIT_VMSIZE=")) {
                maxVM = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LIMIT_DESCRIPTORS=")) {
                maxFiles = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LIMIT_FILESIZE=")) {
                maxFileSize = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LOCALE=")) {
                locale = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_ARGS=")) {
                args = line.substring(line.indexOf("=")+1);
                // Only the session args lose their enclosing quotes here; for example "-a -b"
                // becomes -a -b.
                args = stripQuotes(args);
            }
            else if(line.startsWith("KIOSK_SESSION_APPLIST=")) {
                // The applist key turns on application parsing: from here on, every line that
                // reaches the applist check, including the text after = on this line, goes to
                // getApplication. An empty value skips to the next line, so no empty entry is
                // parsed.
                applist = true;
                if(line.length() <= (line.indexOf("=")+1)) {
                    continue;
                }
                line = line.substring(line.indexOf("=")+1);
            }

            if(applist) {
                applications.add(getApplication(appDescriptors, line));
            }
        }

        // Reached when the contents had no KIOSK_SESSION line at all; an unmatched id has already
        // thrown above.
        if(null == sessionDescriptor) {
            throw new ServiceException("kiosk_session_descriptor_unconfigured", "Kiosk session descriptor is not configured!", 0);
        }

        return new Kiosk(sessionDescriptor,
                         timeout,
                         maxCPU,
                         maxVM,
                         maxFiles,
                         maxFileSize,
                         locale,
                         args,
                         applications);
    }

    /**
     * Retrieves a KioskDescritor object based on the provided informaiton from kioskdesc.
     */
    public KioskDescriptor getKioskDescriptor(String id, String desc, String descType) {
        // Lines are not trimmed and values keep their quotes, so KIOSK_SESSION_LABEL="Unit Test"
        // gives a label that includes the quote characters. Session and application label, icon
        // and description keys fill the same variables.
        List recList = new ArrayList();
        String label = null;
        boolean launcher = false;
        String icon = null;
        String description = null;
        String timeout = null;
        String maxCPU = null;
        String maxVM = null;
        String maxFiles = null;
        String maxFileSize = null;
        String locale = null;
        String args = null;

        StringTokenizer st = new StringTokenizer(desc, "\n");
        while (st.hasMoreTokens()) {

            String line = st.nextToken();

            if (line.startsWith("KIOSK_SESSION_LABEL=") || 
                line.startsWith("KIOSK_APP_LABEL=") )  {
                label = line.substring(line.indexOf("=")+1);
            }
            else if (line.startsWith("KIOSK_SESSION_APPLAUNCHER=")) {
                // Only the key's presence sets this; its value, even an empty one, is never read.
                launcher = true;
            }
            else if ((line.startsWith("KIOSK_SESSION_ICON=")) ||
                (line.startsWith("KIOSK_APP_ICON=")))   {
                icon = line.substring(line.indexOf("=")+1);
            }
            else if ((line.startsWith("KIOSK_SESSION_DESCRIPTION=")) ||
                (line.startsWith("KIOSK_APP_DESCRIPTION=")))   {
                description = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_TIMEOUT_DETACHED=")) {
                timeout = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LIMIT_CPU=")) {
                maxCPU = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LIMIT_VMSIZE=")) {
                maxVM = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LIMIT_DESCRIPTORS=")) {
                maxFiles = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LIMIT_FILESIZE=")) {
                maxFileSize = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_LOCALE=")) {
                locale = line.substring(line.indexOf("=")+1);
            }
            else if(line.startsWith("KIOSK_SESSION_ARGS=")) {
               args = line.substring(line.indexOf("=")+1);
            }
        }

        // Without a label key, the id also serves as the label.
        if(null == label) {
            label = id;
        }

        Kiosk recommendations = null;
        // Only the session type gets a recommendations Kiosk, built from the same limit keys
        // getKiosk reads but with no descriptor and no application list; for other types it stays
        // null. descType must be non-null here.
        if (descType.equals(SESSION_TYPE)) 
        {
            recommendations = new Kiosk(null,
                         timeout,
                         maxCPU,
                         maxVM,
                         maxFiles,
                         maxFileSize,
                         locale,
                         args,
                         null);
        }

        return new KioskDescriptor(id, label, launcher, icon, description, recommendations);
    } 

    /**
     * Parses and retrieves a KioskApplication based on the provided information.
     */
    private KioskApplication getApplication(List appDescriptors, String line) throws ServiceException {

        // Parses an entry of the form type:name:mode;args. Tracing exec:/path/to/app:auto;-args:
        // the first colon is at 4, giving type exec; the rest, /path/to/app:auto;-args, has its
        // colon at 12, so the name /path/to/app is a path; auto;-args then splits at the semicolon
        // into mode auto and args -args.
        KioskDescriptor appDescriptor = null;
        String path = null;
        String descType = null;
        String mode = null;
        String appArgs = null;

        // keep the unparsed entry for error reporting
        String originalLine = line;

        int index = line.indexOf(":");

        if(index > 0) {

            // The type is kept only if the text before the first colon starts with desc or exec;
            // otherwise it stays null and the entry is rejected below.
            if( (line.startsWith("desc")) ||
                (line.startsWith("exec")) ) {
                descType = line.substring(0, index);
            }

            if(line.length() > index + 1) {

                line = line.substring(index + 1);

                if((index = line.indexOf(":")) > 0) {

                    String appName = line.substring(0, index);
                    // A name that does not start with / is a descriptor id that must exist in
                    // appDescriptors; a leading / marks a direct executable path.
                    if (!appName.startsWith("/")) {
                        String id = appName;
                        for(int i=0; i<appDescriptors.size(); i++) {
                            KioskDescriptor desc = (KioskDescriptor) appDescriptors.get(i);
                            if(id.equals(desc.getId())) {
                                appDescriptor = desc;
                                break;
                            }
                        }

                        if (null == appDescriptor) {
                            String[] arguments = { id };
                            throw new ServiceException("kiosk_no_app_descriptor_alert",
                                                       arguments,
                                                       "No Kiosk application descriptor found with id: " + id,
                                                       0
                                                       );
                        }
                    } else {
                        path = appName;
                    }

                    if(line.length() > index + 1) {

                        line = line.substring(index + 1);

                        // A missing semicolon leaves mode null and so invalidates the entry; a
                        // semicolon with nothing after it leaves appArgs null.
                        if((index = line.indexOf(";")) > 0) {

                            // Accepted modes begin with user, auto or critical; anything else
                            // leaves mode null.
                            if( (line.startsWith("user")) ||
                                (line.startsWith("auto")) || 
                                (line.startsWith("critical")) ) {
                                mode = line.substring(0, index);
                            }

                            if(line.length() > index + 1) {
                                appArgs = line.substring(index + 1);
                            }
                        }
                    }
                }
            }
        }

        // Needs a resolved descriptor or path, a type and a mode; originalLine is reported so the
        // message shows the whole entry rather than the consumed remainder.
        if( ((null == appDescriptor) && (null == path)) ||
            (null == descType) ||
            (null == mode) ) {

            String[] arguments = { originalLine };
            throw new ServiceException("kiosk_invalid_application_alert", arguments,
                                       "Invalid Kiosk application list entry: " + originalLine,
                                       0
                                       );
        }

        KioskApplication application = null;
        // Exactly one of appDescriptor and path is set at this point. The descriptor form carries
        // no type, while the path form carries the parsed type.
        if (null != appDescriptor) {
            application = new KioskApplication(appDescriptor,
                                               mode, appArgs);
        }

        if (null != path) {
            application = new KioskApplication(path,
                                               descType,
                                               mode, appArgs);
        }


        return application;
    }


    /**
     * Removes one pair of enclosing double quotes only when no other quote lies inside: "-a -b"
     * becomes -a -b, while "a" "b" and a lone " come back unchanged. Null is returned as null.
     */
    private static String stripQuotes(String string) {
        if (null == string) {
            return string;
        }

        if (string.length() > 1 && string.startsWith("\"") && string.endsWith("\"")) {
            String content = string.substring(1, string.length()-1);

            // If the string contains additional quotes, then we did not
            // strip begin and end quotes. We must pair the quotes.
            if (content.indexOf('\"') == -1) {
                string = content;
            }
        }

        return string;
    }

}

package auth.sdk;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ParseOptions is a utility class to provide the functionality of
 * reading command line options in UT.
 *
 * See the C language manual page for getopt(3C) for a
 * discussion of the rules for producing and parsing command-line options.
 *
 * @see java.util.Vector
 * @see java.util.Hashtable
 * @see java.util.Enumeration
 */
public class ParseOptions {
    private Hashtable options;
    private Vector flags = new Vector();
    /**
     * keys() resets it and each getValue() advances it, which means values must be read in exactly
     * the order keys() enumerates them.
     */
    private int currentIndex = 0;

    /** index in args of the first non-option argument */
    public int optind;
    /**
     * Starts true and is cleared only when parse() finishes without an unknown option or a missing
     * argument.
     */
    public boolean error = true;
    public char errorOpt = '-';
    /** The array of String arguments */
    public Vector args;

    /**
     * Construct a ParseOptions.
     *
     * @param input the command line as one String; text in single quotes
     * is kept as one argument
     * @param optstring the string that describes the command line options
     * to parse.  optstring is a string of recognized option letters;
     * if a letter is followed by a colon, then that option takes an argument
     * which can optionally be separated from it by white space.
     * The parser will understand bundled options
     * and single-dash prepended commands-line options.
     */
    public ParseOptions(String input, String optstring) {
        args = new Vector();
        // Space and quote delimiters come back as tokens, so quoting can be tracked. Example: -o
        // 'a b' c gives the args "-o", "a b", "c".
        StringTokenizer st = new StringTokenizer(input, " '", true);
        String delim = null;
        boolean inquote = false;

        try {
            while (st.hasMoreTokens()) {
                String token;

                if (delim == null) {
                    token = st.nextToken();
                }

                else {
                    // nextToken(delim) also switches the tokenizer's delimiter set. Inside quotes
                    // only "'" delimits, so spaces stay in the token. The closing quote restores "
                    // '". Empty quotes '' add no argument.
                    token = st.nextToken(delim);
                    delim = null;
                }

                // Space tokens are dropped, so runs of spaces never produce empty arguments.
                if (token.equals(" ")) {
                }

                else if (token.equals("'")) {
                    if (inquote) {
                        inquote = false;
                        delim = " '";
                    }

                    else {
                        inquote = true;
                        delim = "'";
                    }
                }

                else {
                    args.addElement(token);
                }
            }
        }

        catch (NoSuchElementException e) {
            // The arguments collected so far are still parsed.
            e.printStackTrace();
        }

        parse(optstring);
    }

    /**
     * Construct a ParseOptions.
     *
     * @param a the String array of the command line arguments
     * @param optstring the string that describes the command line options
     * to parse.  optstring is a string of recognized option letters;
     * if a letter is followed by a colon, then that option takes an argument
     * which can optionally be separated from it by white space.
     * The parser will understand bundled options
     * and single-dash prepended commands-line options.
     */
    public ParseOptions(String[] a, String optstring) {
        args = new Vector(a.length);

        for (int i = 0; i < a.length; i++) {
            args.addElement(a[i]);
        }

        parse(optstring);
    }

    /**
     * This procedure stores each command-line option into a
     * Hashtable for future retrieval.
     *
     * @param optstring the string that describes the command line options
     * to parse.
     * 
     * optind is set to the index of the first argument that does not
     * start with a dash.
     * 
     * error is left true when an option not in optstring is found, or an
     * option that requires an argument has none; the option character is
     * assigned to errorOpt and a '?' flag is stored.
     * 
     * The user of this parser should wrap the parsing code with this block:
     * 
     * <pre>
     * if (po.error) {
     *     error("Invalid option: -"+po.errorOpt, me);
     * }
     * </pre>
     */
    private void parse(String optstring) {
        int optloc;
        options = new Hashtable();

        for (optind = 0; optind < args.size(); optind++) {
            // Stops at the first argument not starting with '-', an empty one included. optind then
            // indexes that argument, and the rest are operands.
            if (!((String) args.elementAt(optind)).startsWith("-")) {
                error = false;

                /**
                 * Does not look like an option
                 */
                return;
            }

            else if (((String) args.elementAt(optind)).length() == 1) {
                // A lone "-" is skipped and parsing continues with the next argument.
                continue;
            }

            for (optloc = 1;
                 optloc < ((String) args.elementAt(optind)).length();
                 optloc++) {
                char optchar = ((String) args.elementAt(optind)).charAt(optloc);
                int loc = optstring.indexOf(optchar);

                if (loc == -1) // Unrecognized option
                {
                    // Flag the program about it. Set errorOpt
                    errorOpt = optchar;
                    // Unknown letter: parsing stops with error still true and optind on the
                    // offending argument.
                    put(new Character('?'), new Boolean(true));
                    return;
                }

                else if ((optstring.length() - 1 > loc) &&
                        (optstring.charAt(loc + 1) == ':')) {
                    // Requires an argument
                    if (((String) args.elementAt(optind)).length() - 1 > optloc) {
                        // Attached argument: "-ofile" stores "file" for 'o'. The rest of the word
                        // is consumed, hence the break below.
                        put(new Character(optchar),
                                ((String) args.elementAt(optind)).substring(optloc +
                                        1));
                    }

                    else if ((args.size() - 1) > optind) {
                        // Separate argument: "-o file" stores the next element and advances optind
                        // past it.
                        put(new Character(optchar), args.elementAt(++optind));
                    }

                    else // It was the last argument, so its value is missing
                    {
                        // The option was the last argument, so its value is missing. Parsing stops
                        // with error still true.
                        errorOpt = optchar;
                        put(new Character('?'), new Boolean(true));
                        return;
                    }

                    break;
                }

                // A flag without an argument is stored as Boolean true. Bundled "-ab" stores 'a'
                // and 'b' separately.
                put(new Character(optstring.charAt(loc)), new Boolean(true));
            }
        }

        // Reached only when every argument was an option; optind then equals args.size().
        error = false;
    }

    /**
     * Add an option or flag and its value to the option table.
     */
    public void put(Object flag, Object value) {
        flags.addElement(flag);

        int num = flags.size() - 1;
        // The key combines the flag with its sequence number, so repeated options keep every
        // value. Example: "-a -r card -r pseudo" stores "a-0"=true, "r-1"="card", "r-2"="pseudo".
        String key = flag.toString() + "-" + String.valueOf(num);
        currentIndex = num;
        options.put(key, value);
    }

    /**
     * Return an Enumeration of the options.
     */
    public Enumeration keys() {
        // Resets the shared cursor. Flags come back in the order they were put.
        currentIndex = 0;

        return flags.elements();
    }

    /**
     * Find the corresponding argument for the option or flag value.
     *
     * @param  flag  the flag of interest
     * @return the String argument or Boolean matching the flag.
     */
    public Object getValue(Character flag) {
        // Looks up by the cursor position, not by searching for the flag. Pass each flag from
        // keys() in turn; any other call order returns null or the wrong value.
        String key = flag + "-" + String.valueOf(currentIndex);
        currentIndex++;

        return options.get(key);
    }

    /**
     * Test utility.
     */
    public static void main(String[] a) {
        // Self-test: parses the real arguments and a fixed line containing repeated options.
        ParseOptions po = new ParseOptions(a, "abc:do:");
        ParseOptions po2 =
                new ParseOptions("-a -r card -r pseudo -s pseudo -s card:kiosk -r both",
                        "ar:s:");
        ParseOptions[] all = new ParseOptions[2];
        all[0] = po;
        all[1] = po2;

        for (int i = 0; i < all.length; i++) {
            if (all[i].error) {
                System.out.println("test " + i + ": " + "Bad option: " +
                        all[i].errorOpt);

                continue;
            }

            for (Enumeration en = all[i].keys(); en.hasMoreElements(); ) {
                Character key = (Character) en.nextElement();
                Object obj = all[i].getValue(key);

                if (obj instanceof Boolean) {
                    System.out.println("test " + i + ": " + key + " = " +
                            obj);
                }

                else {
                    System.out.println("test " + i + ": " + key + " = " + "\"" +
                            obj + "\"");
                }
            }

            for (int j = all[i].optind; j < all[i].args.size(); j++) {
                System.out.println("test " + i + ": " + "ARG[" + j + "] = " +
                        "\"" + all[i].args.elementAt(j) +
                        "\"");
            }
        }
    }
}

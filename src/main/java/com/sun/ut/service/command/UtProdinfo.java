/*
 * Runs the utprodinfo command through Task and turns its output into package names, a base
 * directory, a list of parameter values or an installed flag. Each query method first overwrites
 * the three fields pkgname, option and params and then calls run, so getElements builds the
 * command line from exactly what that query set. The fields stay set after the call and are shared
 * with the setters, so queries on one object must not run at the same time. A non-zero exit code
 * makes every query except isInstalled throw ServiceException, carrying the command line and the
 * exit code.
 */
package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

import java.util.ArrayList;
import java.util.StringTokenizer;

/*
 * This class provides interface to the "utprodinfo" CLI.
 * The class defines constants used in the parameter elements
 * and APIs to execute the command and return its output.
 */
public class UtProdinfo extends Task {
    
    private static final String UT_PRODINFO_CMD = "/etc/opt/SUNWut/basedir/lib/utprodinfo";
    
    public static final String BASEDIR = "BASEDIR";
    public static final String VERSION = "VERSION";
    public static final String PSTAMP = "PSTAMP";
    public static final String NAME = "NAME";
    public static final String PRODVERS = "PRODVERS";
    public static final String PKGNAME = "PKGNAME";
    public static final String INSTDATE = "INSTDATE";
    public static final String PATCHLIST = "PATCHLIST";
    
    public static final String PRINT_OPTION = "-p";
    public static final String RELOCATE_OPTION = "-r";
    /**
     * Option and value sit in one string, and getElements adds it as one element, so the process
     * receives "-t installed" as a single argument.
     */
    public static final String TEST_OPTION = "-t installed";
    
    /**
     * Any of these three may be null; getElements then leaves that part out.
     */
    private String pkgname;
    private String option;
    private String[] params;
    
    /**
     * Creates an uninitialized object
     */
    public UtProdinfo() {
    }
    
    /**
     * Creates an object initialized with the arguments specified.
     * @param pkgname package name
     * @param option command option 
     * @param params arguments required for the command execution
     */
    public UtProdinfo( String pkgname, String option, String[] params ) {
        this.pkgname = pkgname;
        this.option = option;
        this.params = params;
    }
    
    public void setPackageName( String pkgName ) {
        this.pkgname = pkgName;
    }
    
    public String getPackageName() {
        return pkgname;
    }
    
    public void setOption( String option ) {
        this.option = option;
    }
    
    public String getOption() {
        return option;
    }
    
    public void setParameters( String[] params ) {
        this.params = params;
    }
    
    public String[] getParameters() {
        return params;
    }
    
    /**
     * Returns an array of elements that constitute CLI command
     * and its parameters.
     */
    public String[] getElements() {
        // Elements go in this order: command path, option, package name, then each parameter as
        // its own element. For example, getPackageInfo("pkg", {VERSION}) gives [path, "-p", "pkg",
        // "VERSION"].
        ArrayList list = new ArrayList();
        
        list.add( UT_PRODINFO_CMD );
        if( option != null ) {
            list.add( option );
        }
        if( pkgname != null ) {
            list.add( pkgname );
        }
        if( params != null ) {
            for( int i = 0; i < params.length; i++ ) {
                list.add( params[i] );
            }
        }
        
        String[] command = new String[list.size()];
        command = (String[])list.toArray( command );
        
        return command;
    }
    
    /**
     * Returns all product names installed on the machine
     */
    public String[] getAllPackageNames() throws ServiceException {
        // All three fields are cleared so the command runs with no arguments; without this, values
        // left by an earlier query would be passed along.
        pkgname = null;
        option = null;
        params = null;
        run();
        
        if( getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( getSyntax(), getExitCode() );
        }
        
        ArrayList pkgList = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer( getOutputMsg(), "\n" );
        while( tokenizer.hasMoreTokens() ) {
            String token = tokenizer.nextToken();
            if( token != null ) {
                // Keeps the text before the first space, so "abc def" gives "abc". A line with no
                // space, or one that starts with a space (index 0), is skipped.
                int separatorIndex = token.indexOf( " " );
                if( separatorIndex > 0 ) {
                    pkgList.add( token.substring( 0, separatorIndex ));
                }
            }
        }
        
        String list[] = new String[pkgList.size()];
        
        return (String[])pkgList.toArray( list );
    }
    
    /*
     * Returns base directory for the product
     */
    public String getBaseDirectory( String pkgName ) throws ServiceException {
        pkgname = pkgName;
        option = RELOCATE_OPTION;
        params = null;
        run();
        if( getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( getSyntax(), getExitCode() );
        }
        String result = getOutputMsg();
        // Drops the last character, which is the newline StreamListener appends to each line, so
        // "/opt\n" gives "/opt". Only that final newline is removed from multi-line output. Empty
        // output with exit code 0 makes substring get -1 and throw
        // StringIndexOutOfBoundsException.
        return result.substring( 0, result.length() - 1 );
    }
    
    /*
     * Returns the values of the requested package parameters
     */
    public String[] getPackageInfo( String pkgName, String[] params ) throws ServiceException {
        this.pkgname = pkgName;
        this.params = params;
        option = PRINT_OPTION;
        run();
        
        if( getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( getSyntax(), getExitCode() );
        }
        
        ArrayList pkgInfo = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer( getOutputMsg(), "\n" );
        while( tokenizer.hasMoreTokens() ) {
            String token = tokenizer.nextToken();
            if( token != null ) {
                // Takes the text after the first "=", so "VERSION=x" gives "x". A line with no
                // "=", or one that starts with "=", is added whole. Values come back in output
                // order, one for each non-empty line.
                int separatorIndex = token.indexOf( "=" );
                if( separatorIndex > 0 ) {
                    pkgInfo.add( token.substring( separatorIndex + 1, token.length()));
                } else {
                    pkgInfo.add( token );
                }
            }
        }
        
        String info[] = new String[pkgInfo.size()];
        return (String[])pkgInfo.toArray( info );
    }
    
    /*
     * Returns true if product is installed
     */
    public boolean isInstalled( String pkgName ) {
        // Never throws; a non-zero exit, or a failed start that leaves ERROR_CODE in place, gives
        // false.
        pkgname = pkgName;
        option = TEST_OPTION;
        params = null;
        run();
        
        if( getExitCode() == SUCCESS_CODE ) {
            return true;
        } else {
            return false;
        }
    }
}

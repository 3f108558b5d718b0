package com.sun.ut.console.session;

import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.I18N;
import com.sun.ut.service.Host;
import com.sun.ut.service.ServiceException;
import com.sun.web.ui.model.Option;
import com.sun.web.ui.model.OptionGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchCriteria
    extends BaseHandler
{
    public static final String ALL = "all";
    public static final String DEFAULT_SEARCH_STRING = "*";

    
    /** 
     * Calls to getOptions may return this value.
     * It is built lazily.
     */
    private Option[] filterOptions;
    
    
    /**
     * A value from the set { ALL, present host names }.
     */
    private String filter;

    
    /** 
     *  Free form search string.
     */
    private String searchString;


    /**
     * Choose all servers and wildcard search string.
     */
    public SearchCriteria() {

        // Defaults match cancelSearch(), so isSearchActive() is false for a new instance.
        setFilter(ALL);
        setSearchString(DEFAULT_SEARCH_STRING);
        // Called here to build the host options eagerly; it queries the provider once per instance
        // and the result is cached.
        getOptions();
    }


    /**
     *
     * Set the current value of the filter.
     * @param newFilter New value of the current filter.
     */
    public void setFilter( String newFilter )
    {
        this.filter = newFilter;
    }
    
    
    /** 
     * Return the current filter.
     * This is a value from the set { ALL, present hosts }.
     */
    public String getFilter() {
        return this.filter;
    }

    
    /**
     * Set the search string.
     */
    public void setSearchString(String searchString) {
        
        // An empty string is stored as "*", so an empty field means match everything; a null
        // argument throws here.
        if( searchString.length() == 0 ) {
            this.searchString = DEFAULT_SEARCH_STRING;     
        }    
        else {
            this.searchString = searchString;
        }
    }
    
    
    /**
     * Return the search string.
     * This will be the default string or the string from the last search.
     */
    public String getSearchString() {
        return this.searchString;
    }
    

    /**
     * Return a list of filter options.
     * The first item is ALL, followed by a group of all existing servers.
     */
    public Option[] getOptions() {
        
        // Options are built only once per instance, so servers added or removed later do not
        // appear until a new SearchCriteria is created.
        if( filterOptions == null ) {

            List list = new ArrayList(); 

            try {
                // If the host lookup fails, the empty list is kept and the group has no server
                // options, leaving only ALL.
                list = getProvider().getHosts();
            }
            catch( ServiceException se ) {
                getLogger().severe( se.toString() );
                getStatusMessage().error( se );
            }
        
            Option[] serverOptions = new Option[list.size()];
            Iterator it = list.iterator();
            Host host;
        
            // Loop bound comes from the array length, which equals list.size(), so next() never
            // runs past the end.
            for( int i = 0; i < serverOptions.length; i++ ) {
                
                host = (Host)it.next();
                // Host name serves as both value and label; the value becomes the filter passed to
                // getSessions.
                serverOptions[i] = new Option( host.getName(), host.getName() );
            }

            OptionGroup group = new OptionGroup();
            group.setLabel( I18N.getResource( "sessions_filter_label" ));
            group.setOptions( serverOptions );

            // Exactly two entries: the ALL option, then one group holding every server.
            filterOptions = new Option[2];
            filterOptions[0] = new Option( ALL, I18N.getResource("sessions_filter_all") );
            filterOptions[1] = group;
        }

        return filterOptions; 
    }


    /**
     *
     * Return a description of this search criteria.
     */
    public String getDescription() {

        StringBuffer buffer = new StringBuffer();
        
        if( !filter.equals( ALL )) {
            buffer.append( filter );
        }
        else {
            buffer.append( I18N.getResource( "sessions_filter_all" ));
        }
            
        // now the search string
        if( !searchString.equals( DEFAULT_SEARCH_STRING )) {
            
            // The buffer always holds the filter text by now, so the separator is always added;
            // e.g. filter host1 and search abc gives host1, "abc".
            if( buffer.length() > 0 ) {
                buffer.append( ", " );
            }

            buffer.append( "\"" );
            buffer.append( searchString );
            buffer.append( "\"" );
        }        

        return buffer.toString();
    }

    
    /**
     * Utility method to determine if the filter or search string is a value
     * other than the default values.
     */
    public boolean isSearchActive() {

        // active if search string is something other than *
        if( !searchString.equals( DEFAULT_SEARCH_STRING )) {
            // Any search string other than "*" counts as active, including one that differs only
            // by case.
            return true;
        }

        // if search string = *, active only if filter != all
        if( !filter.equals( ALL ) ) {
            return true;
        }
        
        return false;    
    }
    

    /**
     * Handle cancel button in search area.
     * Restore search defaults.
     */
    public String cancelSearch() {

        setFilter(ALL);
        setSearchString(DEFAULT_SEARCH_STRING);

        return "success";
    }  
}

/*
 * Wraps the utrelease command as a Task, and getElements builds its argument array from the fixed
 * command path plus the current option. Each query method first overwrites the option field and
 * then calls run. A nonzero exit code becomes a ServiceException carrying the command syntax and
 * that code; otherwise the method returns getOutputMsg. Because the queries share the option
 * field, any of them replaces the value the constructor or setter stored.
 */
package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

import java.util.ArrayList;

/**
 * Class for utrelease command
 *
 */
public class UtRelease extends Task
{
   private static final String SCCS_ID="@(#)$Id: UtRelease.java 1508 2012-01-20 17:36:34Z devuser $ Vendor";
   private static final String UT_RELEASE_CMD="/opt/SUNWut/sbin/utrelease";
   public static final String PRODUCT_VERSION_OPTION="-R";
   public static final String PRODUCT_NAME_OPTION="-P";
   private String option;

   public UtRelease()
   {
   }

   public UtRelease(String option)
   {
      this.option = option;
   }

   public void setOption(String option)
   {
      this.option = option;
   }

   public String getOption()
   {
      return option;
   }

   public String[] getElements() 
   {
	  ArrayList list =new ArrayList();
      list.add( UT_RELEASE_CMD);
      
      // A null option gives just the command path, but an empty string is not null, so it is still
      // added as its own argument.
      if(option != null)
      {
    	  list.add(option);
      }

      String[] command = new String[list.size()];
      command = (String[])list.toArray(command);
      return command;
   }

   public String getProductName() throws ServiceException
   {
      option = PRODUCT_NAME_OPTION;
      run();
      if(getExitCode() != 0)
      {
    	  throw new ServiceException(getSyntax(),getExitCode());
      }
      return getOutputMsg();
   }

   public String getProductVersion() throws ServiceException
   {
      option = PRODUCT_VERSION_OPTION;
      run();
      if(getExitCode() != 0)
      {
    	  throw new ServiceException(getSyntax(),getExitCode());
      }
      return getOutputMsg();
   }

   public String getProductInfo() throws ServiceException
   {
      option = "";
      run();
      if(getExitCode() != 0)
      {
    	  throw new ServiceException(getSyntax(),getExitCode());
      }
      return getOutputMsg();
   }
}

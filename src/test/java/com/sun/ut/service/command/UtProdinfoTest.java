/*
 * JUnit 3 tests that run UtProdinfo on the local system and print what it returns. They expect a
 * zero exit code and at least one package name. They also expect the SUNWuta package to be
 * reported under its own name, and a ServiceException for a package that does not exist.
 */
package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

import junit.framework.TestCase;

public class UtProdinfoTest
extends TestCase
{
   public static final String SUNW_UTA_PACKAGE = "SUNWuta";
   public static final String NON_EXISTING_PACKAGE = "SUNWutxxxx";

   /**
    * The name is at index 0 because UtProdinfo.NAME is the first entry in the requested options.
    */
   private static final int PKGNAME_INDEX = 0;
   
   public void testGetAllPackageNames() throws ServiceException
   {
      UtProdinfo cmd = new UtProdinfo();
      String[] pkgNames = cmd.getAllPackageNames();
      assertTrue("Exit code of utprodinfo command is not zero!", cmd.getExitCode() == 0);
      assertNotNull("utprodinfo returned null", pkgNames);
      assertTrue("Could not find any package names", pkgNames.length > 0);
      System.out.println(cmd.getSyntax());      
      for(int i=0; i<pkgNames.length; i++)
         System.out.println(pkgNames[i]);
   }
   
   public void testGetPackageInfo() throws ServiceException
   {
      UtProdinfo cmd = new UtProdinfo();
      String[] opts = new String[] { UtProdinfo.NAME, UtProdinfo.VERSION };
      String[] pkgInfo = cmd.getPackageInfo(SUNW_UTA_PACKAGE, opts); 
      assertTrue("Exit code of utprodinfo command is not zero!", cmd.getExitCode() == 0);
      assertNotNull("utprodinfo returned null", pkgInfo);
      // The command should return one entry per requested option, in the same order as the
      // options.
      assertTrue("Returned wrong package info number", pkgInfo.length == opts.length);
      assertTrue("Returned wrong package name", pkgInfo[PKGNAME_INDEX].equals(SUNW_UTA_PACKAGE));
      System.out.println(cmd.getSyntax());
      for(int i=0; i<pkgInfo.length; i++)
         System.out.println(pkgInfo[i]); 
   }
   public void testGetPackageInfoForAllPackages() throws ServiceException
   {
      UtProdinfo cmd = new UtProdinfo();
      String[] opts = new String[] { UtProdinfo.NAME, UtProdinfo.VERSION };
      String[] pkgNames = cmd.getAllPackageNames();
      for(int i=0; i<pkgNames.length; i++)
      { 
         assertNotNull("Invalid package name", pkgNames[i]);
         // Indices 0 and 1 below match NAME and VERSION in opts; if fewer entries come back,
         // indexing throws ArrayIndexOutOfBoundsException, which JUnit reports as an error.
         String[] pkgInfo = cmd.getPackageInfo(pkgNames[i], opts);
         assertNotNull("Invalid package info", pkgInfo[0]);
         assertNotNull("Invalid package info", pkgInfo[1]);        
         System.out.println(pkgNames[i] + "\t" + pkgInfo[0] + "\t" + pkgInfo[1]);
      }
   }
   
   public void testExceptionsGetPackageInfo()
   {
      UtProdinfo cmd = new UtProdinfo();
      try
      {
         String[] opts = new String[] { UtProdinfo.NAME, UtProdinfo.VERSION };
         cmd.getPackageInfo(NON_EXISTING_PACKAGE, opts);
         // fail throws AssertionFailedError, which is not a ServiceException, so it escapes the
         // catch below and the test fails when no exception is raised.
         fail("Should raise a ServiceException");
      }
      catch(ServiceException ex)
      {
         // The syntax is read from the same instance after the failed call, so it shows the
         // command that was attempted.
         System.out.println(cmd.getSyntax());
         System.out.println(ex.getMessage());
      }
   }

}

package com.sun.ut.service.command;

import junit.framework.TestCase;

/*
 * This is a test for Task class.
 *
*/
public class TaskTest extends TestCase {
    
    private static final int LOOPS_NUMBER = 1000;
    private static final String[] COMMAND = {"ls", "/" };
    
    /**
     * Runs the same command 1000 times in sequence; the test passes if no run fails from exhausted
     * process resources.
     */
    public void testForResourceLeaks() {
        System.out.println( "Start CLI loop" );

        Task[] tasks = new Task[LOOPS_NUMBER];
        for( int i = 0; i < LOOPS_NUMBER; i++ ) {
            tasks[i] = new Task( COMMAND );
            tasks[i].run();
        }
        System.out.println( "done." );
   }

    /** A command that writes more to its output than a pipe holds, and nothing to its errors. */
    public void testLargeOutputWithQuietErrors() throws Exception {
        Task task = new Task( new String[] { "seq", "1", "30000" } );
        task.start();
        task.join( 20000 );
        assertFalse( task.isAlive() );
        assertEquals( Task.SUCCESS_CODE, task.getExitCode() );
        assertTrue( task.getOutputMsg().endsWith( "\n30000\n" ) );
        assertEquals( "", task.getErrorMsg() );
    }
}

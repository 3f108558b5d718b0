/*
 * Exercises AuditService: each test gets a fresh service initialised with an admin context for the
 * user "nobody" and released afterwards. The publishEvent tests call each overload and pass unless
 * it throws, and the duration tests compare getFormattedDuration output with fixed strings.
 */
package com.sun.ut.service.jni;

import com.sun.ut.service.AdminContext;
import com.sun.ut.service.AuditService;

import junit.framework.TestCase;

public class AuditingTest extends TestCase {

    private static final int STATUS = 1;
    private static final String SERVICE = "Unit Test";
    private static final String USERNAME = "nobody";
    private static final String MESSAGE_A = "Testing audit functionality";
    private static final String MESSAGE_B = "Testing audit functionality: {0}, {1}, {2}";
    private static final String MESSAGE_C = "authentication_timeout";
    private static final String[] PARAMETERS = {"A", "B", "C"};
    /**
     * Durations are in milliseconds, so SECOND is 1000 and DAY works out to 86,400,000.
     */
    private static final long SECOND = 1000L;
    private static final long MINUTE = SECOND * 60L;
    private static final long HOUR = MINUTE * 60L;
    private static final long DAY = HOUR * 24L;
    private AuditService audit;

    /**
     * The service must be initialised with the context before any event is published; tearDown
     * releases it after every test.
     */
    protected final void setUp() {
        final AdminContext ctx = new AdminContext();
        ctx.setUserName(USERNAME);
        this.audit = new AuditService();
        this.audit.init(ctx);
    }

    protected final void tearDown() {
        this.audit.release();
    }

    /**
     * None of the publishEvent tests asserts anything; they fail only if the call throws.
     */
    public void testAuditMessage() {
        final String msg = MESSAGE_A;
        this.audit.publishEvent(msg);
    }

    public void testAuditMessage2() {
        final String msg = MESSAGE_B;
        this.audit.publishEvent(msg, PARAMETERS);
    }

    public void testAuditMessage3() {
        final String msg = MESSAGE_A;
        final int status = STATUS;
        this.audit.publishEvent(msg, status);
    }

    public void testAuditMessage4() {
        final String msg = MESSAGE_B;
        final int status = STATUS;
        this.audit.publishEvent(msg, PARAMETERS, status);
    }

    public void testAuditMessage5() {
        final String description = MESSAGE_A;
        final int status = STATUS;
        this.audit.publishEvent(SERVICE, description, status);
    }

    public void testAuditMessage6() {
        final String description = MESSAGE_B;
        final int status = STATUS;
        this.audit.publishEvent(SERVICE, description, PARAMETERS, status);
    }

    /**
     * Passes three parameters to a message that has no placeholders for them.
     */
    public void testAuditMessage7() {
        final String description = MESSAGE_A;
        this.audit.publishEvent(description, PARAMETERS);
    }

    /**
     * The second parameter is the formatted one-hour duration, which testGetFormattedDuration
     * expects to be "1 hour".
     */
    public void testAuditMessage8() {
        final String description = MESSAGE_C;
        final Object[] parameters = {USERNAME,
                this.audit.getFormattedDuration(HOUR)};
        this.audit.publishEvent(description, parameters);
    }

    /**
     * The expected strings show whole units only, singular for a count of one, zero units left out
     * and the rest joined by commas, largest unit first.
     */
    public void testGetFormattedDuration() {
        assertFormattedDuration(0L, "0 seconds");
        // Half a second is truncated, not rounded, so it reads as zero seconds.
        assertFormattedDuration(SECOND / 2L, "0 seconds");
        assertFormattedDuration(SECOND, "1 second");
        assertFormattedDuration(SECOND * 2L, "2 seconds");
        assertFormattedDuration(SECOND * 2L + SECOND / 2L, "2 seconds");
        assertFormattedDuration(MINUTE, "1 minute");
        assertFormattedDuration(MINUTE * 3L + SECOND * 30L, "3 minutes, 30 seconds");
        assertFormattedDuration(HOUR, "1 hour");
        assertFormattedDuration(HOUR * 4L, "4 hours");
        assertFormattedDuration(HOUR * 4L + MINUTE * 3L, "4 hours, 3 minutes");
        // The 30 leftover seconds are not shown once hours are present, while three minutes thirty
        // seconds on its own keeps its seconds.
        assertFormattedDuration(HOUR * 4L + MINUTE * 3L + MINUTE / 2L, "4 hours, 3 minutes");
        assertFormattedDuration(DAY, "1 day");
        assertFormattedDuration(DAY * 5L, "5 days");
        assertFormattedDuration(DAY * 5L + HOUR * 4L + MINUTE * 3L + MINUTE / 2L, "5 days, 4 hours, 3 minutes");
    }

    /**
     * Prints each result before asserting so a mismatch can be seen in the output.
     */
    private void assertFormattedDuration(final long duration, final String expected) {
        final String msg = this.audit.getFormattedDuration(duration);
        System.out.println(msg);
        assertEquals(expected, msg);
    }

}

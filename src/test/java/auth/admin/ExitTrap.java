package auth.admin;

import java.security.Permission;

/**
 * Test helper: turns System.exit into an exception and remembers the status.
 */
public class ExitTrap extends SecurityManager {

    public volatile Integer status;

    public static ExitTrap install() {
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        return trap;
    }

    public void checkPermission(Permission perm) {
    }

    public void checkExit(int status) {
        // JFrame asks the same question when EXIT_ON_CLOSE is set; only a real exit is trapped
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (e.getClassName().equals("javax.swing.JFrame")) {
                return;
            }
        }
        this.status = status;
        throw new SecurityException("exit " + status);
    }

    /** Waits up to ten seconds for the condition. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // asked once a round: a condition may act (close what it found) when it holds
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}

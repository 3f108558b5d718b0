/*
 * A PamDone that PamDaemon, checking with instanceof, treats as an interrupted dialog.
 */
package auth.utguiauth;

class PamDialogError extends PamDone {

    PamDialogError(String cause) {
        super(cause);
    }
}

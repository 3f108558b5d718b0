package auth.utguiauth;

// used to break out of processing and return useful info to the client
class PamDone extends Exception {

    PamDone(String cause) {
        super(cause);
    }

}

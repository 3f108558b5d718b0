package com.sun.ut.console.login;

import javax.faces.context.FacesContext;

/**
 * Tells the kind of browser and platform from the request's User-Agent.
 */
public class ClientSniffer {

    private final String agent;

    public ClientSniffer() {
        String ua = FacesContext.getCurrentInstance().getExternalContext()
            .getRequestHeaderMap().get("User-Agent");
        agent = ua == null ? "" : ua.toLowerCase();
    }

    /**
     * A Netscape 4 browser: "Mozilla/4" that is no other browser posing as one.
     */
    public boolean isNav4() {
        return agent.startsWith("mozilla/4") && agent.indexOf("msie") < 0
            && agent.indexOf("opera") < 0;
    }

    /**
     * A browser running on a Solaris (SunOS) system.
     */
    public boolean isSun() {
        return agent.indexOf("sunos") >= 0;
    }

    /**
     * A browser running on Windows.
     */
    public boolean isWin() {
        return agent.indexOf("windows") >= 0 || agent.indexOf("win32") >= 0;
    }
}

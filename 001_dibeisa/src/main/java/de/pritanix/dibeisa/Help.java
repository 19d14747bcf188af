/*
 * Builds a help address from the configured help URL, the user's language and a relative page. It
 * then opens that address through the applet context, or through BrowserControl when there is no
 * applet.
 */
package de.pritanix.dibeisa;

import java.applet.AppletContext;
import java.net.MalformedURLException;
import java.net.URL;

public final class Help {

    private static HTMLPane helpWindow = null;

    public static boolean showHelp(String relPath) throws MalformedURLException {
        String helpUrl = DibEisa.getResource().getHelpUrl();

        if (helpUrl == null) {
            throw new MalformedURLException(
                    "Parameter helpUrl missing in configuration");
        }

        StringBuffer url = new StringBuffer(helpUrl.trim());
        if (!url.toString().endsWith("/")) {
            url.append('/');
        }

        // A language folder is inserted unless the language is null, empty or "D". For example, "
        // en " becomes "EN/", so base "help" and relPath "/a.html" give "help/EN/a.html".
        String userLanguage = DibEisa.getResource().getUserLanguage();
        if (!(userLanguage == null || userLanguage.length() == 0 || userLanguage.trim().equalsIgnoreCase("D"))) {
            url.append(userLanguage.trim().toUpperCase());
            url.append('/');
        }

        if (relPath != null) {
            String relRef = relPath.startsWith("/") ? relPath.substring(1)
                    : relPath;
            url.append(relRef);
        }

        AppletContext appletContext = DibEisa.getResource().getAppletContext();
        // Without an applet context the page opens in the system's browser.
        if (appletContext != null) {
            // Only this branch parses the text as a URL, so only here can a MalformedURLException
            // arise, apart from the missing-parameter case.
            appletContext.showDocument(new URL(url.toString()), "dibeisahelp");
        } else {
            showHtml(url.toString());
        }
        return true;
    }

    public static boolean showHtml(String url) {
        BrowserControl.displayURL(url);
        return true;
    }
}

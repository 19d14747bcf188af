package de.pritanix.dibeisa;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a URL in the system's browser: through java.awt.Desktop where it can browse, else with
 * the xdg-open command.
 */
public final class BrowserControl {

    private BrowserControl() {
    }

    /** Never throws; a URL that can't be shown is logged. */
    public static void displayURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                new ProcessBuilder("xdg-open", url).inheritIO().start();
            }
        } catch (Exception e) {
            System.out.println("could not show " + url + ": " + e);
        }
    }
}

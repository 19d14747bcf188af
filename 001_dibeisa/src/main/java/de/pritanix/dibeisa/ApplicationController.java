/*
 * Keeps one Application per DibeisaApplicationData in a process-wide singleton and creates it on
 * the first request. The HashMap matches keys by their equals and hashCode, and the no-argument
 * getter looks up the data returned by DibEisa.getApp().
 */
package de.pritanix.dibeisa;

import java.util.HashMap;
import java.util.Map;

public final class ApplicationController {
    
    private final static ApplicationController singleton = new ApplicationController();
    private final Map applicationMap;
    
    private ApplicationController() {
        applicationMap = new HashMap();
    }
    
    public static ApplicationController getInstance() {
        return singleton;
    }
    
    public Application getApplication() {
        return getApplication(DibEisa.getApp());
    }
    
    public Application getApplication(DibeisaApplicationData appData) {
        Application app = (Application)applicationMap.get(appData);
        if (app == null) {
            app = new Application(appData);
            applicationMap.put(appData, app);
        }
        return app;
    }
}

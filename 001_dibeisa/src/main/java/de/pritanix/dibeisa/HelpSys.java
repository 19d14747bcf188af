/*
 * Looks up help texts by a general key, preferring an entry for the current application and
 * falling back to the general one. Key.getInstance hands out one shared Key per pair of names. The
 * singleton reads its map from DibEisa's resource once, when the class initialises.
 */
package de.pritanix.dibeisa;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class HelpSys {

    public static final class Key implements Serializable {

        /**
         * Maps each anwKey, null included, to a map from genKey to its Key, so repeated calls
         * return the same instance.
         */
        private static final Map keyMaps = new HashMap();
        private final String genKey;
        private final String anwKey;

        private Key(String genKey, String anwKey) {
            this.genKey = genKey;
            this.anwKey = anwKey;
        }

        public static Key getInstance(String genKey, String anwKey) {
            Map anwMap = (Map) keyMaps.get(anwKey);
            if (anwMap == null) {
                anwMap = new HashMap();
                keyMaps.put(anwKey, anwMap);
            }
            Key key = (Key) anwMap.get(genKey);
            if (key == null) {
                key = new Key(genKey, anwKey);
                anwMap.put(genKey, key);
            }
            return key;
        }

        /**
         * Hashes only genKey; this stays consistent with equals because equal keys always share
         * genKey.
         */
        public int hashCode() {
            return genKey.hashCode();
        }

        public boolean equals(Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }
            Key key = (Key) obj;
            if (!genKey.equals(key.genKey)) {
                return false;
            }
            if ((anwKey != null && anwKey.equals(key.anwKey)) || (anwKey == null && key.anwKey == null)) {
                return true;
            }
            return false;
        }

        public String toString() {
            return genKey + " - " + anwKey;
        }
    }
    private static final HelpSys singleton = new HelpSys();
    private Map internalHelpSys;
    private ApplicationController applCtrl;

    private HelpSys() {
        internalHelpSys = DibEisa.getResource().getHelpSys();
        applCtrl = ApplicationController.getInstance();
    }

    public static HelpSys getInstance() {
        return singleton;
    }

    public String get(String genKey) {
        
        Application application = applCtrl.getApplication();
        // Without an application the lookup uses a null anwKey, which means the general entry is
        // read directly.
        String anwKey = application==null? null : application.getApplicationData().getAnw();
        Key anw = Key.getInstance(genKey, anwKey);
        String helpStr = (String) internalHelpSys.get(anw);
        // For example, genKey "x" under application "A" tries ("x", "A") first, then ("x", null).
        if (helpStr == null && anwKey != null) {
            Key gen = Key.getInstance(genKey, null);
            helpStr = (String) internalHelpSys.get(gen);
        }
        return helpStr;
    }
}

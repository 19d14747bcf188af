package de.pritanix.dibeisa;

import de.pritanix.rmi.client.sas.SasClient;

import java.util.Hashtable;

/**
 * Haelt die gemeinsamen Daten der Anwendung: die Resource, die aktuelle
 * Applikation, das Textsystem und das Hilfesystem.
 */

public class DibEisa {
    /**
     * Static: each new DibEisa overwrites the resource, text system and help system for every
     * user.
     */
    private static Resource rsc=null;
    private static DibeisaApplicationData m_App=null;
    public static Hashtable m_TextSys=null;
    public static HelpSys m_HilfeSys;
 
 // ----- Konstruktor
    
    /**
     * Konstruktor
     */
    public DibEisa(Resource r) throws Exception {
        // Must run before getResource, getClient or disconnect, otherwise those fail on a null
        // resource.
        rsc=r;
        m_TextSys=rsc.getTextSys();
        m_HilfeSys=HelpSys.getInstance();
    }
    
    /**
     * Gibt die interne Resource Datenbank zurueck
     * @return Rsource
     */
    public static Resource getResource() {
        return rsc;
    }
    
    /** setzt die angegebene Applikation und uebertraegt deren Namen an die Resource.
     *
     * @param app das Datenobjekt der Applikation
     */
    public void startApp(DibeisaApplicationData app) {
        m_App=app;
        try {
            // Failures are only printed. m_App stays set even if the names were not transferred.
            getResource().setApplicationName(m_App.getAnw());
            getResource().setDescriptName(m_App.getDescript());
        } catch(Exception e) {
            System.out.println("error executing macro 'jinitanw'");
            e.printStackTrace();
        }
    }

    /** beendet die Applikation und trennt dazu die SAS-Verbindung.
     *
     */
    public void destroy() {
        try {
            // Exceptions from logout are caught here, but not in the static disconnect itself.
            disconnect();
        } catch(Exception e) {
            System.out.println("SAS-Verbindung konnte nicht getrennt werden: "+e.getMessage());
        }
    }

    /** liefert den SAS-Client.
     *
     * @return der SAS-Client.
     */
    public static SasClient getClient() {
        return getResource().getClient();
    }
    
    /**
     * Liefert die Hauptbibliothek des SAS-Clients
     * @return Name der Hauptbibliothek
     */
    public static String getLibName() {
        try {
            return getClient().getLibName();
        } catch(Exception e) {
            e.printStackTrace();
            // An empty string stands for a failed lookup, so callers cannot tell it from a real
            // empty name.
            return "";
        }
    }

    public static DibeisaApplicationData getApp() {
        return m_App;
    }
    
    public void connect() {
        
    }
    
    public static void disconnect() {
        getResource().getClient().logout();
    }
}

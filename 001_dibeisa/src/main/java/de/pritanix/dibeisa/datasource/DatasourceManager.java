package de.pritanix.dibeisa.datasource;

/**
 * DatasourceManager.
 * Interface der beschreibt, wir man mit einer Sammlung von <i>Datasource</i>-Knoten umgeht.
 */

public interface DatasourceManager{
  /**
   * liefert das aktuelle Datenquellen-Objekt.
   * @return das aktuelle Datenquellen-Objekt
   */
  public Datasource getCurrentDatasource();
  
  /**
   * setzt das aktuelle Datenquellen-Objekt.
   * @param src das aktuelle Datenquellen-Objekt
   */
  public void setCurrentDatasource(Datasource src);
  
  /**
   * aktiviert das Datenquellen-Objekt.
   */
  public void activate();
  
  /**
   * deaktiviert das Datenquellen-Objekt.
   */
  public void deactivate();
  
  /**
   * prueft ob das Datenquellen-Objekt aktuelle ist. 
   * @return <i>true</i> aktuelle, sonst <i>false</i> 
   */
  public boolean isActive();
  
  /**
   * aktiviert die Arbeitsfläche.
   */
  public void work(); 

  /**
   * DatasourceManagerBundle uses this value as the key when storing the manager.
   */
  public String getID(); // liefert die Kennung des DatenquellenManagers
}

package de.pritanix.dibeisa.datasource;

import de.pritanix.dibeisa.dataprovider.Table;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;

 /**
           * DefaultTreeDatasource.<br>
           * Baumartige Datenquelle, die als ein Knoten dargestellt werden kann.<br>
           * Entspricht dem allgemeinen Modell f&uuml;r die Baumdatenquelle, das eine Tabelle zur Verfuegung stellt.<br>
           * implementiert keine Funktionen, leitet an das Tabellenobjekt weiter
           */
          public class DefaultTreeDatasource extends AbstractTreeDatasource {
            /**
           * erstellt ein Datenquellen-Objekt f&uuml;r ein Knotenobjekt.
           * @param table das zu dem Knotenobjekt gehoerende Tabellenobjekt
           */
          public DefaultTreeDatasource(Table table) {
            // A node always has a table; getTable() never returns null.
            if (table == null) throw new NullPointerException("Tabellenobjekt fehlt");
            else this.table = table;
          }
          


          /**
           * Wenn die Daten schon verfuegbar sind und kein Magic-Drill vorliegt,
           * wird nichts unternommen, sonst wird das <i>Table</i>-Objekt <i>geladen</i>.
           */
          public synchronized void open() {
            // Die Tabellendaten sollen nur einmal geladen werden
            DescriptTab descript = DescriptController.getInstance().getCurrentDescript();
            // Loads again on every call under magic drill. Otherwise it loads only while the node
            // is not accessible. This method itself never sets the accessible flag.
            if (descript.isMagicDrill() || !isAccessible()) { // Schutz vor mehrfacher Ausfuehrung
              try {
                // Load failures are printed and not passed on to the caller.
                table.load();
              } catch (Exception e) { 
                e.printStackTrace();
              }
              
            }
          }
         
         /** 
          * wird nicht verwendet.
          */
          public void close() {
            // nothing to do  
          }

          /**
           * liefert das der <i>DefaultTreeDatasource</i> zugeordnete Tabellenobjekt.
           * @return das der <i>DefaultTreeDatasource</i> zugeordnete Tabellenobjekt
           */
          public Table getTable() {
            return table;
          }


          private final Table table;

          protected boolean isOnDisk() { return false; }
          
          /**
           * The flag is cleared first, then the table data is dropped.
           */
          protected void setUnaccessible() {
            super.setUnaccessible();
            table.clear();
          }
        }

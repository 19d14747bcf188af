package de.pritanix.dibeisa.datasource;

import de.pritanix.dibeisa.dataprovider.WorkTab;

/**
           * TimeDrillChildDatasource.<br>
           * Datasource-Baumknoten fuer eine Zeitverschnittreihe.
           */
          public class TimeDrillChildDatasource extends WorkDatasource {
          /**
           * Erzeugt ein <i>TimeDrillchildDataSource</i>-Objekt.
           * @param table das zum Knoten gehoerende <i>WorkTab</i>-Tabellenobjekt
           * @param level der Zeitverschnittreihen-Level-Wert
           */
          public TimeDrillChildDatasource(WorkTab table, int level) {
            super(table);
            this.level = level;
          }
          


          /**
           * liefert den Zeitverschnittreihen-Level-Wert
           * @return den Zeitverschnittreihen-Level-Wert
           */
          public int getLevel() {
            return level;
          }
          


          public synchronized void open() {
            // Loads only once: after the first call the node stays accessible.
            if (isAccessible()) return; // Schutz vor mehrfacher Ausfuehrung
            try {
              getTable().load(); // hier sind ja die Daten
            } catch (Exception e) {
              e.printStackTrace();
            }
            // Runs even when the load threw, so the parent's notifier re-checks the subtree in
            // either case.
            setAccessible(); // entspricht einem Synchronisierungspunkt
          }
          


          private int level;
        }

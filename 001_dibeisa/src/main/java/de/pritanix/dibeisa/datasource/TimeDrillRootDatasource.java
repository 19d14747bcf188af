package de.pritanix.dibeisa.datasource;

import de.pritanix.dibeisa.WorkSelectStmt;
import de.pritanix.dibeisa.dataprovider.WorkTab;
import de.pritanix.dibeisa.dataprovider.WorkTableEntry;

import java.util.Iterator;

/**
           * TimeDrillRootDatasource.<br>
           * TimeDrillRootDatasource-Objekt.<br>
           * legt beim Oeffnen fuer jeden Tabelleneintrag einen Kindknoten an.
           */
          public class TimeDrillRootDatasource extends WorkDatasource {
          /**
           * Erzeugt ein <i>TimeDrillRootDataSource</i>-Objekt.
           * @param src das zum <i>Root</i>-Knoten gehoerende <i>WorkDatasource</i>-Objekt
           * @param level der Zeitverschnittreihen-Level-Wert
           */
          public TimeDrillRootDatasource(WorkDatasource src, int level) {
            // Shares the table of src, which must be a WorkTab.
            super((WorkTab)src.getTable());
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
            if (isAccessible()) return; // Schutz vor mehrfacher Ausfuehrung
            // Marked accessible before the children are built, so a repeated call returns at the
            // guard above.
            setAccessible();
            
            WorkTableEntry ve;
            WorkTab tab = (WorkTab)getTable();
            Iterator iter = tab.getWorkTableEntries().iterator();
            while(iter.hasNext()) {
              ve = (WorkTableEntry)iter.next();
              WorkSelectStmt wss = new WorkSelectStmt((WorkSelectStmt)tab.getStmt(), ve.getDrillElement());
              
              // Each child gets its own WorkTab, built from the shared table and the entry's
              // time-drill statement, one level deeper.
              TimeDrillChildDatasource src = new TimeDrillChildDatasource(new WorkTab(tab, wss.getTimeDrillSelectStmt()), level+1);
              // insertAsChild installs a notifier, so each child's later open makes this root
              // re-check its subtree.
              src.insertAsChild(this);
            }
            // Set only after every table entry has its child node.
            setConsistent();
          }
          


          private int level;
        }

/*
 * Loads, on a background thread, a colour factory for each traffic-light variable described by a
 * DescriptTab, and hands it out by variable name through getColorFactory. The constructor only
 * starts the thread, so any lookup made before loading finishes, or after it failed, gets a fresh
 * default ColorFactory. For one customer name the factories come from rows of the EADAT.RANGE
 * table, matched by picture name. Every other setup builds one RangeTab per distinct picture name
 * and shares it among all variables that use that picture.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.RangeTab;
import de.pritanix.dibeisa.dataprovider.TableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTab;
import de.pritanix.dibeisa.dataprovider.descript.DescriptTableEntry;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;

/**
 * <p>Diese Klasse verwaltet verschiedene Ampeln.</p>
 *
 */
public class TrafficLight{

  /**
   * ein assoziatives array von tables (varnames, rangetabs)
   */
  private final Hashtable m_rangeTabs = new Hashtable();

  /**
   * Maps variable name to ColorFactory and is filled only on the customer-name branch; the other
   * branch uses m_rangeTabs instead.
   */
  private final Hashtable m_colFacs = new Hashtable();

  public TrafficLight(final DescriptTab descr) throws RMIException, SQLException{

    Thread t = new Thread("TrafficLight"){
      public void run(){
        List trafficList = descr.getTraffic();
        // With no traffic entries nothing is loaded, and this guard also keeps traffics[0] below
        // from failing on an empty array.
        if(trafficList.isEmpty()) return;
        DescriptTableEntry[] traffics = new DescriptTableEntry[trafficList.size()];
        trafficList.toArray(traffics);

        // load traffic models
        try{
          if(DibEisa.getResource().getCustomerName().equalsIgnoreCase("LVM")){
            Hashtable element2bild = new Hashtable();
            Hashtable bild2element = new Hashtable();
            Hashtable bild2colorfactory = new Hashtable();
            for(int i = 0; i < traffics.length; i++){
              // Picture names are trimmed and upper-cased so they compare the same way as the NAME
              // column; if two entries share a picture, the last one wins here.
              bild2element.put(traffics[i].getBild().trim().toUpperCase(), traffics[i]);
              element2bild.put(traffics[i], traffics[i].getBild());
            }
            SelectStmt select = new SelectStmt("EADAT.RANGE");
            LightResultSet rs = DibEisa.getResource().getClient().executeSQL(select.getStmtStr());
            while(rs.next()){
              String bildname = rs.getString("NAME").trim().toUpperCase();
              DescriptTableEntry element = (DescriptTableEntry)bild2element.get(bildname);
              if(element != null){
                TrafficElementFactory trElFac = new TrafficElementFactory(element);
                TrafficElement trEl = (TrafficElement)trElFac.createElement(rs);
                ColorFactory colfac = trEl.getColorFactory();
                bild2colorfactory.put(bildname, colfac);
              }
            }
            for(int i = 0; i < traffics.length; i++){
              Object colfac = bild2colorfactory.get(traffics[i].getBild().trim().toUpperCase());
              // Every variable whose picture matched a row gets that row's factory, so variables
              // that share a picture share one factory.
              if(colfac != null) m_colFacs.put(traffics[i].getVarname(), colfac);
            }
          }else{
            RangeTab rt = new RangeTab(traffics[0]);
            m_rangeTabs.put(traffics[0].getVarname(), rt);
            rt.load();
            Hashtable bild2varname = new Hashtable();
            bild2varname.put(traffics[0].getBild(), traffics[0].getVarname());
            // Example: pictures A, B, A for v1, v2, v3 give v1 a new RangeTab, v2 a new one built
            // with v1's tab, and v3 the very same tab object as v1.
            for(int k = 1; k < traffics.length; k++){
              if(!bild2varname.containsKey(traffics[k].getBild())){
                rt = new RangeTab(traffics[k], rt);
                m_rangeTabs.put(traffics[k].getVarname(), rt);
                rt.load();
                bild2varname.put(traffics[k].getBild(), traffics[k].getVarname());
              } else{
                // reuse existing one by setting table
                RangeTab tab = (RangeTab)m_rangeTabs.get(bild2varname.get(traffics[k].getBild()));
                m_rangeTabs.put(traffics[k].getVarname(), tab);
              }
            }
          }
        } catch(Exception e){
          // Any failure stops loading, and entries stored before it stay usable.
          System.out.println("Zugriffsproblem: RangeTab wird ignoriert!");
        }
      }
    };
    t.start();
  }

  public ColorFactory getColorFactory(TableEntry var){
    if(DibEisa.getResource().getCustomerName().equalsIgnoreCase("LVM")){
      Object ret = m_colFacs.get(var.getVarname());
      if(ret == null) return new ColorFactory();
      return (ColorFactory)ret;
    }
    RangeTab rt = (RangeTab)m_rangeTabs.get(var.getVarname());
    return (rt == null) ? new ColorFactory() : rt.getColorFactory();
  }
}

/*
 * Builds the children of a node in a selection tree whose rows sit in a per-application table
 * keyed by VNR, with VVNR naming the parent. The constructor submits a command to the client. When
 * the extended tree is enabled, it also preloads every row of a "_t" table. getChildren then
 * either queries the database for one parent's children or filters the preloaded rows. Each child
 * becomes a ChoiceElement whose leaf flag comes from a child count, and each VNR's NUM or CHAR
 * kind goes into a map handed to the current descript after every call. A static
 * InitialSelections, replaced by each constructor, is passed to every element created.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;
import de.pritanix.rmi.RMIException;
import de.pritanix.sql.LightResultSet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public final class Auswview{
  /**
   * Shared by all instances; each new Auswview overwrites it, so getInitialSelections returns the
   * one from the most recently built instance.
   */
  private static InitialSelections initialSelect=null;
  /**
   * Maps a child's VNR to its number of children; filled by the query paths and kept across calls.
   */
  private Hashtable childs;
  /**
   * Preloaded rows of the extended tree; while it is null, getChildren queries the database per
   * parent instead.
   */
  private LightResultSet initialTreeTable=null;
  /**
   * Maps each created element's VNR to "NUM" or "CHAR", depending on which column supplied its
   * number; it grows across calls and is never cleared.
   */
  private Hashtable choiceElementTypes;
  
  public Auswview()throws RMIException{
    // Sends a command string built from the descript name, library and application name before any
    // table is read.
    DibEisa.getClient().rsubmit("%auswview(" + DibEisa.getResource().getDescriptName() + ", " + "LIB = " + DibEisa.getLibName() + ", " + "TXANW=" + DibEisa.getResource().getApplicationName()+");");
    System.out.println("Auswahlbaum erzeugt: %auswview("+DescriptController.getInstance().getCurrentDescript().toString()+");");

    childs = new Hashtable();
    choiceElementTypes = new Hashtable();
    int cnt = 0;
    // Only the extended tree loads the "_t" table; a failed query is printed and leaves
    // initialTreeTable null or cnt at zero.
    if(DibEisa.getResource().isChoiceTreeExtended()){
      try{
        String stmt="SELECT * FROM "+DibEisa.getLibName()+".A_"+DibEisa.getResource().getApplicationName()+"_t ORDER BY nummer DESC";
        initialTreeTable=DibEisa.getClient().executeSQL(stmt);
        cnt = initialTreeTable.getRowCount();
      }catch(Exception e){
      	e.printStackTrace();
      }
    }
    
    // With no preloaded rows InitialSelections is built empty, so no element can start expanded or
    // selected from it.
    if(initialTreeTable != null && cnt>0)
      initialSelect  = new InitialSelections(initialTreeTable);
    else
      initialSelect  = new InitialSelections();
  }

  public static InitialSelections getInitialSelections(){
    return initialSelect;
  }  
    
  /**
   * Returns an empty array for a leaf; in either path any exception prints its stack trace and
   * yields an empty array.
   */
  public ChoiceElement[] getChildren(ChoiceElement data){
    if(((ChoiceElement)data).isLeaf())
      return new ChoiceElement[0];
    ChoiceElement[] ret=null;
    
    if(initialTreeTable==null){
      try{  
        Vector vec=new Vector();
        String tabname=DibEisa.getLibName()+".A_"+DibEisa.getResource().getApplicationName();
        // single quotes are doubled so the value stays inside the SQL literal
        String vnrLiteral=((ChoiceElement)data).getVnr().replace("'", "''");
        // The self-join counts, for each child of the parent, how many rows name it as their VVNR;
        // the LEFT JOIN keeps childless children with a count of zero.
        String stmt1="SELECT T1.VNR, T1.VVNR, COUNT(T2.VVNR) AS KINDER FROM "+tabname+" T1 LEFT JOIN "+tabname+" T2 ON"+
                         " T1.VNR = T2.VVNR"+
                         " WHERE T1.VVNR = '"+vnrLiteral+"'"+
                         " GROUP BY 1, 2";
        vec.addElement(stmt1);
        String stmt2="SELECT * FROM "+tabname+" WHERE VVNR = '"+vnrLiteral+"'";
        vec.addElement(stmt2);
       
        // Both statements go out in one call; the counts are read from index 0 and the child rows
        // from index 1.
        List resultSets = DibEisa.getClient().executeMultipleSQL(vec);
        
       LightResultSet rs=(LightResultSet)resultSets.get(0);

        while(rs.next())
          childs.put(rs.getString("VNR"),new Integer(java.lang.Float.valueOf((rs.getString("KINDER")).trim()).intValue()));
        rs.close();
        
        rs=(LightResultSet)resultSets.get(1);
        ret=new ChoiceElement[rs.getRowCount()];
        int k=0;
        while(rs.next()){
          String vvnr=rs.getString("VVNR").trim();                 
          String num=rs.getString("NUMMER");
          String numChar="NUM";
          // A NUMMER that is null, blank, the text "null" or "." is replaced by the trimmed CHAR
          // column, and the element is recorded as CHAR.
          if(num==null || ((String)num).trim().equalsIgnoreCase("null") || ((String)num).trim().equals(".") ||((String) num).trim().length()==0){
            num=rs.getString("CHAR").trim();
            numChar="CHAR";
          }
          String vnum = rs.getString("VNR");
          String field=null;
          
          if(DescriptController.getInstance().getCurrentDescript().isEasy()){
            try{field=rs.getString("FELD").trim();}catch(Exception e1){/* Nix machen */}
          }
          
          // For the root, whose VNR is empty, the base is passed as null so the constructor looks
          // it up by file name; deeper children take the parent's base. The leaf flag comes from
          // the count stored for this VNR by the first query.
          ret[k]=new ChoiceElement(initialSelect,
                                   rs.getString("NAME"),
                                   rs.getString("VAR"), 
                                   vnum == null ? 
                                       rs.getString("VR") :
                                       vnum, 
                                   rs.getString("VVNR"),
                                   num,
                                   data.getVnr().length() == 0 ? 
                                       null :  
                                       ((ChoiceElement)data).getBase(), 
                                   rs.getString("DATEI"),
                                   ((ChoiceElement)data).getLevel(),
                                   (((Integer)childs.get(vnum)).intValue() == 0));
                                   
          // SCHL "1" or "2" marks a key variable, "2" also marks a merge variable, and SUMME "1"
          // marks an analysis variable; a missing or null column leaves the flag false.
          try{ret[k].setKeyVar(rs.getString("SCHL").trim().equalsIgnoreCase("1") || rs.getString("SCHL").trim().equalsIgnoreCase("2"));    }catch(Exception e){}
          try{ret[k].setMergeVar(rs.getString("SCHL").trim().equalsIgnoreCase("2"));  }catch(Exception e){}
          try{ret[k].setAnalysisVar(rs.getString("SUMME").trim().equalsIgnoreCase("1"));}catch(Exception e){}
          ret[k].setField(field);
          choiceElementTypes.put(ret[k].getVnr(), numChar);     
          k++;
        }
        rs.close();
      }catch(Exception e){
       e.printStackTrace();
        ret=new ChoiceElement[0];
      }
    }
    else{
      try{
        LightResultSet rs=initialTreeTable;
        rs.close();
        //avoid not knowing size of elements and copying arrays ..
        ArrayList resultList = new ArrayList(10);  
        int k=0;
        while(rs.next()){
          // Only rows whose trimmed VVNR matches the parent's VNR, ignoring case, become children
          // here.
          if(rs.getString("VVNR").trim().equalsIgnoreCase(((ChoiceElement)data).getVnr())){
            String num=rs.getString("NUMMER");
            String numChar="NUM";
            if(num==null || ((String)num).trim().equalsIgnoreCase("null") || ((String)num).trim().equals(".") ||((String)num).trim().length()==0){
              num=rs.getString("CHAR").trim();
              numChar="CHAR";
            }
            
            int childCount = 0;
            // Here the count comes from the preloaded KINDER column; a null or unparsable value
            // leaves it at 0, so the element is a leaf.
            String childs = rs.getString("KINDER");
            
            if(childs!=null){
	      try{
                // Parsing as a double accepts decimal text, so "2.0" gives 2.
                childCount = ((new Double(Double.parseDouble(childs))).intValue()); 
              }
              	catch(Exception exxx)
    	      {
    	        System.out.println("parsen der Kinderzahl ist fehlgeschlagen ");
                }
              }
            final boolean isLeaf = childCount == 0;
            
            String vnum = rs.getString("VNR");   
            String field=null;
            if(DescriptController.getInstance().getCurrentDescript().isEasy()){
              try{field=rs.getString("FELD").trim();}catch(Exception e1){/* Nix machen */}
            }
            final ChoiceElement cElV1 = new ChoiceElement(initialSelect, rs.getString("NAME"),
                                                     rs.getString("VAR"), 
                                                     vnum == null ? 
                                                         rs.getString("VR") :
                                                         vnum,
                                                     rs.getString("VVNR"), 
                                                     num,
                                                     data.getVnr().length() == 0 ? 
                                                         null :  data.getBase(), 
                                                     rs.getString("DATEI"), 
                                                         ((ChoiceElement)data).getLevel(),
                                                          isLeaf);
            try{cElV1.setKeyVar(rs.getString("SCHL").trim().equalsIgnoreCase("1") || rs.getString("SCHL").trim().equalsIgnoreCase("2"));  }catch(Exception e){}
            try{cElV1.setMergeVar(rs.getString("SCHL").trim().equalsIgnoreCase("2"));  }catch(Exception e){}
            try{cElV1.setAnalysisVar(rs.getString("SUMME").trim().equalsIgnoreCase("1"));}catch(Exception e){}
            cElV1.setField(field);
            choiceElementTypes.put(cElV1.getVnr(), numChar);
            resultList.add(cElV1);
          }
          k++;
        }
        rs.close();
        ret = new ChoiceElement[resultList.size()];
        resultList.toArray(ret);
      }catch(Exception e){
        e.printStackTrace();
        ret=new ChoiceElement[0];
      }
    }
    // Runs even after a failure, handing over the map with every type recorded so far.
    DescriptController.getInstance().getCurrentDescript().setChoiceElementHashTable(choiceElementTypes);
    return ret;
  }
  /**
   * Does the same conversion as the one-argument version, but on result sets the caller has
   * already fetched, such as with the statements from getSQLStatementsForChildren.
   */
  public ChoiceElement[] getChildren(LightResultSet rsChildCount, LightResultSet rsChilds, ChoiceElement data){
    if(((ChoiceElement)data).isLeaf())
     return new ChoiceElement[0];
    ChoiceElement[] ret=null;
    try{
      // The count set must be read first, since each child's leaf flag is looked up in childs by
      // its VNR below.
      while(rsChildCount.next())
        childs.put(rsChildCount.getString("VNR"),new Integer(Float.valueOf((rsChildCount.getString("KINDER")).trim()).intValue()));
      rsChildCount.close();
      Vector elems=new Vector();
      while(rsChilds.next()){
        String vvnr=rsChilds.getString("VVNR");
        String numChar="NUM";
        // Rows whose VVNR differs from the parent's VNR, ignoring case, are skipped, so rsChilds
        // may also hold rows of other parents.
        if(((ChoiceElement)data).getVnr().equalsIgnoreCase(vvnr)){                   
          String num=rsChilds.getString("NUMMER");
          if(num==null ||(num).trim().equalsIgnoreCase("null")||(num).trim().equals(".")|| (num).trim().length()==0){
            num = rsChilds.getString("CHAR").trim();
            numChar="CHAR";
          }
          String vnum = rsChilds.getString("VNR");
          String field=null;
          
          if(DescriptController.getInstance().getCurrentDescript().isEasy()){
            try{field=rsChilds.getString("FELD").trim();}catch(Exception e1){/* Nix machen */}
          }
           ChoiceElement ce = new ChoiceElement(initialSelect, rsChilds.getString("NAME"),
                                                     rsChilds.getString("VAR"), vnum == null ? rsChilds.getString("VR") :
                                                         vnum,
                                                     vvnr, num,
                                                     data.getVnr().length() == 0 ? null :  
                                                                                      ((ChoiceElement)data).getBase(), 
                                                     rsChilds.getString("DATEI"), 
                                                     ((ChoiceElement)data).getLevel(),
                                                     ((Integer)childs.get(vnum)).intValue() == 0);
          try{ce.setKeyVar(rsChilds.getString("SCHL").trim().equalsIgnoreCase("1") || rsChilds.getString("SCHL").trim().equalsIgnoreCase("2")); }catch(Exception e){}
          try{ce.setMergeVar(rsChilds.getString("SCHL").trim().equalsIgnoreCase("2")); }catch(Exception e){}
          try{ce.setAnalysisVar(rsChilds.getString("SUMME").trim().equalsIgnoreCase("1"));}catch(Exception e){}
          ce.setField(field);
          elems.addElement(ce);
          choiceElementTypes.put(ce.getVnr(), numChar);
        }
      }
      rsChilds.close();
      // The Vector keeps row order, so the array lists children in the order rsChilds delivered
      // them.
      ret=new ChoiceElement[elems.size()];
      Enumeration en=elems.elements();
      int k=0;
      while(en.hasMoreElements())
        ret[k++]=(ChoiceElement)en.nextElement();

    }catch(Exception e){
      e.printStackTrace();
      ret=new ChoiceElement[0];
    }
    DescriptController.getInstance().getCurrentDescript().setChoiceElementHashTable(choiceElementTypes);
    return ret;    
  }
  
  /**
   * Returns the child-count query at index 0 and the child-row query at index 1, the same pair the
   * one-argument getChildren runs itself.
   */
  public String[] getSQLStatementsForChildren(ChoiceElement data){
    String[] result= new String[2];
    String tabname=DibEisa.getLibName()+".A_"+DibEisa.getResource().getApplicationName();
    // single quotes are doubled so the value stays inside the SQL literal
    String vnrLiteral=(data).getVnr().replace("'", "''");
    result[0]="SELECT T1.VNR, T1.VVNR, COUNT(T2.VVNR) AS KINDER FROM "+tabname+" T1 LEFT JOIN "+tabname+" T2 ON"+
                     " T1.VNR = T2.VVNR"+
                     " WHERE T1.VVNR = '"+vnrLiteral+"'"+
                     " GROUP BY 1, 2";

    result[1]="SELECT * FROM "+tabname+" WHERE VVNR = '"+vnrLiteral+"'";
      
    return result;
  }
}

/*
 * Identifies a tree element by its number and parent VVNR, both trimmed and upper-cased so that "
 * a1 " and "A1" match; nulls become empty strings.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.sql.LightResultSet;

import java.io.Serializable;
import java.sql.SQLException;

final class ChoiceElementID implements Serializable{
  String id;
  String vvnr;

  ChoiceElementID(String nr, String vvnr){
    id= nr==null?"":nr.trim().toUpperCase();
    this.vvnr = vvnr == null ? "" : vvnr.trim().toUpperCase();
  }
    
  ChoiceElementID(LightResultSet rs)throws SQLException{
    this(getNummer(rs), rs.getString("VVNR"));
  }

  public int hashCode(){
    int ret = 0;
    try{
      // A numeric id hashes to its own value, so "42" gives 42; any other id uses its string hash,
      // or 0 when empty.
      ret = Integer.parseInt(id);
    }catch(NumberFormatException e){
      if(id.length() > 0) 
        ret = id.hashCode();
    }
    return ret;
  }

  public boolean equals(Object ob){
    if(ob==null || !(ob instanceof ChoiceElementID))
      return false;
    return id.equals(((ChoiceElementID)ob).id) && vvnr.equals(((ChoiceElementID)ob).vvnr);
  }

  public String getVvnr(){
    return vvnr;
  }

  public String toString(){
    return id+"/"+vvnr;
  }

  private static String getNummer(LightResultSet rs) throws SQLException{
    String nummer=rs.getString("NUMMER");
    // Falls back to CHAR when NUMMER is null, blank, "null" or ".".
    if(nummer==null || nummer.trim().equals("") || nummer.trim().equalsIgnoreCase("null") || nummer.trim().equals(".")){
      nummer = rs.getString("CHAR");
    }
    return nummer;
  }
}

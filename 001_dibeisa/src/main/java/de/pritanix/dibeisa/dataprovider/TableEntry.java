/*
 * A table row with a settable variable name and display label.
 */
package de.pritanix.dibeisa.dataprovider;

public interface TableEntry  {
    public String getVarname() ;
    public void setVarname(String varname) ;
    public String getLabel() ;
    public void setLabel(String label) ;
}

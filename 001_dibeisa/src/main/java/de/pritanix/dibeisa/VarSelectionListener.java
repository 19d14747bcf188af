/*
 * Callback that receives an array of variable entries as the new selection.
 */
package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.TableEntry;

public interface VarSelectionListener{
  public void setVarSelection(TableEntry[] varlist);

}

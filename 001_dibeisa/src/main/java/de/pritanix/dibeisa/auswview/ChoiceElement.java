/*
 * Holds one node of the selection tree: its VNR, parent VVNR, number, file name, level and leaf
 * flag, plus key, merge and analysis flags set after construction. Every public constructor
 * delegates to one private constructor. That constructor trims the texts, settles the base
 * element, derives selectability and an ID, and marks the element initially expanded or selected
 * when the given InitialSelections lists that ID. Equality and hashing go through the ID, which is
 * built from the number and the parent VVNR.
 */
package de.pritanix.dibeisa.auswview;

import de.pritanix.dibeisa.dataprovider.DefaultTableEntry;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;

public class ChoiceElement extends DefaultTableEntry{
  private boolean leaf = false;
  private String m_vnr;
  private String m_vvnr;
  private String m_nr; // ChoiceElement-Nummer
  private ChoiceElement m_base;
  private int level;
  private boolean initiallyExpanded=false;
  private boolean initiallySelected=false;
  private ChoiceElementID id;
  private String fileName;
  private boolean isSelectable;
  private boolean keyVar = false;
  private boolean analysisVar = false;
  private boolean mergeVar = false;
  private String field;
  
  public ChoiceElement(InitialSelections is, String name, String txvar, String vnr, String vvnr, String nr, String fileName, int level){
    // Passes nobase=true, so no base lookup happens and the element becomes its own base.
    this(is, name, txvar, vnr, vvnr, nr, null, fileName, level, false, true);
  }
  public ChoiceElement(InitialSelections is, String name, String txvar, String vnr, String vvnr, String nr, ChoiceElement base, String fileName, int level){
    this(is, name, txvar, vnr, vvnr, nr, base, fileName, level, false, false);
  }
  public ChoiceElement(InitialSelections is, String name, String txvar, String vnr, String vvnr, String nr, ChoiceElement base, String fileName, int level, boolean leaf){
    // The leaf argument is applied after delegation because the private constructor has no leaf
    // parameter.
    this(is, name, txvar, vnr, vvnr, nr, base, fileName, level, false, false);
    this.leaf = leaf;
  }

  private ChoiceElement(InitialSelections is, String name, String txvar, String vnr, String vvnr, String nr, ChoiceElement base, String fileName, int level, boolean initiallyExpanded, boolean nobase){
    super(txvar, name);
    this.initiallyExpanded=initiallyExpanded;
    // vnr, vvnr, fileName, nr and txvar must be non-null, since each is trimmed.
    m_vnr=vnr.trim();
    m_vvnr=vvnr.trim();
    this.fileName=fileName.trim();
    this.level = level;
    m_nr=nr.trim();
    m_base=base;
    // With no base given, the descript's base for this file name is tried unless nobase is set; if
    // none is found, the element is its own base.
    if(m_base==null){
      if(!nobase)
        m_base=DescriptController.getInstance().getCurrentDescript().getBase(this.fileName);
      //Wenn kein vorheriger Base existiert gilt die Feststellung, dass this=Base ist
      if(m_base == null)
        m_base=this;
    }
    // Selectable only when both txvar and vnr are non-blank and not the text "NULL".
    isSelectable = txvar.trim().length() > 0
                  && !txvar.trim().equalsIgnoreCase("NULL")
                  && vnr.trim().length() > 0
                  && !vnr.trim().equalsIgnoreCase("NULL");
    if(m_base!=this){
      // A base with no name gets one from this element's VNR up to its last underscore, so "AGE_2"
      // gives "AGE"; without an underscore, txvar is used.
      if(m_base.getVarname().trim().equals("") || m_base.getVarname().trim().equalsIgnoreCase("null")){
        int idx=m_vnr.lastIndexOf('_');
        if(idx>=0)
          m_base.setVarname(m_vnr.substring(0,idx));
        else
          m_base.setVarname(txvar);
      }
    }
    id = new ChoiceElementID(getNr(), getVvnr());
    if(is!=null){
      if(is.getInitiallyExpandedIDs().contains(id)){
        setInitiallyExpanded();
      }
      if(is.getInitiallySelectedIDs().contains(id)){
        setInitiallySelected();
      }
    }
  }

  public String getVnr(){
    return m_vnr;
  }

  public String getVvnr(){
    return m_vvnr;
  }

  public String getFileName(){
    return fileName;
  }

  public int getLevel(){
    return level;
  }

  public String getNr(){
    return m_nr;
  }

  public ChoiceElement getBase(){
    return m_base;
  }

  public boolean isSelectable(){
    // In easy descripts, a selectable element must also be a key or analysis variable.
    if(DescriptController.getInstance().getCurrentDescript().isEasy()){
      return isSelectable && (isKeyVar() || isAnalysisVar());
    }else{
      return isSelectable;
    }
  }

  public boolean isInitiallyExpanded(){
    return initiallyExpanded;
  }

  private void setInitiallyExpanded(){
    initiallyExpanded=true;
  }

  public boolean isInitiallySelected(){
    return initiallySelected;
  }

  private void setInitiallySelected(){
    // The message is printed only on the first selection.
    if(!initiallySelected){
      System.out.println(getVarname()+"/"+getLabel()+"/"+getNr()+" is initially selected");
    }
      
    initiallySelected=true;
  }

  public boolean isKeyVar() {
    return keyVar;
  }

  public void setKeyVar(boolean keyvar) {
    keyVar = keyvar;
  }

  public boolean isMergeVar() {
    return mergeVar;
  }

  public void setMergeVar(boolean mergevar) {
    mergeVar = mergevar;
  }

  public boolean isAnalysisVar() {
    return analysisVar;
  }

  public void setAnalysisVar(boolean analysisVar) {
    this.analysisVar = analysisVar;
  }

  public void setField(String field){
    this.field = field;  
  }
  
  public String getField(){
    return field;  
  }
    
  public ChoiceElementID getID(){
    return id;
  }

  public boolean isLeaf(){
    return leaf;
  }

  public int hashCode(){
    return getID().hashCode();
  }

  public boolean equals(Object ob){
    if(!(ob instanceof ChoiceElement))
      return false;
    return getID().equals(((ChoiceElement)ob).getID());
  }

}

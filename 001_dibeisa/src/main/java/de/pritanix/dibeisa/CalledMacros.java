/*
 * Keeps a process-wide, ever-growing list of macro calls, treats the one registered last as
 * current, and numbers each call 1001 plus its list position.
 */
package de.pritanix.dibeisa;

import java.util.Vector;

public class CalledMacros {
  

  private static final int FIRST_CALL_NR = 1001;
  private static final Vector calls = new Vector();
  private static int actualIndex =-1;


  public CalledMacros() {

  }
  
  public static void setActualMacro(MacroCall call){
    calls.addElement(call);
    actualIndex = calls.size()-1;
    System.out.println("ACTUAL MACRO INDEX: "+actualIndex);
    call.setCallIndex(FIRST_CALL_NR +actualIndex);
  }
  
  /**
   * Throws until setActualMacro has been called at least once.
   */
  public static MacroCall getActualMacro() throws IllegalStateException{
    if(actualIndex<0)
      throw new IllegalStateException("Kein Macro vorhanden.");
    return (MacroCall)calls.elementAt(actualIndex);
  }
  
  public static void reset(){
  }

}

package de.pritanix.dibeisa.calc;

public class DefaultOperator implements Operator {

  public final static int MAX_OPERATOR_INDEX = 15;

  /**
   * The position in this array is the operator index used throughout; valid indices are 0 to 14.
   */
  public final static String[] OPERATOR_DISPLAY_STRINGS = {
    "+", "-","*", "/", ">", ">=", "<", "<=", "=", "<>", "AND", "OR", "NOT", "LIKE","MISSING"};
  
  // the following tables list operator indices; the row index is the priority, result type or operand type
  public static final int[][] OPERATOR_PRIORITY = {
     {13, 14},
	 {2, 3},
	 {0, 1},
	 {9, 8, 7, 6, 5, 4, 13},
	 {12},
	 {10},
	 {11}};

  public final static int[][] OPERATOR_TYPES = {
    {}, {}, 
    {0, 1, 2, 3},
    {}, 
    {4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}};

  /**
   * Parallel to the display strings: NOT (12) and MISSING (14) take one operand, all others two.
   */
  public final static int[] OPERAND_COUNT = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 1, 2,1};
  public final static int[][] OPERAND_TYPES = {
    {4, 5, 6, 7, 8, 9, 14},    
    {13}, 
    {0, 1, 2, 3},
    {},
    {10, 11, 12}};

  
  private int opIdx = -1;

  private int argType = Type.TYPE_UNDEFINED;
  private int opType = Type.TYPE_UNDEFINED;
  private int prio = 0;

  private String canonicalForm;

  public DefaultOperator(int idx) throws SyntaxException {
    if (idx < 0 || idx >= OPERATOR_DISPLAY_STRINGS.length) {
      throw new SyntaxException("operator index "
				+ idx + " does not exist");
    }
    this.opIdx = idx;
	// E.g. index 3 gives <op3>.
	this.canonicalForm = "<op" + this.opIdx + ">";
	
	// break exits only the inner loop, so an index listed in several rows takes the last one, e.g.
	// LIKE (13) gets priority 3. Unlisted indices keep TYPE_UNDEFINED or priority 0.
	for (int k = 0; k < OPERAND_TYPES.length; k++) {
		int[] types = OPERAND_TYPES[k];
		for (int j = 0; j < types.length; j++) {
			if (this.opIdx == types[j]) {
				this.argType = k;
				break;
			}
		}
	}
    
	for (int k = 0; k < OPERATOR_TYPES.length; k++) {
		int[] types = OPERATOR_TYPES[k];
		for (int j = 0; j < types.length; j++) {
			if (this.opIdx == types[j]) {
				this.opType = k;
				break;
			}
		}
	}
    
	for (int k = 0; k < OPERATOR_PRIORITY.length; k++) {
		int[] prios = OPERATOR_PRIORITY[k];
		for (int j = 0; j < prios.length; j++) {
			if (this.opIdx == prios[j]) {
				this.prio = k;
				break;
			}
		}
	}
  
  }


  /* (non-Javadoc)
   * @see de.pritanix.dibeisa.calc.Operator#getOperandCount()
   */
  public int getOperandCount() {
    return OPERAND_COUNT[opIdx];
  }

  /* (non-Javadoc)
   * @see de.pritanix.dibeisa.calc.Operator#accepts(int)
   */
  public int accepts(int position) {
	// The same operand type is returned for every position.
	return this.argType;
  }

  /* (non-Javadoc)
   * @see de.pritanix.dibeisa.calc.Operator#getType()
   */
  public int getType() {
	  System.out.println("type of " + canonicalForm + " = " + opType);
	return this.opType;
  }

  /* (non-Javadoc)
   * @see de.pritanix.dibeisa.calc.Operator#getPriority()
   */
  public int getPriority() {
    return prio;
  }

  /* (non-Javadoc)
   * @see de.pritanix.dibeisa.calc.Operator#getCanonicalForm()
   */
  public String getCanonicalForm() {
    return canonicalForm;
  }

  /* (non-Javadoc)
   * @see de.pritanix.dibeisa.calc.Operator#getDisplayString()
   */
  public String getDisplayString() {
    return OPERATOR_DISPLAY_STRINGS[opIdx];
  }

}

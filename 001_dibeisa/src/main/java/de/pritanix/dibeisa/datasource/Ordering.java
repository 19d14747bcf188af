package de.pritanix.dibeisa.datasource;

/**
 * Struct for column sorting.
 */
public class Ordering {

  /**
   * Shared instance with no column name; the direction flag is not meaningful here.
   */
  public static final Ordering ORDERING_UNORDERED
    = new Ordering(null, true);

  /**
   * Create new instance.
   */
  public Ordering(String orderingVarName, boolean ascending) {
    this.orderingVarName = orderingVarName;
    this.ascending = ascending;
  }

  /**
   * Returns the name of the column to be ordered by.
   */
	public String getOrderingVarName() {
		return orderingVarName;
	}

  /**
   * Returns true if ordering direction is ascending.
   */
	public boolean isAscending() {
		return ascending;
	}


  /**
   * No setters exist, so an instance keeps its column and direction.
   */
  private String orderingVarName;
  private boolean ascending;
}

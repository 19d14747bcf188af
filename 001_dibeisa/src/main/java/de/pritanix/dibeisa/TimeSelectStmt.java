package de.pritanix.dibeisa;

import de.pritanix.dibeisa.dataprovider.JparamsResultController;
import de.pritanix.dibeisa.dataprovider.descript.DescriptController;

/**
 * Creates a select-statement which selects the distinct values of the time column.
 */
public class TimeSelectStmt extends SelectStmt {
    public TimeSelectStmt() {
        // The clauses are built by static helpers because they are needed in the super call,
        // before the instance exists.
        super(JparamsResultController.getInstance().getTableName(), getSelectClause(), null, getOrderByClause());
    }

    /** Create the select clause of the distinct time and key-name values */
    protected static String getSelectClause() {
        // Without a time description, both the select clause and the order clause are empty
        // strings.
        StringBuffer select = new StringBuffer("");

        if(DescriptController.getInstance().getCurrentDescript().getTime() != null)
        {
            // Selects each distinct pair of the time variable and its key name.
            select.append("DISTINCT ");
            select.append(DescriptController.getInstance().getCurrentDescript().getTime().getVarname());
            select.append(", ");
            select.append(DescriptController.getInstance().getCurrentDescript().getTime().getKeyName());
        }

        return select.toString();
    }

    protected static String getOrderByClause() {
        // order by the time key, newest first
        StringBuffer orderBy = new StringBuffer("");
        if(DescriptController.getInstance().getCurrentDescript().getTime() != null)
        {
            orderBy.append("ORDER BY ");
            orderBy.append(DescriptController.getInstance().getCurrentDescript().getTime().getKeyName());
            orderBy.append(" DESC");
        }

        return orderBy.toString();
    }

}

/*
 * Holds the most recent result of a parameter call as up to three raw result sets, and parses two
 * of them on demand. A call to newResult replaces the sets and drops the parsed MacVar and
 * MetaData_T, which the getters rebuild and cache on first use. The text getters read from the
 * MacVar and return an empty string when nothing is available.
 */
package de.pritanix.dibeisa.dataprovider;

import de.pritanix.sql.JParamsResult;
import de.pritanix.sql.LightResultSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public final class JparamsResultController implements JParamsResult {

    /**
     * One instance is created when the class loads, so every caller shares its state and a
     * newResult call replaces what all callers see.
     */
    private static final JparamsResultController singleton = new JparamsResultController();

    private LightResultSet raw_macvar;
    private LightResultSet raw_t;
    private LightResultSet raw_b;
    private MacVar macVar;
    private MetaData_T metaData_T;

    private JparamsResultController() {
    }

    public static JparamsResultController getInstance() {
        return singleton;
    }

    /**
     * Returns "" instead of null when there is no MacVar or it found no ERRTEXT row; getErrorType
     * and getTableName follow the same pattern.
     */
    public String getErrorMessage() {
        if (getMacVar() != null) {
            String errorMessage = getMacVar().getErrorMessage();
            if (errorMessage != null)
                return errorMessage;
        }
        return "";
    }

    public String getErrorType() {
        if (getMacVar() != null) {
            String errorType = getMacVar().getErrorType();
            if (errorType != null)
                return errorType;
        }
        return "";
    }

    public String getTableName() {
        if (getMacVar() != null) {
            String tableName = getMacVar().getTableName();
            if (tableName != null)
                return tableName;
        }
        return "";
    }

    public LightResultSet get_raw_t() {
        return raw_t;
    }

    public LightResultSet get_raw_b() {
        return raw_b;
    }

    public LightResultSet get_raw_macvar() {
        return raw_macvar;
    }

    /**
     * Parsed from raw_t on first call and cached until the next newResult. It stays null when the
     * result list had fewer than two sets.
     */
    public MetaData_T getMetaData_T() throws SQLException {
        if (metaData_T == null && raw_t != null) {
            metaData_T = new MetaData_T(raw_t);
        }
        return metaData_T;
    }

    public MacVar getMacVar() {
        if (macVar == null && raw_macvar != null) {
            macVar = new MacVar(raw_macvar);
        }
        return macVar;
    }

    /**
     * Element 0 is required, and an empty list throws IndexOutOfBoundsException. Elements 1 and 2
     * are optional: a two-element list sets raw_b to null. Any further elements are ignored.
     */
    public void newResult(List resultList) throws IOException {
        // Drops the cached parsed objects first, so the getters rebuild them from the new sets
        // instead of returning the previous result.
        invalidate();
        raw_macvar = (LightResultSet)resultList.get(0);
        raw_t      = (resultList.size() > 1) ? (LightResultSet)resultList.get(1) : null;
        raw_b      = (resultList.size() > 2) ? (LightResultSet)resultList.get(2) : null;
    }

    private void invalidate() {
        macVar      = null;
        metaData_T  = null;
    }

}

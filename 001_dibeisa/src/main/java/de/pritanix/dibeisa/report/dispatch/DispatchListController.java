/*
 * Reads and writes dispatch lists, their users and the links between reports and lists. It does
 * this by sending SQL strings through the SasClient from DibEisa's resource. Each method fills "#"
 * placeholders in a template with StringBuffer.replace, in the order they appear, and passes
 * string values through escapeQuotes. The single instance caches all lists and the complete user
 * list on first request, and it resolves list members against that user cache through getUser. New
 * list and report ids are the highest stored id plus one.
 */
package de.pritanix.dibeisa.report.dispatch;

import de.pritanix.dibeisa.DibEisa;
import de.pritanix.dibeisa.util.SasDateFormat;
import de.pritanix.rmi.RMIException;
import de.pritanix.rmi.client.sas.SasClient;
import de.pritanix.sql.LightResultSet;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class DispatchListController {

  /**
   * Each substitution replaces the next "#" after the value inserted before it, so a "#" inside a
   * value is not taken for a placeholder. Values must be supplied in the order their placeholders
   * appear.
   */
  private static final String joker = "#";

  /**
   * The client and uid are read once, when the single instance is constructed.
   */
  private final SasClient client = DibEisa.getResource().getClient();
  private final String uid = DibEisa.getResource().getUid();

  /**
   * Built at construction: it selects the current user's lists, and for admins also lists with no
   * owner.
   */
  private final String SELECT_ALL_LISTS = "SELECT id, name, info FROM eadat.vl_info WHERE owner='" + escapeQuotes(uid) + "'" +
                                          (DibEisa.getResource().isAdmin() ? " OR owner IS NULL" : "") +
                                          " ORDER BY id";
  private final String SELECT_LIST_USERS = "SELECT user.userid, user.name FROM eadat.vl_user rel " +
                                    "LEFT JOIN eadat.abo_user user ON rel.userid=user.userid WHERE rel.id=# " +
                                    "ORDER BY user.name";
  private final String SELECT_LIST = "SELECT name, info FROM eadat.vl_info WHERE id=#";
  private final String SELECT_ALL_USERS = "SELECT userid, name, vorname, abo FROM eadat.abo_user ORDER BY name";
  
  /**
   * Sorted descending so that the first row holds the highest id; insertDispatchList and
   * createReportEntry add one to it.
   */
  private final String SELECT_MAX_VLINFO_ID = "SELECT id FROM eadat.vl_info ORDER BY id DESC";
  private final String SELECT_MAX_BERINFO_ID = "SELECT id FROM eadat.ber_info ORDER BY id DESC";
  private final String SELECT_REPORT_RELATIONS = "SELECT vliste FROM eadat.ber_vl WHERE id=#";
  
  private final String SELECT_REPORT_IDS = "SELECT DISTINCT id FROM eadat.ber_vl WHERE vliste=#";

  /**
   * The list id placeholder is unquoted, while the userid placeholder sits inside quotes, so only
   * the user id is passed through escapeQuotes.
   */
  private final String REMOVE_DISPATCH_USER = "DELETE FROM eadat.vl_user WHERE id=# and userid='#'";
  private final String ADD_DISPATCH_USER = "INSERT INTO eadat.vl_user (id, userid) VALUES (#, '#')";
  private final String ADD_DISPATCH_LIST = "INSERT INTO eadat.vl_info (id, name, owner, " +
                                     "dt_erstell, dt_update, info) VALUES (#, '#', '#', '#'d, '#'d, '#')";
  /**
   * The placeholders here have no quotes; renameDispatchList adds them around the name and
   * description itself.
   */
  private final String RENAME_DISPATCH_LIST = "UPDATE eadat.vl_info SET name=#, info=# WHERE id=#";
  private final String REMOVE_DISPATCH_LIST = "DELETE FROM eadat.vl_info WHERE id=#";
  private final String REMOVE_DISPATCH_LIST_USERS = "DELETE FROM eadat.vl_user WHERE id=#";
  private final String REMOVE_DISPATCH_LIST_RELATIONS = "DELETE FROM eadat.ber_vl WHERE vliste=#";
  
  private final String ADD_REPORT = "INSERT INTO eadat.ber_info (id, name, owner, dt_erstell, dt_update) VALUES (#, '#', '#', '#'d, '#'d)";
  private final String REMOVE_REPORT = "DELETE FROM eadat.ber_info WHERE id=#";
  private final String REMOVE_REPORT_RELATIONS = "DELETE FROM eadat.ber_vl WHERE id=#";
  
  private final String ADD_REPORT_RELATION = "INSERT INTO eadat.ber_vl (id, vliste) VALUES (#, #)";
  

  private static DispatchListController singleton;

  /**
   * Null until the first getAllLists call; nothing in this class resets it, so later database
   * changes are not reloaded.
   */
  private List allLists;
  /**
   * Filled once by getCompleteUsersList and then reused by every getUser lookup.
   */
  private DispatchList allUsers;


  private DispatchListController() {
  }

  public static DispatchListController getInstance() {
    if (singleton == null) singleton = new DispatchListController();
    return singleton;
  }

  // doubles single quotes so the value can be placed inside a quoted SQL literal
  private static String escapeQuotes(String value) {
    // For example, O'Brien becomes O''Brien; null stays null.
    return value == null ? null : value.replace("'", "''");
  }

  public List getAllLists() throws SQLException, RMIException {
    if (allLists == null) {
      getAllListsFromDB();
    }
    return allLists;
  }

  private void getAllListsFromDB() throws SQLException, RMIException {
    // The first pass only creates the lists; the second pass loads each list's users with one
    // query per list.
    LightResultSet rs = client.executeSQL(SELECT_ALL_LISTS);
    allLists = new ArrayList();
    while (rs.next()) {
      int id = rs.getInt(1);
      String name = rs.getString(2);
      String info = rs.getString(3);
      DispatchList dispatchList = new SilentDispatchList(id, name);
      dispatchList.setDescription(info);
      allLists.add(dispatchList);
    }

    // load the users of each list
    Iterator dispListIter = allLists.iterator();
    while (dispListIter.hasNext()) {
      DispatchList dispatchList = (DispatchList) dispListIter.next();
      fillDispatchList(dispatchList);
    }
  }

  private void fillDispatchList(DispatchList dispatchList) throws SQLException, RMIException {
    // Skips lists that are already loaded, so filling a list twice does not add its users twice.
    if (dispatchList.isLoaded()) return;

    String selectStmt = SELECT_LIST_USERS;

    // set id into statement
    int idx = selectStmt.indexOf(joker);
    // Puts the list id in place of the only "#"; for id 7 the clause reads "rel.id=7".
    selectStmt = new StringBuffer(selectStmt).replace(idx,idx+1, ""+dispatchList.getId()).toString();

    LightResultSet rs = client.executeSQL(selectStmt);

    while (rs.next()) {
      String userId = rs.getString(1);
      // Looks up the user in the cached complete user list. A userid with no entry there is
      // skipped with a warning and not added.
      User user = getUser(userId);
      if (user != null) {
        dispatchList.add(user);
      }
      else {
        System.out.println("WARNING: User not found, ID = " + userId);
      }

    }
    dispatchList.setLoaded(true);
  }

  public DispatchList getCompleteUsersList() throws SQLException, RMIException {
    if (allUsers == null) {
      // The list of all users gets id 0 and a fixed name; the fourth selected column, abo, is not
      // read.
      allUsers = new SilentDispatchList(0, "alle User");
      String selectStmt = SELECT_ALL_USERS;
      LightResultSet rs = client.executeSQL(selectStmt);
      while (rs.next()) {
        String user = rs.getString(1);
        String name = rs.getString(2);
        String forename = rs.getString(3);
        // The display name is the surname, a comma and the forename; for example, surname A and
        // forename B give "A, B".
        allUsers.add(new User(user, name + ", " + forename));
      }

      allUsers.setLoaded(true);
    }
    return allUsers;
  }


  /**
   * Creates the list in memory only; insertDispatchList stores it.
   */
  public DispatchList createEmptyDispatchList(int id, String name, String description) {
    SilentDispatchList result = new SilentDispatchList(id, name);
    result.setDescription(description);
    return result;
  }

  public DispatchList createDispatchListClone(DispatchList list) {
    SilentDispatchList result = new SilentDispatchList(list.getId(), list.getName());
    // Gives the clone a new LinkedList built from the original's users, so adding to or removing
    // from it does not change the original's list; the User objects themselves are shared.
    result.setUserList(new LinkedList(list.getUserList()));
    result.setDescription(list.getDescription());
    return result;
  }

  public void renameDispatchList(DispatchList list, String name, String description) throws SQLException, RMIException {
    // set name
    int idx = RENAME_DISPATCH_LIST.indexOf(joker);
    // The name is wrapped in quotes here because the template leaves them out.
    String stmt = new StringBuffer(RENAME_DISPATCH_LIST).replace(idx,idx+1, "'" + escapeQuotes(name) + "'").toString();
    // set description
    idx = stmt.indexOf(joker, idx + ("'" + escapeQuotes(name) + "'").length());
    stmt = new StringBuffer(stmt).replace(idx,idx+1, "'" + escapeQuotes(description) + "'").toString();
    // set id
    idx = stmt.indexOf(joker, idx + ("'" + escapeQuotes(description) + "'").length());
    stmt = new StringBuffer(stmt).replace(idx,idx+1, ""+list.getId()).toString();

    // The database is updated first; the list object takes the new name and description only if
    // executeUpdate returns without throwing.
    client.executeUpdate(stmt);

    // update the list object as well
    list.setName(name);
    list.setDescription(description);
  }
  
  public void updateDispatchList(int id, Set addedUsers, Set removedUsers) throws SQLException, RMIException {
    Vector statements = new Vector();
    
    // The list id is filled in once per template; for each user, the remaining userid "#" is
    // replaced in a fresh copy.
    int idx = ADD_DISPATCH_USER.indexOf(joker);
    String addStmt = new StringBuffer(ADD_DISPATCH_USER).replace(idx, idx+1, ""+id).toString();
    
    idx = REMOVE_DISPATCH_USER.indexOf(joker);
    String delStmt = new StringBuffer(REMOVE_DISPATCH_USER).replace(idx, idx+1, ""+id).toString();
    
    Iterator usersIter = addedUsers.iterator();
    
    while (usersIter.hasNext()) {
      User user = (User)usersIter.next();
      idx = addStmt.indexOf(joker);
      // For id 5 and user u1, this produces INSERT INTO eadat.vl_user (id, userid) VALUES (5,
      // 'u1').
      statements.add(new StringBuffer(addStmt).replace(idx, idx+1, escapeQuotes(""+user.getId())).toString());
    }
    
    usersIter = removedUsers.iterator();
    
    while (usersIter.hasNext()) {
      User user = (User) usersIter.next();
      idx = delStmt.indexOf(joker);
      statements.add(new StringBuffer(delStmt).replace(idx, idx+1, escapeQuotes(""+user.getId())).toString());
    }
    
    Iterator stmtIter = statements.iterator();
    // All inserts run before all deletes, so a user found in both sets ends up removed. An
    // exception ends the loop, and the statements after it are not sent.
    while (stmtIter.hasNext()) {
      String s = (String)stmtIter.next();
      client.executeUpdate(s);
    }
  }

  public void insertDispatchList(DispatchList list) throws SQLException, RMIException {
    
    // getting maxid for vlinfo id
    
    int maxId = -1;
    
    // With an empty table maxId stays -1 and the new id is 0; if the highest id is 12, the new id
    // is 13.
    LightResultSet rs = client.executeSQL(SELECT_MAX_VLINFO_ID);
    if (rs.next()) {
      maxId = rs.getInt(1);
    }
    maxId++;
    
    // The same date fills both the creation and update columns; each goes into the '#'d form of
    // the template.
    String currentDate = SasDateFormat.getInstance().formatSqlDate(System.currentTimeMillis());
    String info = list.getDescription();
      
        
    int idx = ADD_DISPATCH_LIST.indexOf(joker);
    String insStmt = new StringBuffer(ADD_DISPATCH_LIST).replace(idx,idx+1,""+maxId).toString();
    // Searching from the start is enough here because the numeric id inserted before contains no
    // "#".
    idx = insStmt.indexOf(joker);
    insStmt = new StringBuffer(insStmt).replace(idx,idx+1,escapeQuotes(list.getName())).toString();
    idx = insStmt.indexOf(joker, idx + escapeQuotes(list.getName()).length());
    insStmt = new StringBuffer(insStmt).replace(idx,idx+1, escapeQuotes(uid)).toString();
    idx = insStmt.indexOf(joker, idx + escapeQuotes(uid).length());
    insStmt = new StringBuffer(insStmt).replace(idx,idx+1, currentDate).toString();
    idx = insStmt.indexOf(joker, idx + currentDate.length());
    insStmt = new StringBuffer(insStmt).replace(idx,idx+1, currentDate).toString();
    idx = insStmt.indexOf(joker, idx + currentDate.length());
    insStmt = new StringBuffer(insStmt).replace(idx,idx+1, escapeQuotes(info)).toString();
    
    client.executeUpdate(insStmt);
    
    // Only the list row is inserted; its users are written separately through updateDispatchList
    // with the id set here.
    list.setId(maxId);
  }

  public void deleteDispatchList(int listId) throws SQLException, RMIException {
    
    int idx = REMOVE_DISPATCH_LIST.indexOf(joker);
    String delListStmt = new StringBuffer(REMOVE_DISPATCH_LIST).replace(idx, idx+1, ""+listId).toString();
    idx = REMOVE_DISPATCH_LIST_USERS.indexOf(joker);
    String delUsersStmt = new StringBuffer(REMOVE_DISPATCH_LIST_USERS).replace(idx, idx+1, ""+listId).toString();
    idx = REMOVE_DISPATCH_LIST_RELATIONS.indexOf(joker);
    String delRelationsStmt = new StringBuffer(REMOVE_DISPATCH_LIST_RELATIONS).replace(idx, idx+1, ""+listId).toString();
    
    // Removes the list row, then its user rows, then the report links, each as a separate
    // statement.
    client.executeUpdate(delListStmt);
    client.executeUpdate(delUsersStmt);
    client.executeUpdate(delRelationsStmt);
  }
  
  /**
   * Returns the new report id, computed as the highest ber_info id plus one (0 when the table is
   * empty).
   */
  public int createReportEntry(int id, String name, String owner) throws SQLException, RMIException {
    
    // getting maxid for berinfo id
    
    int maxId = -1;
    
    LightResultSet rs = client.executeSQL(SELECT_MAX_BERINFO_ID);
    if (rs.next()) {
      maxId = rs.getInt(1);
    }
    maxId++;
    
    String currentdate = SasDateFormat.getInstance().formatSqlDate(System.currentTimeMillis());
    int idx = ADD_REPORT.indexOf(joker);
    String insStmt = new StringBuffer(ADD_REPORT).replace(idx, idx+1, ""+maxId).toString();
    idx = insStmt.indexOf(joker);
    insStmt = new StringBuffer(insStmt).replace(idx, idx+1, escapeQuotes(name)).toString();
    idx = insStmt.indexOf(joker, idx + escapeQuotes(name).length());
    insStmt = new StringBuffer(insStmt).replace(idx, idx+1, escapeQuotes(owner)).toString();
    idx = insStmt.indexOf(joker, idx + escapeQuotes(owner).length());
    insStmt = new StringBuffer(insStmt).replace(idx, idx+1, currentdate).toString();
    idx = insStmt.indexOf(joker, idx + currentdate.length());
    insStmt = new StringBuffer(insStmt).replace(idx,idx+1,currentdate).toString();
    
    client.executeUpdate(insStmt);
    
    return maxId;
  }
  
  public void deleteReportRefs(int id) throws SQLException, RMIException {
    // Removes the report's list links before its own ber_info row.
    deleteReportDispatcher(id);
    
    int idx = REMOVE_REPORT.indexOf(joker);
    String delStmt = new StringBuffer(REMOVE_REPORT).replace(idx,idx+1, ""+id).toString();
    client.executeUpdate(delStmt);
  }
  
  public void deleteReportDispatcher(int id) throws SQLException, RMIException {
    int idx = REMOVE_REPORT_RELATIONS.indexOf(joker);
    String delStmt = new StringBuffer(REMOVE_REPORT_RELATIONS).replace(idx, idx+1, ""+id).toString();
    
    client.executeUpdate(delStmt);
  }
  
  public void createReportDispatcher(int id, int dispId) throws SQLException, RMIException {
    
    // Deletes any existing links of the report first, so after this call the report has exactly
    // one link, to dispId.
    int idx = REMOVE_REPORT_RELATIONS.indexOf(joker);
    String delStmt = new StringBuffer(REMOVE_REPORT_RELATIONS).replace(idx,idx+1, ""+id).toString();
        
    client.executeUpdate(delStmt);
    
    idx = ADD_REPORT_RELATION.indexOf(joker);
    String insStmt = new StringBuffer(ADD_REPORT_RELATION).replace(idx, idx+1, ""+id).toString();
    idx = insStmt.indexOf(joker);
    insStmt = new StringBuffer(insStmt).replace(idx, idx+1, ""+dispId).toString();
    
    client.executeUpdate(insStmt);
  }
  
  /**
   * Uses only the first linked list id. Returns null when the report has no link or the linked
   * list row is missing. The returned list has its name and description but no users.
   */
  public DispatchList getReportDispatcher(int id) throws SQLException, RMIException {
    
    int idx = SELECT_REPORT_RELATIONS.indexOf(joker);
    String selStmt = new StringBuffer(SELECT_REPORT_RELATIONS).replace(idx, idx+1, ""+id).toString();
    
    int dispId = -1;
    
    LightResultSet rs = client.executeSQL(selStmt);
    if (rs.next()) {
      dispId = rs.getInt(1);
    }
    else {
      return null;
    }
    
    idx = SELECT_LIST.indexOf(joker);
    selStmt = new StringBuffer(SELECT_LIST).replace(idx,idx+1, ""+dispId).toString();
    
    rs = client.executeSQL(selStmt);
    if (rs.next()) {
      SilentDispatchList result = new SilentDispatchList(dispId, rs.getString(1));
      result.setDescription(rs.getString(2));
      return result;
    }
    else {
      return null;
    }    
  }  
  
  public int[] getReportIds(int dispId) throws SQLException, RMIException {
    
    int idx = SELECT_REPORT_IDS.indexOf(joker);
    String selStmt = new StringBuffer(SELECT_REPORT_IDS).replace(idx, idx+1, ""+dispId).toString();
    
    LightResultSet rs = client.executeSQL(selStmt);
    // The array is sized from the row count, and k fills it in the order the rows are read.
    int ids[] = new int[rs.getRowCount()];
    int k = 0;
    while (rs.next()) {
      ids[k] = rs.getInt(1);
      k++;
    }
    return ids;
  }
  

  public User getUser(String uid) throws SQLException, RMIException {
    DispatchList completeUsersList = getCompleteUsersList();
    // Finds the entry equal to a probe User with this id and an empty name, so the match depends
    // on how User defines equality.
    int idx = completeUsersList.indexOf(new User(uid, ""));
    if (idx == -1) return null;
    return (User)completeUsersList.get(idx);
  }
}

/*
 * Resolves patch-management profile lists into comma-separated system ids for one site, using the
 * JDBC connection the caller passes in. Each public method splits the caller's comma-separated
 * profile ids and turns them into a list of "?" markers. It then binds the same ids once for each
 * marker list in the SQL, so the SQL text and the number of bound lists must stay in step. The
 * inclusion lookup runs one four-way UNION. The critical and exclusion lookups first run four
 * subqueries on their own, then join with OR only those that returned rows. Every public method
 * reports failure by logging and returning "0" rather than throwing, and none of them closes the
 * connection it is given.
 */
package SyroTra;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringJoiner;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//This Class Contains Common Util Methods for Patch Management

public class PatchUtil {
 /**
  * Static logger shared by every instance; all three lookups report their errors here instead of
  * passing them on.
  */
 private static final Log logger =  LogFactory.getLog("teckno.log");
 /**
  * Returns the distinct managed systems of the site (managenode 1, collection type 1 or 4) that
  * match any listed profile through any of the four joins, as ids joined with commas. It returns
  * an empty string when nothing matches. Any exception, including one from a null list, is logged
  * with its full stack trace and yields "0".
  */
 public String getInclustionList(int nSiteID, String str_inclusion_list,Connection conn)
 {
  PreparedStatement st = null;
  ResultSet rs = null;
  StringJoiner systemIds = new StringJoiner(",");
  try {
     String[] profileIds = splitList(str_inclusion_list);
     String inList = placeholders(profileIds.length);
     // Each of the four UNION branches ends in its own copy of the same marker list, so a list of
     // n ids needs 4n parameters. UNION also removes ids that more than one branch returns.
     st = conn.prepareStatement("select  DISTINCT i.systemid from inventorymaster i inner join  ipbreakdownlist ip on ip.ipaddress =i.ipaddress and i.siteid =ip.siteid inner join imsprofilemaster pm on ip.profileid=pm.profileid and ip.siteid=pm.siteid  where i.SiteID="+nSiteID+" and i.managenode = 1 and i.datacollectiontype in(1,4) and ip.profileid in ("+inList+")"+
           " UNION select  DISTINCT i.systemid from inventorymaster i inner join locationviewdetails lv on i.siteid = lv.siteid and i.systemid = lv.systemid Inner join imsprofilevalues im on lv.locationid=im.profilevalues and lv.SiteID=im.SiteID where i.SiteID="+nSiteID+"  and i.managenode = 1 and i.datacollectiontype in(1,4) and im.columnid = 59 and profileid in ("+inList+")"+
           " UNION select  DISTINCT i.systemid from inventorymaster i Inner join imsprofilevalues im on i.Domainname=im.profilevalues and i.SiteID=im.SiteID where i.SiteID="+nSiteID+"  and i.managenode = 1 and i.datacollectiontype in(1,4) and im.columnid = 58 and profileid in ("+inList+")"+
           " UNION select  DISTINCT i.systemid from inventorymaster i Inner join imsprofilevalues im on i.systemid=im.profilevalues and i.SiteID=im.SiteID where i.SiteID="+nSiteID+"  and i.managenode = 1 and i.datacollectiontype in(1,4) and im.columnid = 60 and profileid in ("+inList+")");
     // Parameters are numbered from 1 across the whole statement, and each bindList call carries
     // on from where the last one stopped. For ids "7,9" the loop fills 1-2, 3-4, 5-6 and 7-8 with
     // 7 and 9. The loop count of 4 has to match the number of UNION branches.
     int index = 1;
     for (int q = 0; q < 4; q++) {
      index = bindList(st, index, profileIds);
     }
     rs=st.executeQuery();
     
    while(rs.next()) {
     systemIds=systemIds.add(rs.getString("systemid"));
    }
    rs.close();
    return systemIds.toString();
    }catch(Exception e){
     logger.error("Error in getInclustionList :: "+e);
     StackTraceElement[] stackTrace=null;
     stackTrace = e.getStackTrace();					
     for (int i=0;i<stackTrace.length;i++)
     {
      logger.error("In PatchUtil.java ***** "+stackTrace[i].toString());
     }
     // Error result only; a call that succeeds with no matches returns an empty string instead.
     return "0";
    }
    finally
    {
     // Runs on both the success and the error path. A failure to close is only logged, so it never
     // replaces the value already being returned.
     try {
      if(st!=null)
       st.close();
      }
      catch(SQLException eSql){
       logger.error("DataBase Statement error in getInclustionList :: "+eSql);
      }
    }
  } 
  
  /**
   * Returns the ids of the site's managed systems that the critical profiles name, either directly
   * or through location, domain or IP address, joined with commas. It returns "0" when the list is
   * empty, when none of the four subqueries finds values, or on any exception, which is logged
   * without a stack trace. A combined query that matches no systems returns an empty string.
   */
  public String getCriticalList(int nSiteID, String str_critical_list,Connection conn)
  {
   Statement st = null;
   ResultSet rs = null;
   StringBuilder strCriSystemID=null;
   StringBuilder strCriDomain=null;
   StringBuilder strCriLocationSystemID=null;
   StringBuilder strCriIPaddress=null;
   String str_criticalQuery=null;
   int nCriCount=0;
   int nCriParams=0;
   try {
      st = conn.createStatement();
      // Default result, kept when the list is empty.
      str_criticalQuery = new String("0");
      
      String[] criProfileIds = splitList(str_critical_list);
      String criInList = placeholders(criProfileIds.length);
      // These four subquery strings are first run alone to see whether they return rows. They are
      // then copied word for word into the combined query, so each keeps its own marker list and
      // needs its own bound ids.
      String criSystemQuery = "select profilevalues from imsprofilevalues where SiteID="+nSiteID+" and columnid = 54 and profileid in ("+criInList+")";
      String criDomainQuery = "select profilevalues from imsprofilevalues where SiteID="+nSiteID+" and columnid = 52 and profileid in ("+criInList+")";
      String criLocationQuery = "select systemid from locationviewdetails where locationid in (select profilevalues from imsprofilevalues where columnid = 53 and SiteID="+nSiteID+" and  profileid in ("+criInList+") and SiteID="+nSiteID+")";
      String criIPQuery = "SELECT IPAddress FROM ipbreakdownlist ip,imsprofilemaster pm where ip.SiteID="+nSiteID+" and ip.profileid in ("+criInList+") and ip.siteid=pm.siteid and ip.profileid=pm.profileid";
      
      // The builders filled by these four runs are only checked for length further down. Their
      // contents never reach the final query, which embeds the subqueries themselves.
      try (PreparedStatement ps = conn.prepareStatement(criSystemQuery)) {
       bindList(ps, 1, criProfileIds);
       strCriSystemID = getBuilderCommaAppend(ps.executeQuery());
      }
      
      try (PreparedStatement ps = conn.prepareStatement(criDomainQuery)) {
       bindList(ps, 1, criProfileIds);
       strCriDomain = getBuilderCommaAndQuotationAppend(ps.executeQuery());
      }
      
      try (PreparedStatement ps = conn.prepareStatement(criLocationQuery)) {
       bindList(ps, 1, criProfileIds);
       strCriLocationSystemID = getBuilderCommaAppend(ps.executeQuery());
      }
      
      
      try (PreparedStatement ps = conn.prepareStatement(criIPQuery)) {
       bindList(ps, 1, criProfileIds);
       strCriIPaddress = getBuilderCommaAndQuotationAppend(ps.executeQuery());
      }
            
      nCriCount=0;
      
      
      // A null list has already thrown in splitList and ended in the catch, so this check only has
      // to handle the empty string.
      if(!str_critical_list.equals(""))
      {
       // The open parenthesis is closed after the clauses, so the OR-ed conditions stay grouped
       // under the site and managed-node filters.
       str_criticalQuery="select distinct(inventorymaster.systemid) from inventorymaster where inventorymaster.SiteID="+nSiteID+" and inventorymaster.managenode = 1 and inventorymaster.datacollectiontype in(1,4) and (";
       
       // nCriCount is 1 once any clause has been written, and each later clause checks it before
       // adding " or ". nCriParams counts the clauses so that the same number of id lists can be
       // bound. For example, if only the domain and IP subqueries found rows, the query ends "(
       // domainname in(...) or ipaddress in(...))" and two id lists are bound.
       if(strCriSystemID.length()>0){
        str_criticalQuery = str_criticalQuery + " inventorymaster.systemid in("+criSystemQuery+") ";
        nCriParams++;
        nCriCount=1;
       }
       if(strCriLocationSystemID.length()>0){
        if(nCriCount == 1){ 
         nCriCount=0;
         str_criticalQuery = str_criticalQuery + " or ";
        }
        str_criticalQuery = str_criticalQuery + " inventorymaster.systemid in("+criLocationQuery+")";
        nCriParams++;
        nCriCount=1;
       }
       
       if(strCriDomain.length()>0){
        if(nCriCount == 1){ 
         nCriCount=0;
         str_criticalQuery = str_criticalQuery + " or ";
        }
        str_criticalQuery = str_criticalQuery + " inventorymaster.domainname in("+criDomainQuery+") ";
        nCriParams++;
        nCriCount=1;
       }
       if(strCriIPaddress.length()>0){
        if(nCriCount == 1){ 
         nCriCount=0;
         str_criticalQuery = str_criticalQuery + " or ";
        }
        str_criticalQuery = str_criticalQuery + " inventorymaster.ipaddress in("+criIPQuery+")";
        nCriParams++;
        nCriCount=1;
       }
       
       str_criticalQuery = str_criticalQuery + ")";
       
       // If no clause was added, the text ends in "and ()". The query is then not run, and "0" is
       // returned.
       if(nCriCount == 1)
       {
        try (PreparedStatement ps = conn.prepareStatement(str_criticalQuery)) {
         int index = 1;
         // Every embedded subquery binds the same ids, so only the number of bound lists has to
         // match the SQL, not the order of the clauses.
         for (int q = 0; q < nCriParams; q++) {
          index = bindList(ps, index, criProfileIds);
         }
         str_criticalQuery="0";
         str_criticalQuery = getBuilderCommaAppend(ps.executeQuery()).toString();  
        }
       }
       else{
        System.out.println("No Critical Machines");
        str_criticalQuery="0";
        }
      }

      return str_criticalQuery;
   }catch(Exception e){
    logger.error("Error in getCriticalList :: "+e);
    return "0";
   }
   finally
   {
    try {
       if(st!=null)
        st.close();
    }
    catch(SQLException eSql){
     logger.error("in DataBase Statement error in getCriticalList :: "+eSql);
    }
   }
  }
  
  /**
   * Follows the same steps as getCriticalList, using the exclusion list and its own column ids,
   * and returns the managed systems the exclusion profiles name. Unlike the critical lookup, it
   * logs an exception together with its stack trace, and still returns "0".
   */
  public String getExclutionList(int nSiteID, String str_exclusion_list,Connection conn)
  {
   int nExclCount=0;
   int nExclParams=0;
   String str_exclQuery = null;
   StringBuilder strExclSystemID=null;
   StringBuilder strExclDomain=null;
   StringBuilder strExclLocationSystemID=null;
   StringBuilder strExclIPaddress=null;
   
   Statement st = null;
   ResultSet rs = null;
   
   try {
      st = conn.createStatement();
      str_exclQuery = new String("0");
      
      String[] exclProfileIds = splitList(str_exclusion_list);
      String exclInList = placeholders(exclProfileIds.length);
      String exclSystemQuery = "select profilevalues from imsprofilevalues where SiteID="+nSiteID+" and columnid = 48 and profileid in ("+exclInList+")";
      String exclDomainQuery = "select profilevalues from imsprofilevalues where SiteID="+nSiteID+" and columnid = 46 and profileid in ("+exclInList+")";
      String exclLocationQuery = "select systemid from locationviewdetails where locationid in (select profilevalues from imsprofilevalues where columnid = 47 and SiteID="+nSiteID+" and  profileid in ("+exclInList+"))";
      String exclIPQuery = "SELECT IPAddress FROM ipbreakdownlist ip,imsprofilemaster pm where ip.SiteID="+nSiteID+" and ip.profileid in ("+exclInList+") and ip.siteid=pm.siteid and ip.profileid=pm.profileid";
      
      try (PreparedStatement ps = conn.prepareStatement(exclSystemQuery)) {
       bindList(ps, 1, exclProfileIds);
       strExclSystemID = getBuilderCommaAppend(ps.executeQuery());
      }
      
      try (PreparedStatement ps = conn.prepareStatement(exclDomainQuery)) {
       bindList(ps, 1, exclProfileIds);
       strExclDomain = getBuilderCommaAndQuotationAppend(ps.executeQuery());
      }
      

      try (PreparedStatement ps = conn.prepareStatement(exclLocationQuery)) {
       bindList(ps, 1, exclProfileIds);
       strExclLocationSystemID = getBuilderCommaAppend(ps.executeQuery());
      }
     
      try (PreparedStatement ps = conn.prepareStatement(exclIPQuery)) {
       bindList(ps, 1, exclProfileIds);
       strExclIPaddress = getBuilderCommaAndQuotationAppend(ps.executeQuery());
      }

      nExclCount=0;
      
      // A null list has already failed in splitList. An empty list returns the preset "0".
      if(!str_exclusion_list.equals(""))
      {
       str_exclQuery="select distinct(inventorymaster.systemid) from inventorymaster where inventorymaster.SiteID="+nSiteID+" and inventorymaster.managenode = 1 and inventorymaster.datacollectiontype in(1,4) and (";
       
       if(strExclSystemID.length()>0){
        str_exclQuery = str_exclQuery + " inventorymaster.systemid in("+exclSystemQuery+") ";
        nExclParams++;
        nExclCount=1;
       }
       if(strExclLocationSystemID.length()>0){
        if(nExclCount == 1){ 
         nExclCount=0;
         str_exclQuery = str_exclQuery + " or ";
        }
        str_exclQuery = str_exclQuery + " inventorymaster.systemid in("+exclLocationQuery+")";
        nExclParams++;
        nExclCount=1;
       }
       
       if(strExclDomain.length()>0){
        if(nExclCount == 1){ 
         nExclCount=0;
         str_exclQuery = str_exclQuery + " or ";
        }
        str_exclQuery = str_exclQuery + " inventorymaster.domainname in("+exclDomainQuery+") ";
        nExclParams++;
        nExclCount=1;
       }
       
       if(strExclIPaddress.length()>0){
        if(nExclCount == 1){ 
         nExclCount=0;
         str_exclQuery = str_exclQuery + " or ";
        }
        str_exclQuery = str_exclQuery + " inventorymaster.ipaddress in("+exclIPQuery+")";
        nExclParams++;
        nExclCount=1;
       }
       
       str_exclQuery = str_exclQuery + ")";
       
       // nExclCount is still 0 only if none of the subqueries found rows; the unrun query then
       // falls back to "0".
       if(nExclCount == 1)
       {
        try (PreparedStatement ps = conn.prepareStatement(str_exclQuery)) {
         int index = 1;
         // One id list is bound for each clause added above. With three ids and two clauses,
         // parameters 1-6 are set.
         for (int q = 0; q < nExclParams; q++) {
          index = bindList(ps, index, exclProfileIds);
         }
         str_exclQuery="0";
         str_exclQuery = getBuilderCommaAppend(ps.executeQuery()).toString();
        }
              
       }
       else{
        System.out.println("No Exclusion Machine"); 
        str_exclQuery="0";
        }
      }

      return str_exclQuery;
    
   }catch(Exception e){
    logger.error("Error in getExclutionList :: "+e.getMessage(),e);
    return "0";
   }
   finally
   {
    try {
       if(st!=null)
        st.close();
    }
    catch(SQLException eSql){
     logger.error("DataBase Statement error in getExclutionList :: "+eSql);
    }
   }
  }

  /**
   * Splits on commas and trims each id; blank input gives an empty array. String.split drops empty
   * pieces at the end, so "4, 5," gives ["4","5"], while a gap in the middle, as in "4,,5", keeps
   * an empty id. Null input throws NullPointerException, which the callers' catch blocks turn into
   * "0".
   */
  private static String[] splitList(String list) {
   if (list.trim().isEmpty()) {
    return new String[0];
   }
   String[] values = list.split(",");
   for (int i = 0; i < values.length; i++) {
    values[i] = values[i].trim();
   }
   return values;
  }

  /**
   * Builds one "?" per id, joined by commas: 3 gives "?,?,?", and 0 gives an empty string.
   */
  private static String placeholders(int count) {
   StringJoiner joiner = new StringJoiner(",");
   for (int i = 0; i < count; i++) {
    joiner.add("?");
   }
   return joiner.toString();
  }

  /**
   * Sets each value as a string parameter starting at index and returns the next unused index, so
   * calls can be chained across several IN lists. For example, index 1 with three values fills 1-3
   * and returns 4.
   */
  private static int bindList(PreparedStatement ps, int index, String[] values) throws SQLException {
   for (String value : values) {
    ps.setString(index++, value);
   }
   return index;
  }

  /**
   * Copies the first column of every row into a comma-separated builder and closes the result set
   * when done. Rows "A" and "B" give "A,B", and no rows give an empty builder. The trailing comma
   * is removed only when something was appended.
   */
  private static StringBuilder getBuilderCommaAppend(ResultSet resultSet) throws SQLException {
   StringBuilder stringBuilder = new StringBuilder();
   try (ResultSet rs = resultSet) {
   while (rs.next()){
   stringBuilder.append(rs.getString(1)).append(",");
   }
   if (stringBuilder.length() != 0){
    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
   }
   }
   return stringBuilder;
  }
  /**
   * Works like getBuilderCommaAppend but wraps each value in single quotes, so rows "A" and "B"
   * give "'A','B'".
   */
  private static StringBuilder getBuilderCommaAndQuotationAppend(ResultSet resultSet) throws SQLException {
   StringBuilder stringBuilder = new StringBuilder();
   try (ResultSet rs = resultSet) {
    while (rs.next()){
    stringBuilder.append("'").append(rs.getString(1)).append("',");
   }
   if (stringBuilder.length() != 0){
    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
   }
   }
   return stringBuilder;
  }
}

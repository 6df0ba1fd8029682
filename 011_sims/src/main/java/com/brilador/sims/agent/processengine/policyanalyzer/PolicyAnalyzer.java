/*
 * Writes one batch of per-PC policy results for a system and site into the policydata table and
 * then has the database recompute policy status through the CalculatePolicyStatus stored
 * procedure. setPolicyStatus first resolves an optional custom policy name to its id. It then
 * deletes the earlier rows for that system, site and policy, inserts one row per result in a
 * single multi-row statement, and calls the procedure. If any of these SQL steps throws, it calls
 * the same procedure with a failure status and returns false.
 */
package com.brilador.sims.agent.processengine.policyanalyzer;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class PolicyAnalyzer {
    
    /**
     * Returns true on success and also when there is nothing to write: an empty list, or a named
     * policy that is not found. Returns false when a SQL step fails.
     */
    public boolean setPolicyStatus (Connection conn, ArrayList<PolicyResult> ResultList, String strPolicyName, int nSystemId, int siteId, String customerName) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;
        // Both stay 0 for the default policy, which is an empty name. A name that resolves sets
        // the found id and a custom flag of 1.
        int nPolicyID = 0, nIsCustomPolicy = 0;

        try{
            if (ResultList.size() == 0) return true;
            
            stmt = conn.createStatement();
            
            if (!strPolicyName.isEmpty()) {                
                String strSQL = "Select PolicyID from policycustompackage Where PolicyName = ?";
                try (PreparedStatement pstmt = conn.prepareStatement(strSQL)) {
                    pstmt.setString(1, strPolicyName);
                    rs = pstmt.executeQuery();
                    // If several rows share the name, the loop keeps the last PolicyID read.
                    while(rs.next()) {
                        nPolicyID = rs.getInt("PolicyID");
                    }
                    rs.close();
                }
                // An unknown name returns true before anything is deleted or inserted.
                if (nPolicyID <=0) return true;
                nIsCustomPolicy = 1;
            }
                        
            // Removes the previous results for this system, site and policy so the insert replaces
            // them instead of adding duplicates. With no name given, this targets PolicyID 0.
            stmt.executeUpdate("delete from policydata where SystemId = "+nSystemId+" and SiteID ="+siteId+" and PolicyID = " + nPolicyID);
                        
            StringBuilder strBuffer = new StringBuilder();
            strBuffer.append("insert into policydata (SiteID, SystemID, PCID, CollectionID, Status, IsCustomPolicy,PolicyID) values ");
            
            for(int iCount = 0; iCount < ResultList.size(); iCount++) {

               PolicyResult obj = ResultList.get(iCount);
               // With siteId 5, system 12, PC 301, collector 7, success 1 and custom policy 44,
               // this appends "(5,12,301,7,1,1,44),".
               strBuffer.append("(").append(siteId).append(",").append(nSystemId).append(",").append(obj.getnPCID()).append(",").append(obj.getnCollectorId()).append(",").append(obj.getnIsSuccess()).append(",").append(nIsCustomPolicy).append(",").append(nPolicyID).append("),");
            }
            // Drops the trailing comma after the last tuple. The early return on an empty list
            // guarantees there is at least one tuple.
            strBuffer.deleteCharAt(strBuffer.length() - 1);
            stmt.executeUpdate(strBuffer.toString());
            
            
            String strProcedure = "";
            // The last two arguments pass the custom flag and the policy id, or 0, 0 for the
            // default policy.
            if (nPolicyID > 0) {
                strProcedure = "call CalculatePolicyStatus("+siteId+","+nSystemId+",1, '--', 1, "+nPolicyID+")";
            } else {
                strProcedure = "call CalculatePolicyStatus("+siteId+","+nSystemId+",1, '--', 0, 0)";
            }
            stmt.execute(strProcedure);
        }catch(SQLException e){
            Discovery.logger.error("Exception During the setPolicyStatus"+e.getMessage(), e);
            try {
                if (stmt != null) {
                    // Reports status -1 with a failure message for the whole system and site. A
                    // null stmt means the error came from createStatement itself, so there is
                    // nothing to run the call on.
                    String strProcedure = "call CalculatePolicyStatus("+siteId+","+nSystemId +",-1, 'Policy Collection Failed', 0, 0)";
                    stmt.execute(strProcedure);
                } else {
                    Discovery.logger.error("Exception During the setPolicyStatus Status Updatation Failed"+e.getMessage(), e);
                    return false;
                }
            } catch (SQLException e2) {
                Discovery.logger.error("Exception During the setPolicyStatus"+e2.getMessage(), e2);
                return false;
            }            
            return false;
        } finally {
            // Closes rs and stmt on every path. The connection is passed as null, so it stays with
            // the caller.
            DBConnection.closeAll(null, rs, stmt);
        }
       return true;
    }
            
}

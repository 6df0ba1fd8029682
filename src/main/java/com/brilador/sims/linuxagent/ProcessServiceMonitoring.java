/*
 * Loads, from one customer's database, the poll settings for pollers 11 and 12 of one system at
 * the current site and turns each row into a ProcServiceData. The method opens its own connection
 * on each call and closes it before returning.
 */
package com.brilador.sims.linuxagent;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

class ProcessServiceMonitoring {

   // Returns null when no process/service pollers are configured for the system
   public ArrayList<ProcServiceData> getProcessService(int nSystemID, String strCustomerName) {
        ArrayList<ProcServiceData> PollerData = null; 
        Connection MySQLConn = null;
        Statement Stmt = null;
        ResultSet rs = null;
        try {
            // The connection is chosen by customer name, while the site filter in the query comes
            // from the static DBConnection.nSiteID at call time.
            MySQLConn = new DBConnection().getCustomerConnection(strCustomerName);
            Stmt = MySQLConn.createStatement();
            Discovery.logger.info(" Process/Service Monitoring is enabled for systemid "+nSystemID);

            // Only rows whose CurrentPollStatus is 0 are returned.
            rs = Stmt.executeQuery("SELECT PerfInstance_collectiondetails.UniqueParameter as UniqueParameter, PerfInstance_collectiondetails.pollerid as pollerid, PerfInstance_collectiondetails.PollInterval as PollInterval from PerfInstance_collectiondetails where PerfInstance_collectiondetails.Pollerid in (11,12) and PerfInstance_collectiondetails.CurrentPollStatus = 0 and PerfInstance_collectiondetails.SystemID="+nSystemID+" and PerfInstance_collectiondetails.SiteID=" + DBConnection.nSiteID);
            while (rs.next()) {
                // The list is made on the first row, so a query with no rows leaves the result
                // null.
                if (PollerData == null) {
                    PollerData = new ArrayList<>();
                }
                ProcServiceData PollerInstance = new ProcServiceData();
                PollerInstance.setnPollerID(rs.getInt("pollerid"));
                PollerInstance.setlPollInterval(rs.getLong("PollInterval"));
                PollerInstance.setStrUniqueParameter(rs.getString("UniqueParameter"));              
           
                PollerData.add(PollerInstance);
            }
            rs.close();
           
        } catch (Exception exe) {
            // On failure the error is logged and the method still returns whatever it built before
            // that point: null, or a partial list.
            Discovery.logger.error("Exception in getProcessService" + exe.getMessage(), exe);      
        }finally {
                // Runs on success and on failure, so the connection, statement and result set are
                // released on both paths.
                DBConnection.closeAll(MySQLConn, rs, Stmt);
            }
            return PollerData;

    }
  
}

/*
 * Takes acknowledgement entries for one customer from the shared JobProcessor.MapXMPPAckDataQ list
 * and batches one UPDATE per signal ID into agent_xmpp_ackdetail, setting XmppAckTime and Status 0
 * for the configured site. The setters supply the customer, connection, site and thread name that
 * run then uses. The batch is committed as one transaction. On an SQL error, the taken entries go
 * back to the head of the list and the work is rolled back. Either way, the finally block sets
 * this thread name to 0 in WorkerThreadLauncher.ThreadRunningStatusMap and passes the connection
 * to DBConnection.closeAll.
 */
package com.brilador.sims.agent.processengine.jobprocessor;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.workerthread.WorkerParameters;
import com.brilador.sims.agent.workerthread.WorkerThreadLauncher;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class XMPPAckWorkerThread extends WorkerParameters {
	
    private String customerName = "ims";
	private String threadName = "";
	private int siteId = 1 ;
	private Connection MySQLConn = null ;
	private long lTimerUpdateUnixTime = 0 ;
	
	public List<XMPPAckInfo> XMPPAckDataQ = new ArrayList<XMPPAckInfo>();

	
	@Override
	public void setCustomer(String customerName) {
		this.customerName = customerName;
	}
	
	@Override
	public void setConnection(Connection conn) {
		this.MySQLConn = conn;
	}
	
	@Override
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	
	@Override
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	@Override
	public void run() {
		PreparedStatement pStmt = null;
		// Holds every entry removed from the shared list, so a failed batch can put them back in
		// their original order.
		List<XMPPAckInfo> processedAcks = new ArrayList<XMPPAckInfo>();
		try
		{
			Discovery.logger.debug("XMPPAckThread Started... for the site "+siteId);
		
			// With autocommit off, the whole batch is committed or rolled back as one unit.
			MySQLConn.setAutoCommit(false) ;
			
			String strSQL = "UPDATE agent_xmpp_ackdetail axad SET `XmppAckTime` = ? , axad.Status = 0 WHERE axad.`SiteID` = ? AND axad.`SystemID` = ? AND  axad.`Value` in (?);";
			pStmt = MySQLConn.prepareStatement(strSQL);
			int nCount = 0 ;
			// Map.get returns the stored list itself, so each remove below takes the entry out of
			// the shared queue.
			XMPPAckDataQ = JobProcessor.MapXMPPAckDataQ.get(customerName);
			while(XMPPAckDataQ != null && XMPPAckDataQ.size() >0)
			{
				try
				{
					XMPPAckInfo xmppAckInfo = XMPPAckDataQ.remove(0);
					processedAcks.add(xmppAckInfo);
					String strSignalID = xmppAckInfo.getSignalIDs() ;
					// For example, "4,7" adds two batch rows with Value 4 and Value 7 for the same
					// system. A part that is not a number makes parseInt throw, which the catch
					// below logs.
					String[] strArr = strSignalID.split(",");
					if(strArr != null && strArr.length > 0)
					{
						for(int nIndex = 0; nIndex <strArr.length  ; nIndex++)
						{
							int nValue = Integer.parseInt(strArr[nIndex]);
							
							pStmt.setString(1, xmppAckInfo.getTimePeriod());
							pStmt.setInt(2, siteId);
							pStmt.setInt(3, xmppAckInfo.getSystemID());
							pStmt.setInt(4, (nValue)); 
							pStmt.addBatch();
						}
						nCount++ ;
					}
					// nCount counts ack entries, not batch rows, so one run handles at most 200
					// entries and leaves the rest for a later run.
					if(nCount == 200)
						break ;
				}catch (Exception e) 
				{
					Discovery.logger.error("Exception while iterating data for update in XMPPAckThread. Message :: "+e.getMessage(),e);
				}
				
			}
			pStmt.executeBatch();
			MySQLConn.commit() ;
			pStmt.close() ;
			pStmt=null ;
			Thread.sleep(500);
			long lTemp = lTimerUpdateUnixTime ;
			long lReturnTime = JobProcessor.IsUpdateTimerRequired(lTimerUpdateUnixTime,JobProcessor.nUpdateTimerIntervalInMin);
			if(lTemp != lReturnTime)
				lTimerUpdateUnixTime = lReturnTime;
			
		}catch (SQLException ex) {
			try
			{
				// Adding at index 0 puts the taken entries ahead of newer ones, so they are
				// retried first.
				if (XMPPAckDataQ != null && !processedAcks.isEmpty())
					XMPPAckDataQ.addAll(0, processedAcks);
				if (MySQLConn != null)
					MySQLConn.rollback();
				Thread.sleep(10000);
			} catch (Exception Exsl)
			{
				Discovery.logger.error("Exception During XMPPAckThread Sleep. Message :: "+Exsl.getMessage(),Exsl);
			}
			Discovery.logger.error("Exception in Inner XMPPAckThread. Message :: "+ex.getMessage(),ex);
		} catch (InterruptedException ex) {
			try
			{
				Thread.sleep(10000);
			} catch (Exception Exsl) 
			{
				Discovery.logger.error("Exception During XMPPAckThread Sleep. Message :: "+Exsl.getMessage(),Exsl);
			}
			Discovery.logger.error("Exception in Inner XMPPAckThread. Message :: "+ex.getMessage(),ex);
		} finally
		{
			WorkerThreadLauncher.ThreadRunningStatusMap.put(threadName, 0);
			DBConnection.closeAll(MySQLConn, null, pStmt);
		}
	}



}

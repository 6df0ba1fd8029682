/*
 * Records an agent's reported version, logical group, asset tag and host IP in the imsagentdetails
 * row keyed by system and site, and links a system to a master-agent row. updateAgentInfo reads
 * the stored row once, picks one of four update forms from the IsLGServer and IsAATServer flags,
 * and writes through executeUpdate, which binds values as positional strings. A row that is
 * missing is inserted and then passed to a stored procedure. UpdateMasterAgent separately finds or
 * creates the masteragent row and its mappedagents link for a system. Both methods use the
 * caller's connection and close only the statements and result sets they open.
 */
package com.brilador.sims.agent.processengine.AgentInfo;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class AgentInfo {
	
	/**
	 * Returns only an asset tag and location: a field whose server flag is set carries the stored
	 * value, and a field whose flag is clear carries an empty string. When no row exists, it
	 * returns a new object with those fields null.
	 */
	public static imsAgentDetails updateAgentInfo( imsAgentDetails imsAgent, Connection MySQLConn, int siteId, String customerName) throws SQLException, UnknownHostException 
	{
		imsAgentDetails AgentDetails = new imsAgentDetails();
		Statement Stmt = null;
		ResultSet rs = null;
		boolean bIsUpdated = false;
		
		try{
			Stmt = MySQLConn.createStatement();
	
			InetAddress LocalIpAddress = null;
			String strIPAddress ="";
			
			try
			{
				// If the host address cannot be read, the literal "Unknown" is used and still
				// written as ServerIp below, since its length is above zero.
				LocalIpAddress = InetAddress.getLocalHost();
				strIPAddress = LocalIpAddress.getHostAddress();			
			}
			catch(Exception ex)
			{
				strIPAddress="Unknown";
				Discovery.logger.error("Exception During the IPAddress Reading" + ex.getMessage(), ex);
			}		
	
			rs = Stmt.executeQuery("Select agentVersion, LogicalGroup, AgentAssetTag, IsLGServer, IsAATServer, ServerIP from imsagentdetails where Systemid=" + imsAgent.getNSystemID() + 
										" and siteID=" + siteId);
	         // Each branch below dereferences the stored AgentVersion, so a matched row is
	         // expected to hold a non-null version.
	         if (rs.next()) {
	            	String CurrentVersion = rs.getString("agentVersion");
	            	String CurrentLocation = rs.getString("LogicalGroup");
	            	String CurrentAssetTag = rs.getString("AgentAssetTag");
	            	boolean bIsServerLogicalGp = rs.getBoolean("IsLGServer");
	            	boolean bIsServerAssetTag = rs.getBoolean("IsAATServer");
	            	String ServerIP = rs.getString("ServerIP");	
	            	rs.close();
	            	// Update the Logical Group and Asset Tag
	            	if(!bIsServerLogicalGp && !bIsServerAssetTag)
	        		{
	             		// With both flags clear, the agent owns both fields, so the caller is
	             		// handed empty strings instead of stored values.
	             		AgentDetails.setStrAgentAssetTag("");
	            		AgentDetails.setStrLocation("");
	            		
	            		// A write happens here only when an asset tag (possibly empty) is already stored.
	            		// A row with a null tag reaches the database only through the fallback
	            		// update below.
	            		if(!bIsServerAssetTag && ((CurrentAssetTag != null) && 
	            				((CurrentAssetTag.compareToIgnoreCase(imsAgent.getStrAgentAssetTag()) != 0 || 
	            				  CurrentVersion.compareToIgnoreCase(imsAgent.getStrVersion()) != 0 || 
	            				  CurrentLocation.compareToIgnoreCase(imsAgent.getStrLocation()) != 0))))
	            		{
		            		bIsUpdated = true;
		            		executeUpdate(MySQLConn, "update imsagentdetails set AgentVersion = ?, LastCommunicated=now(), LogicalGroup=?" +
								", AgentAssetTag=?, ServerIp=?" + " where SystemID = " + imsAgent.getNSystemID()+ 
								" and siteID =" + siteId, imsAgent.getStrVersion(), imsAgent.getStrLocation(), imsAgent.getStrAgentAssetTag(), strIPAddress);
	            		}            		
	        		}
	            	else if(bIsServerLogicalGp && !bIsServerAssetTag)
	            	{
	            		//Update the Asset Tag
	            		AgentDetails.setStrAgentAssetTag("");
	            		// The server owns the logical group, so this write never touches
	            		// LogicalGroup. A differing non-blank agent location still triggers the
	            		// write of version, tag and IP.
	            		AgentDetails.setStrLocation(CurrentLocation);
	            		
	            		if(CurrentAssetTag != null && (CurrentAssetTag.compareToIgnoreCase(imsAgent.getStrAgentAssetTag()) != 0 || 
	            				CurrentVersion.compareToIgnoreCase(imsAgent.getStrVersion()) != 0 ||
	            					( imsAgent.getStrLocation().trim().length() > 0 && CurrentLocation.compareToIgnoreCase(imsAgent.getStrLocation()) != 0)))
	            		{
	            			bIsUpdated = true;
	            			executeUpdate(MySQLConn, "update imsagentdetails set AgentVersion = ?, LastCommunicated=now(), "+ 
									"AgentAssetTag=?, ServerIp=?" + " where SystemID = " + imsAgent.getNSystemID()+
									" and siteID =" + siteId, imsAgent.getStrVersion(), imsAgent.getStrAgentAssetTag(), strIPAddress);
	            		}
	            	}
	            	else if(!bIsServerLogicalGp && bIsServerAssetTag)
	            	{
	            		//Update the Location
	            		AgentDetails.setStrAgentAssetTag(CurrentAssetTag);
	            		// A blank agent location never counts as a change here. For example,
	            		// stored "LabA" with agent "  " compares only the versions.
	            		AgentDetails.setStrLocation("");
	            		
	            		if(CurrentLocation != null && (CurrentVersion.compareToIgnoreCase(imsAgent.getStrVersion()) != 0 || 
	            				(imsAgent.getStrLocation().trim().length() > 0 && CurrentLocation.compareToIgnoreCase(imsAgent.getStrLocation()) != 0)))
	            		{
	            			bIsUpdated = true;
	            			executeUpdate(MySQLConn, "update imsagentdetails set AgentVersion = ?, LastCommunicated=now(), " + 
	    							"LogicalGroup=?, ServerIp=?" + " where SystemID = " + imsAgent.getNSystemID()+ 
	    							" and siteID =" + siteId, imsAgent.getStrVersion(), imsAgent.getStrLocation(), strIPAddress);
	            		}
    				}	
	            	else if(bIsServerLogicalGp && bIsServerAssetTag)
	            	{
	            		// No update for Logical Group and Asset Tag
	            		AgentDetails.setStrAgentAssetTag(CurrentAssetTag);
	            		AgentDetails.setStrLocation(CurrentLocation);
	            		// With both fields server-owned, only a version difference causes a write,
	            		// and the stored tag and location are returned unchanged.
	            		if(CurrentVersion.compareToIgnoreCase(imsAgent.getStrVersion()) != 0)
	            		{
	            			bIsUpdated = true;
	            			executeUpdate(MySQLConn, "update imsagentdetails set AgentVersion = ?, ServerIp=?" + ", LastCommunicated=now() where SystemID = " + imsAgent.getNSystemID() + " and siteID =" + siteId, imsAgent.getStrVersion(), strIPAddress);
	            		}            		
	            	}
	            	
           			rs.close();
	            	
	            // Update the server IP and Agent Version when nothing was updated above
	            if((ServerIP.compareTo(strIPAddress)!= 0 && !bIsUpdated && strIPAddress.length() > 0) ||
	            		(imsAgent.getStrVersion() != null && !imsAgent.getStrVersion().equalsIgnoreCase(CurrentVersion) && !bIsUpdated))
	            {
	            	executeUpdate(MySQLConn, "update imsagentdetails set ServerIP = ?, AgentVersion = ? where SystemID = " + imsAgent.getNSystemID() + " and SiteID =" + siteId, strIPAddress, imsAgent.getStrVersion());
	            }
	         }
	         else
	         {
	        	rs.close();
	        	// SiteID and SystemID are joined into the SQL as numbers. Version, location, tag
	        	// and IP are bound as string parameters.
	        	executeUpdate(MySQLConn, "insert into imsagentdetails (SiteID, SystemID, AgentVersion, LastCommunicated, LogicalGroup, AgentAssetTag, ServerIp) values ( " + siteId +", " + imsAgent.getNSystemID() + ", " + 
	                                   "?, now()," + " ?, ?, ?)", imsAgent.getStrVersion(), imsAgent.getStrLocation(), imsAgent.getStrAgentAssetTag(), strIPAddress);
	        	// Runs only on this insert path, after the new row exists, with the system id
	        	// passed as a quoted string.
	        	String strOUMapping= "call OUandMasterAgentMapper(" + 5 + ", '" + imsAgent.getNSystemID() + "');";
	        	Stmt.execute(strOUMapping);
	         }
		}
		finally {
	    	 // The connection argument is null, so the caller's connection is not handed over for
	    	 // closing.
	    	 DBConnection.closeAll(null, rs, Stmt);
	     }
		
		return AgentDetails;
	}
	
	/**
	 * Binds each value with setString at index i+1, because JDBC parameters start at 1. Returns
	 * the affected row count and closes the statement even when execution throws.
	 */
	private static int executeUpdate(Connection conn, String sql, String... params) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		}
		finally {
			ps.close();
		}
	}
	
	/**
	 * Returns the mapped master agent id. It returns -1 if an existing mapping holds an id of zero
	 * or less, or if the insert returns no generated key. In those cases nothing else is written.
	 */
	public static int UpdateMasterAgent(String IPAddress, int nSystemID, Connection conn, int siteId, String customerName) throws SQLException
	{		
		int nMasterID = -1;
		ResultSet rs = null;
        Statement Stmt=null;
        
        try{
        	Stmt = conn.createStatement();
        	
			rs = Stmt.executeQuery("select ma.MasterAgentID as outputValue from mappedagents mp, masteragent ma where mp.MasterAgentID=ma.MasterAgentID" +
					" and mp.systemid=" + nSystemID + " and mp.siteID = ma.SiteID"  + 
					" and mp.SiteID = " + siteId );
			
		 	 if (rs.next()) {
	        	// A matched mapping never creates rows, even when its id is rejected.
	        	if(rs.getInt("outputValue") > 0)
	        		nMasterID = rs.getInt("outputValue");
	        	rs.close();
	        }
		 	 else
		 	 {
		 		rs.close();
		 		String s =("insert into masteragent (SiteID, SystemID, IPAddress) values (" + siteId + 
	        				", " + nSystemID + ",?)");
		 		// RETURN_GENERATED_KEYS lets the new masteragent id be read back and used as the
		 		// foreign key in mappedagents.
		 		PreparedStatement insStmt = conn.prepareStatement(s, Statement.RETURN_GENERATED_KEYS);
		 		try {
		 			insStmt.setString(1, IPAddress);
		 			insStmt.execute();
	        		rs = insStmt.getGeneratedKeys();
	        		if(rs.next()){
	        			nMasterID = rs.getInt(1);
	        			rs.close();
	        			// The mapping row is written only after the key is known, so a missing key
	        			// leaves no mappedagents row.
	        			Stmt.execute("insert into mappedagents (SiteID, MasterAgentID, SystemID) values ("+ 
		                			siteId + ", " +
		                			nMasterID + ", " + nSystemID + ")");
	        		}
	        		else
	        			rs.close();
		 		}
		 		finally {
		 			// insStmt is closed here because closeAll in the outer finally only receives
		 			// Stmt and rs.
		 			insStmt.close();
		 		}
		 	 }   
	      
        }
        finally {
    	 DBConnection.closeAll(null, rs, Stmt);
        }
        return nMasterID;
    }

}

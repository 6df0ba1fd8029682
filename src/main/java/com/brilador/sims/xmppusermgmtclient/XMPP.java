/*
 * Runs an endless polling loop that registers one XMPP account per monitored system through the
 * server's REST API. Each pass opens a new database connection. Until a host has been found, the
 * pass reads the host and management port from this probe's agent profile tables. Once a host is
 * known, it lists systems whose XMPPUserStatus is 0, creates each missing account, adds it to the
 * configured group and sets the status to 1. It reads the credentials, prefix and group from
 * XMPPUserMgmtClient's static fields, so those must be loaded first.
 */
package com.brilador.sims.xmppusermgmtclient;

import com.pririnia.base64util.Base64;
import com.brilador.sims.database.database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.igniterealtime.restclient.RestApiClient;
import org.igniterealtime.restclient.entity.AuthenticationToken;
import org.igniterealtime.restclient.entity.UserEntities;
import org.igniterealtime.restclient.entity.UserEntity;

public class XMPP {
	public void PerformXMPPUserMgmtOperation()
	{
		String strHost = "";
		String strProtocal = "http";
		// Host and port survive across passes; nPort stays -1 if no ManagementPort row is
		// returned.
		int nPort = -1;
		int nSystemID = -1;
		XMPPUserMgmtClient.logger.info("Entry into the Create User Call ");
		// bFirst becomes true once a non-empty Host value is read. After that, the profile query
		// is skipped and the stored host and port are reused on every later pass.
		boolean bFirst = false;
		while (true)
		{
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;		
			AuthenticationToken authenticationToken = null;
			// Token and client are declared inside the loop, so they start as null and are rebuilt
			// on each pass.
			RestApiClient restApiClient = null;
			try
			{
				conn = new database().getConnection();
				stmt = conn.createStatement();
				if(!bFirst)
				{
					rs = stmt.executeQuery("select setingdet.DetailKey, Profilevalue from agentglobalprofile_master    ma, agentglobalprofile_detail det, agentglobalsettings_detail setingdet where ma.settingid = 1 and det.profileid = ma.profileid and probeid = " + database.nProbeID + " and det.detailid in (1,10) and setingdet.settingid = ma.settingid and setingdet.detailid = det.detailid");
					while (rs.next())
					{
						if (rs.getString("DetailKey").equalsIgnoreCase("Host") && rs.getString("Profilevalue").length() > 0)
						{
							XMPPUserMgmtClient.logger.info("XMPP configuration is found");
							strHost = rs.getString("Profilevalue");
							// The continue only skips the port check for the Host row.
							bFirst = true;
							continue;
						}
						if (rs.getString("DetailKey").equalsIgnoreCase("ManagementPort"))
						{
							nPort = rs.getInt("Profilevalue");
						}
					}
				}
				if (rs != null)
				{
					rs.close();
				}
				if (bFirst)
				{	
					if (authenticationToken == null)
					{
						authenticationToken = new AuthenticationToken(XMPPUserMgmtClient.strUserName, XMPPUserMgmtClient.strPassword);
					}
					if (restApiClient == null)
					{
						restApiClient = new RestApiClient(strProtocal + "://" + strHost, nPort, authenticationToken);	
					}
					// Only systems mapped to this probe's data center with status 0 are selected,
					// so a system already marked 1 is not revisited.
					rs = stmt.executeQuery("select ims.SystemID as SystemID from imsagentdetails ims inner join dcsystemmapping dc on dc.systemid = ims.systemid and dc.dcid =" +database.nProbeID + " where XMPPUserStatus = 0");
					ArrayList<Integer> listSys = new ArrayList<Integer>();
					while (rs.next())
					{
						listSys.add(rs.getInt("SystemID"));
					}
					int nLoopCount = 0;
					while(nLoopCount < listSys.size())
					{
						nSystemID = listSys.get(nLoopCount);
						boolean bFound = false;
						// The server's user list is fetched again for each system, and the name
						// match below ignores case.
						UserEntities userEntities = restApiClient.getUsers();
						List<UserEntity> userList = userEntities.getUsers();
						for (int n = 0; n < userList.size();n++)
						{
							if ((XMPPUserMgmtClient.strPrefix + nSystemID).equalsIgnoreCase(userList.get(n).getName()))
							{
								bFound = true;
								break;
							}
						}
						if(bFound)
						{
							stmt.executeUpdate("Update imsAgentDetails Set XMPPUserStatus = 1 where SystemID = " + nSystemID);
						}
						else
						{
							UserEntity objEntity = new UserEntity();	

							// With prefix "agent" and SystemID 42, the name and username are
							// "agent42" and the password is the Base64 encoding of "agent42".
							objEntity.setName(XMPPUserMgmtClient.strPrefix + nSystemID);
							objEntity.setPassword(Base64.encode(XMPPUserMgmtClient.strPrefix + nSystemID));
							objEntity.setUsername(XMPPUserMgmtClient.strPrefix + nSystemID);
							// Only a 201 reply adds the group membership and sets status 1. Any
							// other reply leaves status 0, so that system is tried again on the
							// next pass.
							if (restApiClient.createUser(objEntity).getStatus() == 201)
							{
								restApiClient.addUserToGroup(XMPPUserMgmtClient.strPrefix + nSystemID, XMPPUserMgmtClient.strGroupName);
								stmt.executeUpdate("Update imsAgentDetails Set XMPPUserStatus = 1 where SystemID = " + nSystemID);
							}
						}
						nLoopCount++;
					}
				}
				else
				{
					// With no host configured, a pass waits 180 s here plus the 60 s below, 240 s
					// in total. With a host, a pass waits only 60 s.
					Thread.sleep(180000);
				}
				Thread.sleep(60000);
			}
			catch (Exception ex)
			{
				// A failure anywhere in the pass is logged with its full stack trace and followed
				// by a 60 s wait. The loop then starts over with a new connection.
				XMPPUserMgmtClient.logger.error("User Creation.java ::" + ex.getMessage());
				StackTraceElement[] stackTrace = null;
				stackTrace = ex.getStackTrace();
				for (StackTraceElement strTempExecption : stackTrace)
				{
					XMPPUserMgmtClient.logger.error("---- " + strTempExecption.toString());
				}
				try
				{
					Thread.sleep(60000);
				}
				catch (Exception ex1)
				{
					XMPPUserMgmtClient.logger.error("Exception caught during sleep" + ex1);
				}
			}
			finally
			{
				// Closes this pass's result set, statement and connection whether the pass
				// succeeded or failed.
				try
				{
					if (rs != null)
						rs.close();
					if (stmt != null)
						stmt.close();
					if (conn != null)
						conn.close();
				}
				catch (Exception ex)
				{
					XMPPUserMgmtClient.logger.error("Exception caught while Closeing the connection " + ex);
				}
			}
		}
	}
}

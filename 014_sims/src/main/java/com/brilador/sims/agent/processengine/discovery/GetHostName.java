/*
 * Chooses which of a host's discovered names becomes the reported host name, based on the
 * HOSTNAME_OPTION setting in the database. SetUserConfigHostName reads that setting through the
 * caller's connection. It then picks the original name, the FQDN or the system name from a
 * HostDetails and stores the pick in strHostName, which getStrHostName returns.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.brilador.sims.agent.db.DBConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class GetHostName {
	private String strHostName;
	public String getStrHostName() {
		return strHostName;
	}
	public void setStrHostName(String strHostName) {
		this.strHostName = strHostName;
	}

	 /**
	  * The caller keeps ownership of MyConn, so only the statement and result set are closed here.
	  * Any exception is logged and leaves strHostName as it was.
	  */
	 void SetUserConfigHostName(final HostDetails hostDetails,final Connection MyConn) {
		Statement Stmt = null;	
		ResultSet rs = null;
		int nHostNameOption = 0;
		try
		{
			Stmt = MyConn.createStatement();
			
			rs = Stmt.executeQuery("select SQL_CACHE settingvalue as outputvalue from configsettings where settingkey ='HOSTNAME_OPTION'");
			// If no row matches, the option stays 0, no case applies, and strHostName is left
			// unchanged, which is null if it was never set.
			if (rs.next())
			{
				nHostNameOption = rs.getInt("outputvalue");
			}
			rs.close();
			
			// 1: original host name, 2: FQDN, 3: local system name
			switch (nHostNameOption)
			{
				case 1:
				{
					Discovery.logger.debug("HOSTNAME_HOSTNAME "+hostDetails.getStrOriginalHostName());
					setStrHostName(hostDetails.getStrOriginalHostName());
					break;
				}
				case 2:
				{
					// A null or empty FQDN falls back to the original host name; for example,
					// option 2 with an FQDN of "" yields the original name. Case 3 applies the
					// same rule to the system name, while case 1 takes the original name even if
					// it is null.
					if (hostDetails.getStrFQDN() != null && hostDetails.getStrFQDN().length() > 0)
					{
						Discovery.logger.debug("HOSTNAME_FQDN "+hostDetails.getStrFQDN());
						setStrHostName(hostDetails.getStrFQDN());
					}
					else
					{
						setStrHostName(hostDetails.getStrOriginalHostName());	
						Discovery.logger.debug("HOSTNAME_FQDN111 "+hostDetails.getStrOriginalHostName());
					}
					break;
				}
				case 3:
				{
					if (hostDetails.getStrSystemName() != null && hostDetails.getStrSystemName().length() > 0)
					{
						Discovery.logger.debug("HOSTNAME_LOCAL "+hostDetails.getStrSystemName());
						setStrHostName(hostDetails.getStrSystemName());
					}
					else
					{
						Discovery.logger.debug("HOSTNAME_LOCAL111 "+hostDetails.getStrOriginalHostName());
						setStrHostName(hostDetails.getStrOriginalHostName());
					}
					break;
				}
			}
			
		}
		catch(Exception exe)
		{
			Discovery.logger.error("Exception in SetUserConfigHostName " + exe.getMessage(), exe);
		}
		finally
		{
			DBConnection.closeAll(null, rs, Stmt);
		}
			
		
	}

}

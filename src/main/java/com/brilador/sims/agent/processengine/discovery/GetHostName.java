/*
 * Picks the host name for a discovered host from a setting in the customer database.
 * SetUserConfigHostName reads HOSTNAME_OPTION from configsettings. Option 1 takes the original
 * host name, option 2 the FQDN and option 3 the system name, and options 2 and 3 fall back to the
 * original name when their field is null or empty. The choice is stored in strHostName for
 * getStrHostName. With a missing setting or any other value, strHostName keeps its earlier value,
 * which is null on a new instance.
 */
package com.brilador.sims.agent.processengine.discovery;

import com.brilador.sims.agent.database.DBConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class GetHostName 
{
   private String strHostName;
    
    public String getStrHostName()
    {
	return strHostName;
    }
	
    public void setStrHostName(String strHostName)
    {
	this.strHostName = strHostName;
    }
    
    void SetUserConfigHostName(HostDetails hostDetails,Connection MyConn,String customerNameApped)
    {
        Statement Stmt = null;
        ResultSet rs = null;
        // Stays 0 when no row is found, and 0 matches no case below.
        int nHostNameOption = 0;
        
           
        try
        {
            Stmt = MyConn.createStatement();
            rs = Stmt.executeQuery("select  settingvalue as outputvalue from configsettings where settingkey ='HOSTNAME_OPTION'");
            
            // Only the first row is read if the key occurs more than once.
            if(rs.next())
            {
                nHostNameOption = rs.getInt("outputvalue");
            }
            rs.close();
            
            switch (nHostNameOption)
            {
                //Option 1: original host name
                case 1:
                    Discovery.logger.debug("HOSTNAME_HOSTNAME " + hostDetails.getStrOriginalHostName());
                    setStrHostName(hostDetails.getStrOriginalHostName());
                    
                break;
                
                //Option 2: FQDN, falling back to the original host name
                case 2: 
                    if(hostDetails.getStrFQDN() != null && hostDetails.getStrFQDN().length() >0)
                    {
                        Discovery.logger.debug("HOSTNAME_FQDN " + hostDetails.getStrFQDN());
                        setStrHostName(hostDetails.getStrFQDN());
                    }
                    else
                    {
                        setStrHostName(hostDetails.getStrOriginalHostName());
                        Discovery.logger.debug("HOSTNAME_FQDN111 " + hostDetails.getStrOriginalHostName());
                    }
                break;
                
                //Option 3: system name, falling back to the original host name
                case 3:
                     if(hostDetails.getStrSystemName() != null && hostDetails.getStrSystemName().length() >0)
                    {
                        Discovery.logger.debug("HOSTNAME_LOCAL " + hostDetails.getStrSystemName());
                        setStrHostName(hostDetails.getStrSystemName());                       
                    }
                    else
                    {
                        Discovery.logger.debug("HOSTNAME_LOCAL111 "  + hostDetails.getStrOriginalHostName());
                        setStrHostName(hostDetails.getStrOriginalHostName());
                    }
                break;
            }
        }
        catch(Exception exe)
        {
            // Errors are logged and not rethrown, so the caller sees strHostName unchanged.
            Discovery.logger.error("Exception in SetUserConfigHostName " + exe.getMessage(), exe);
        }
        finally
        {
            // Closes the statement and result set; the connection is the caller's and stays open.
            DBConnection.closeAll(null, rs, Stmt);
        }
    }
}

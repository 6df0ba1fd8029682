/*
 * Writes per-system policy collection results into a customer-specific schema and has a stored
 * procedure there recompute the policy status. It also builds XML policy configuration text from
 * site-scoped collector tables, either per operating system or per custom policy. The three public
 * methods share no fields. Each takes a Connection the caller owns and closes only the statements
 * and result sets it opens itself. Results go in through setPolicyStatus, while getPolicyXmlInfo
 * and constructXMLforPolicy only read, and both XML builders use database values as element names,
 * so those values must be valid XML names.
 */
package com.brilador.sims.agent.processengine.policyanalyzer;

import com.brilador.sims.agent.database.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.utils.InvalidSiteIDException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class PolicyAnalyzer {
	
	/**
	 * Quotes a schema name with the driver's identifier quote character, doubling any quote
	 * already inside the name so it cannot end the identifier early; with a backtick quote, a`b
	 * becomes `a``b`. Drivers without identifier quoting report a blank string, and the name is
	 * then used unquoted.
	 */
	private static String quoteIdentifier(Connection conn, String name) throws SQLException {
		String quote = conn.getMetaData().getIdentifierQuoteString();
		if (quote == null || quote.trim().isEmpty()) {
			return name;
		}
		return quote + name.replace(quote, quote + quote) + quote;
	}
	
	/**
	 * Escapes the XML markup characters in a text value. A null value is returned as null.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first, because replacing them last would turn the &lt; and &gt;
		// just produced into &amp;lt; and &amp;gt;; for example a<b&c becomes a&lt;b&amp;c. Quote
		// characters are left unchanged, so the result is meant for element text.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Returns true when the results were written and the status procedure ran, or when there is
	 * nothing to do: an empty list, or a named policy that is not found. Returns false after any
	 * SQLException, having tried to record a failure status. New rows replace earlier rows for the
	 * same site, system and policy rather than adding to them.
	 */
	public boolean setPolicyStatus(Connection conn,ArrayList<PolicyResult>ResultList, String strPolicyName,
            int nSystemId,int siteId,String customerName) throws SQLException {
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int nPolicyID = 0;
		int nIsCustomPolicy = 0;
		try{
		    // An empty list exits before any statement is opened, so no delete happens and earlier
		    // rows stay. This check also guarantees at least one value tuple below, which the
		    // trailing-comma removal relies on.
		    if(ResultList.size() == 0)
		    {
		        return true;
		    }
		    stmt = conn.createStatement();
		    // All later statements, including the failure call in the catch block, reach tables
		    // and the procedure through this quoted schema prefix.
		    String strSchema = quoteIdentifier(conn, customerName);
		    // A blank policy name means the standard policy, so PolicyID and IsCustomPolicy stay
		    // 0. A non-blank name must match a row in the custom package table, and if several
		    // rows match, the last one read wins.
		    if(strPolicyName.isEmpty() == false)
		    {
		        String strSQL = "Select PolicyID from "+strSchema+".policycustompackage Where PolicyName = ?";
		        pstmt = conn.prepareStatement(strSQL);
		        pstmt.setString(1, strPolicyName);
		        rs = pstmt.executeQuery();
		        while(rs.next())
		        {
		            nPolicyID = rs.getInt("PolicyID");
		        }
		        rs.close();
		        // An unknown custom policy name counts as nothing to store, so the method returns
		        // true without deleting, inserting or recalculating.
		        if(nPolicyID <= 0)
		        {
		            return true;
		        }
		        else
		        {
		            nIsCustomPolicy = 1;
		        }
		    }
		    // Clears earlier results for this site, system and policy so the insert below replaces
		    // them. Whether the delete and insert commit together depends on the connection's
		    // auto-commit setting, which this method does not change.
		    stmt.executeUpdate("delete from " + strSchema + ".policydata where SystemId = "+nSystemId+" and SiteID ="+siteId+" and PolicyID = "+nPolicyID+"");
		    PolicyResult obj = null;
		    StringBuilder strBuffer = new StringBuilder();
		    // All results go in one multi-row insert; for site 5, system 7 and two standard-policy
		    // results, the values read (5,7,1,10,1,0,0),(5,7,2,11,0,0,0).
		    strBuffer.append("insert into ").append(strSchema).append(".policydata (SiteID, SystemID, PCID, CollectionID, Status, IsCustomPolicy,PolicyID) values ");
		    for(int iCount=0;iCount<ResultList.size();iCount++)
		    {
		        obj = ResultList.get(iCount);
		        strBuffer.append("(").append(siteId).append(",").append(nSystemId).append(",")
		                .append(obj.getnPCID()).append(",")
		                .append(obj.getnCollectorId()).append(",")
		                .append(obj.getnIsSuccess()).append(",").append(nIsCustomPolicy).append(",").append(nPolicyID).append("),");
		    }
		    // drop the trailing comma of the last value tuple
		    strBuffer.deleteCharAt(strBuffer.length()-1);
		    stmt.executeUpdate(strBuffer.toString());
		    String strProcedure = "";
		    // The fifth and sixth procedure arguments say whether the status is for a custom
		    // policy and which one, and the standard policy passes 0, 0. The third and fourth
		    // arguments are 1 and '--' on success, against -1 and a failure message in the catch
		    // block.
		    if(nPolicyID > 0)
		    {
		        strProcedure = "call "+strSchema+".CalculatePolicyStatus("+siteId+","+nSystemId+",1, '--', 1, "+nPolicyID+")";
		    }
		    else
		    {
		        strProcedure = "call "+strSchema+".CalculatePolicyStatus(" + siteId+","+ nSystemId+",1, '--', 0, 0)";
		    }
		    stmt.execute(strProcedure);
		    return true;
		}catch(SQLException e){
			Discovery.logger.error("Exception During the setPolicyStatus"+e.getMessage(),e);
			// Reaching here means the delete, insert or procedure may have partly run. Any
			// SQLException from the failure call is logged by the inner handler, so every path
			// through this block returns false.
			try
			{
			    // A failure status is reported only when the statement already exists. This call
			    // runs in the customer's schema, like the success call.
			    if(stmt != null)
			    {
			        String strProcedure = "call "+quoteIdentifier(conn, customerName)+".CalculatePolicyStatus("+siteId+","+nSystemId+",-1, 'Policy Collection Failed', 0, 0)";
    			    stmt.execute(strProcedure);
    			    return false;
			    }
			    else{
					Discovery.logger.error("Exception During the setPolicyStatus Status Updatation Failed"+e.getMessage(),e);
					return false;
			    }
			}
			catch(SQLException e1)
			{
				Discovery.logger.error("Exception During the setPolicyStatus"+e1.getMessage(),e1);
				return false;
			}
		}finally{
			DBConnection.closeAll(null,rs,stmt);
			DBConnection.closeAll(null,null,pstmt);
		}
	}
	
	/**
	 * Returns a PolicyPackage holding the file name and XML for one OS type and site. When
	 * PolicyAnalyzerPackage has no matching row, the file name is left unset and the XML is the
	 * empty string. The stored FileName doubles as the root element name and as the suffix of
	 * every record element; FileName Win10 gives a <Win10> root wrapping records such as
	 * <ServiceData-Win10>.
	 */
	public static PolicyPackage getPolicyXmlInfo(int nOsId,Connection conn,int siteId) throws InvalidSiteIDException,SQLException
	{
		Statement Stmt = null;
		ResultSet rs = null;
		Statement Stmt1 = null;
		ResultSet rs1 = null;
		PolicyPackage PolicyInfo = null;
		StringBuilder strXmlData = new StringBuilder("");
		try
		{
			PolicyInfo = new PolicyPackage();
			// Two statements are needed because running a query on a Statement closes that
			// statement's current ResultSet. Keeping rs1 on its own statement leaves the FileName
			// row readable while the five detail queries run on Stmt.
			Stmt1 = conn.createStatement();
			Stmt = conn.createStatement();
			rs1 = Stmt1.executeQuery("Select FileName, CheckSum from PolicyAnalyzerPackage where OsType ="+nOsId+" and SiteID="+siteId);
			// Only the first matching package row is used; further rows for the same OS and site
			// are ignored.
			if(rs1.next()){
				PolicyInfo.setStrFileName(rs1.getString("FileName"));
				try	{
					strXmlData = new StringBuilder();
					String strOsName = rs1.getString("FileName");
					strXmlData = strXmlData.append("<"+strOsName+">\n");
					
					// Each detail query joins its table to PolicyDataCollector and keeps only
					// enabled collectors of one collection type for this OS and site: 1 services,
					// 2 registry, 3 WMI, 4 other, 5 file permissions. Records therefore appear
					// grouped by type in that order.
					rs = Stmt.executeQuery("select ps.CollectionID, ps.ServiceName, ps.Description, ps.Status, ps.StartupType from PolicyServices ps , PolicyDataCollector pd where ps.SiteId = "+siteId+" "
							+ "and ps.CollectionID = pd.CollectionID "
							+ "and pd.siteid ="+siteId+" and pd.collectiontype = 1 and pd.Isenable = 1 "
									+ "and pd.osid = "+nOsId);
					StringBuilder strTemp = new StringBuilder();
					// StringBuilder appends a null column value as the text null, so it shows up
					// as null inside its element; escapeXml passes null through, so escaped
					// columns behave the same. Only Path, WhereCondition and FilePath are escaped,
					// and the other columns go in as stored.
					while(rs.next()){
						strTemp.append("<ServiceData-").append(strOsName).append(">\n");
						strTemp.append("<collectorid>").append(rs.getString("CollectionID")).append("</collectorid>\n");
						strTemp.append("<servicename>").append(rs.getString("ServiceName")).append("</servicename>\n");
						strTemp.append("<description>").append(rs.getString("description")).append("</description>\n");
						strTemp.append("<startuptype>").append(rs.getString("StartupType")).append("</startuptype>\n");
						strTemp.append("<status>").append(rs.getString("Status")).append("</status>\n");
						strTemp.append("</ServiceData-").append(strOsName).append(">\n");
						
						strXmlData = strXmlData.append(strTemp.toString());
						// strTemp holds one record at a time and is emptied once it has been
						// copied into strXmlData, so each record is appended exactly once.
						strTemp.delete(0, strTemp.length());
					}
					rs.close();
					
					rs = Stmt.executeQuery("select reg.CollectionID, reg.key, reg.Path, reg.Variable, reg.Value, reg.DataType from policyregistry reg , PolicyDataCollector pd "
							+ "where reg.SiteId = "+siteId+" and reg.CollectionID  = pd.CollectionID "
							+ " and  pd.SiteId ="+siteId+" and pd.CollectionType = 2 and pd.IsEnable = 1 and pd.OSID ="+nOsId);
					strTemp.delete(0, strTemp.length());
					while(rs.next()){
						strTemp.append("<RegistryData-").append(strOsName).append(">\n");
						strTemp.append("<collectorid>").append(rs.getString("CollectionID")).append("</collectorid>\n");
						strTemp.append("<key>").append(rs.getString("key")).append("</key>\n");
						strTemp.append("<Path>").append(escapeXml(rs.getString("Path"))).append("</Path>\n");
						strTemp.append("<Variable>").append(rs.getString("Variable")).append("</Variable>\n");
						strTemp.append("<Value>").append(rs.getString("Value")).append("</Value>\n");
						strTemp.append("<DataType>").append(rs.getString("DataType")).append("</DataType>\n");
						strTemp.append("</RegistryData-").append(strOsName).append(">\n");
						
						strXmlData = strXmlData.append(strTemp.toString());
						strTemp.delete(0, strTemp.length());
					}
					rs.close();
				
					rs = Stmt.executeQuery("Select wmi.CollectionID, wmi.NameSpace, wmi.Class, wmi.WhereCondition, wmi.Attribute from policywmi wmi , PolicyDataCollector pd where wmi.SiteId = "+siteId+""
									+ " and wmi.CollectionID = pd.CollectionID and pd.siteid = "+siteId+" and pd.CollectionType = 3 and pd.isenable = 1 and pd.OSID = "+nOsId);
					strTemp.delete(0, strTemp.length());
					while(rs.next()){
						strTemp.append("<Wmi-").append(strOsName).append(">\n");
						
						strTemp.append("<collectorid>").append(rs.getString("CollectionID")).append("</collectorid>\n");
						strTemp.append("<NameSpace>").append(rs.getString("NameSpace")).append("</NameSpace>\n");
						strTemp.append("<Class>").append(rs.getString("Class")).append("</Class>\n");
						strTemp.append("<WhereCondition>").append(escapeXml(rs.getString("WhereCondition"))).append("</WhereCondition>\n");
						strTemp.append("<Attribute>").append(rs.getString("Attribute")).append("</Attribute>\n");

						strTemp.append("</Wmi-").append(strOsName).append(">\n");
						strXmlData = strXmlData.append(strTemp.toString());
						strTemp.delete(0, strTemp.length());
					}
					rs.close();
					
					rs = Stmt.executeQuery("Select Ot.CollectionID, Ot.Type, Ot.Key  , Ot.Value  from OtherPolicyCollectionType Ot , PolicyDataCollector pd "
							+ "where Ot.SiteId = "+siteId+" and Ot.CollectionID = pd.CollectionID and pd.SiteId = "+siteId+" and pd.CollectionType=4 and pd.IsEnable = 1 and pd.OSID ="+nOsId);
					strTemp.delete(0, strTemp.length());
					while(rs.next()){
						// Unlike the other record types, the opening Others tag has no newline
						// after it; only whitespace between elements differs.
						strTemp.append("<Others-").append(strOsName).append(">");
						
						strTemp.append("<collectorid>").append(rs.getString("CollectionID")).append("</collectorid>\n");
						strTemp.append("<Type>").append(rs.getString("Type")).append("</Type>\n");
						strTemp.append("<Key>").append(rs.getString("Key")).append("</Key>\n");
						strTemp.append("<Value>").append(rs.getString("Value")).append("</Value>\n");
						
						strTemp.append("</Others-").append(strOsName).append(">\n");
						strXmlData = strXmlData.append(strTemp.toString());
						strTemp.delete(0, strTemp.length());
					}
					rs.close();
					
					rs = Stmt.executeQuery("Select pf.CollectionID, pf.FilePath, pf.IsAdmin, pf.IsSystem, pf.IsUser, pf.IsCreatorOwner, pf.IsNormalUser, pf.IsAuthenticatedUsers,pf.IsRegpath,pf.Hkey "
							+ "from policyFilePermissions pf , PolicyDataCollector pd where pf.SiteId = "+siteId+" and pf.CollectionID = pd.CollectionID  "
							+ " and pd.SiteId = "+siteId+" and pd.CollectionType = 5 and pd.IsEnable = 1 and pd.OSID = "+nOsId);
					// strTemp needs no clearing before this loop, because the Others loop empties
					// it after every row.
					while(rs.next()){
						String strPermission = "";
						int isregpath=0;
						// IsRegpath picks the registry form of the rights. A registry path grants
						// only [X] to Administrators, SYSTEM and CREATOR OWNER, while a file path
						// grants [RWX]; IsAdmin 1 with IsRegpath 1 gives
						// <IsAdmin>Administrators[X]</IsAdmin>. Any flag value other than the ones
						// tested yields an empty element.
						isregpath=rs.getInt("IsRegpath");
						strTemp.append("<FilePermisson-").append(strOsName).append(">");
						
						strTemp.append("<collectorid>").append(rs.getString("CollectionID")).append("</collectorid>\n");
						strTemp.append("<FilePath>").append(escapeXml(rs.getString("FilePath"))).append("</FilePath>\n");
						strTemp.append("<Hkey>").append(rs.getString("Hkey")).append("</Hkey>\n");
						
						if(rs.getInt("IsAdmin")==1 )
						{
							if(isregpath==1)
							{
								strPermission = "Administrators[X]";
							}
							else{
								strPermission = "Administrators[RWX]";}
						}
						else
							strPermission = "";
						strTemp.append("<IsAdmin>").append(strPermission).append("</IsAdmin>\n");
						
						
						if(rs.getInt("IsSystem")==1)
						{
							if(isregpath==1)
							{
								strPermission = "SYSTEM[X]";
							}
							else{
								strPermission = "SYSTEM[RWX]";}
						}
						else
							strPermission = "";
						strTemp.append("<IsSystem>").append(strPermission).append("</IsSystem>\n");
						
						// IsUser is the only flag with two granted levels, 1 giving
						// INTERACTIVE[RWX] and 3 giving INTERACTIVE[RX], and it does not depend on
						// IsRegpath.
						if(rs.getInt("IsUser")==1)
						{
							strPermission = "INTERACTIVE[RWX]";
						}
						else if(rs.getInt("IsUser")==3)
						{
							strPermission= "INTERACTIVE[RX]";
						}
						else
							strPermission = "";
						strTemp.append("<IsUser>").append(strPermission).append("</IsUser>\n");
						
						
						if(rs.getInt("IsCreatorOwner")==1)
						{
							if(isregpath==1)
							{
								strPermission = "CREATOR OWNER[X]";
							}
							else{
								strPermission = "CREATOR OWNER[RWX]";}
						}
						else
							strPermission = "";
						strTemp.append("<IsCreatorOwner>").append(strPermission).append("</IsCreatorOwner>\n");
						
						
						// The normal-user and authenticated-user flags are tested against 2 rather
						// than 1, and produce an empty rights list in brackets.
						if(rs.getInt("IsNormalUser")==2)
						{
							strPermission = "Users[]";
						}
						else
							strPermission = "";
						strTemp.append("<IsNormalUser>").append(strPermission).append("</IsNormalUser>\n");
						
						if(rs.getInt("IsAuthenticatedUsers")==2)
						{
							strPermission = "Authenticated Users[]";
						}						
						else
							strPermission = "";
						strTemp.append("<IsAuthenticatedUsers>").append(strPermission).append("</IsAuthenticatedUsers>\n");
						
						strTemp.append("</FilePermisson-").append(strOsName).append(">\n");
						strXmlData = strXmlData.append(strTemp.toString());
						strTemp.delete(0, strTemp.length());
					}
					rs.close();
					
					strXmlData = strXmlData.append("</"+strOsName+">\n");
				}catch(Exception e){
					// Build errors are logged and rethrown unchanged. Because the rethrow is
					// precise, only the checked types the try block can throw escape, which
					// matches the method's throws clause.
					Discovery.logger.error("Exception During the Xml File Writting"+e.getMessage(),e);
					throw e;
				}
				finally{
					DBConnection.closeAll(null,rs,Stmt);
				}
				// This return is reached only when a package row exists; the no-row path falls
				// through to the return after the outer finally.
				PolicyInfo.setStrXmlPolicyConfig(strXmlData.toString());
				return PolicyInfo;
			}	rs1.close();
		}catch(Exception ex){
			// If building fails, the file name and XML are set to empty strings before the
			// exception propagates to the caller.
			PolicyInfo.setStrFileName("");
			PolicyInfo.setStrXmlPolicyConfig("");
			throw ex;
		}
		finally{
			DBConnection.closeResultSet(rs);
			DBConnection.closeAll(null,rs1,Stmt1);
		}
		// On the no-row path strXmlData is still the empty builder from its declaration, so the
		// XML becomes the empty string.
		PolicyInfo.setStrXmlPolicyConfig(strXmlData.toString());
		return PolicyInfo;
	}
	
	/**
	 * Builds the XML for one custom policy, with the policy's name as the root element. Each
	 * collection category (PCID) used by the policy's rules contributes one element per
	 * CollectionID, named by the category's CollectionType, holding one child per category member
	 * with the rule's value. A failed lookup of the policy name, collection type, members,
	 * collection IDs or a member value makes the whole result the empty string and discards
	 * anything already built.
	 */
	public static String constructXMLforPolicy(int nPolicyID,Connection conn,int siteId) throws InvalidSiteIDException,SQLException {
        String strXmlPolicyConfig = "";
        String strQuery = "";
        String strFileName = "";        
        String strPolicyCollectionType = "";
        String[] strPCMemberIDsArr = null;
        String[] strPCMembersArr = null;
        String[] strPCCollectionIDsArr = null;
        StringBuffer strTempBuff = null;
                
        Statement dbStatement = null;
        ResultSet dbResultSet = null;
        
        Statement dbPCIDStatement = null;
        ResultSet dbPCIDSResultSet = null;

        try 
        {            
            // dbStatement is reused for every lookup inside the PCID loop. The PCID result set
            // lives on its own statement because each new query on dbStatement closes the result
            // set it produced before.
            dbStatement = conn.createStatement();
            strQuery = "Select PolicyName from policycustompackage where PolicyID = "+nPolicyID;
            strQuery = strQuery+" and SiteID ="+siteId;
            dbResultSet = dbStatement.executeQuery(strQuery);
            // Only the first name row is used.
            if(dbResultSet.next())
            {
                strFileName = dbResultSet.getString("PolicyName");
            }
            else 
            {
                dbResultSet.close();
                
                Discovery.logger.debug("constructXMLforPolicy:: No Policies are configured for PolicyID : "+nPolicyID);
                strXmlPolicyConfig = "";
                return strXmlPolicyConfig;
            }
            dbResultSet.close();
            
            try 
            {
                strTempBuff = new StringBuffer();
                strXmlPolicyConfig ="<"+strFileName+">\n";
                

                String strTempMemberID = "";
                String strTempMember = "";

                dbPCIDStatement = conn.createStatement();
                // Grouping by PCID visits each category once, even when the rules table holds many
                // rows for it.
                dbPCIDSResultSet = dbPCIDStatement.executeQuery("Select PCID from policycustomrules Where PolicyID = "+nPolicyID+" and SiteID = "+siteId+" group by PCID;");
                while (dbPCIDSResultSet.next())
                {
                    int nPCID = dbPCIDSResultSet.getInt("PCID");
                    
                    strQuery = "select CollectionType from PolicyCollectionMaster";
                    strQuery = strQuery+" where PCID = "+nPCID;                
                    strQuery = strQuery+" and SiteID ="+siteId;
                    dbResultSet = dbStatement.executeQuery(strQuery);
                    if(dbResultSet.next())
                    {
                        strPolicyCollectionType = dbResultSet.getString("CollectionType");
                    }
                    else 
                    {
                        dbResultSet.close();
                        
                        Discovery.logger.debug("constructXMLforPolicy:: Collection Type retrieving failed for PCID : "+nPCID);
                        strXmlPolicyConfig = "";
                        return strXmlPolicyConfig;
                    }
                    dbResultSet.close();
                    
                    strQuery = "select PCMemberID,PCMember from policycollectiondetails";
                    strQuery = strQuery+" where PCID = "+nPCID;
                    strQuery = strQuery+" and SiteID="+siteId;
                    dbResultSet = dbStatement.executeQuery(strQuery);

                    // Member IDs and member names are joined into comma-separated strings and
                    // split again below, so position i in both arrays refers to the same row. This
                    // pairing holds only while neither column contains a comma.
                    while(dbResultSet.next())
                    {
                        if(strTempMemberID.length() == 0)
                        {
                            strTempMemberID = dbResultSet.getString("PCMemberID");
                        }else{
                            strTempMemberID = strTempMemberID + ","+dbResultSet.getString("PCMemberID");
                        }

                        if(strTempMember.length() == 0)
                        {
                            strTempMember = dbResultSet.getString("PCMember");
                        }else{
                            strTempMember = strTempMember + ","+dbResultSet.getString("PCMember");
                        }
                    }
                    dbResultSet.close();
                    
                    // A category with no members aborts the whole policy, not just this category.
                    if(strTempMember.length() == 0)
                    {
                        strXmlPolicyConfig = "";
                        return strXmlPolicyConfig;
                    }
                    
                    // The accumulators are reset right after splitting because they are reused for
                    // the next PCID, and strTempMemberID also collects the collection IDs read
                    // just below.
                    strPCMemberIDsArr = strTempMemberID.split(",");                    
                    strTempMemberID = "";

                    strPCMembersArr = strTempMember.split(",");
                    strTempMember = "";
                    
                    strQuery = "select distinct CollectionID from policycustomrules";
                    strQuery = strQuery+" where PolicyID = "+nPolicyID;
                    strQuery = strQuery+" and PCID = "+nPCID;
                    strQuery = strQuery+" and SiteID="+siteId;
                    dbResultSet = dbStatement.executeQuery(strQuery);
                    while(dbResultSet.next())
                    {
                        if(strTempMemberID.length() == 0)
                        {
                            strTempMemberID = dbResultSet.getString("CollectionID");
                        }else{
                            strTempMemberID = strTempMemberID + "," + dbResultSet.getString("CollectionID");
                        }
                    }
                    dbResultSet.close();
                    
                    if(strTempMemberID.length() == 0)
                    {
                        Discovery.logger.debug("constructXMLforPolicy:: No GroupIDs available for PolicyID : "+nPolicyID);
                        strXmlPolicyConfig = "";
                        return strXmlPolicyConfig;
                    }
                    strPCCollectionIDsArr = strTempMemberID.split(",");
                    strTempMemberID = "";
                    
                    // For each CollectionID, this loop writes the type element with its
                    // collectorid, then one element per member in member order, then closes the
                    // type element. For type Registry, collection 12 and members Key and Value,
                    // the output is
                    // <Registry><collectorid>12</collectorid><Key>k1</Key><Value>v1</Value></Registry>.
                    for(int nCollectionIDItr = 0;nCollectionIDItr<strPCCollectionIDsArr.length;nCollectionIDItr=nCollectionIDItr+1)
                    {                        
                        strTempBuff.append("<").append(strPolicyCollectionType).append(">\n");                           
                            strTempBuff.append("<collectorid>").append(strPCCollectionIDsArr[nCollectionIDItr]).append("</collectorid>\n");
                            
                            for(int nMemberItr = 0;nMemberItr<strPCMemberIDsArr.length;nMemberItr=nMemberItr+1)
                            {
                                    // Every member must have at least one value for every
                                    // collection of this category; one missing value empties the
                                    // whole result.
                                    strQuery = "select Value from policycustomrules";
                                    strQuery = strQuery+" where CollectionID = "+strPCCollectionIDsArr[nCollectionIDItr];
                                    strQuery = strQuery+" and PCMemberID = "+strPCMemberIDsArr[nMemberItr];
                                    strQuery = strQuery+" and PolicyID = "+nPolicyID;
                                    strQuery = strQuery+" and SiteID="+siteId;
                                    dbResultSet = dbStatement.executeQuery(strQuery);
                                    
                                    if(!dbResultSet.next())
                                    {
                                        Discovery.logger.debug("constructXMLforPolicy:: No Values available for CollectionID : "+strPCCollectionIDsArr[nCollectionIDItr]);
                                        strXmlPolicyConfig = "";   
                                        return strXmlPolicyConfig;
                                    }
                                    // The emptiness check consumed the first row, so the cursor
                                    // moves back before it and the loop includes that row. Several
                                    // value rows give repeated elements with the same member name.
                                    dbResultSet.beforeFirst();
                                    while(dbResultSet.next())
                                    {
                                    	String strValue = dbResultSet.getString("Value");
                                    	// Each & becomes &amp;, so A&B is written as A&amp;B.
                                    	// Member names are used unchanged as element names.
                                    	strValue = strValue.replace("&","&amp;");
                                        strTempBuff.append("<").append(strPCMembersArr[nMemberItr]).append(">").append(strValue).append("</").append(strPCMembersArr[nMemberItr]).append(">\n");
                                    }
                                    dbResultSet.close();
                            }
                            strTempBuff.append("</").append(strPolicyCollectionType).append(">\n");
                            // strTempBuff holds one collection's element at a time and is emptied
                            // after each concatenation.
                            strXmlPolicyConfig = strXmlPolicyConfig.concat(strTempBuff.toString());
                            strTempBuff.delete(0, strTempBuff.length());
                    }
                }
                dbPCIDSResultSet.close();
                
                // The closing root element is added only after every category and collection has
                // been written.
                strXmlPolicyConfig = strXmlPolicyConfig.concat("</"+strFileName+">\n");
                return strXmlPolicyConfig; 
            }
            catch(Exception Excep){
                strXmlPolicyConfig = "";
                throw Excep;
            }
        }
        catch(Exception excep){
            strXmlPolicyConfig = "";
            throw excep;
        }
        finally
        {
            // On every path, including the early empty-string returns, both statements and their
            // most recent result sets are handed to DBConnection.closeAll.
            DBConnection.closeAll(null, dbResultSet, dbStatement);
            DBConnection.closeAll(null, dbPCIDSResultSet, dbPCIDStatement);
        }
    }		
   
}

/*
 * Records one system's patch scan results and updates job and patch status rows after a job
 * reports back, all through a JDBC connection the caller supplies. InsertPatchDeatil first reads
 * the site's auto-approval flag and wipes the system's patch_report and patch_scan rows. It then
 * rebuilds them from the scanned list, registering unseen patches in patch_details, and reconciles
 * patch_jobdetails before marking patch_summary complete. UpdatePatchJobStatusWithErrorDesc
 * branches on job type to update jobdetails, patch_summary or patch_jobdetails, reposts failed
 * scan jobs while retries remain, and then clears the job's probe schedule rows. Both methods
 * reuse one statement variable and one result set variable, closing each before it is reassigned.
 */
package com.brilador.sims.agent.processengine.syrotra;

import com.brilador.sims.agent.db.DBConnection;
import com.brilador.sims.agent.processengine.discovery.Discovery;
import com.brilador.sims.agent.processengine.jobprocessor.JobProcessor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Holds no fields; every method works only through the Connection and arguments it is given.
 */
public class SyroTra {
	

	/**
	 * Order matters here: the old report and scan rows are deleted before any new rows are
	 * written, and patch_jobdetails is reconciled only after the new report rows exist, because
	 * its joins read them. SQLException from any step outside the inner catches leaves the method,
	 * and the finally block closes what is still open.
	 */
	public void InsertPatchDeatil(Connection MySQLConn, int nSystemID, ArrayList<PatchDeatils> vpPatchDetail, int siteId, String customerName)
		throws SQLException {

		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try {
			String strSQL = "";
			int nPatchID = 0;
			int nAutoApproval = 0;
			int nApprovalStatus = 0;		
			
			// Reads profile column 82 of the site's default global patch profile; with no matching
			// row nAutoApproval stays 0, so auto-approval is off.
			pStmt = MySQLConn.prepareStatement("select vl.ProfileValues as OutPutValue from Imsprofilevalues vl, imsprofilemaster im where vl.profileid = im.profileID and vl.columnid = 82"
					+ " and im.profilename ='Default global patch profile' and im.siteid = vl.siteid and im.siteid = ?;");									
			pStmt.setInt(1, siteId);							
			rs = pStmt.executeQuery();
			if (rs.next()) {
				nAutoApproval = rs.getInt("outputvalue");		
			}
			rs.close();
			pStmt.close();
			pStmt = null;			
			
			// Prefixes for multi-row inserts: 1 and 2 collect patches already in patch_details,
			// and 4 and 5 collect patches inserted during this call. Each match appends "(...),"
			// and the trailing comma is trimmed before execution.
			String strSQL1 = "insert into patch_scan (systemid,patchid,time,SiteID) values ";
			String strSQL2 = "insert into patch_report (SystemID, PatchID, Installed, Status, SiteID) values ";
			String strSQL4 = "insert into patch_scan (systemid,patchid,time,SiteID) values ";
			String strSQL5 = "insert into patch_report(systemid,patchid,installed,status,SiteID) values ";

			// Temp String to check is it update PatchScan/PatchReport Table
			String strSQL1_tmp = "insert into patch_scan (systemid,patchid,time,SiteID) values ";
			// The _tmp copies are never modified, so comparing against them shows whether any row
			// was appended.
			String strSQL2_tmp = "insert into patch_report (SystemID, PatchID, Installed, Status, SiteID) values ";
			String strSQL4_tmp = "insert into patch_scan (systemid,patchid,time,SiteID) values ";
			String strSQL5_tmp = "insert into patch_report(systemid,patchid,installed,status,SiteID) values ";

			// Installed values bound to the placeholders of the PatchReport inserts, in order
			ArrayList<String> lstInstalled2 = new ArrayList<String>();
			ArrayList<String> lstInstalled5 = new ArrayList<String>();

			// With a null or empty list the deletes and the loop are skipped, so old report rows
			// stay. The job reconciliation and the patch_summary update below still run.
			if (vpPatchDetail != null && vpPatchDetail.size() > 0) {

				// Clears every report and scan row for this system and site so that the rebuilt
				// rows reflect only the current scan.
				pStmt = MySQLConn.prepareStatement("Delete from patch_report where systemid=? and SiteID = ?;");
				pStmt.setInt(1, nSystemID);
				pStmt.setInt(2, siteId);
				pStmt.execute();
				pStmt.close();
				pStmt = null;

				pStmt = MySQLConn.prepareStatement("Delete from patch_scan where systemid=? and SiteID = ?;");
				pStmt.setInt(1, nSystemID);
				pStmt.setInt(2, siteId);
				pStmt.execute();
				pStmt.close();
				pStmt = null;

				for (int i = 0; i < vpPatchDetail.size(); i++) {
					// Get All the Details for the Patch
					PatchDeatils patchInfo = vpPatchDetail.get(i);

					// Query to Check is the PatchDetails already in the table
					pStmt = MySQLConn.prepareStatement("select patchid,approvalstatus from patch_details where kbarticleid = ? and UpdateID = ? and SiteId =?;");
					pStmt.setString(1, patchInfo.getStrKbArticleID());
					pStmt.setString(2, patchInfo.getStrUpdateID());
					pStmt.setInt(3, siteId);
					rs = pStmt.executeQuery();
					// A patch is known when its KB article ID, update ID and site all match. Its
					// existing id and approval status are then reused.
					if (rs.next()) {
						nPatchID = rs.getInt("patchid");
						nApprovalStatus = rs.getInt("approvalstatus");
						rs.close();
						pStmt.close();
						pStmt = null;
						if (nPatchID > 0) {
							try {
								// "0" means not installed, so only those patches get a scan row. A
								// null installed value throws here and is caught below, which
								// skips both the scan row and the approval update, but the report
								// row is still added.
								if (patchInfo.getStrInstalled().equals("0")) {
									// Example with nSystemID 7, nPatchID 42 and siteId 3: appends
									// "(7,42,DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s'),3),".
									strSQL1 = strSQL1 + "(" + nSystemID + ","
											+ nPatchID + ",DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s')," + siteId + "),";
								}
								
								// If the Auto Approval is enabled and the patch is not approved then Approve the patch
								if (nAutoApproval==1 && nApprovalStatus == 0) {
									// Matches by PatchID alone, with no site filter.
									pStmt = MySQLConn.prepareStatement("Update patch_details set ApprovalStatus=1 where PatchID=?;");
									pStmt.setInt(1, nPatchID);
									pStmt.executeUpdate();
									pStmt.close();
									pStmt = null;
								}
							} catch (Exception e) {
								Discovery.logger.error("Ignore Duplicate in the Insert Patch_scan Query For the SystemId" + nSystemID + e.getMessage(), e);
							}
							try {
								// Installed is left as a "?" placeholder and its value is queued
								// in lstInstalled2 in the same order. This keeps the placeholder
								// count equal to the list size when the values are bound later.
								// Status is always 1.
								strSQL2 = strSQL2 + "(" + nSystemID + ","
										+ nPatchID + ","
										+ "?,1," + siteId + "),";
								lstInstalled2.add(patchInfo.getStrInstalled());
							} catch (Exception e) {
								Discovery.logger.error("Ignore Duplicate in the Insert patch_report Query For the SystemId" + nSystemID + e.getMessage(), e);
							}
						}
					} else {
						// No existing patch_details row, so the patch is registered and gets a
						// fresh id from the insert.
						rs.close();
						pStmt.close();
						pStmt = null;
						// Insert the Patch Details to the Database
						nPatchID = 0;
						try{
							// Treats the posted value as a day count from 1899-12-30 and lets the
							// database turn it into a date; for example 2 gives 1900-01-01.
							pStmt = MySQLConn.prepareStatement("SELECT date_add('1899-12-30',interval ? day ) as outputvalue ");
							pStmt.setString(1, patchInfo.getStrDatePosted());
							rs = pStmt.executeQuery();
							String StrDatePosted = "";
							if (rs.next()) {
								StrDatePosted = rs.getString("outputvalue");
							}
							rs.close();
							pStmt.close();
							pStmt = null;
							// RETURN_GENERATED_KEYS lets the new patch id be read back.
							// ApprovalStatus takes nAutoApproval, so with auto-approval on, new
							// patches start approved.
							pStmt = MySQLConn.prepareStatement("insert into patch_details"
											+ "(BulletinID,KBArticleID, UpdateID, Title, Description, "
											+ "Product, UpdateClassification, Severity, InfoURL, "
											+ "SupportURL, RebootBehavior , UninstallNotes,"
											+ "SizeInBytes, Size,ApprovalStatus,DatePosted,SiteID) "
											+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);", Statement.RETURN_GENERATED_KEYS);
	
							pStmt.setString(1, patchInfo.getStrBulletinID());
							pStmt.setString(2, patchInfo.getStrKbArticleID());
							pStmt.setString(3, patchInfo.getStrUpdateID());
							pStmt.setString(4, patchInfo.getStrTitle());
							pStmt.setString(5, patchInfo.getStrDescription());
							pStmt.setString(6, patchInfo.getStrProductName());
							pStmt.setString(7, patchInfo.getStrClassifiaction());
							pStmt.setString(8, patchInfo.getStrSeverity());
							pStmt.setString(9, patchInfo.getStrInfoURL());
							pStmt.setString(10, patchInfo.getStrSupportURL());
							pStmt.setString(11, patchInfo.getStrRebootBehaviour());
							pStmt.setString(12, patchInfo.getStrUnInstallNotes());
							pStmt.setString(13, patchInfo.getStrPatchSizeInBytes());
							pStmt.setString(14, patchInfo.getStrPatchSizeInKB());
							pStmt.setInt(15, nAutoApproval);
							pStmt.setString(16, StrDatePosted);
							pStmt.setInt(17, siteId);
							pStmt.executeUpdate();
							
							// If no key comes back, nPatchID stays 0 and the patch gets no
							// download, scan or report rows.
							rs = pStmt.getGeneratedKeys();
							if (rs.next()) {
								nPatchID = rs.getInt(1);
							}
							rs.close();
							pStmt.close();
							pStmt = null;
						}catch(Exception e){
							// Any failure is logged and the loop moves on to the next patch.
							// nPatchID stays 0 unless the key had already been read.
							Discovery.logger.error("SyroTra.java ::" + e.getMessage(), e);
							DBConnection.closeAll(null, rs, pStmt);
							pStmt = null;
						}
						// Insert the Download URL for the Detected Patch
						if(nPatchID>0){
							try {
								// One batched row per download URL, with size, location and
								// comments left as empty strings. An empty URL list runs an empty
								// batch.
								strSQL = "insert into patch_downloads (patchid,downloadurl,size,downloadlocation,comments) values(?,?,'','','');";
								pStmt = MySQLConn.prepareStatement(strSQL);
	
								for (String strURL : patchInfo.getStrDownloadURL()) {
									pStmt.setInt(1, nPatchID);
									pStmt.setString(2, strURL);
									pStmt.addBatch();
								}
	
								pStmt.executeBatch();
								pStmt.close();
								pStmt = null;
							} catch (SQLException e) {
								// Only SQLException is caught here; any other exception from this
								// block, such as one caused by a null URL list, leaves the method.
								Discovery.logger.error("SyroTra.java ::" + e.getMessage(), e);
							}
	
							// checking for the Status for the Patch Detected
							if (patchInfo.getStrInstalled().equals("0")) {
								strSQL4 = strSQL4 + "(" + nSystemID + ","
											+ nPatchID + ","
											+ "DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s')," + siteId + "),";
							}
	
							// Mirrors strSQL2: installed is a placeholder whose value is queued in
							// lstInstalled5.
							strSQL5 = strSQL5 + "( " + nSystemID + ","
										+ nPatchID + ","
										+ "?,1," + siteId + "),";
							lstInstalled5.add(patchInfo.getStrInstalled());
						}
					}
				}
			}

			// Runs only when at least one row was appended.
			if (!(strSQL1.equalsIgnoreCase(strSQL1_tmp)))
			{
				// Drops the trailing comma left by the last appended row. For example, "...values
				// (7,42,...,3)," becomes "...values (7,42,...,3)".
				CharSequence chSQL = strSQL1.subSequence(0,strSQL1.length()-1);
				strSQL1 = chSQL.toString();
				// Doubles every backslash in the statement text before it is prepared.
				strSQL1 = strSQL1.replace("\\", "\\\\");		
				pStmt = MySQLConn.prepareStatement(strSQL1);
				pStmt.execute();
				pStmt.close();
				pStmt = null;
			}

			if (!(strSQL2.equalsIgnoreCase(strSQL2_tmp)))
			{
				CharSequence chSQL = strSQL2.subSequence(0,strSQL2.length()-1);
				strSQL2 = chSQL.toString();
				strSQL2 = strSQL2.replace("\\", "\\\\");
				pStmt = MySQLConn.prepareStatement(strSQL2);
				// JDBC parameters are 1-based, so the j-th queued installed value fills
				// placeholder j + 1, in the order the rows were appended.
				for (int j = 0; j < lstInstalled2.size(); j++) {
					pStmt.setString(j + 1, lstInstalled2.get(j));
				}
				pStmt.execute();
				pStmt.close();
				pStmt = null;
					
				// Job rows marked 6 whose patch the fresh report now shows as not installed are
				// set to -6 with 'Unknown error.'.
				pStmt = MySQLConn.prepareStatement("UPDATE patch_jobdetails pjd INNER JOIN patch_report pr ON "
						+ "pjd.siteid = pr.siteid AND pjd.systemid = pr.systemid AND pjd.patchid = pr.patchid "
						+ "SET pjd.internalstatus = -6, pjd.status = 'Unknown error.' "
						+ "WHERE pr.installed = 0 AND pjd.siteid = ? AND pjd.systemid = ? "
						+ "AND pjd.internalstatus= 6;");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
						
				// Job rows in status 3 or 11 whose patch now reports installed are moved to 6 with
				// the success text. Because this update targets 3 and 11, rows it moves are not
				// touched by the -6 update above.
				pStmt = MySQLConn.prepareStatement("UPDATE patch_jobdetails pjd INNER JOIN patch_report pr ON "
						+ "pjd.siteid=pr.siteid AND pjd.systemid=pr.systemid "
						+ "AND pjd.patchid=pr.patchid "
						+ "SET pjd.status = 'Patch deploy completed successfully.', pjd.internalstatus = 6 "
						+ "WHERE pr.installed = 1 AND pjd.siteid = ? "
						+ "AND pjd.systemid = ? AND pjd.internalstatus in (3,11); ");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
			}
			// Same trim-and-execute steps as strSQL1, but for patches registered in this call.
			if (!(strSQL4.equalsIgnoreCase(strSQL4_tmp)))
			{
				CharSequence chSQL = strSQL4.subSequence(0,strSQL4.length()-1);
				strSQL4 = chSQL.toString();
				strSQL4 = strSQL4.replace("\\", "\\\\");			
				pStmt = MySQLConn.prepareStatement(strSQL4);
				pStmt.execute();
				pStmt.close();
				pStmt = null;
			}
			if (!(strSQL5.equalsIgnoreCase(strSQL5_tmp)))
			{
				// Same steps as strSQL2, with values bound from lstInstalled5.
				CharSequence chSQL = strSQL5.subSequence(0,strSQL5.length()-1);
				strSQL5 = chSQL.toString();
				strSQL5 = strSQL5.replace("\\", "\\\\");		
				pStmt = MySQLConn.prepareStatement(strSQL5);
				for (int j = 0; j < lstInstalled5.size(); j++) {
					pStmt.setString(j + 1, lstInstalled5.get(j));
				}
				pStmt.execute();
				pStmt.close();
				pStmt = null;
					
				// Repeats both reconciliation updates once the new-patch report rows exist, so job
				// rows for newly registered patches are matched too.
				pStmt = MySQLConn.prepareStatement("UPDATE patch_jobdetails pjd INNER JOIN patch_report pr ON "
								+ "pjd.siteid = pr.siteid AND pjd.systemid = pr.systemid AND pjd.patchid = pr.patchid "
								+ "SET pjd.internalstatus = -6, pjd.status = 'Unknown error.' "
								+ "WHERE pr.installed = 0 AND pjd.siteid = ? AND pjd.systemid = ? "
								+ "AND pjd.internalstatus= 6;");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
						
				pStmt = MySQLConn.prepareStatement("UPDATE patch_jobdetails pjd INNER JOIN patch_report pr ON "
								+ "pjd.siteid=pr.siteid AND pjd.systemid=pr.systemid "
								+ "AND pjd.patchid=pr.patchid "
								+ "SET pjd.status = 'Patch deploy completed successfully.', pjd.internalstatus = 6 "
								+ "WHERE pr.installed = 1 AND pjd.siteid = ? "
								+ "AND pjd.systemid = ? AND pjd.internalstatus in (3,11); ");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
			}
			// The left join with "pr.patchid is null" selects job rows whose patch has no report
			// row for this system. Any such row in status 1, 2, 3, -6 or 11 is closed as status 6
			// with the not-applicable text, and all three timestamps are set to now.
			pStmt = MySQLConn.prepareStatement("update patch_jobdetails pjd "
					+ "left join patch_report pr  on pr.siteid = pjd.siteid and pr.systemid = pjd.systemid and  pr.patchid = pjd.patchid "
					+ "set pjd.InternalStatus=6, "
					+ " pjd.Status = 'Patch is not applicable due to previous service pack installation or update rollup installation or corresponding software is removed from the machine.', "
					+ " pjd.InitiatedTime = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s'), pjd.CompletionTime = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s'), "
					+ " pjd.Time = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
					+ " where pjd.siteid=? and pjd.systemid=? and pjd.internalstatus in (1,2,3,-6,11) "
					+ " and pr.patchid is null;");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
				
			// Job rows that were left waiting for a restart and now show the patch installed get
			// the plain success text and RebootRequired 2.
			pStmt = MySQLConn.prepareStatement("UPDATE patch_jobdetails pjd INNER JOIN patch_report pr  "
					+ "ON pjd.siteid=pr.siteid AND pjd.systemid=pr.systemid "
					+ "AND pjd.patchid=pr.patchid  SET pjd.status = 'Patch deploy completed successfully.' , pjd.RebootRequired = 2  WHERE pr.installed = 1 "
					+ "AND pjd.siteid = ? AND pjd.systemid = ? AND pjd.internalstatus = 6 "
					+ "AND pjd.status = 'Patch deploy completed. Mandatory system restart required to proceed further.';");
			pStmt.setInt(1, siteId);
			pStmt.setInt(2, nSystemID);
			pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;
			
			// Always runs last and sets the summary to Status 1, whatever the loop above skipped
			// or logged.
			pStmt = MySQLConn.prepareStatement("update patch_summary set "
					+ "Status=1, ScanResult='Job completed successfully.', LastScanned = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
					+ "where SystemID = ? and SiteID = ?;");
			pStmt.setInt(1, nSystemID);
			pStmt.setInt(2, siteId);
			pStmt.executeUpdate();
			pStmt.close();
			pStmt = null;			
		} finally {
			// Closes whatever statement and result set are still open when an exception escapes;
			// on the normal path both are already closed.
			DBConnection.closeAll(null, rs, pStmt);
		}	
	}

	/**
	 * Job type 10027 updates scan status, 10025 updates one patch's deployment status, and 10037
	 * updates only jobdetails. Every other type does just the probe schedule cleanup at the end.
	 * nPatchScanType and checksum are only logged.
	 */
	public void UpdatePatchJobStatusWithErrorDesc(Connection MySQLConn, int nSystemID, int nJobStatus,
			String StatusDesc, int nJobID, int nJobTypeID, int nPatchID, int nInternalPatchStatus, int nRebootRequired,
			String ErrDesc, int nPatchScanType, String checksum, int siteId, String customerName) throws SQLException {

		Discovery.logger.trace("Update PatchJob Status SystemID " + nSystemID + "Job Status " + nJobStatus + " scan type " + nPatchScanType + " checksum " + checksum + " customer " + customerName);
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		
		try {
			// Under this type, jobdetails is updated only for a positive job id, and patch_summary
			// changes only for status 3, -1 or 1.
			if (nJobTypeID ==10027){
				if(nJobID>0){
					pStmt = MySQLConn.prepareStatement("update jobdetails set Status = ?, StatusDescription = ?, FinishedTime = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
							+ "where jobid = ? and SiteID = ?;");
					
					pStmt.setInt(1, nJobStatus);
					pStmt.setString(2, StatusDesc);
					pStmt.setInt(3, nJobID);
					pStmt.setInt(4, siteId);
					pStmt.executeUpdate();
					pStmt.close();
					pStmt = null;

				}
				// Status 3 stamps InitiatedTime; the other branches stamp LastScanned instead.
				if (nJobStatus == 3) {
					pStmt = MySQLConn.prepareStatement("update patch_summary set "
							+ "Status = ?, ScanResult = ?, InitiatedTime = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
							+ "where SystemID = ? and SiteID = ?;");
					
					pStmt.setInt(1, nJobStatus);
					pStmt.setString(2, StatusDesc);
					pStmt.setInt(3, nSystemID);
					pStmt.setInt(4, siteId);
					pStmt.executeUpdate();
					pStmt.close();
					pStmt = null;	
				} else if (nJobStatus == -1) {
					if (nJobID > 0) {
						// These defaults apply when the profile has no column 73 or 74 row. With
						// neither row, 0 < 1 holds, so the job is reposted once after one hour.
						int nRetries = 0;
						int nScanRetryCount = 1;
						int nScanRetryInterval = 1;
						// Joins the job to its system's patch_summary and that summary's profile
						// to fetch columns 73 and 74 together with the job's retry count.
						pStmt = MySQLConn.prepareStatement("select pv.columnid as columnid,pv.profilevalues as profilevalues,jd.retrycount as retries from "
								+ "jobdetails jd,patch_summary ps,imsprofilevalues pv where jd.siteid = ps.siteid and jd.systemid = ps.systemid and jd.siteid = pv.siteid "
								+ "and ps.profileid = pv.profileid and  pv.columnid in (73,74) and jd.jobid = ?;");
						pStmt.setInt(1, nJobID);
						rs = pStmt.executeQuery();
						while (rs.next()) {
							// The retry count is read only from the column 73 row; without it
							// nRetries stays 0.
							if (rs.getInt("columnid") == 73) {
								nScanRetryCount = rs.getInt("profilevalues");
								nRetries = rs.getInt("retries");
							} else if (rs.getInt("columnid") == 74) {
								nScanRetryInterval = rs.getInt("profilevalues");
							}
						}

						rs.close();
						pStmt.close();
						pStmt = null;

						// Example: with a retry count of 3 and 2 retries used, the job is
						// reposted; with 3 used, the else branch only records the failure.
						if (nRetries < nScanRetryCount) {							
							// Reschedules the job nScanRetryInterval hours ahead as status 0.
							// RetryCount is incremented but capped at nScanRetryCount.
							pStmt = MySQLConn.prepareStatement("update jobdetails set "
									+ "ScheduleTime= DATE_FORMAT(now() + interval ? hour ,'%Y-%m-%d %H:%i:%s'), "
									+ "SubmissionTime=DATE_FORMAT(now(), '%Y-%m-%d %H:%i:%s'),"
									+ "Status=0,StatusDescription='Job-Reposted', RetryCount= if(RetryCount < ?,RetryCount+1,RetryCount) where jobid=?;");
							pStmt.setInt(1, nScanRetryInterval);
				 			pStmt.setInt(2, nScanRetryCount);
				 			pStmt.setInt(3, nJobID);
							pStmt.executeUpdate();
							pStmt.close();
							pStmt = null;
							

							// Also counts the retry in patch_summary alongside the -1 status and
							// description.
							pStmt = MySQLConn.prepareStatement("update patch_summary set Retries = Retries+1,"
									+ " Status = ?, ScanResult = ?, LastScanned = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
									+ "where SystemID = ? and SiteID = ?;");
							pStmt.setInt(1, nJobStatus);
							pStmt.setString(2, StatusDesc);
							pStmt.setInt(3, nSystemID);
							pStmt.setInt(4, siteId);
							pStmt.executeUpdate();
							pStmt.close();
							pStmt = null;
							
						} else {
							pStmt = MySQLConn.prepareStatement("update patch_summary set "
									+ "Status = ?, ScanResult = ?, LastScanned = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
									+ "where SystemID = ? and SiteID = ?;");
							
							pStmt.setInt(1, nJobStatus);
							pStmt.setString(2, StatusDesc);
							pStmt.setInt(3, nSystemID);
							pStmt.setInt(4, siteId);
							pStmt.executeUpdate();
							pStmt.close();
							pStmt = null;							
						}
					} else {
						pStmt = MySQLConn.prepareStatement("update patch_summary set "
								+ "Status = ?, ScanResult = ?, LastScanned = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
								+ "where SystemID = ? and SiteID = ?;");
						
						pStmt.setInt(1, nJobStatus);
						pStmt.setString(2, StatusDesc);
						pStmt.setInt(3, nSystemID);
						pStmt.setInt(4, siteId);
						pStmt.executeUpdate();
						pStmt.close();
						pStmt = null;
					}
				} else if (nJobStatus == 1) {
					// Update the Scan Result in the Patch Summary table
					pStmt = MySQLConn.prepareStatement("update patch_summary set "
							+ "Status = ?, ScanResult = ?, LastScanned = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
							+ "where SystemID = ? and SiteID = ?;");
					
					pStmt.setInt(1, nJobStatus);
					pStmt.setString(2, StatusDesc);
					pStmt.setInt(3, nSystemID);
					pStmt.setInt(4, siteId);
					pStmt.executeUpdate();
					pStmt.close();
					pStmt = null;				
				}
			} else if (nJobTypeID ==10025) {
				// Before this patch's row is updated, clears the restart-pending text on job rows
				// whose patch now reports installed.
				pStmt = MySQLConn.prepareStatement("UPDATE patch_jobdetails pjd INNER JOIN patch_report pr  "
						+ "ON pjd.siteid=pr.siteid AND pjd.systemid=pr.systemid "
						+ "AND pjd.patchid=pr.patchid  SET pjd.status = 'Patch deploy completed successfully.' , pjd.RebootRequired = 2  WHERE pr.installed = 1 "
						+ "AND pjd.siteid = ? AND pjd.systemid = ?  AND pjd.internalstatus = 6 "
						+ "AND pjd.status = 'Patch deploy completed. Mandatory system restart required to proceed further.';");
				pStmt.setInt(1, siteId);
				pStmt.setInt(2, nSystemID);
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
				
				if (nInternalPatchStatus == 5) {
					
					// Status 5 also stamps initiatedtime. These patch_jobdetails updates match by
					// SystemID and PatchId only, with no site filter.
					pStmt = MySQLConn.prepareStatement("update patch_jobdetails set InternalStatus =?, RebootRequired=?, status = ?, "
							+ "errordescription = ?, initiatedtime = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s'), "
							+ "Time = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') where SystemID = ? and PatchId = ?;");
					pStmt.setInt(1, nInternalPatchStatus);
					pStmt.setInt(2, nRebootRequired);
					pStmt.setString(3, StatusDesc);
					pStmt.setString(4, ErrDesc);
					pStmt.setInt(5, nSystemID);
					pStmt.setInt(6, nPatchID);
					pStmt.executeUpdate();
					pStmt.close();
					pStmt = null;
				} else if (nInternalPatchStatus == 6) {
					
					// Status 6 stamps completiontime instead.
					pStmt = MySQLConn.prepareStatement("update patch_jobdetails set InternalStatus = ?, RebootRequired=?, status = ?, "
							+ "errordescription = ?, completiontime = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s'), "
							+ "Time = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') where SystemID = ? and PatchId = ?;");
					pStmt.setInt(1, nInternalPatchStatus);
					pStmt.setInt(2, nRebootRequired);
					pStmt.setString(3, StatusDesc);
					pStmt.setString(4, ErrDesc);
					pStmt.setInt(5, nSystemID);
					pStmt.setInt(6, nPatchID);
					pStmt.executeUpdate();
					pStmt.close();
					pStmt = null;
				} else {
					// Update Patch Job Status in Jobdetails Table
					pStmt = MySQLConn.prepareStatement("update patch_jobdetails set InternalStatus =?, RebootRequired=?, status = ?, "
							+ "errordescription = ?, Time = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') where SystemID = ? and PatchId = ?;");
					pStmt.setInt(1, nInternalPatchStatus);
					pStmt.setInt(2, nRebootRequired);
					pStmt.setString(3, StatusDesc);
					pStmt.setString(4, ErrDesc);
					pStmt.setInt(5, nSystemID);
					pStmt.setInt(6, nPatchID);
					pStmt.executeUpdate();
					pStmt.close();
					pStmt = null;
				}

				// Update the job desc and Status in the Job detail Table
				pStmt = MySQLConn.prepareStatement("update jobdetails set Status = ?, "
						+ "StatusDescription = ? ,FinishedTime = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
						+ "where jobid = ? and SiteID = ?;");
				pStmt.setInt(1, nJobStatus);
				pStmt.setString(2, StatusDesc);
				pStmt.setInt(3, nJobID);
				pStmt.setInt(4, siteId);
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
				
				// On success the patch leaves the scan list and is marked installed in the report.
				// Later reconciliation joins on patch_report therefore see installed = 1.
				if (nJobStatus == 1) {
					pStmt = MySQLConn.prepareStatement("delete from patch_scan where patchid = ? and systemid = ?;");
					pStmt.setInt(1, nPatchID);
					pStmt.setInt(2, nSystemID);
					pStmt.execute();
					pStmt.close();
					pStmt = null;
					
					pStmt = MySQLConn.prepareStatement(" update patch_report set installed = 1 where systemid = ? and patchid = ?;");
					pStmt.setInt(1, nSystemID);
					pStmt.setInt(2, nPatchID);
					pStmt.executeUpdate();
					pStmt.close();
					pStmt = null;
				}
		} else if (nJobTypeID ==10037) {
				// Job type 10037 records only the job's status, description and finish time.
				pStmt = MySQLConn.prepareStatement("update jobdetails set Status = ?, StatusDescription = ?, FinishedTime = DATE_FORMAT(now(), '%Y/%m/%d %H:%i:%s') "
						+ "where jobid = ? and SiteID = ?;");
				
				pStmt.setInt(1, nJobStatus);
				pStmt.setString(2, StatusDesc);
				pStmt.setInt(3, nJobID);
				pStmt.setInt(4, siteId);
				pStmt.executeUpdate();
				pStmt.close();
				pStmt = null;
			}		
			// Probe schedule rows of task type 3 are removed only for a positive job id.
			if(nJobID>0)
			{
				//Release the ProbeID Mapped to the System ID After job completion
				if(JobProcessor.ProbeIDQueue.containsKey(customerName + "$$SAPP$$" + nSystemID))
				{
					// The queue key joins customerName, "$$SAPP$$" and the system id, for example
					// "cust$$SAPP$$7". When it is mapped, only that probe's row for the job is
					// deleted.
					pStmt = MySQLConn.prepareStatement("Delete from probescheduledetail where ProbeID=? and ProbeSchedulerID=? and TaskTypeID=3;");
					pStmt.setInt(1, JobProcessor.ProbeIDQueue.get(customerName + "$$SAPP$$" + nSystemID));
					pStmt.setInt(2, nJobID);
					pStmt.execute();
					pStmt.close();
					pStmt = null;
				}
				else
				{
					// With no mapped probe, every task type 3 row scheduled under this job id is
					// deleted.
					pStmt = MySQLConn.prepareStatement("Delete from probescheduledetail where ProbeSchedulerID=? and TaskTypeID=3;");
					pStmt.setInt(1, nJobID);
					pStmt.execute();
					pStmt.close();
					pStmt = null;					
				}
			}
		} finally {
			// Closes any statement or result set left open when an exception escapes.
			DBConnection.closeAll(null, rs, pStmt);
		}
	}
  }

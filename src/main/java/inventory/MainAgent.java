/*
 * Copies agent and installed-product records for one profile from the ConnMSSQL source connection
 * into two local tables reached through the MySql connection. Each method first deletes the
 * profile's existing rows when a count finds any, then inserts one row per source row, so a run
 * replaces the profile's data rather than adding to it. The MySql connection and ProfileId are
 * fixed at construction and shared by both methods, while the source connection is passed in on
 * each call. Neither connection is closed here. Both methods return 0 on success and -1 when an
 * exception escapes their main block.
 */
package inventory;

import dbi.InventoryDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainAgent {

	public static Logger logger;
	private String ProfileId;
	static String logFile = "../Config/Conf_McAfee.properties";
	private Connection MySql;

	static {
		// loadLogFile is called with logFile before LogManager builds this class's logger, so
		// whatever it sets up is already in place when the logger is created.
		com.brilador.sims.Util.PasswordVaultUtil.loadLogFile(logFile);
		logger = LogManager.getLogger((MainAgent.class).getName());
	}
	/**
	 * Takes one connection from IDBI at construction, and every later call on this instance reuses
	 * it, so that connection must stay open across agentInventory and readProudctInventory.
	 */
	MainAgent(InventoryDb IDBI, String strProfileId) {
		this.MySql = IDBI.getConnection();
		this.ProfileId = strProfileId;
	}

	/**
	 * Returns 0 once the source rows have been walked to the end, even if some inserts failed, and
	 * -1 if the source query, the count or the delete throws.
	 */
	public int agentInventory(Connection ConnMSSQL) {
		Statement stmtMSSQL = null;
		ResultSet rsMSSQL = null;
		PreparedStatement stmtMYSQL = null;
		ResultSet rsMYSQL = null;

		try {
			logger.info("Entry into the agentInventory ");
			stmtMSSQL = ConnMSSQL.createStatement();
			// Column 6 counts the agent's assigned policies whose upToDate is not 1, so it holds a
			// number of out-of-date policies, not a flag.
			rsMSSQL = stmtMSSQL
					.executeQuery("select cp.ComputerName ,(cp.IPAddress),ln.AgentVersion,ln.AgentGUID ,ln.LastUpdate,(SELECT COUNT(*) FROM [dbo].[EPOAssignedPolicy] where AgentGUID = ln.AgentGUID  and upToDate != 1) as IsUptoDate from EPOComputerProperties   cp, EPOLeafNode ln where cp.ParentID =ln.AutoID");

			stmtMYSQL = MySql.prepareStatement("select count(*) as count from mcafee_agent where ProfileID=?");
			stmtMYSQL.setString(1, ProfileId);
			rsMYSQL = stmtMYSQL.executeQuery();

			// The count query yields a single row, so the break ends the loop after at most one
			// delete.
			while (rsMYSQL.next()) {
				if (rsMYSQL.getInt("count") > 0) {
					logger.info("Delete the Entries from the mcafee_agent for the id-->" + ProfileId);
					try (PreparedStatement stmtDelete = MySql
							.prepareStatement("delete from mcafee_agent where ProfileID = ?")) {
						stmtDelete.setString(1, ProfileId);
						stmtDelete.execute();
					}
					break;
				}
			}

			while (rsMSSQL.next()) {
				try {
					// A count of "0" means no out-of-date policies and stores IsUptoDate 1, while
					// any other count, such as "3", stores 0. A null value makes equalsIgnoreCase
					// throw, and the catch below then skips that row.
					String strUpdateOrNot = rsMSSQL.getString(6);
					int nUpdate = -1;
					if (strUpdateOrNot.equalsIgnoreCase("0")) {
						nUpdate = 1;
					} else {
						nUpdate = 0;
					}
					try (PreparedStatement stmtInsert = MySql.prepareStatement(
							"insert into mcafee_agent (ProfileID, AgentName, AgentIPAddress, Version, GUID, LastUpdatedTime, IsUptoDate) values (?, ?, ?, ?, ?, ?, ?)")) {
						stmtInsert.setString(1, ProfileId);
						stmtInsert.setString(2, rsMSSQL.getString(1));
						stmtInsert.setString(3, rsMSSQL.getString(2));
						stmtInsert.setString(4, rsMSSQL.getString(3));
						stmtInsert.setString(5, rsMSSQL.getString(4));
						stmtInsert.setString(6, rsMSSQL.getString(5));
						stmtInsert.setInt(7, nUpdate);
						stmtInsert.execute();
					}
				} catch (Exception e) {
					// A failure on one row is logged without its exception, and the loop goes on
					// with the next source row.
					logger.info("Error During insertion");
				}
			}
			return 0;
		} catch (Exception e) {
			logger.error("Exception During agentInventory:", e);

			return -1;
		} finally {
			// Result sets are closed before their statements, and only the statements and result
			// sets made in this method are closed here.
			try {
				if (rsMSSQL != null) {
					rsMSSQL.close();
				}
				if (stmtMSSQL != null) {
					stmtMSSQL.close();
				}
				if (rsMYSQL != null) {
					rsMYSQL.close();
				}
				if (stmtMYSQL != null) {
					stmtMYSQL.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in agentInventory closing : ", ex);
			}
		}

	}

	/**
	 * Follows the same delete-then-insert order as agentInventory but has no catch inside the
	 * loop, so any failing row stops the loop and the method returns -1.
	 */
	public int readProudctInventory(Connection ConnMSSQL) {
		Statement stmtMSSQL = null;
		ResultSet rsMSSQL = null;
		PreparedStatement stmtMYSQL = null;
		ResultSet rsMYSQL = null;

		try {
			logger.info("Entry into the readProductInventory");
			stmtMSSQL = ConnMSSQL.createStatement();
			// Column 1 is the agent GUID of the product's parent leaf node, and column 2 is one
			// catalog name matching its product code. Both come from correlated subqueries, so
			// either is null when nothing matches.
			rsMSSQL = stmtMSSQL
					.executeQuery("select (select Leaf.AgentGUID from EPOLeafNode Leaf where Leaf.AutoID = product.parentid) as GUID, (select TOP 1 ProductName  from [dbo].[EPOMasterCatalog] master where master.ProductCode = product.ProductCode) as Name,product.ProductVersion,product.DATDate,product.LastInstalled,product.ExpirationDate,product.InstalledPath  from [dbo].[EPOProductProperties] product");

			stmtMYSQL = MySql.prepareStatement("select count(*) as count from mcafee_agentdetails where ProfileID=?");
			stmtMYSQL.setString(1, ProfileId);
			rsMYSQL = stmtMYSQL.executeQuery();

			// The single count row is checked with an if instead of a loop, and the delete runs
			// only when the profile already has rows.
			if (rsMYSQL.next() && rsMYSQL.getInt("count") > 0) {
				logger.info("Delete the entry from the mcafee_agentdetails for the ProfileID" + ProfileId);
				try (PreparedStatement stmtDelete = MySql
						.prepareStatement("delete from mcafee_agentdetails where ProfileID = ?")) {
					stmtDelete.setString(1, ProfileId);
					stmtDelete.execute();
				}
			}

			while (rsMSSQL.next()) {
				// the value is bound as a parameter, so no backslash escaping is needed
				String strInstalledPath = Objects.requireNonNull(rsMSSQL.getString(7));
				try (PreparedStatement stmtInsert = MySql.prepareStatement(
						"insert into mcafee_agentdetails (ProfileID, GUID, ProductName, Version, DATDate, InstalledDate, ExpiredDate, InstalledPath) values (?, ?, ?, ?, ?, ?, ?, ?)")) {
					stmtInsert.setString(1, ProfileId);
					stmtInsert.setString(2, rsMSSQL.getString(1));
					stmtInsert.setString(3, rsMSSQL.getString(2));
					stmtInsert.setString(4, rsMSSQL.getString(3));
					stmtInsert.setString(5, rsMSSQL.getString(4));
					stmtInsert.setString(6, rsMSSQL.getString(5));
					stmtInsert.setString(7, rsMSSQL.getString(6));
					stmtInsert.setString(8, strInstalledPath);
					stmtInsert.execute();
				}
			}
			logger.info("readProductInventory Over for the ProfileId-->" + ProfileId);
		} catch (Exception e) {
			logger.error("Exception During agentInventory:", e);

			return -1;
		} finally {
			try {
				if (rsMSSQL != null) {
					rsMSSQL.close();
				}
				if (stmtMSSQL != null) {
					stmtMSSQL.close();
				}
				if (rsMYSQL != null) {
					rsMYSQL.close();
				}
				if (stmtMYSQL != null) {
					stmtMYSQL.close();
				}
			} catch (SQLException ex) {
				logger.error("Exception in agentInventory : ", ex);
			}
		}
		// This line is reached only when the try block completes, because the catch has already
		// returned -1 otherwise.
		return 0;

	}

}

/*
 * Copies server-side details for one profile from the connMSSQL source into two local tables on
 * the InventoryDb connection. ServerData writes the name and version of catalog products with a
 * fixed set of product codes, and on success chains into ServerInfo, which writes one row per
 * agent handler. A caller therefore needs to invoke only ServerData. Each table's existing rows
 * for the profile are removed before new rows go in. Both methods return -1 on a caught exception
 * or a failed close.
 */
package inventory;

import dbi.InventoryDb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServerInventory {

	public static Logger logger;
	static String logFile = "../Config/Conf_McAfee.properties";

	static {
		com.brilador.sims.Util.PasswordVaultUtil.loadLogFile(logFile);
		logger = LogManager.getLogger((ServerInventory.class).getName());
	}

	public int ServerData(Connection connMSSQL ,  InventoryDb IDBI, String ProfileId) {
		
		Statement stmtMSSQL = null;
		ResultSet rsMSSQL = null;
		PreparedStatement stmtMYSQL = null;
		ResultSet rsMYSQL = null;
		// The connection is fetched before the try so the null check can return early. The finally
		// block still runs and finds nothing to close.
		Connection ConnMYSQL = IDBI.getConnection();
		
		try {
			if(ConnMYSQL == null){
				return -1;
			}

			stmtMSSQL = connMSSQL.createStatement();
			// DISTINCT merges repeated name and version pairs, so several catalog entries that
			// share a pair give a single row.
			rsMSSQL = stmtMSSQL
					.executeQuery("SELECT distinct ProductName,ProductVersion FROM [dbo].[EPOMasterCatalog] where ProductCode in('MASECORE2000','BOCVSE__1000','VSCANDAT1000','VSCANENG1000','HOSTIPS_7000','LV2SNENG1000','SUPPCLNT1000','MSCANENG1000','VIRUSCAN8600','VIRUSCAN8700')");

			stmtMYSQL = ConnMYSQL.prepareStatement("Select Count(*) as count from mcafee_server_details where ProfileID = ?");
			stmtMYSQL.setString(1, ProfileId);
			rsMYSQL = stmtMYSQL.executeQuery();

			// COUNT(*) always returns one row, so this check passes. Both branches insert the same
			// rows, and the else branch first deletes the profile's existing rows, so either way
			// the table ends up holding just this run's rows.
			if (rsMYSQL.next()) {

				if (rsMYSQL.getInt("count") <= 0) {

					while (rsMSSQL.next()) {
						try (PreparedStatement stmtInsert = ConnMYSQL.prepareStatement(
								"insert into mcafee_server_details (ProfileID, ProductName, Version) values (?, ?, ?)")) {
							stmtInsert.setString(1, ProfileId);
							stmtInsert.setString(2, rsMSSQL.getString(1));
							stmtInsert.setString(3, rsMSSQL.getString(2));
							stmtInsert.execute();
						}
					}

				} else {
					try (PreparedStatement stmtDelete = ConnMYSQL
							.prepareStatement("delete from mcafee_server_details where ProfileID =?")) {
						stmtDelete.setString(1, ProfileId);
						stmtDelete.execute();
					}
					while (rsMSSQL.next()) {
						try (PreparedStatement stmtInsert = ConnMYSQL.prepareStatement(
								"insert into mcafee_server_details (ProfileID, ProductName, Version) values (?, ?, ?)")) {
							stmtInsert.setString(1, ProfileId);
							stmtInsert.setString(2, rsMSSQL.getString(1));
							stmtInsert.setString(3, rsMSSQL.getString(2));
							stmtInsert.execute();
						}
					}
				}

			}

		} catch (Exception e) {
			logger.error("Exception During ServerData:",e);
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
				logger.error("Exception in ServerData : ", ex);
				// A return in finally replaces any value from the try or catch, so a failed close
				// gives -1 even after a successful copy.
				return -1;
			}
		}

		// Reached only when the try and finally blocks finish without returning, so ServerInfo
		// runs only after the product rows were written.
		return ServerInfo(connMSSQL, IDBI, ProfileId);

	}

	/**
	 * Gets the InventoryDb connection again instead of receiving one from ServerData. A null
	 * connection throws NullPointerException at prepareStatement, and the catch turns that into
	 * -1.
	 */
	public int ServerInfo(Connection connMSSQL, InventoryDb IDBI, String ProfileId) {
		Statement stmtMSSQL = null;
		ResultSet rsMSSQL = null;
		PreparedStatement stmtMYSQL = null;
		ResultSet rsMYSQL = null;
		Connection ConnMYSQL = null;
		
		try {

			ConnMYSQL = IDBI.getConnection();

			stmtMYSQL = ConnMYSQL.prepareStatement("Select Count(*) as count from mcafee_server where ProfileID = ?");
			stmtMYSQL.setString(1, ProfileId);
			rsMYSQL = stmtMYSQL.executeQuery();

			// Only the single count row is checked, and the delete is skipped when the profile has
			// no rows.
			if (rsMYSQL.next() && rsMYSQL.getInt("count") > 0) {
				try (PreparedStatement stmtDelete = ConnMYSQL
						.prepareStatement("delete from mcafee_server where profileId= ?")) {
					stmtDelete.setString(1, ProfileId);
					stmtDelete.execute();
				}
			}

			stmtMSSQL = connMSSQL.createStatement();
			rsMSSQL = stmtMSSQL
					.executeQuery("SELECT  DNSName,LastKnownTCPIP,epoServerVersion ,LastUpdate  FROM [dbo].[EPOAgentHandlers]");

			// Each agent handler row becomes one insert. The four source columns map in order to
			// the DNS name, IP address, version and last-update columns, all bound as strings.
			while (rsMSSQL.next()) {
				try (PreparedStatement stmtInsert = ConnMYSQL.prepareStatement(
						"insert into mcafee_server (profileID, DNSName, ServerIPAddress, ePOVersion, LastUpdatedTime) values (?, ?, ?, ?, ?)")) {
					stmtInsert.setString(1, ProfileId);
					stmtInsert.setString(2, rsMSSQL.getString(1));
					stmtInsert.setString(3, rsMSSQL.getString(2));
					stmtInsert.setString(4, rsMSSQL.getString(3));
					stmtInsert.setString(5, rsMSSQL.getString(4));
					stmtInsert.execute();
				}
			}

		} catch (Exception e) {
			logger.error("Exception in ServerInfo : ", e);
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
				logger.error("Exception in ServerData : ", ex);
				// As in ServerData, this return overrides the 0 below, so a close failure gives -1
				// even after every insert succeeded.
				return -1;
			}
		}
		return 0;
	}

}

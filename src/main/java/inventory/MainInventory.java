/*
 * Runs a full inventory for one profile. It opens a source connection for that profile, then runs
 * the server, agent and product steps in that order, and returns -1 at the first step that gives a
 * negative value. The finally block closes the source connection however the steps end.
 */
package inventory;

import dbi.InventoryDb;
import dbi.MSSQLConnection;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainInventory {

	public static Logger logger;
	static String logFile = "../Config/Conf_McAfee.properties";
	private MSSQLConnection MSConn;
	/**
	 * Made by Inventory for its profile. One connection serves every step of this instance.
	 */
	private Connection MsConnection;

	static {
		com.brilador.sims.Util.PasswordVaultUtil.loadLogFile(logFile);
		logger = LogManager.getLogger((MainInventory.class).getName());

	}

	/**
	 * If getConnection gives null, ServerData fails inside its own try block and returns -1, and
	 * the finally block then skips the close.
	 */
	public int Inventory(InventoryDb IDBI, String strProfileId) {
		MSConn = new MSSQLConnection(strProfileId);
		MsConnection = MSConn.getConnection();
		try {
		ServerInventory Server = new ServerInventory();
		if (Server.ServerData(MsConnection,IDBI, strProfileId) < 0) {
			logger.error("Error During the Server Inventory");
			return -1;
		}

		MainAgent agentInv = new MainAgent(IDBI,strProfileId);
		if (agentInv.agentInventory(MsConnection)<0) {
			logger.error("Error During Agent Inventory");
			return -1;
		}
		if (agentInv.readProudctInventory(MsConnection)<0) {
			logger.error("Error During Agent Product Inventory");
			return -1;
		}

		return 0;
		} finally {
			if (MsConnection != null) {
				try {
					MsConnection.close();
				} catch (SQLException e) {
					logger.error("Error closing the database connection", e);
				}
			}
		}
	}

}

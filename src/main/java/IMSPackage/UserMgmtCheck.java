package IMSPackage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xnap.commons.i18n.I18n;

/**
 * A user's access: the access profile of usermgmt_master (AccessID) lists its module nodes in
 * usermgmt_details (one AccessNodes name a row, such as "Fault" or "Service Desk Admin").
 */
public class UserMgmtCheck {

	private static final Log logger = LogFactory.getLog("teckno.log");

	/** The modules of the mobile views, by number, as Sapphire.getAccessModules checks them. */
	private static final String[] MODULES = { "Fault", "Performance", "Security", "Inventory", "Compliance View", "Service Desk" };

	/** 1 when the user's access profile holds the module node, else 0. */
	public int checkUserMgmt(Connection conn, String userName, String module, String schema, String userId) {
		try (PreparedStatement pst = conn.prepareStatement("select count(*) from " + schema + ".usermgmt_master um inner join " + schema
				+ ".usermgmt_details umd on umd.AccessID = um.AccessID where um.UserID = ? and umd.AccessNodes = ?")) {
			pst.setString(1, userId);
			pst.setString(2, module);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next() && rs.getInt(1) > 0)
					return 1;
			}
		} catch (Exception e) {
			logger.error("UserMgmtCheck.java (checkUserMgmt) :: " + e.getMessage());
		}
		return 0;
	}

	/** The module numbers (1 to 6) the user may open on a mobile device: usermgmt_master.MobileAccessModules, comma-separated. */
	public Set<Integer> getMobileAccessModules(Connection conn, String userId, String schema) {
		Set<Integer> modules = new HashSet<>();
		try (PreparedStatement pst = conn.prepareStatement("select MobileAccessModules from " + schema + ".usermgmt_master where UserID = ?")) {
			pst.setString(1, userId);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next() && rs.getString(1) != null) {
					for (String module : rs.getString(1).split(",")) {
						if (module.trim().matches("\\d+"))
							modules.add(Integer.valueOf(module.trim()));
					}
				}
			}
		} catch (Exception e) {
			logger.error("UserMgmtCheck.java (getMobileAccessModules) :: " + e.getMessage());
		}
		return modules;
	}

	/** The modules' names by number, translated. */
	public Map<Integer, String> getSapphireModules(String schema, Connection conn, I18n i18n) {
		Map<Integer, String> modules = new LinkedHashMap<>();
		for (int i = 0; i < MODULES.length; i++) {
			modules.put(i + 1, i18n == null ? MODULES[i] : i18n.tr(MODULES[i]));
		}
		return modules;
	}

	/** The UserID of a user name of userdetails, "0" when there is none. */
	public String getUserid(Connection conn, String userName) {
		try (PreparedStatement pst = conn.prepareStatement("select UserID from userdetails where UserName = ?")) {
			pst.setString(1, userName);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next())
					return rs.getString(1);
			}
		} catch (Exception e) {
			logger.error("UserMgmtCheck.java (getUserid) :: " + e.getMessage());
		}
		return "0";
	}
}

package sapphire.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import IMSPackage.connection;

/**
 * The asset and CI list's search profiles (sd_searchprofiles_master/_details, ProfileType 4 active
 * assets, 5 archived assets, 6 active CIs, 7 archived CIs). A profile's details are its filters:
 * ParameterID 1 item types, 2 allocated users, 3 statuses, 4 search text, 5 parent/child choice,
 * 13 one custom search parameter a row (field|==|criteria|==|value), 20 the custom value.
 * Applying a profile puts them into the session attributes the list reads.
 */
public class assetSearchProfiles {

	private static final Log logger = LogFactory.getLog("teckno.log");

	private static final String[][] SESSION_KEYS = {
			// type, allocated, status, search text, parent, custom parameters
			{ "asset_active_type", "asset_active_allocate", "asset_active_status", "asset_active_searchstr", "asset_active_ConsiderParent", "Allparamvalue" },
			{ "asset_archive_type", "asset_archive_allocate", "asset_archive_status", "asset_archive_searchstr", "asset_archive_ConsiderParent", "Archive_Allparamvalue" },
			{ "ci_active_type", null, null, "ci_active_searchstr", null, "Allparamvalue_CI" },
			{ "ci_archive_type", null, null, "ci_archive_searchstr", null, "Archive_Allparamvalue_CI" } };

	private static final int[] PARAMETERS = { 1, 2, 3, 4, 5, 13 };

	private static String[] keys(int profileType) {
		return profileType >= 4 && profileType <= 7 ? SESSION_KEYS[profileType - 4] : SESSION_KEYS[0];
	}

	/** Puts the profile's filters into the session, under the names of its kind of list. */
	public void setSearchProfileParams(int profileId, HttpServletRequest request) {
		HttpSession session = request.getSession(true);
		String schema = (String) session.getAttribute("TELANTNAME");
		try (Connection conn = new connection().getConnection(schema)) {
			int profileType = 4;
			try (PreparedStatement pst = conn.prepareStatement("select ProfileType from sd_searchprofiles_master where ProfileID = ?")) {
				pst.setInt(1, profileId);
				try (ResultSet rs = pst.executeQuery()) {
					if (rs.next())
						profileType = rs.getInt(1);
				}
			}
			String[] keys = keys(profileType);
			for (int i = 0; i < PARAMETERS.length; i++) {
				if (keys[i] == null)
					continue;
				List<String> values = new ArrayList<>();
				try (PreparedStatement pst = conn.prepareStatement("select ParameterValue from sd_searchprofiles_details where ProfileID = ? and ParameterID = ? order by Sno")) {
					pst.setInt(1, profileId);
					pst.setInt(2, PARAMETERS[i]);
					try (ResultSet rs = pst.executeQuery()) {
						while (rs.next())
							values.add(rs.getString(1));
					}
				}
				if (values.isEmpty())
					session.removeAttribute(keys[i]);
				else
					session.setAttribute(keys[i], String.join(PARAMETERS[i] == 13 ? "||||" : ",", values));
			}
		} catch (Exception e) {
			logger.error("assetSearchProfiles.java (setSearchProfileParams) :: " + e.getMessage());
		}
	}

	/** Stores the filters of the request (typefilter, Users, state, searchtext, ConsiderParent, Allparamvalue, customValue) as the profile's details. */
	public void storeProfileDetails(int profileId, int requestType, HttpServletRequest request) {
		String schema = (String) request.getSession(true).getAttribute("TELANTNAME");
		String[][] values = { request.getParameterValues("typefilter"), request.getParameterValues("Users"), request.getParameterValues("state"),
				request.getParameterValues("searchtext"), request.getParameterValues("ConsiderParent"), request.getParameterValues("Allparamvalue") };
		try (Connection conn = new connection().getConnection(schema);
				PreparedStatement pst = conn.prepareStatement("insert into sd_searchprofiles_details (ProfileID, ParameterID, ParameterValue) values (?, ?, ?)")) {
			pst.setInt(1, profileId);
			for (int i = 0; i < PARAMETERS.length; i++) {
				if (values[i] == null || keys(requestType)[i] == null)
					continue;
				for (String value : values[i]) {
					pst.setInt(2, PARAMETERS[i]);
					pst.setString(3, value);
					pst.executeUpdate();
				}
			}
			if (request.getParameter("customValue") != null) {
				pst.setInt(2, 20);
				pst.setString(3, request.getParameter("customValue").trim());
				pst.executeUpdate();
			}
		} catch (Exception e) {
			logger.error("assetSearchProfiles.java (storeProfileDetails) :: " + e.getMessage());
		}
	}
}

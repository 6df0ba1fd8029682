package sapphire.servicedesk.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import IMSPackage.connection;
import sapphire.reports.TimezoneUtils;

/**
 * Service desk data of a user.
 */
public class GetUserData {

	private static final Log logger = LogFactory.getLog("teckno.log");

	/** 1 when the user holds a role in an active service desk project (Status 0), else 0. */
	public int isAccessibletoProject(Connection conn, String userId, String schema) {
		try (PreparedStatement pst = conn.prepareStatement("select count(*) from " + schema + ".sd_project_roles_details sprd inner join " + schema
				+ ".sd_project_roles spr on spr.ProjectRoleID = sprd.ProjectRoleID inner join " + schema
				+ ".sd_project_master pm on pm.ProjectID = spr.ProjectID where pm.Status = 0 and sprd.UserID = ?")) {
			pst.setString(1, userId);
			try (ResultSet rs = pst.executeQuery()) {
				if (rs.next() && rs.getInt(1) > 0)
					return 1;
			}
		} catch (Exception e) {
			logger.error("GetUserData.java (isAccessibletoProject) :: " + e.getMessage());
		}
		return 0;
	}

	/** The values of the first column, in order, for the statement's markers bound to the values given. */
	private static List<String> column(Connection conn, String sql, Object... values) throws SQLException {
		List<String> list = new ArrayList<>();
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				pst.setObject(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next())
					list.add(rs.getString(1));
			}
		}
		return list;
	}

	private static Map<String, String> pairs(Connection conn, String sql, Object... values) throws SQLException {
		Map<String, String> map = new LinkedHashMap<>();
		try (PreparedStatement pst = conn.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				pst.setObject(i + 1, values[i]);
			try (ResultSet rs = pst.executeQuery()) {
				while (rs.next())
					map.put(rs.getString(1), rs.getString(2));
			}
		}
		return map;
	}

	/**
	 * What the user may see of one kind in the project (1 locations, 2 departments, 3 sub categories,
	 * 4 services), over the user's project roles (sd_project_roles_privileges): "All" when a role
	 * sets no limit of that kind or grants All, "0" when the roles limit the user to the user's own
	 * location or department, else the IDs the roles grant, comma separated.
	 */
	public String getAccessPrivilegeList(Connection conn, String userId, String projectId, int type, String schema) {
		try {
			List<String> roles = column(conn, "select rd.ProjectRoleID from " + schema + ".sd_project_roles_details rd inner join " + schema
					+ ".sd_project_roles r on r.ProjectRoleID = rd.ProjectRoleID where rd.UserID = ? and r.ProjectID = ?", userId, projectId);
			Set<String> granted = new LinkedHashSet<>();
			for (String role : roles) {
				List<String> values = column(conn, "select PrivilegeValue from " + schema + ".sd_project_roles_privileges where ProjectRoleID = ? and PrivilegeType = ?", role, type);
				if (values.isEmpty() || values.contains("All"))
					return "All";
				granted.addAll(values);
			}
			if (granted.isEmpty())
				return "All";
			if (granted.size() > 1)
				granted.remove("0");
			return String.join(",", granted);
		} catch (Exception e) {
			logger.error("GetUserData.java (getAccessPrivilegeList) :: " + e.getMessage());
		}
		return "0";
	}

	public String getAccessPrivilegeList(String userId, String projectId, int type, String schema) {
		try (Connection conn = new connection().getConnection(schema)) {
			return getAccessPrivilegeList(conn, userId, projectId, type, schema);
		} catch (Exception e) {
			logger.error("GetUserData.java (getAccessPrivilegeList) :: " + e.getMessage());
		}
		return "0";
	}

	/** The IDs of the user's roles in the project, comma separated ("0" for none). */
	public String getUserRoles(Connection conn, String userId, String projectId, String schema) {
		try {
			List<String> roles = column(conn, "select distinct rd.ProjectRoleID from " + schema + ".sd_project_roles_details rd inner join " + schema
					+ ".sd_project_roles r on r.ProjectRoleID = rd.ProjectRoleID where rd.UserID = ? and r.ProjectID = ? order by rd.ProjectRoleID", userId, projectId);
			return roles.isEmpty() ? "0" : String.join(",", roles);
		} catch (Exception e) {
			logger.error("GetUserData.java (getUserRoles) :: " + e.getMessage());
		}
		return "0";
	}

	public String getUserRoles(String userId, String projectId, String schema) {
		try (Connection conn = new connection().getConnection(schema)) {
			return getUserRoles(conn, userId, projectId, schema);
		} catch (Exception e) {
			logger.error("GetUserData.java (getUserRoles) :: " + e.getMessage());
		}
		return "0";
	}

	/**
	 * Of the roles given, those the project's fixed field permissions are set for (the AccessToRole
	 * values of sd_fixedfileds_permissions), comma separated; "0" when none is.
	 */
	public String getAccessRoles(String userId, String projectId, String listOfAccessIds, String schema) {
		try (Connection conn = new connection().getConnection(schema)) {
			List<String> roles = new ArrayList<>();
			for (String role : column(conn, "select distinct AccessToRole from " + schema + ".sd_fixedfileds_permissions where ProjectID = ? order by AccessToRole", projectId)) {
				if (("," + listOfAccessIds + ",").contains("," + role + ","))
					roles.add(role);
			}
			return roles.isEmpty() ? "0" : String.join(",", roles);
		} catch (Exception e) {
			logger.error("GetUserData.java (getAccessRoles) :: " + e.getMessage());
		}
		return "0";
	}

	/** The active projects (Status 0) the user holds a role in: ProjectID to ProjectName, by name. */
	public Map<String, String> getAllowedProjects(String userId, String schema) {
		try (Connection conn = new connection().getConnection(schema)) {
			return pairs(conn, "select distinct pm.ProjectID, pm.ProjectName from " + schema + ".sd_project_master pm inner join " + schema
					+ ".sd_project_roles r on r.ProjectID = pm.ProjectID inner join " + schema
					+ ".sd_project_roles_details rd on rd.ProjectRoleID = r.ProjectRoleID where pm.Status = 0 and rd.UserID = ? order by pm.ProjectName", userId);
		} catch (Exception e) {
			logger.error("GetUserData.java (getAllowedProjects) :: " + e.getMessage());
		}
		return new LinkedHashMap<>();
	}

	/** The user's default project (usermgmt_master.DefaultProjectID) while the user may still open it, else 0. */
	public int getDefaultProject(String userId, String userName, String schema) {
		try (Connection conn = new connection().getConnection(schema)) {
			List<String> project = column(conn, "select DefaultProjectID from " + schema + ".usermgmt_master where UserID = ?", userId);
			if (!project.isEmpty() && project.get(0) != null && getAllowedProjects(userId, schema).containsKey(project.get(0)))
				return Integer.parseInt(project.get(0));
		} catch (Exception e) {
			logger.error("GetUserData.java (getDefaultProject) :: " + e.getMessage());
		}
		return 0;
	}

	/**
	 * The default search profile of a kind (sd_searchprofiles_master.ProfileType) in the project and
	 * module that the user may use (own or shared, Access 0), the user's own first; 0 when none.
	 */
	public int getDefaultProfile(Connection conn, String projectId, String profileType, String userId, String moduleId, String schema) {
		try {
			List<String> profile = column(conn, "select ProfileID from " + schema + ".sd_searchprofiles_master where ProjectID = ? and ProfileType = ? and ModuleID = ? and IsDefault = 1 and (UserID = ? or Access = 0) order by UserID = ? desc, ProfileID limit 1",
					projectId, profileType, moduleId, userId, userId);
			return profile.isEmpty() ? 0 : Integer.parseInt(profile.get(0));
		} catch (Exception e) {
			logger.error("GetUserData.java (getDefaultProfile) :: " + e.getMessage());
		}
		return 0;
	}

	public int getDefaultProfile(String projectId, String profileType, String userId, String moduleId, String schema) {
		try (Connection conn = new connection().getConnection(schema)) {
			return getDefaultProfile(conn, projectId, profileType, userId, moduleId, schema);
		} catch (Exception e) {
			logger.error("GetUserData.java (getDefaultProfile) :: " + e.getMessage());
		}
		return 0;
	}

	/**
	 * Adds to the condition " and column in(...)" for the values a search profile selects ("0" or
	 * All: none selected), kept within the IDs the privilege list allows; with no selection the
	 * privilege's IDs alone limit the column. "All" and "0" privileges set no limit here.
	 */
	public String getConditionQuery(String column, String privilegeList, String selected, String conditionQuery) {
		boolean limited = privilegeList != null && !privilegeList.trim().isEmpty() && !privilegeList.trim().equalsIgnoreCase("All") && !privilegeList.trim().equals("0");
		boolean chosen = selected != null && !selected.trim().isEmpty() && !selected.trim().equalsIgnoreCase("All") && !selected.trim().equals("0");
		String values = null;
		if (chosen) {
			List<String> kept = new ArrayList<>();
			for (String value : selected.split(","))
				if (limited ? ("," + privilegeList.replace(" ", "") + ",").contains("," + value.trim() + ",") : value.trim().matches("\\d+"))
					kept.add(value.trim());
			values = kept.isEmpty() ? "-1" : String.join(",", kept);
		} else if (limited) {
			values = privilegeList;
		}
		return values == null ? conditionQuery : conditionQuery + " and " + column + " in(" + values + ") ";
	}

	/** A database time (yyyy-MM-dd HH:mm[:ss], in the database's zone) shown in the user's time zone as yyyy-MM-dd HH:mm; other text as it is. */
	public String getFormatedTimeZoneDate(String date, String userTimeZone, String userId) {
		if (date == null)
			return "";
		try {
			SimpleDateFormat in = new SimpleDateFormat(date.trim().length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm");
			in.setLenient(false);
			if (!"SYSTEM".equals(TimezoneUtils.mySqlTimeZone))
				in.setTimeZone(TimeZone.getTimeZone(ZoneId.of(TimezoneUtils.mySqlTimeZone)));
			Date parsed = in.parse(date.trim());
			SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			if (userTimeZone != null && !userTimeZone.isEmpty())
				out.setTimeZone(TimeZone.getTimeZone(userTimeZone));
			return out.format(parsed);
		} catch (Exception e) {
			return date;
		}
	}

	/** The requests the user is (or was) asked to approve in a multi-level approval, comma separated ("" for none). */
	public String getMultiApprovalProblemIds(Connection conn, String schema, String userId) {
		try {
			return String.join(",", column(conn, "select distinct ProblemID from " + schema + ".sd_servicerequest_multiapproval where Owner = ? order by ProblemID", userId));
		} catch (Exception e) {
			logger.error("GetUserData.java (getMultiApprovalProblemIds) :: " + e.getMessage());
		}
		return "";
	}

	/** 1 when the request goes through a multi-level approval (it has approval rows), else 0. */
	public int getApprovalInfo(String problemId, String schema) {
		try (Connection conn = new connection().getConnection(schema)) {
			return column(conn, "select ProblemID from " + schema + ".sd_servicerequest_multiapproval where ProblemID = ? limit 1", problemId).isEmpty() ? 0 : 1;
		} catch (Exception e) {
			logger.error("GetUserData.java (getApprovalInfo) :: " + e.getMessage());
		}
		return 0;
	}

	/** The status of the user's own approval of the request ("" when the user is no approver of it). */
	public String getApprovalStatus(String userId, String problemId, String schema) {
		try (Connection conn = new connection().getConnection(schema)) {
			List<String> status = column(conn, "select Status from " + schema + ".sd_servicerequest_multiapproval where ProblemID = ? and Owner = ? order by StateID desc limit 1", problemId, userId);
			return status.isEmpty() ? "" : status.get(0);
		} catch (Exception e) {
			logger.error("GetUserData.java (getApprovalStatus) :: " + e.getMessage());
		}
		return "";
	}

	/** How many attachments the request has. */
	public int getAttachmentsCount(Connection conn, String problemId, String userId, String projectId, String schema) {
		try {
			return Integer.parseInt(column(conn, "select count(*) from " + schema + ".sd_attachmentdetails where ProblemID = ?", problemId).get(0));
		} catch (Exception e) {
			logger.error("GetUserData.java (getAttachmentsCount) :: " + e.getMessage());
		}
		return 0;
	}

	private int hasRole(Connection conn, String userId, String projectId, String schema, String roleName) {
		try {
			return column(conn, "select rd.UserID from " + schema + ".sd_project_roles_details rd inner join " + schema
					+ ".sd_project_roles r on r.ProjectRoleID = rd.ProjectRoleID where rd.UserID = ? and r.ProjectID = ? and r.RoleName = ? limit 1", userId, projectId, roleName).isEmpty() ? 0 : 1;
		} catch (Exception e) {
			logger.error("GetUserData.java (hasRole " + roleName + ") :: " + e.getMessage());
		}
		return 0;
	}

	/** 1 when the user is an Approval Manager of the project, else 0. */
	public int isAppManager(Connection conn, String userId, String projectId, String schema) {
		return hasRole(conn, userId, projectId, schema, "Approval Manager");
	}

	/** 1 when the user is a Technician of the project, else 0. */
	public int isTechnician(Connection conn, String userId, String projectId, String schema) {
		return hasRole(conn, userId, projectId, schema, "Technician");
	}

	/** The colour a state is shown in (sd_statesmaster.ColorCode; "" when none is set). */
	public String getColorCode(Connection conn, String stateId, String schema) {
		try {
			List<String> color = column(conn, "select ColorCode from " + schema + ".sd_statesmaster where StateID = ?", stateId);
			return color.isEmpty() || color.get(0) == null ? "" : color.get(0);
		} catch (Exception e) {
			logger.error("GetUserData.java (getColorCode) :: " + e.getMessage());
		}
		return "";
	}
}

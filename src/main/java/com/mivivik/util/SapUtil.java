package com.mivivik.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.xnap.commons.i18n.I18n;

import com.pririnia.settingsutil.ConfigSettings;

import sapphire.reports.Sapphire;

/**
 * Helpers of the web screens.
 */
public class SapUtil {

	/** The client's address: the first address of X-Forwarded-For when a proxy set it, else the peer's. */
	public static String getRemoteAddress(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty()) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}

	/** The folder of the tenant's attachments: its ATTACHMENTSPATH setting. */
	public static String getAttachmentsPath(HttpSession session) {
		Map<String, String> settings = ConfigSettings.configMap.get((String) session.getAttribute("TELANTNAME"));
		return settings == null || settings.get("ATTACHMENTSPATH") == null ? "" : settings.get("ATTACHMENTSPATH");
	}

	/** The translations of the language the session's user reads (set at sign-in). */
	public static I18n getI18nFromSession(HttpSession session) {
		return Sapphire.LANGUAGE_MAP.get((String) session.getAttribute("LANGUAGE_UNICODE"));
	}

	public static int getLoggedinUserId(HttpSession session) {
		return Integer.parseInt((String) session.getAttribute("LOGGEDUSERID"));
	}

	/** A time as the database writes it: yyyy-MM-dd HH:mm:ss. */
	public static String getTimeStamp(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** A database time (yyyy-MM-dd HH:mm:ss, the server's zone) in the time zone given, in the same form. */
	public static String getDBTimeZoneDate(String dbTime, String timeZone) {
		return inZone(dbTime, timeZone, "yyyy-MM-dd HH:mm:ss");
	}

	/** A database time (yyyy-MM-dd HH:mm:ss, the server's zone) in the time zone given, as yyyy-MM-dd HH:mm. */
	public static String getFormatedTimeZoneDate(String dbTime, String timeZone) {
		return inZone(dbTime, timeZone, "yyyy-MM-dd HH:mm");
	}

	private static String inZone(String dbTime, String timeZone, String pattern) {
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dbTime);
			SimpleDateFormat out = new SimpleDateFormat(pattern);
			if (timeZone != null && !timeZone.isEmpty())
				out.setTimeZone(TimeZone.getTimeZone(timeZone));
			return out.format(date);
		} catch (Exception e) {
			return dbTime;
		}
	}
}

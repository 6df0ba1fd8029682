package sapphire.reports;

/**
 * The MySQL time zone that reports fall back on when the session has none; the login sets it to the
 * server's @@global.time_zone.
 */
public class TimezoneUtils {

	public static String mySqlTimeZone = "SYSTEM";
}

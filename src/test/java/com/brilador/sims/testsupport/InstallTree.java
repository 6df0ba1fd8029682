package com.brilador.sims.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.pririnia.security.encryption.UpgradeHandlingAES;

/**
 * The install tree as the tests see it: they run in install/ConsoleManagement/bin, as the programs
 * do. setUp() does what `./run setup` does for the key file and the configured password, through
 * UpgradeHandlingAES; freshDatabase() loads ims.sql into an empty database.
 */
public final class InstallTree {

	/** The install folder: two up from ConsoleManagement/bin, or the install.root property of tests run elsewhere. */
	public static final Path ROOT = Paths.get(System.getProperty("install.root", "../..")).toAbsolutePath().normalize();
	public static final Path CONFIG = ROOT.resolve("ConsoleManagement/Config");
	public static final Path SCHEMA = ROOT.resolve("ConsoleManagement/Database/ims.sql");
	public static final Path AES_FILE = ROOT.resolve("WebManagement/standalone/deployments/MiviVik.war/WEB-INF/classes/com/pririnia/security/AES.properties");
	/** The copy of the key file the agent programs decrypt DatabasePassword with, as the upgrade places it. */
	public static final Path AGENT_KEY_FILE = ROOT.resolve("ConsoleManagement/AppData/security/MiviVik.properties");

	private InstallTree() {
	}

	public static synchronized void setUp() throws IOException {
		if (!Files.exists(AES_FILE)) {
			Files.createDirectories(AES_FILE.getParent());
			UpgradeHandlingAES.main(new String[] { "1", AES_FILE.getParent().toString(), ROOT.toString(), "-", "-", "-" });
		}
		String password = printed(() -> UpgradeHandlingAES.main(new String[] { "2", AES_FILE.toString(), "", "-", "-", "-" }));
		setProperty(CONFIG.resolve("Conf_MiviVik.properties"), "DatabasePassword", password);
		Files.createDirectories(AGENT_KEY_FILE.getParent());
		Files.copy(AES_FILE, AGENT_KEY_FILE, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/** Runs code and gives what it printed on standard output, trimmed. */
	public static String printed(Runnable code) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			code.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString().trim();
	}

	/** Sets key=value in a properties file, replacing its line or adding one. */
	public static void setProperty(Path file, String key, String value) throws IOException {
		StringBuilder text = new StringBuilder();
		boolean found = false;
		for (String line : Files.readAllLines(file, StandardCharsets.ISO_8859_1)) {
			if (line.startsWith(key + "=")) {
				line = key + "=" + value;
				found = true;
			}
			text.append(line).append('\n');
		}
		if (!found) {
			text.append(key).append('=').append(value).append('\n');
		}
		Files.write(file, text.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/** Drops and creates the database, then loads ims.sql into it with the mysql client. */
	public static void freshDatabase(String name) throws IOException, InterruptedException {
		mysql(null, "DROP DATABASE IF EXISTS `" + name + "`; CREATE DATABASE `" + name + "`", null);
		mysql(name, null, SCHEMA.toFile());
	}

	/** Runs SQL text, or a SQL file, with the mysql client against 127.0.0.1. */
	public static void mysql(String database, String sql, File file) throws IOException, InterruptedException {
		ProcessBuilder builder = new ProcessBuilder("mysql", "-h127.0.0.1", "-P" + databasePort(), "-uroot");
		if (database != null) {
			builder.command().add(database);
		}
		if (sql != null) {
			builder.command().add("-e");
			builder.command().add(sql);
		}
		if (file != null) {
			builder.redirectInput(file);
		}
		Process process = builder.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
			throw new IOException("mysql failed: " + output);
		}
	}

	/** The rows of a query on ims, each with its columns joined by |. */
	public static List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection conn = connect("ims"); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				List<String> row = new ArrayList<>();
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
					row.add(rs.getString(c));
				rows.add(String.join("|", row));
			}
		}
		return rows;
	}

	public static Connection connect(String database) throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + databasePort() + "/" + database, "root", "");
	}

	/** The DatabasePort of Conf_MiviVik.properties. */
	public static String databasePort() {
		try (java.io.Reader reader = Files.newBufferedReader(CONFIG.resolve("Conf_MiviVik.properties"))) {
			java.util.Properties conf = new java.util.Properties();
			conf.load(reader);
			return conf.getProperty("DatabasePort", "3306").replace("\"", "").trim();
		} catch (IOException ex) {
			throw new java.io.UncheckedIOException(ex);
		}
	}
}

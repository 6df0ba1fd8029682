package com.brilador.sims.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.brilador.sims.testsupport.InstallTree;

/** The sflow codec step gives up after a bounded number of failed tries, and ends when its installer talks a lot. */
@Tag("loganalyzer")
class PatchUpgradeTest {

	@Test
	void aFailingCodecInstallerIsTriedFiveTimes() throws Exception {
		Path plugin = InstallTree.ROOT.resolve("Plugins/LogAnalyzer/Upgrade/Plugin");
		Files.createDirectories(plugin);
		Files.createDirectories(Paths.get("C:"));
		Path attempts = plugin.resolve("attempts.txt");
		Files.deleteIfExists(attempts);
		Path script = plugin.resolve("sflow_codec.bat");
		Files.writeString(script, "#!/bin/sh\necho \"$1\" >> \"$(dirname \"$0\")/attempts.txt\"\necho 'codec install failed' >&2\n");
		Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));

		assertTimeoutPreemptively(Duration.ofSeconds(60), PatchUpgrade::runZipFile);

		assertEquals(5, Files.readAllLines(attempts).size());
		assertEquals("C:/Plugin/LogAnalyzer/Upgrade/Plugin/logstash-sflow-codec.zip", Files.readAllLines(attempts).get(0));
		assertFalse(Files.exists(Paths.get("C:/Plugin"), java.nio.file.LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	void aCodecInstallerWritingMuchOutputIsRunOnceToItsEnd() throws Exception {
		Path plugin = InstallTree.ROOT.resolve("Plugins/LogAnalyzer/Upgrade/Plugin");
		Files.createDirectories(plugin);
		Files.createDirectories(Paths.get("C:"));
		Path attempts = plugin.resolve("attempts.txt");
		Files.deleteIfExists(attempts);
		Path script = plugin.resolve("sflow_codec.bat");
		Files.writeString(script, "#!/bin/sh\necho \"$1\" >> \"$(dirname \"$0\")/attempts.txt\"\nseq 1 200000\n");
		Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));

		assertTimeoutPreemptively(Duration.ofSeconds(30), PatchUpgrade::runZipFile);

		assertEquals(1, Files.readAllLines(attempts).size());
		assertFalse(Files.exists(Paths.get("C:/Plugin"), java.nio.file.LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	void aCodecInstallerWritingMuchToItsErrorStreamIsTriedFiveTimes() throws Exception {
		Path plugin = InstallTree.ROOT.resolve("Plugins/LogAnalyzer/Upgrade/Plugin");
		Files.createDirectories(plugin);
		Files.createDirectories(Paths.get("C:"));
		Path attempts = plugin.resolve("attempts.txt");
		Files.deleteIfExists(attempts);
		Path script = plugin.resolve("sflow_codec.bat");
		Files.writeString(script, "#!/bin/sh\necho \"$1\" >> \"$(dirname \"$0\")/attempts.txt\"\nseq 1 200000 >&2\n");
		Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));

		assertTimeoutPreemptively(Duration.ofSeconds(60), PatchUpgrade::runZipFile);

		assertEquals(5, Files.readAllLines(attempts).size());
	}
}

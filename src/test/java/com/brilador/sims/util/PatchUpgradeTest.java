package com.brilador.sims.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.brilador.sims.testsupport.InstallTree;

/** The sflow codec step gives up after a bounded number of failed tries, and ends when its installer talks a lot. */
@Tag("loganalyzer")
class PatchUpgradeTest {

	@Test
	void aFailingCodecInstallerIsTriedFiveTimes() throws Exception {
		// an installer that writes much to its error stream must not block on a full pipe
		List<String> attempts = runCodecInstaller("seq 1 200000 >&2\n");

		assertEquals(5, attempts.size());
		assertEquals("C:/Plugin/LogAnalyzer/Upgrade/Plugin/logstash-sflow-codec.zip", attempts.get(0));
		assertFalse(Files.exists(Paths.get("C:/Plugin"), java.nio.file.LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	void aCodecInstallerWritingMuchOutputIsRunOnceToItsEnd() throws Exception {
		assertEquals(1, runCodecInstaller("seq 1 200000\n").size());
		assertFalse(Files.exists(Paths.get("C:/Plugin"), java.nio.file.LinkOption.NOFOLLOW_LINKS));
	}

	/** Writes a codec installer that records each try and then runs body, runs the step, and gives the tries. */
	private static List<String> runCodecInstaller(String body) throws Exception {
		Path plugin = InstallTree.ROOT.resolve("Plugins/LogAnalyzer/Upgrade/Plugin");
		Files.createDirectories(plugin);
		Files.createDirectories(Paths.get("C:"));
		Path attempts = plugin.resolve("attempts.txt");
		Files.deleteIfExists(attempts);
		Path script = plugin.resolve("sflow_codec.bat");
		Files.writeString(script, "#!/bin/sh\necho \"$1\" >> \"$(dirname \"$0\")/attempts.txt\"\n" + body);
		Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x"));

		assertTimeoutPreemptively(Duration.ofSeconds(60), PatchUpgrade::runZipFile);
		return Files.readAllLines(attempts);
	}
}

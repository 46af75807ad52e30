/*
 * Starts a test server once for the class, then checks that a file on the server's disk is
 * streamed whole to the client, deleted on request, and that a second removal reports false.
 */
package obvatia.bl.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.healthmarketscience.rmiio.RemoteInputStreamClient;

import obvatia.TestServer;

/**
 * Log files downloaded from the server: a client reads a file through the remote stream
 * the server exports, and removes it afterwards.
 */
class ServerFilesTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(ServerFilesTest.class);
	}

	@AfterAll
	static void stop() {
		TestServer.stop();
	}

	@Test
	void fileIsDownloadedAndRemoved(@TempDir Path dir) throws Exception {
		// The 25-byte text repeated 500 times gives 12,500 bytes to compare after the remote read.
		byte[] content = "server log line 1\nline 2\n".repeat(500).getBytes();
		Path file = Files.write(dir.resolve("server.log"), content);
		// The remote stream handle from getFile is wrapped into a local InputStream, and
		// try-with-resources closes it before removal is attempted.
		try (InputStream in = RemoteInputStreamClient.wrap(AppServer.getInstance().getFile(file.toString()))) {
			assertArrayEquals(content, in.readAllBytes());
		}
		assertTrue(AppServer.getInstance().removeFile(file.toString()));
		assertFalse(Files.exists(file));
		// Removing a file that is already gone returns false rather than throwing.
		assertFalse(AppServer.getInstance().removeFile(file.toString()));
	}
}

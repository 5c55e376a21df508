/*
 * Posts a picture with each editor's static postToBefaft to a local HTTP server and checks the
 * multipart request and how the reply is handled. The server's handler records the body and
 * Content-Type of the last request. It answers "stored" with the status held in the status field,
 * which a test may change before posting.
 */
package com.rentezo.psslite.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

	private HttpServer server;
	private byte[] received;
	private String contentType;
	private int status = 200;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload", exchange -> {
			received = exchange.getRequestBody().readAllBytes();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			byte[] reply = "stored".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
	}

	@Test
	public void bothEditorsPostTheJpegUnchangedAsUserfileAndReturnTheReply() throws Exception {
		File picture = Photos.jpeg("upload.jpg", 64, 32);
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		for (int editor = 0; editor < 2; editor++) {
			String reply = editor == 0 ? EditableImageActivity.postToBefaft(url(), picture, "face.jpg")
					: EditableImageBufferActivity.postToBefaft(url(), picture, "face.jpg");

			assertEquals("stored", reply);
			String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
			// ISO-8859-1 maps each byte to one char, so offsets found in the string also index the
			// raw bytes.
			String body = new String(received, StandardCharsets.ISO_8859_1);
			assertTrue(body.contains("name=\"userfile\"; filename=\"face.jpg\""));
			// The JPEG starts after the first empty line, which ends the part's headers.
			int start = body.indexOf("\n\n") + 2;
			// The file's bytes must end right where the closing delimiter begins; with boundary
			// "xyz" that delimiter is "--xyz--", 7 bytes from the end.
			int end = received.length - ("--" + boundary + "--").length();
			assertArrayEquals(jpeg, Arrays.copyOfRange(received, start, end));
		}
	}

	@Test
	public void aReplyOtherThan200Throws() throws Exception {
		status = 500;
		File picture = Photos.jpeg("refused.jpg", 16, 16);

		Exception e = assertThrows(Exception.class, () -> EditableImageActivity.postToBefaft(url(), picture, "x.jpg"));
		assertTrue(e.getMessage().contains("500"));
	}
}

/*
 * Runs the main screen's city-list download against an in-process HTTP server on a loopback port
 * and checks what ends up in the app's citylist.xml. Each test points the static site URL at the
 * server with a path that selects one server case, launches the main screen, waits for its
 * download thread and reads the file back. A successful fetch saves the body verbatim, while a 404
 * or a redirect leaves an earlier file untouched.
 */
package org.welsara.droid.sww;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The city list download that a fresh start of the main screen runs, against a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class CitiesTaskFileTest {

	/**
	 * The saved file must equal this body exactly, so the two are compared as strings.
	 */
	static final String LIST = "<cities><city code=\"lisbon\" name=\"Lisbon\"/></cities>";

	private HttpServer m_server;
	private String m_siteUrl;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back later through getAddress; a
		// backlog of 0 takes the system default.
		m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		m_server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = LIST.getBytes("UTF-8");
			if (path.equals("/moved/cities.xml")) {
				exchange.getResponseHeaders().add("Location", "http://localhost:" + m_server.getAddress().getPort() + "/cities.xml");
				exchange.sendResponseHeaders(302, -1);
			} else if (path.equals("/cities.xml")) {
				// A fixed length matching the bytes written next.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			// Closing ends the exchange so the client sees a complete response.
			exchange.close();
		});
		m_server.start();
		// The site URL is a static field, so it is saved here and restored in tearDown to keep
		// later tests on their own value.
		m_siteUrl = PrefManager.SWW_URL;
	}

	@After
	public void tearDown() {
		PrefManager.SWW_URL = m_siteUrl;
		m_server.stop(0);
	}

	/** Starts the main screen with the site at path and waits for its download thread. */
	private String startAndDownload(String path) throws Exception {
		// The path goes on the server's base, and the handler expects the list under it: ""
		// reaches the 200 case, "/moved" the redirect and "/missing" the 404.
		PrefManager.SWW_URL = "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
		SWWMetro metro = SWWMetroTest.launch().get();
		// The download thread is the one whose uncaught-exception handler is this activity. Only
		// live threads are listed, so one that already finished is not joined, and each wait is
		// capped at 60 seconds.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getUncaughtExceptionHandler() == metro) {
				t.join(60000);
			}
		}
		File file = RuntimeEnvironment.getApplication().getFileStreamPath("citylist.xml");
		// Null when no list was ever written.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
	}

	@Test
	public void freshStartSavesTheSiteListAsCitylist() throws Exception {
		assertEquals(LIST, startAndDownload(""));
	}

	@Test
	public void failedDownloadKeepsThePreviousList() throws Exception {
		// An earlier list is seeded so that both failures have something to keep.
		SWWCityListTest.writeCityList("<cities/>");
		assertEquals("<cities/>", startAndDownload("/missing"));
		// A redirect to another host saves nothing either.
		assertEquals("<cities/>", startAndDownload("/moved"));
	}
}

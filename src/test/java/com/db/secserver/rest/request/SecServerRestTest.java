/*
 * Runs each request class against a SecServerStub that is started once on a free loopback port,
 * with its users loaded from stubs/users.json. Before each test the secserver.rest.* properties
 * are reset to a PKCS12 client keystore and to the server's endpoint, so a test that changes them
 * leaves nothing behind for the next one. All tests share the server's users in memory, so each
 * test that creates a user uses its own login (carol, dave, erin). Failures are checked through
 * assertFails, which expects an IllegalStateException whose message begins with the given text.
 */
package com.db.secserver.rest.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.db.secserver.domain.UserAccess;

import com.db.secserver.rest.credentials.Credentials;
import com.db.secserver.rest.credentials.UserPassCredentials;
import com.db.secserver.rest.credentials.WebSSOCredentials;
import com.db.secserver.rest.domain.IndividualUser;
import com.db.secserver.rest.enums.ContentType;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import secserver.SecServerStub;

/**
 * Calls every request class through the SecServer stand-in of stubs/, with the settings in system properties.
 */
public class SecServerRestTest {

	/**
	 * The same login and password sign every call except in the WebSSO and wrong-password tests.
	 */
	private static final Credentials ALICE = new UserPassCredentials().setWindowsLogin("alice").setPassword("alice123");
	/**
	 * Given as the password of both the client keystore and the truststore.
	 */
	private static final String CHANGEIT = "6368616e67656974";
	/**
	 * Set once by startServer, then read by settings and by endpointsAreTriedInOrder.
	 */
	private static String endpoint;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server bind any free port, which getPort then reports; no test stops it.
		endpoint = "https://localhost:"+new SecServerStub(0, new File("stubs/users.json")).getPort();
	}

	@Before
	public void settings() {
		System.setProperty("secserver.rest.endpoint", endpoint);
		System.setProperty("secserver.rest.keystore.file", "stubs/keys/client.p12");
		System.setProperty("secserver.rest.keystore.type", "PKCS12");
		System.setProperty("secserver.rest.keystore.pass", CHANGEIT);
		// These are cleared because storesThatWork and storeSettingsMissingOrWrong set them, and a
		// system property outlives the test that set it.
		for(String name : new String[]{"keystore.alias", "truststore.file", "truststore.pass", "truststore.type"}){
			System.clearProperty("secserver.rest."+name);
		}
	}

	private static IndividualUser user(String windowsLogin) {
		IndividualUser user = new IndividualUser();
		user.setWindowsLogin(windowsLogin);
		return user;
	}

	private static Boolean locked(String windowsLogin) {
		return new CheckLockCodeRest(ALICE).setUser(user(windowsLogin)).execute(ContentType.APPLICATION_JSON);
	}

	private static void create(String windowsLogin) {
		new CreateIndividualUserRest(ALICE).setUser(user(windowsLogin)).execute(ContentType.APPLICATION_JSON);
	}

	/**
	 * A call that returns normally fails the test, and any other exception type ends it in an
	 * error; matching by prefix lets a longer server message still pass.
	 */
	private static void assertFails(String message, Runnable call) {
		try{
			call.run();
			fail("Expected: "+message);
		}catch(IllegalStateException e){
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

	@Test
	public void listAccessWithLoginAndPassword() {
		UserAccess access = new ListAccessRest(ALICE).execute(ContentType.APPLICATION_JSON);
		assertEquals(Arrays.asList("ADMIN", "REPORTS"), access.getListAccess());
		// The server stamps the current time, so a date read in the wrong format or zone would
		// fall outside this one-minute window.
		assertTrue(Math.abs(System.currentTimeMillis() - access.getLastLogin().getTime()) < 60000);
	}

	@Test
	public void listAccessWithWebSSO() {
		// No password here: the server accepts a CTSESSION cookie with a REMOTE_USER header equal
		// to a stored email, so this passes only if the token and email arrive that way.
		Credentials sso = new WebSSOCredentials().setCleartrustToken("token").setUserEmail("alice@example.com");
		assertEquals(Arrays.asList("ADMIN", "REPORTS"), new ListAccessRest(sso).execute(ContentType.APPLICATION_XML).getListAccess());
	}

	@Test
	public void checkLockCode() {
		// Relies on users.json storing bob as locked and alice as not locked.
		assertTrue(locked("bob"));
		assertFalse(locked("alice"));
	}

	@Test
	public void createIndividualUser() {
		create("carol");
		assertFalse(locked("carol"));
		// The second create gets the server's 409 answer, which must reach the caller as an
		// IllegalStateException that carries the server's message.
		assertFails("User 'carol' already exists.", () -> create("carol"));
	}

	@Test
	public void updateIndividualUser() {
		create("dave");
		new UpdateIndividualUserRest(ALICE).setOldData(user("dave")).setNewData(user("dave2")).execute(ContentType.APPLICATION_XML);
		assertFalse(locked("dave2"));
		// The rename moves the user to a new key in the server's map, so a lookup under the old
		// login gets a 404.
		assertFails("User 'dave' not found.", () -> locked("dave"));
	}

	@Test
	public void deleteIndividualUser() {
		create("erin");
		new DeleteIndividualUserRest(ALICE).setUser(user("erin")).execute(ContentType.APPLICATION_JSON);
		assertFails("User 'erin' not found.", () -> locked("erin"));
	}

	@Test
	public void callsLeaveNoFileOrConnectionOpen() {
		// The cast needs a Unix JVM, whose operating system bean has this type.
		com.sun.management.UnixOperatingSystemMXBean os = (com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// One call is made before counting, so files opened once on the first call are left out of
		// the comparison.
		locked("bob");
		long before = os.getOpenFileDescriptorCount();
		for(int i = 0; i < 10; i++){
			locked("bob");
		}
		long after = os.getOpenFileDescriptorCount();
		// Ten calls that each leaked one descriptor would add at least 10; a gap below 5 leaves
		// room for unrelated opens.
		assertTrue("open before: "+before+", after: "+after, after - before < 5);
	}

	@Test
	public void wrongPasswordGivesTheServerMessage() {
		Credentials wrong = new UserPassCredentials().setWindowsLogin("alice").setPassword("wrong");
		assertFails("Invalid credentials", () -> new ListAccessRest(wrong).execute(ContentType.APPLICATION_JSON));
	}

	@Test
	public void endpointsAreTriedInOrder() throws Exception {
		// Binding port 0 and closing the socket at once gives a local port where nothing is likely
		// to be listening, so a connection there is refused.
		ServerSocket socket = new ServerSocket(0);
		String closed = "https://localhost:"+socket.getLocalPort();
		socket.close();
		System.setProperty("secserver.rest.endpoint", closed+","+endpoint);
		// The first endpoint refuses the connection, so success shows that the second one was
		// tried.
		assertTrue(locked("bob"));
		System.setProperty("secserver.rest.endpoint", closed);
		assertFails("The endpoint(s) provided is(are) unreachable", () -> locked("bob"));
	}

	@Test
	public void storesThatWork() {
		System.setProperty("secserver.rest.truststore.file", "stubs/keys/truststore.jks");
		System.setProperty("secserver.rest.truststore.pass", CHANGEIT);
		System.setProperty("secserver.rest.truststore.type", "JKS");
		System.setProperty("secserver.rest.keystore.alias", "client");
		assertTrue(locked("bob"));
	}

	@Test
	public void storeSettingsMissingOrWrong() {
		System.setProperty("secserver.rest.truststore.file", "stubs/keys/truststore.jks");
		// With only truststore.file set, its pass and type are missing, and the client rejects the
		// incomplete set before it sends anything.
		assertFails("In case any of the properties 'secserver.rest.truststore.file'", () -> locked("bob"));
		// JCEKS is not a StoreType value, so the type check fails before the truststore one is
		// reached.
		System.setProperty("secserver.rest.keystore.type", "JCEKS");
		assertFails("Unknown value provided for property 'secserver.rest.keystore.type'", () -> locked("bob"));
		System.clearProperty("secserver.rest.keystore.file");
		assertFails("Property 'secserver.rest.keystore.file' is mandatory.", () -> locked("bob"));
	}

	@Test
	public void requestWithoutItsUser() {
		// Each request checks its required input before it sends; the update checks oldData first,
		// then newData.
		assertFails("Property 'user' was not provided yet.", () -> new CheckLockCodeRest(ALICE).execute(ContentType.APPLICATION_JSON));
		assertFails("Property 'user' was not provided yet.", () -> new CreateIndividualUserRest(ALICE).execute(ContentType.APPLICATION_JSON));
		assertFails("Property 'user' was not provided yet.", () -> new DeleteIndividualUserRest(ALICE).execute(ContentType.APPLICATION_JSON));
		UpdateIndividualUserRest update = new UpdateIndividualUserRest(ALICE);
		assertFails("Property 'oldData' was not provided yet.", () -> update.execute(ContentType.APPLICATION_JSON));
		assertFails("Property 'newData' was not provided yet.", () -> update.setOldData(user("bob")).execute(ContentType.APPLICATION_JSON));
	}
}

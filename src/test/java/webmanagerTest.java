/*
 * Tests run webmanager's main as a user would type each command, against a ServerStub served on a
 * daemon thread, and compare what it prints to stdout and stderr. The stub is shared by every
 * test, so its settings carry over from one test to the next. run waits until the stub has
 * finished each connection before returning, so later commands see the settings that earlier ones
 * sent.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class webmanagerTest
{
	static ServerStub stub;
	static Thread serving;
	// what the last run printed to stderr
	static String err;

	@BeforeAll
	static void startStub() throws Exception
	{
		stub = new ServerStub("--videorip", "home=secret", "office=pass2");
		serving = new Thread(stub::serve);
		// Daemon, so a thread still blocked in accept cannot keep the test JVM alive.
		serving.setDaemon(true);
		serving.start();
	}

	// The port is free only once the serving thread has left accept, not when close returns.
	@AfterAll
	static void stopStub() throws Exception
	{
		stub.socket.close();
		serving.join();
		Files.deleteIfExists(ServerStub.STATIC_IP);
	}

	// Runs one command as a user types it and returns what it printed to stdout. Closing the
	// socket stands for the end of the run; the stand-in has then served it before the next.
	static String run(String... args) throws Exception
	{
		PrintStream stdout = System.out, stderr = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream(), error = new ByteArrayOutputStream();
		// Counter taken before the command, so the wait below can tell when the stub has finished
		// this run's connection.
		int served = stub.served;
		// Cleared so the check after main sees only a socket that this run left open.
		webmanager.TCPSocket = null;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(error, true));
		try
		{
			webmanager.main(args);
		}
		finally
		{
			System.setOut(stdout);
			System.setErr(stderr);
		}
		if (webmanager.TCPSocket != null)
		{
			webmanager.TCPSocket.close();
			// Waits at most 250 × 20 ms, that is 5 seconds, for the stub's counter to move past
			// the value taken before main.
			for (int i = 0; i < 250 && stub.served == served; i++)
				Thread.sleep(20);
		}
		err = error.toString().trim();
		return out.toString().trim();
	}

	@Test
	void staticIp() throws Exception
	{
		assertEquals("request_sent", run("setStaticIp", "192.168.1.50"));
		assertEquals("yes", run("isStaticIP"));
		assertEquals("request_sent", run("setDynamicIp"));
		assertEquals("no", run("isStaticIP"));
		assertEquals("already_has_dynamic_ip", run("setDynamicIp"));

		// The octet 300 is rejected before any request, so the stub keeps its dynamic setting, as
		// the next line confirms.
		assertEquals("", run("setStaticIp", "300.1.2.3"));
		assertEquals("setStaticIp : error, incorrect static ip given", err);
		assertEquals("already_has_dynamic_ip", run("setDynamicIp"));
	}

	@Test
	void ipAddressRule()
	{
		assertFalse(webmanager.isIpAddress("10.0.0"));
		assertFalse(webmanager.isIpAddress("10.0.x.1"));
	}

	@Test
	void power() throws Exception
	{
		assertEquals("request_sent", run("shutdown"));
		assertEquals("SHUTDOWN", stub.power);
		assertEquals("request_sent", run("reboot"));
		assertEquals("REBOOT", stub.power);
	}

	@Test
	void audioRippingOption() throws Exception
	{
		assertEquals("request_sent", run("setAudioRippingOption", "mp3"));
		assertEquals("mp3", run("getAudioRippingOption"));

		// Upper-case MP3 is refused, so the stored option stays mp3.
		run("setAudioRippingOption", "MP3");
		assertEquals("setAudioRipOption : error, no valid format given", err);
		assertEquals("mp3", run("getAudioRippingOption"));
	}

	@Test
	void videoRippingLanguage() throws Exception
	{
		assertEquals("request_sent", run("setVideoRipLang", "French"));
		assertEquals("French", run("getVideoRippingLanguageSelected"));
	}

	@Test
	void remoteConnections() throws Exception
	{
		assertEquals("connected //nas/films", run("setGuestRemoteConnection", "//nas/films"));
		assertEquals("connected //nas/music as kino", run("setPrivateRemoteConnection", "//nas/music", "kino", "pw"));

		// An empty username sends no request, so the stub keeps the path from the previous line.
		assertEquals("", run("setPrivateRemoteConnection", "//nas/other", "", "pw"));
		assertEquals("setGuestRemoteConnection : error, empty username given", err);
		assertEquals("//nas/music", stub.remotePath);
	}

	@Test
	void wifi() throws Exception
	{
		// The stub lists SSIDs in the order they were given to its constructor.
		assertEquals("[\"home\", \"office\"]", run("getAllWIFISSIDs"));
		assertEquals("wrong_password", run("connectToWifi", "home", "wrong"));
		assertEquals("no", run("isWifiConnected"));
		assertEquals("connected", run("connectToWifi", "home", "secret"));
		assertEquals("yes", run("isWifiAvailable"));
		assertEquals("yes", run("isWifiConnected"));
	}

	@Test
	void videoRipping() throws Exception
	{
		assertEquals("yes", run("isVideoRippingInstalled"));

		assertEquals("no", run("isBDMVset"));
		run("setBDMV");
		assertEquals("yes", run("isBDMVset"));
		run("unsetBDMV");
		assertEquals("no", run("isBDMVset"));

		assertEquals("no", run("isVideoRippingAccepted"));
		run("acceptVideoRipping");
		assertEquals("yes", run("isVideoRippingAccepted"));
	}

	@Test
	void usage() throws Exception
	{
		assertEquals("", run());
		assertEquals("no arguments given", err);

		// Closing the stub leaves nothing listening on the port, so main cannot connect. The
		// finally block starts a new stub with default settings for any later test.
		stopStub();
		try
		{
			assertEquals("", run("getAudioRippingOption"));
			assertEquals("cannot open socket connection", err);
		}
		finally
		{
			startStub();
		}
	}
}

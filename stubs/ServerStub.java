// Stand-in for the media server's request port 3430, which webmanager talks to. It is not the
// real server: it keeps its settings in memory while it runs and answers each request that
// webmanager sends, but it configures no network, powers nothing off or on, joins no wifi,
// mounts no remote path and rips no disc. Only SET_STATIC_IP and SET_DYNAMIC_IP touch the
// machine: they write and delete /kinosw/staticIP, which webmanager's isStaticIP reads.
//
// Start: java stubs/ServerStub.java [--videorip] [SSID=PASSWORD ...]
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerStub
{
	static final Path STATIC_IP = Path.of("/kinosw/staticIP");

	final ServerSocket socket = new ServerSocket(3430, 50, InetAddress.getLoopbackAddress());
	// kept from the start, so that a caller that swaps System.out later does not catch the log
	final PrintStream log = System.out;
	final boolean videoRipAvailable;
	final Map<String, String> wifis = new LinkedHashMap<>();
	String connectedSsid, audioOption = "flac", videoLanguage = "English", power;
	String remotePath, remoteUsername, remotePassword;
	boolean bdmvOutput, videoRipAccepted;
	// connections served so far
	volatile int served;

	public static void main(String[] args) throws IOException
	{
		new ServerStub(args).serve();
	}

	ServerStub(String... args) throws IOException
	{
		boolean videoRip = false;
		for (String arg : args)
		{
			if (arg.equals("--videorip"))
				videoRip = true;
			else
				wifis.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		}
		videoRipAvailable = videoRip;
		log.println("stand-in listening on " + socket.getLocalSocketAddress());
	}

	// Serves one connection at a time, in the order they arrive, until the socket is closed.
	void serve()
	{
		while (!socket.isClosed())
		{
			try (Socket client = socket.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				PrintWriter out = new PrintWriter(client.getOutputStream(), true))
			{
				for (String request; (request = in.readLine()) != null;)
				{
					String answer = answer(request, in);
					log.println(answer == null ? request : request + " -> " + answer.replace('\n', ' '));
					if (answer != null)
						out.println(answer);
				}
			}
			catch (Exception e)
			{
				if (!socket.isClosed())
					log.println("connection failed: " + e);
			}
			served++;
		}
	}

	// Returns the reply to one request, or null for none; a request's further lines are read from in.
	String answer(String request, BufferedReader in) throws IOException
	{
		switch (request)
		{
			case "GET_AUDIO_RIPPING_OPTION":
				return audioOption;
			case "SET_NEW_AUDIO_RIPPING_OPT":
				audioOption = in.readLine();
				return null;
			case "GET_VIDEORIP_PREF_LANG":
				return videoLanguage;
			case "SET_VIDEORIP_PREF_LANG":
				videoLanguage = in.readLine();
				return null;
			case "IS_BDMV_OUTPUT_SET":
				return String.valueOf(bdmvOutput);
			case "SET_BDMV_OUTPUT":
			case "UNSET_BDMV_OUTPUT":
				bdmvOutput = request.startsWith("SET");
				return null;
			case "IS_VIDEORIP_ACCEPTED":
				return String.valueOf(videoRipAccepted);
			case "ACCEPT_VIDEORIP":
				videoRipAccepted = true;
				return null;
			case "IS_VIDEORIP_AVAILABLE":
				return String.valueOf(videoRipAvailable);
			case "SET_STATIC_IP":
				Files.createDirectories(STATIC_IP.getParent());
				Files.write(STATIC_IP, List.of(in.readLine()));
				return null;
			case "HAS_SERVER_DYNAMIC_IP":
				return String.valueOf(!Files.exists(STATIC_IP));
			case "SET_DYNAMIC_IP":
				Files.deleteIfExists(STATIC_IP);
				return null;
			case "SHUTDOWN":
			case "REBOOT":
				power = request;
				return null;
			case "GET_ALL_WIFIS":
				StringBuilder list = new StringBuilder("START_SSIDS_LIST\n");
				for (String ssid : wifis.keySet())
					list.append('"').append(ssid).append("\"\n");
				return list.append("END_SSIDS_LIST").toString();
			case "CONNECT_TO_WIFI":
				String ssid = in.readLine(), password = in.readLine();
				in.readLine(); // END_CONNECTION_PARAMETERS
				if (!wifis.containsKey(ssid))
					return "unknown_ssid";
				if (!wifis.get(ssid).equals(password))
					return "wrong_password";
				connectedSsid = ssid;
				return "connected";
			case "GET_WIFISSID":
				return "SSID:" + (connectedSsid != null ? connectedSsid : wifis.isEmpty() ? "" : "off/any");
			case "REMOTE_CONNECTION_GUEST":
				remotePath = in.readLine();
				remoteUsername = remotePassword = null;
				return "connected " + remotePath;
			case "REMOTE_CONNECTION_NONGUEST":
				remotePath = in.readLine();
				remoteUsername = in.readLine();
				remotePassword = in.readLine();
				return "connected " + remotePath + " as " + remoteUsername;
			default: // any other line is only logged
				return null;
		}
	}
}

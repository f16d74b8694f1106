/*
 * A command-line client that opens one TCP connection to a server on the local machine and picks
 * one action from its first argument. It then writes line-based text requests to the server and
 * prints the result to standard output, with errors going to standard error. Every server request
 * uses the static socket that main opens, wrapping its streams in a new reader and writer on each
 * call. Queries write a command line and read one reply line, while setters only write. A few
 * queries bound their read with a five-second timeout. Static-IP status is read from a local file
 * rather than from the server.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

public class webmanager 
{
	
	//TCP connection to the server
	public static Socket TCPSocket = null;
	
	/**
	 * main connects to localhost on this port, and every request method reuses that one
	 * connection.
	 */
	private static final int SERVER_REQUESTS_PORT = 3430;
	
	public static void main(String[] args) 
	{
		// The argument count is checked before connecting, so no socket is opened when no command
		// is given.
		if(args.length <= 0)
			{
			System.err.println("no arguments given");
			return;
			}
		
		//open connection to server
		try
			{
			// If the connection fails, main returns before dispatch, so every request method can
			// assume TCPSocket is non-null.
			TCPSocket = new Socket ("localhost", SERVER_REQUESTS_PORT);
			}
		catch(Exception e)
			{
			System.err.println("cannot open socket connection");
			return;
			}
		
		if(args[0].equals("setStaticIp"))
			{
			if(args.length == 2)
				sendStaticIp(args[1]);
			else
				System.err.println("setStaticIp : error, no static ip given");
			}
		else if(args[0].equals("setDynamicIp"))
			sendDynamicIp();
		else if(args[0].equals("shutdown"))
			sendShutdown();
		else if(args[0].equals("reboot"))
			sendReboot();
		else if(args[0].equals("setAudioRippingOption"))
			{
			if(args.length == 2)
				sendAudioRipOption(args[1]);
			else
				System.err.println("setAudioRipOption : error, no ripping option given");
			}
		else if(args[0].equals("setVideoRipLang"))
			{
			if(args.length == 2)
				sendsetVideoRippingPreferredLanguage(args[1]);
			else
				System.err.println("setVideoRipLang : error, no ripping option given");
			}
		else if(args[0].equals("getAudioRippingOption"))
			getAudioRippingOption();
		else if(args[0].equals("getVideoRippingLanguageSelected"))
			getVideoRippingLanguageSelected();
		else if(args[0].equals("setGuestRemoteConnection"))
		{
			if(args.length == 2)
				setGuestRemoteConnection(args[1]);
			else
				System.err.println("setGuestRemoteConnection : error, no remotePath given");
		}
		else if(args[0].equals("setPrivateRemoteConnection"))
		{
			// The three values after the command are passed in order as remote path, username and
			// password.
			if(args.length == 4)
				setProtectedRemoteConnection(args[1], args[2], args[3]);
			else
				System.err.println("setGuestRemoteConnection : error, wrong number of inputs given");
		}
		else if(args[0].equals("getAllWIFISSIDs"))
			getAllWIFISSIDs();
		else if(args[0].equals("connectToWifi"))
		{
			if(args.length == 3)
				connectToWifi(args[1], args[2]);
			else
				System.err.println("connectToWifi : error, wrong number of inputs given");
		}
		else if(args[0].equals("isWifiAvailable"))
			isWifiAvailable();
		else if(args[0].equals("isWifiConnected"))
			isWifiConnected();
		else if(args[0].equals("isVideoRippingInstalled"))
			{
			// These three branches print "yes" or "no" from a boolean helper.
			if(checkIfServerHasVideoRippingInstalled())
				System.out.println("yes");
			else
				System.out.println("no");	
			}
		else if(args[0].equals("isStaticIP"))
			{
			if(checkIfServerHasStaticIP())
				System.out.println("yes");
			else
				System.out.println("no");	
			}
		else if(args[0].equals("isBDMVset"))
			{
			if(checkIfServerHasBDMVset())
				System.out.println("yes");
			else
				System.out.println("no");	
			}
		else if(args[0].equals("setBDMV"))
			setBDMV();
		else if(args[0].equals("unsetBDMV"))
			unsetBDMV();
		else if(args[0].equals("isVideoRippingAccepted"))
			{
			if(isVideoRipAccepted())
				System.out.println("yes");
			else
				System.out.println("no");
			}
		else if(args[0].equals("acceptVideoRipping"))
			sendSetVideoRipAccepted();
	}
	
	/**
	 * Any reply other than exactly "false" counts as accepted, so "true", "FALSE" and "" all
	 * return true. Timeouts, I/O errors and a closed stream are caught and also give true. A
	 * closed stream gives a null reply, so response.equals throws.
	 */
	public static boolean isVideoRipAccepted()
	{
		//communicate via a socket with the server
		try
			{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("IS_VIDEORIP_ACCEPTED");
			
			//set timeout of 5 seconds
			TCPSocket.setSoTimeout(5000);
			
			// readLine waits at most five seconds. A SocketTimeoutException jumps to the catch
			// block and skips the reset below, so the socket keeps the five-second timeout.
			String response = in.readLine();
			
			//return it back to normal (means infinite timeout)
			TCPSocket.setSoTimeout(0);
			
			if(response.equals("false") == false)
				return true;
			else
				return false;
			}
			catch(Exception e)
			{
				//in case of error, treat it as accepted
				return true;
			}
	}
	
	/**
	 * Fire-and-forget: no reply is read, failures are ignored, and nothing is printed.
	 */
	public synchronized static void sendSetVideoRipAccepted()
	{
		try
		{
		PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
		out.println("ACCEPT_VIDEORIP");
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Only an exact "true" reply gives true. Any other reply, a timeout or a closed stream gives
	 * false, which is the opposite default from isVideoRipAccepted.
	 */
	private static boolean checkIfServerHasBDMVset()
	{
		//communicate via a socket with the server
		try
			{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("IS_BDMV_OUTPUT_SET");
			//set timeout of 5 seconds
			TCPSocket.setSoTimeout(5000);
			
			String response = in.readLine();
			
			//return it back to normal (means infinite timeout)
			TCPSocket.setSoTimeout(0);
			
			if(response.equals("true") == false)
				return false;
			else
				return true;
			}
			catch(Exception e)
			{
				return false;
			}
		}
		
		/**
		 * Write-only request: no reply is read, and a failure is swallowed without output.
		 */
		public static void setBDMV()
		{
		//communicate via a socket with the server
		try
			{
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("SET_BDMV_OUTPUT");
			}
			catch(Exception e)
			{
			}
		}
	
	public static void unsetBDMV()
	{
		//communicate via a socket with the server
		try
			{
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("UNSET_BDMV_OUTPUT");
			}
			catch(Exception e)
			{
			}
		}
	
	/**
	 * The answer comes from a local file, not from the server. A missing file, a read error or an
	 * empty first line all give false.
	 */
	private static boolean checkIfServerHasStaticIP()
	{
		String staticIP = getkinoServerStaticIP();
		
		if(staticIP == null || staticIP.isEmpty())
			return false;
		else
			return true;
	}
	
	private static String getkinoServerStaticIP()
	{
		BufferedReader br = null;
		String line = null;
		try
		{
			br = new BufferedReader(new FileReader("/kinosw/staticIP"));
			// Only the first line is used. An empty file makes readLine return null.
			line = br.readLine();
			br.close();
		}
		catch(Exception e)
		{
			try {
				// On the failure path the reader is closed here because the close on the success
				// path was skipped.
				if(br != null)br.close();
			} catch(Exception e2){}
			return null;
		}
		return line;
	}
	
	private static void isWifiAvailable()
	{
		// Any parsed SSID counts as available, including "off/any". For example, a server reply of
		// "SSID:off/any" prints "yes" here but "no" from isWifiConnected.
		String str = GetServerWifiSSIDViaTCP();
		
		if(str == null || "".equals(str))
			System.out.println("no");
		else
			System.out.println("yes");
	}
	
	private static void isWifiConnected()
	{
		String str = GetServerWifiSSIDViaTCP();
		
		if(str != null && !"".equals(str) && !"off/any".equals(str))
			System.out.println("yes");
		else
			System.out.println("no");
	}
	
	/**
	 * No read timeout is set here, so readLine blocks until the server replies or closes the
	 * connection.
	 */
	public synchronized static String GetServerWifiSSIDViaTCP()
	{
		//communicate via a socket with the server
		String answer = "";
		try
			{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter  out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("GET_WIFISSID");
			
			answer = in.readLine();
			}
		catch(Exception e)
			{
			answer = null;
			}
		
		if(answer != null)
			answer = answer.trim();
		
		// A valid reply must start with "SSID:" after trimming, and anything else becomes null.
		if(answer == null || "".equals(answer) || answer.startsWith("SSID:") == false)
			return null;
			
		// The five-character "SSID:" prefix is removed. For example, "  SSID:HomeNet " trims and
		// cuts to "HomeNet". A bare "SSID:" yields "", which both callers report as "no".
		answer = answer.substring(5);
		
		//special case 
		if("off/any".equals(answer))
			return "off/any";
		
		return answer;
	}
	
	/**
	 * Same reply rule as the BDMV check: only an exact "true" within five seconds gives true.
	 */
	public synchronized static boolean checkIfServerHasVideoRippingInstalled()
		{
		//communicate via a socket with the server
		try
			{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("IS_VIDEORIP_AVAILABLE");
			
			//set timeout of 5 seconds
			TCPSocket.setSoTimeout(5000);
			
			String response = in.readLine();
			
			//return it back to normal (means infinite timeout)
			TCPSocket.setSoTimeout(0);
			
			if(response.equals("true") == false)
				return false;
			else
				return true;
			}
			catch(Exception e)
			{
				return false;
			}
		}
	
	
	
	
	
	
	/**
	 * All three values must be non-empty before anything is sent. The request is four lines: the
	 * command, then the path, the username and the password.
	 */
	private static void setProtectedRemoteConnection(String remotePath, String username, String password)
	{
		if(remotePath == null || remotePath.isEmpty())
		{
			System.err.println("setGuestRemoteConnection : error, empty remote path given");
			return;
		}
		if(username == null || username.isEmpty())
		{
			System.err.println("setGuestRemoteConnection : error, empty username given");
			return;
		}
		if(password == null || password.isEmpty())
		{
			System.err.println("setGuestRemoteConnection : error, empty password given");
			return;
		}
		
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("REMOTE_CONNECTION_NONGUEST");
			out.println(remotePath);
			out.println(username);
			out.println(password);
			
			// The single reply line is printed unchanged. If the server closes the connection
			// first, this prints the text "null".
			String response = in.readLine();
			
			System.out.println(response);
		}
		catch(Exception e)
		{
			System.err.println("error with setGuestRemoteConnection operation");
		}
	}
	
	
	/**
	 * Output is either an empty line or a bracketed, comma-separated list of quoted names. For
	 * example, server lines "\"Home\"" and "Cafe" print ["Home", "Cafe"].
	 */
	public synchronized static void getAllWIFISSIDs()
	{
		try
		{
		ArrayList<String> ssidsList = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
		PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
		out.println("GET_ALL_WIFIS");
		
		//first read line should be a START_SSIDS_LIST
		String answer = in.readLine();
		
		// If the first reply line is anything other than the start marker, no names are read and
		// an empty line is printed.
		if("START_SSIDS_LIST".equals(answer))
			{
			//prepare the loop to fill all the wifi SSIDs...
			while(true)
				{
				String str = in.readLine();
				
				// The loop ends at the end marker or when the stream closes, so a server that
				// closes mid-list still produces the names read so far.
				if("END_SSIDS_LIST".equals(str) || str == null) //done!
					break;
				
				//remove quotes from str
				str = unQuoteString(str);
				ssidsList.add(str);
				}
			}
		
		//now the list of ssids is ready... send it to the client
		if(ssidsList.size() == 0)
			System.out.println("");
		else
		{
			String resultStr = "[";
			
			for(int i=0;i<ssidsList.size();i++)
			{
				resultStr += "\"" + ssidsList.get(i) + "\"";
				if(i < ssidsList.size()-1)
					resultStr += ", ";
			}
			
			resultStr = resultStr + "]";
			
			System.out.println(resultStr);
		}
		}
		catch(Exception e)
		{
			System.err.println("error with getAllWIFISSIDs operation");
			System.out.println("");
		}
	}
	
	/**
	 * A lone double-quote character counts as quoted, because it both starts and ends with a
	 * quote.
	 */
	private static boolean quotedString(String str)
	{
		if(str == null)
			return false;
		if(str.startsWith("\"") && str.endsWith("\""))
			return true;
		return false;
	}
	
	private static String unQuoteString(String str)
	{
		if(str == null)
			return null;
		if(quotedString(str) ==  false)
			return str;
		// A length of 2 or less covers a lone quote and a pair of quotes, and both become the
		// empty string.
		if(str.length() <= 2)
			return ""; //string is only the quotes, so "" after dequoting it.
		return str.substring(1, str.length()-1);
	}
	
	/**
	 * Both values must be non-empty. The reply is printed as-is, and on an exception an empty line
	 * is printed.
	 */
	private static void connectToWifi(String ssid, String password)
	{
		if(ssid == null || ssid.isEmpty())
		{
			System.err.println("connectToWifi : error, empty ssid given");
			return;
		}	
		if(password == null || password.isEmpty())
		{
			System.err.println("connectToWifi : error, empty password given");
			return;
		}		
		
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("CONNECT_TO_WIFI");
			out.println(ssid);
			out.println(password);
			// This terminator line tells the server that the connection parameters are complete.
			out.println("END_CONNECTION_PARAMETERS");
			
			String answer = in.readLine();
			
			// This prints the text "null" if the server closed without answering.
			System.out.println(answer);
		}
		catch(Exception e)
		{
			System.err.println("error with wifi connection operation");
			System.out.println("");
		}
	}
	
	/**
	 * Sends the command and the path as two lines, then prints the server's one reply line. An
	 * exception prints only to standard error.
	 */
	private static void setGuestRemoteConnection(String remotePath)
	{
		if(remotePath == null || remotePath.isEmpty())
		{
			System.err.println("setGuestRemoteConnection : error, empty remote path given");
			return;
		}
		
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("REMOTE_CONNECTION_GUEST");
			out.println(remotePath);
			
			String response = in.readLine();
			
			System.out.println(response);
		}
		catch(Exception e)
		{
			System.err.println("error with setGuestRemoteConnection operation");
		}
	}
	
	private static void sendAudioRipOption(String newRipOpt)
	{
		if(newRipOpt == null || newRipOpt.isEmpty())
		{
			System.err.println("setAudioRipOption : error, no ripping option given");
			return;
		}
		// The match is exact and case-sensitive, so "MP3" or "Flac" is rejected without contacting
		// the server.
		if(!newRipOpt.equals("mp3") && !newRipOpt.equals("wav") && !newRipOpt.equals("flac"))
		{
			System.err.println("setAudioRipOption : error, no valid format given");
			return;
		}
		
		try
		{
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("SET_NEW_AUDIO_RIPPING_OPT");
			out.println(newRipOpt);
		}
		catch(Exception e)
		{
			System.err.println("error with set audio rip option operation");
			return;
		}
		
		// "request_sent" means only that the lines were written; no confirmation is read from the
		// server.
		System.out.println("request_sent");
	}
	
	/**
	 * The language is sent without any check. PrintWriter does not throw on write failures, so the
	 * catch only sees errors from getOutputStream.
	 */
	public synchronized static void sendsetVideoRippingPreferredLanguage(String lang)
	{
		try
		{
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("SET_VIDEORIP_PREF_LANG");
			out.println(lang);
		}
		catch(Exception e)
		{
			System.err.println("error with set video rip language operation");
			return;
		}
		
		System.out.println("request_sent");
	}
	
	/**
	 * The address is validated locally with isIpAddress before it is sent.
	 */
	private static void sendStaticIp(String sIp)
	{
		if(sIp == null || sIp.isEmpty())
		{
			System.err.println("setStaticIp : error, empty static ip given");
			return;
		}
		if(!isIpAddress(sIp))
		{
			System.err.println("setStaticIp : error, incorrect static ip given");
			return;
		}
		
		try
		{
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("SET_STATIC_IP");
			out.println(sIp);
		}
		catch(Exception e)
		{
			System.err.println("error with static ip operation");
			return;
		}
		
		System.out.println("request_sent");
	}
	
	private static void sendShutdown()
	{
		try
		{
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("SHUTDOWN");
		}
		catch(Exception e)
		{
			System.err.println("error with shutdown operation");
			return;
		}
		
		System.out.println("request_sent");
	}
	
	private static void sendReboot()
	{
		try
		{
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("REBOOT");
		}
		catch(Exception e)
		{
			System.err.println("error with reboot operation");
			return;
		}
		
		System.out.println("request_sent");
	}
	
	/**
	 * Two steps: first ask whether the server already uses a dynamic IP, and send the switch
	 * request only if it does not.
	 */
	private static void sendDynamicIp()
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("HAS_SERVER_DYNAMIC_IP");
			// Boolean.parseBoolean is true only for "true", ignoring case. A null or any other
			// reply counts as false, so SET_DYNAMIC_IP is then sent.
			boolean reply = Boolean.parseBoolean(in.readLine());
	
			if(reply)
			{
				System.out.println("already_has_dynamic_ip");
				return;
			}
			
			out.println("SET_DYNAMIC_IP");
		}
		catch(Exception e)
		{
			System.err.println("error with dynamic ip operation");
			return;
		}
		
		System.out.println("request_sent");
	}
	
	/**
	 * Prints the server's reply unchanged. On an exception it prints "flac" instead, so standard
	 * output always gets a line.
	 */
	private static void getAudioRippingOption()
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("GET_AUDIO_RIPPING_OPTION");
			String response = in.readLine();
			
			System.out.println(response);
		}
		catch(Exception e)
		{
			System.err.println("error with get audio option operation");
			// This fallback printed value stands in for the server's answer when the request
			// fails.
			System.out.println("flac");
			return;
		}
	}
	
	private static void getVideoRippingLanguageSelected()
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(TCPSocket.getInputStream()));
			PrintWriter out = new PrintWriter(TCPSocket.getOutputStream(), true);
			out.println("GET_VIDEORIP_PREF_LANG");
			String response = in.readLine();
			
			System.out.println(response);
		}
		catch(Exception e)
		{
			System.err.println("error with get audio option operation");
			System.out.println("English");
			return;
		}
	}
	
	public static boolean isIpAddress(String str)
	{
		try
		{
			// String.split drops trailing empty strings, so "1.2.3.4." still splits into four
			// parts and passes.
			String[] strs = str.split("\\.");
			
			if(strs.length != 4)
				return false;
			
			for(int i=0;i<4;i++)
			{
				int num = Integer.parseInt(strs[i]);
				
				if(num < 0 || num > 255)
					return false;
			}
		
			return true;
		}
		catch(Exception e)
		{
			return false;
		}
	}
}

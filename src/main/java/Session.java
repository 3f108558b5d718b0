/*
 * Tracks the link between this desktop and a session server and tells Observers when the desktop
 * connects or disconnects. The constructor runs the utxprop command once to learn the server host,
 * port and session id. connect_and_join then opens a socket to that server, sends a join line,
 * checks for OK/join, handles any lines already waiting and starts ReaderThread, which passes each
 * later line to parse_message. parse_message updates the desktop address, port and connect time
 * under the object's lock, then notifies Observers with "connect" or "disconnect". send_callme
 * needs the writer and reader that connect_and_join creates.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Observable;
import java.util.StringTokenizer;

//
//	A Session represents all the interesting connection state
//	of the desktop. 
//
//	---------------------------------------------------------------
//

public class Session extends Observable {

	private String server_name = null;
	private int server_port = -1;
	private String session_id = null;

	private String desktop_ip_addr = null;	// higher level representations
	private InetAddress desktop_in_addr = null;
	private int desktop_port = -1;

	private boolean got_session_info = false;
	private boolean joined_session = false;
	private boolean session_connected = false;
	private long connect_time = 0;

	/**
	 * Set only by connect_and_join and shared by send_message, receive_message and ReaderThread.
	 */
	private PrintWriter pw;
	private BufferedReader br;

	static class ReaderThread extends Thread {
		private final Session session;

		ReaderThread(Session sess) {
			session = sess;
		}

		public void run() {
			Thread.currentThread().setName("Session ReaderThread");

			try {
				String line;
				// Blocks on the socket until the server closes it, which ends the loop and the
				// thread.
				while ((line = session.br.readLine()) != null) {
					session.parse_message(line);
					Debug.printme("rt: " + line);
				}
				Debug.printme("finishing read loop");
			} catch (IOException e) {
				System.err.println(e);
			}
		}
	}

	public static void main(String args[]) {
		Debug.set_debug_string("yes");
		Session s = new Session();
		s.print();
	}

	public Session() {

		// synchronously get session info

		got_session_info = get_session_info();
		if (got_session_info == false)
			return;
		if (!joined_session)
			return;
	}

	public boolean got_session_info() {
		return got_session_info;
	}

	public boolean joined_session() {
		return joined_session;
	}

	public synchronized boolean session_connected() {
		return session_connected;
	}

	public synchronized String desktop_ip_addr() {
		return desktop_ip_addr;
	}

	public synchronized InetAddress desktop_inet_addr() {
		return desktop_in_addr;
	}
	
	public synchronized void setPort( int p ) {
		desktop_port = p;
	}

	public synchronized int desktop_port() {
		return desktop_port;
	}

	public void print() {
		Debug.printme("  got_session_info  = " + got_session_info);
		Debug.printme("  joined_session    = " + joined_session);
		Debug.printme("  session_connected = " + session_connected);
		Debug.printme("  connect_time      = " + connect_time);

		Debug.printme("  server_name       = " + server_name);
		Debug.printme("  server_port       = " + server_port);
		Debug.printme("  session_id        = " + session_id);

		Debug.printme("  desktop_ip_addr   = " + desktop_ip_addr);
		Debug.printme("  desktop_in_addr   = " + desktop_in_addr);
		Debug.printme("  desktop_port      = " + desktop_port);

		Debug.printme("  num observers     = " + countObservers());
	}

	public long get_connect_time() {
		return connect_time;
	}

	// Execute utxprop -s command and parse the output.
	// Returns false if no "server:port:session" line is found.

	private boolean get_session_info() {

		final String utxprop_command =
			"/etc/opt/SUNWut/basedir/lib/utxprop -s";

		try {
			Runtime rt = Runtime.getRuntime();
			Process p = rt.exec(utxprop_command);

			InputStream is = p.getInputStream();
			BufferedReader inb = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = inb.readLine()) != null) {

				String delimiters = ":";
				StringTokenizer st = new StringTokenizer(line, delimiters);

				// Only a line that splits into exactly three colon-separated tokens is used, as
				// host, port and session id; other lines are skipped, and the first match ends the
				// search.
				switch (st.countTokens()) {

					case 3:
					server_name = st.nextToken();
					// Integer.decode also accepts hex with a 0x or # prefix, so "0x1b" gives port
					// 27.
					server_port = Integer.decode(st.nextToken()).intValue();
					session_id = st.nextToken();
					break;

					default:
					continue;
				}
				return true;
			}
		}
		catch (IOException ioe) {
			System.err.println(ioe);
			return false;
		}
		return false;
	}

	public boolean connect_and_join() {

		joined_session = false;
		try {
			Socket s = new Socket(server_name, server_port);

			OutputStream os = s.getOutputStream();
			InputStream is = s.getInputStream();

			// Autoflush on println sends each message as soon as it is written.
			pw = new PrintWriter(os, true);
			br = new BufferedReader(new InputStreamReader(is));

			// The first message is ALWAYS JOIN_CMD
			String JOIN_CMD = "join ";
			send_message(JOIN_CMD + session_id);
			{

				// expect either OK/join or an error message
				if (receive_message().equalsIgnoreCase("OK/join") == false) {
					Debug.printme("could not join.");
					s.close();
					return false;
				}

				// process any messages already queued after the join

				while (br.ready () == true) {
					String inp = receive_message();
					parse_message(inp);
				}
			}

			// Create thread to read messages blocking on BufferedReader

			ReaderThread rt = new ReaderThread(this);
			rt.start();
		}

		catch (IOException ioe) {
			ioe.printStackTrace();
			return false;
		}

		// Reached only after a successful join and thread start; any failure above leaves
		// joined_session false.
		joined_session = true;
		return true;
	}

	private String inetToHex(InetAddress ina) {

		String dottedHex = "";

		if (ina == null)
			return "0";

		byte[] bytes = ina.getAddress();

		for (int i = 0; i < bytes.length; i++) {
			if ((bytes[i] & 0xf0) == 0) {
				dottedHex = dottedHex + "0";
			}
			dottedHex = dottedHex + Integer.toHexString(bytes[i] & 0xff);
		}

		return dottedHex;
	}

	public void send_callme(InetAddress new_ip, int new_port, int new_key,
							String id_name) {

		try {
			String CALL_CMD = "callme ";
			String call_me = CALL_CMD + session_id
				+ " ip=" + inetToHex(new_ip)
				+ " port=" + new_port
				+ " key=" + new_key
				+ " name=" + id_name;

			Debug.printme("send_callme: " + call_me);

			send_message(call_me);
			// expect OK/callme or error
			if (receive_message().equalsIgnoreCase("OK/callme") == false) {
				Debug.printme("callme error");
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	// private variations

	private void send_message(String msg) throws IOException {
		pw.println(msg);
	}

	private String receive_message() throws IOException {
		return br.readLine();
	}

	private void parse_message(String msg) {

		// Splits on spaces into at most three fields: the command, then for connect the desktop
		// address and port.
		String[] message = new String[3];

		// missing tokens are left as null

		StringTokenizer st = new StringTokenizer(msg, " ");
		{
			for (int i = 0; i < 3; i++) {
				if (st.hasMoreTokens())
					message[i] = st.nextToken();
				else
					message[i] = null;
			}
		}

		// if message is a connect, then inform observers
		if (message[0].equals("connect") == true) {
			Debug.printme("SESSION CONNECTED");
			synchronized (this) {
				session_connected = true;
				desktop_ip_addr = message[1];
				try {
					desktop_in_addr = InetAddress.getByName(desktop_ip_addr);
				} catch (UnknownHostException uhe) {
					// ignore
				}
				desktop_port = Integer.decode(message[2]).intValue();

				connect_time = System.currentTimeMillis();
			}

			// notifyObservers does nothing unless setChanged is called first; observers are
			// notified after the lock is released.
			this.setChanged();
			this.notifyObservers("connect");
		}

		// handle disconnect message by informing observers.
		else if (message[0].equals("disconnect") == true) {
			Debug.printme("SESSION DISCONNECTED");
			synchronized (this) {
				// Resets the desktop fields to the values they start with.
				session_connected = false;
				desktop_ip_addr = null;
				desktop_in_addr = null;
				desktop_port = -1;
				connect_time = 0;
			}

			this.setChanged();
			this.notifyObservers("disconnect");
		}
	}
}

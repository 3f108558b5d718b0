import auth.sdk.Utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Observable;
import java.util.Observer;

public class DevControl extends Thread implements Observer {

	private static final String SCCS_ID = "@(#)DevControl.java\t1.29\t09/09/11 SMI";

	static final int QUERY_LEN = 48;
	static final int EXTRA_SETTING_LEN = 8;
	static final int MAX_NUM_DEVS = 256;

	// timeouts and attempt numbers
	static final int SOCKET_TIMEOUT = 1000; // msec, at which time a timeout will cause an interrupt
	static final int SOCKET_RETRY_WAIT = 3000; // msec, amount to wait before trying again

	/**
	 * Sentinel compared against session.desktop_port() meaning "port not yet known". It lies above
	 * 65535, so it never matches a real UDP port.
	 */
	static final int CALLME_PORT = 99999;
	
	static final int LOWPORT = 40000;
	static final int HIPORT  = 42000;
	
	// object that holds all the information about the desktop
	private ModelInfo mi;
	private SettingsGUI settings_gui;
	private long start_time;

	// save last time we sent something out
	private long last_outgoing_devctl_time;
	// if we get no initial settings from the desktop by this time,
	//	post an error saying we can't connect
	private long last_incoming_devctl_time;
	private long last_outgoing_packet_time;
	private long last_response_check_time;

	private boolean connected;

	
	private boolean reader_started = false;
	
	private InetAddress myHost;
	private int myPort;
	
	public DevControl (SettingsGUI settings_gui) {
		Debug.printme("in DevControl constructor");

		start_time = System.currentTimeMillis();

		this.settings_gui = settings_gui;

		connected = false;
		int lowPort = Utils.getPortForService("utservices-low","udp");
		if (lowPort < 0) lowPort = LOWPORT;
		
		int highPort = Utils.getPortForService("utservices-high","udp");
		if (highPort < 0) highPort = HIPORT;
		
		try {
			// An unbound socket lets bind() be tried on each port in turn.
			dsocket = new DatagramSocket(null);
			// Ports are tried from lowPort+1 up to highPort-1; highPort itself is never tried.
			myPort = lowPort + 1;
			while (myPort < highPort) { 
				InetSocketAddress isa = new InetSocketAddress(myPort);
				try {
					dsocket.bind(isa);
					break;
				} catch (SocketException se) {
					dsocket = new DatagramSocket(null);
					myPort++;
				}
			}
			dsocket.setSoTimeout(SOCKET_TIMEOUT);
			myHost = dsocket.getLocalAddress();
			// Read back from the socket so the port reported in CALLME is the one actually bound.
			myPort = dsocket.getLocalPort();
			Debug.printme("myPort = " + myPort);
			
		} catch (SocketException e) {
			e.printStackTrace();
		}

		// fill in session info for desktop and establish connection
		Debug.printme ("getting session info and connecting to session manager");

		using_session = true;
		session = new Session();
		if (!session.got_session_info()) {
			Debug.printme ("couldn't get session info");
			settings_gui.post_error("Errors.Preferences.NotInSession");
			System.exit(0);
		}
		session.addObserver(this);
		if (session.connect_and_join()) {
			Debug.printme ("joined session.");
			session.print();
		} else {
			Debug.printme ("couldn't join");
			settings_gui.post_error("Errors.Connection.SessionManager");
			System.exit(0);
		}
		// The thread starts only after the socket and session exist, since run() uses both.
		start();
	}


	/*******************
	 * initialize stuff
	 *******************/

	private void initialize() {
		settings_gui.unpost_all_errors();
		mi = new ModelInfo();
		header_sequence = 1;
		epoch = 0;
		cmd_sequence = 0;
		contract = 0;
		last_outgoing_packet_time = 0;
		last_outgoing_devctl_time = 0;
		last_incoming_devctl_time = 0;
		// if port is still CALLME_PORT, then we just connected, so send CALLME
		if ((session.desktop_port() == CALLME_PORT)) {
			// run() replaces the sentinel with the source port of the first packet received.
			session.send_callme(myHost, myPort, 0, "utsettings");
		}
	}


	/****************************************************
	 * Observer interface - we get notified by Session.
	 ****************************************************/

	public void update(Observable o, Object arg) {
		String action = (String) arg;
		Debug.printme ("+++++ in DevControl::update (" + action + ")");
		// arg must be a non-null String. Anything other than "connect" marks the link down, which
		// makes send_cmd return without sending.
		if (action.equals("connect")) {
			initialize();
			connected =  true;
		} else connected = false;
	}

	/************************************************
	 * encapsulation of all the information we need
	 * to know about the desktop we're sending to
	 *************************************************/

	class ModelInfo {
		boolean got_initial_settings;

		// begin general information
		String model_name;
		int num_settings;
		boolean[] read_only;
		boolean[] send_to_newt_enabled;
		// sending to newt:
		//	set enabled to false
		//	create packet and send
		//  wait for reply
		//		check reply's value: if different than requested 
		//			- from other input device
		//			  turn gui "reset" flag on (grey)
		//			- from device control
		//	set enabled back to true
		//
		//	may need lag period between packets for mixer and 
		//		where we want to error repair
		//
		//	devctl update from desktop
		//		if enabled
		//			set reg = new gui value
		short[] newt_val;

		/**
		 * Value last set from the GUI; it is the target that find_info compares incoming device
		 * values against.
		 */
		short[] gui_val;
		// because of perturbations, we have to save the last 2 values sent
		//	as sent to the newt.  if not enabled, we should never get
		//	more than one mismatch in a row (the second mismatch should
		//	match the two last-sent values).  if we get a second filled-in
		//	slot in the same bad direction, assume we've gone the wrong way
		//	and send our gui value.
		short[][] last_val_sent;
		// timing for retransmitting
		long[] last_sent_time;
		
		public ModelInfo() {
			got_initial_settings = false;
			read_only = new boolean[MAX_NUM_DEVS];
			send_to_newt_enabled = new boolean[MAX_NUM_DEVS];
			newt_val = new short[MAX_NUM_DEVS];
			gui_val = new short[MAX_NUM_DEVS];
			last_val_sent = new short[MAX_NUM_DEVS][2];
			
			last_sent_time = new long[MAX_NUM_DEVS];
			for (int i = 0; i < MAX_NUM_DEVS; i++) {
				send_to_newt_enabled[i] = true;
				newt_val[i] = 0;
				gui_val[i] = 0;
				// -1 marks a slot with nothing sent yet.
				last_val_sent[i][0] = -1;
				last_val_sent[i][1] = -1;
				// 0 means no reply is pending.
				last_sent_time[i] = 0;
			}
		}

		public void print () {
			for (int i = 0; i < num_settings; i++) {
				Debug.printme(i + " " + settings_names[i] + " " + read_only[i] + " " + newt_val[i]);
			}
		}
	}

	// ********************************* 
	//		public methods
	// *********************************

	public void dump_a_rama(int j) {
		Debug.printme("  indx \tsg \tenable \tgui \tnewt \tlval0 \tlval1 \tltime");
		if (!mi.got_initial_settings) {
			Debug.printme("  --");
		} else {
			int i0, i1;
			// -1 dumps every setting; any other value dumps that single index.
			if (j == -1) {
				i0 = 0;
				i1 = mi.num_settings-1;
			} else {
				i0 = j;
				i1 = j;
			}
			for (int i = i0; i <= i1; i++) {
				int cv = settings_gui.get_control_value(i);
				Debug.printme("  " + i + "\t" + cv + "\t" + 
						mi.send_to_newt_enabled[i] + "\t" +
						mi.gui_val[i] + "\t" +
						mi.newt_val[i] + "\t" + 
						mi.last_val_sent[i][0] + "\t" + 
						mi.last_val_sent[i][1] + "\t" +
						mi.last_sent_time[i]);
			}   
		}
	}

	public synchronized int get_newt_value(int which_setting) {
		return mi.newt_val[which_setting];
	}

	// turn off state poller
	private volatile boolean do_poll = true;
	public synchronized void poll_pause () {
		do_poll = false;
	}

	public synchronized void poll_continue () {
		do_poll = true;
		// Wakes run() from its wait while paused.
		notifyAll();
	}


	// called from gui when a single control changes value
	public synchronized void gui_control_changed (int which_setting, int new_value) {
		Debug.printme ("+++++ in DevControl::gui_control_changed (" + 
				which_setting + ", " + new_value + ")");
		if (!mi.got_initial_settings) return;
		mi.gui_val[which_setting] = (short) new_value;

		if (mi.send_to_newt_enabled[which_setting]) {
			// The send is skipped when the GUI merely shows a value find_info pushed from the
			// device, so that value is not echoed back.
			if (mi.newt_val[which_setting] != mi.gui_val[which_setting]) {
				// send it out
				Debug.printme("  gui_control_changed case 1 - sending " +
						new_value + " to newt");
				// Sending stays off for this setting until find_info sees the device report the
				// GUI value or gives up; later GUI moves only update gui_val.
				mi.send_to_newt_enabled[which_setting] = false;
				send_cmd(which_setting, mi.newt_val[which_setting], new_value, 
						NONE, 0, 0);
			} else {
				// value was programatically set in the newt by the gui_value
				// from the other line.
				Debug.printme("  gui_control_changed case 2 (programatic set) - not sending to newt");
			}
		} else {
			Debug.printme ("  gui_control_changed case 3 (send disabled) - not sending to newt");
		}
	}

	// this gets called if we have certain pairs of linked controls
	public synchronized void gui_control_changed (
			int set_indx_1, int new_value_1, int set_indx_2, int new_value_2) {
		Debug.printme ("+++++ in DevControl::gui_control_changed (" + 
				set_indx_1 + ", " + new_value_1 + ", " +
				set_indx_2 + ", " + new_value_2 + ")");
		if (!mi.got_initial_settings) return;
		mi.gui_val[set_indx_1] = (short) new_value_1;
		mi.gui_val[set_indx_2] = (short) new_value_2;
		boolean chk_1 = mi.send_to_newt_enabled[set_indx_1];
		boolean chk_2 = mi.send_to_newt_enabled[set_indx_2];
		// check agreement of enables for the two setting numbers (internal MC error if
		// they don't match)
		if (mi.send_to_newt_enabled[set_indx_1] != mi.send_to_newt_enabled[set_indx_2]) {
			Debug.printme("*** Enable flags differ for linked settings: " +
					set_indx_1 + "(" + chk_1 + ") " +
					set_indx_2 + "(" + chk_2 + ")");
		}

		// also have to check to see if one is in reset and not the other,
		// because they're not supposed to be able to be separated.
		// this is a case where one source sends two different values and
		// the two values don't really link together correctly.
		// don't think it's a real problem...just MC error that created two different
		// settings.  when in doubt, let the lower index setting win.
		boolean setting_1_synced = false;
		if (mi.newt_val[set_indx_1] == mi.gui_val[set_indx_1]) setting_1_synced = true;
		boolean setting_2_synced = false;
		if (mi.newt_val[set_indx_2] == mi.gui_val[set_indx_2]) setting_2_synced = true;
		if ((new_value_1 == new_value_2) &&
				(setting_1_synced != setting_2_synced)) {
			Debug.printme("*** Sync state differs for linked settings:\n" +
					"  mi.newt_val[" + set_indx_1 + "] = " + mi.newt_val[set_indx_1] + "\n" +
					"  mi.gui_val[" + set_indx_1 + "] = " + mi.gui_val[set_indx_1] + "\n" +
					"  mi.newt_val[" + set_indx_2 + "] = " + mi.newt_val[set_indx_2] + "\n" +
					"  mi.gui_val[" + set_indx_2 + "] = " + mi.gui_val[set_indx_2] + "\n");
		}

		if (!mi.send_to_newt_enabled[set_indx_1] &&
				!mi.send_to_newt_enabled[set_indx_2]) {
			Debug.printme ("  gui_control_changed case 3 (send disabled) - not sending to newt");
		} else if ((mi.newt_val[set_indx_1] != mi.gui_val[set_indx_1]) ||
				(mi.newt_val[set_indx_2] != mi.gui_val[set_indx_2])) {

			// send it out
			Debug.printme("  gui_control_changed case 1 - sending " +
					new_value_1 + " and " + new_value_2 + " to newt");
			// Linked settings are disabled together, so one acknowledgement path governs both.
			mi.send_to_newt_enabled[set_indx_1] = false;
			mi.send_to_newt_enabled[set_indx_2] = false;
			send_cmd(set_indx_1, mi.newt_val[set_indx_1], new_value_1, 
					set_indx_2, mi.newt_val[set_indx_2], new_value_2);
		} else {
			// both values were programatically set in the newt by the gui_values
			// from the two lines.
			Debug.printme("  gui_control_changed case 2 (programatic set) - not sending to newt");
		}

	}


	/********************************** 
	 *		private methods
	 ********************************** */

	private synchronized void send_cmd (int set_indx_1, int old_value_1, int new_value_1, 
			int set_indx_2, int old_value_2, int new_value_2) {
		// negative set_indx values (STATUS, PING, NONE) signify no setting 
		if (set_indx_1 >= 0)
			Debug.printme ("+++++ in DevControl::send_cmd (" + 
					set_indx_1 + ", " + old_value_1 + ", " + new_value_1 + 
					", " + set_indx_2 + ", " + old_value_2 + ", " + new_value_2 +")");

		// don't send if not connected to the session already
		
		if (using_session) {
			// Returning here records nothing, so no retry timer is started and no sequence number
			// is used.
			if (!connected) {
				Debug.printme("session not connected 1...skipping");
				return;
			} else if (!session.session_connected()) {
				Debug.printme("session not connected 2...skipping *****");
				return;
			}
		}
		Debug.printme("desktop_port " + session.desktop_port() + " CALLME " + CALLME_PORT);
		// Nothing can be sent until the desktop's real port has been learned from its first reply.
		if (session.desktop_port() == CALLME_PORT) {
			return;
		}

		ByteArrayOutputStream baos;
		// Sizes follow the bytes written below. The header is 16 bytes (a ping is nothing else).
		// Damage repair adds 12, epoch and sequence add 8 and one control message adds 12, for 48
		// = QUERY_LEN. A second control message adds 8, for 56. STATUS (-1) with NONE also takes
		// the 48-byte form, with its index written as 0xffff.
		if (set_indx_1 == PING) baos = new ByteArrayOutputStream(NEWT_HEADER_LEN);
		else if (set_indx_2 == NONE) baos = new ByteArrayOutputStream(QUERY_LEN);
		else baos = new ByteArrayOutputStream(QUERY_LEN + EXTRA_SETTING_LEN);
		DataOutputStream dos = new DataOutputStream (baos);
		try {
			// Epoch 0 is never sent, because initialize() resets it to 0 and the first send raises
			// it to 1.
			if (epoch == 0) epoch = 1;
			// Keeping cmd_sequence below N_MAX_SEQ-1 lets cmd_sequence+2 still fit in the low 24
			// bits under the tag byte. The largest value used is 0xfffffd, and 0xfffffd+2 =
			// 0xffffff. At the wrap the epoch advances so the restarted sequence is
			// distinguishable.
			if (cmd_sequence >= N_MAX_SEQ-1) {
				cmd_sequence = 0;
				epoch++;
			}


			// word 0
			dos.writeShort(header_sequence);
			dos.writeShort(0);
			dos.writeShort(contract);
			dos.writeShort(0);
			dos.writeShort(0x0001);
			dos.writeByte(0x00);
			dos.writeByte(0x01);
			dos.writeShort(0x0020);
			dos.writeShort(0);

			// Each tag word has its tag in the top byte and a sequence number in the low 24 bits.
			// Damage repair uses cmd_sequence+1 and the device control uses cmd_sequence+2, which
			// is why cmd_sequence advances by 2 per send.
			if (set_indx_1 != PING) {
				// word 16
				dos.writeInt(N_DAMAGE_REPAIR | (cmd_sequence+1));
				dos.writeInt(0);
				dos.writeInt(0);
			}

			// words
			if (set_indx_1 != PING) {
				dos.writeInt(epoch);
				dos.writeInt(cmd_sequence);
			}



			// control message 1
			if (set_indx_1 != PING) {
				dos.writeInt(N_DEVICE_CTRL | (cmd_sequence+2));
				dos.writeShort(set_indx_1);
				// 1 here marks that a second control message follows; the second message itself
				// always carries 0.
				if (set_indx_2 == NONE) dos.writeShort(0x0000);
				else dos.writeShort(0x0001); // set field
				dos.writeShort(old_value_1);
				dos.writeShort(new_value_1);
			}

			// control message 2
			if (set_indx_2 != NONE) {
				dos.writeShort(set_indx_2);
				dos.writeShort(0x0000);
				dos.writeShort(old_value_2);
				dos.writeShort(new_value_2);
			}
			byte[] buf = baos.toByteArray();
			DatagramPacket pkt;

			int dest_port;
			String dest_host;
			InetAddress dest_inetaddr;
			if (using_session) {
				if (!session.session_connected())
					Debug.printme("WHOA! session's not connected right now!");
				dest_host = session.desktop_ip_addr();
				dest_port = session.desktop_port();
				dest_inetaddr = session.desktop_inet_addr();
			} else {
				dest_host = target_host;
				dest_port = target_port;
				dest_inetaddr = target_in_addr;
			}
			Debug.printme("desktop_port " + dest_port + " CALLME " + CALLME_PORT);

			pkt = new DatagramPacket(buf, buf.length, dest_inetaddr, dest_port);
			dsocket.send(pkt);
			last_outgoing_packet_time = System.currentTimeMillis();
			
			// Settings and STATUS (-1) reset the devctl timer, but a PING (-2) does not. Any
			// packet resets last_outgoing_packet_time, so pings only go out when nothing else has
			// been sent.
			if (set_indx_1 >= STATUS) last_outgoing_devctl_time = last_outgoing_packet_time;

			// save our transiation for resending in case of ack timeout
			if (set_indx_1 >= 0) {
				// Slot [0] is the newest value sent and [1] the one before. find_info treats both
				// slots being equal as a repeated send and gives up on the setting.
				mi.last_val_sent[set_indx_1][1] = mi.last_val_sent[set_indx_1][0];
				mi.last_val_sent[set_indx_1][0] = (short)(new_value_1);
				// A non-zero time marks a reply as pending; check_for_missing_responses retries
				// after MAX_RESPONSE_TIME, and any MODEL_INFO clears it.
				mi.last_sent_time[set_indx_1] = System.currentTimeMillis();
			}
			if (set_indx_2 >= 0) {
				mi.last_val_sent[set_indx_2][1] = mi.last_val_sent[set_indx_2][0];
				mi.last_val_sent[set_indx_2][0] = (short)(new_value_2);
				mi.last_sent_time[set_indx_2] = System.currentTimeMillis();
			}
			if (set_indx_1 != PING) {
				cmd_sequence += 2; // two consecutive sequence numbers were used in this send
			}
			// The header sequence advances on every packet, pings included, and is written as a
			// short, so only its low 16 bits reach the wire.
			header_sequence++;

		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	// returns true if uninteresting
	private boolean filter_message (byte[] buf, int len) {
		// A packet of 16 bytes or less is header only and carries no command byte at offset 16.
		if (len <= NEWT_HEADER_LEN) 
			return true;
		// only the command byte (top byte of the tag) is compared
		int n_command = byte_to_int(buf[NEWT_HEADER_LEN]);
		// The unsigned shift is needed, because 0xc1000000 >> 24 would give -63 and could never
		// equal the 0..255 result of byte_to_int. With >>> it gives 0xc1 (193).
		if (n_command != (N_KBD_STATE >>> 24) && 
				n_command != (N_PTR_STATE >>> 24) &&
				n_command != (N_ACTIVE_REG_OBSOLETE >>> 24)) {
			return false;
		}
		return true;
	}

	private short adjust_value (int set_indx, int val) {
		int value = val;
		// Settings 0 and 16 keep only the low 15 bits, e.g. 0x8005 becomes 5.
		if (set_indx == 0 || set_indx == 16) value &= 0x00007fff;
		return (short)value;
	}

	// globals 
	private DatagramSocket dsocket;

	private boolean first_send = true;
	static final int NEWT_HEADER_LEN = 16;


	// parses data coming from the device and updates every field we know about
	private synchronized void find_info (byte[] buf, int len) {
		int offset;
		int data;

		// only MODEL_INFO packets are parsed
		int n_command = N_MODEL_INFO >>> 24;

		if (using_session) {
			if (!connected) {
				Debug.printme("***** we're not connected!!");
			}
		}
		
		if (len <= NEWT_HEADER_LEN) {
			return;
		}
		data = byte_to_int(buf[NEWT_HEADER_LEN]);
		if (data != n_command) {
			return;
		} 
		// Every offset used below is checked here first, so the parsing that follows stays within
		// len.
		if (!model_info_fits(buf, len)) {
			Debug.printme("malformed MODEL_INFO ignored");
			return;
		}
		last_incoming_devctl_time = System.currentTimeMillis();
		// Any MODEL_INFO counts as the device's answer for every setting and clears all pending
		// retries, not only those whose value matches.
		clear_all_times();

		int modelen;
		// Layout from byte 22: name length byte, name, settings count byte, read-only bitmap of
		// (count+7)/8 bytes, padding to an even offset, then one big-endian short per setting.
		modelen = buf[22];
		offset = 22; // for str len field

		// take the initial settings from the first MODEL_INFO received
		if (!mi.got_initial_settings) {
			offset++; // now start of model name
			Debug.printme("MMMMMM name begins at offset " + offset);
			ByteArrayOutputStream bstname = new ByteArrayOutputStream(modelen+1);
			bstname.write(buf, offset, modelen);
			// The name bytes are decoded with the platform default charset.
			mi.model_name = bstname.toString();
			Debug.printme("MMMMMM model_name is " + mi.model_name);

			offset = offset + modelen; // now start of numsettings
			mi.num_settings = buf[offset];

			offset++;
			extract_read_only_bits (buf, offset, mi.num_settings);

			offset += (mi.num_settings + 7)/8;
			// 2-byte align
			Debug.printme("MMMMMM settings begin at offset " + offset);
			if ((offset&0x0001) == 1) ++offset;
			Debug.printme("MMMMMM settings begin at offset " + offset);

			short val;
			for (int i = 0; i < mi.num_settings; i++) {
				val = build_short(buf[offset+0+2*i], buf[offset+1+2*i]);
				mi.newt_val[i] = adjust_value(i, val);
			}
			mi.got_initial_settings = true;
			settings_gui.set_control_count(mi.num_settings);
			for (int i = 0; i < mi.num_settings; i++) {
				settings_gui.set_control_value(i, mi.newt_val[i]);
				settings_gui.set_control_state(i, !(mi.read_only[i]));
			}

		} else {
			// get current settings from the device
			Debug.printme("+++++ in DevControl::find_info () - got subsequent MODEL_INFO");

			// The name is skipped with this packet's own length, but the bitmap is sized by the
			// stored num_settings, matching the check in model_info_fits.
			offset++;
			offset += modelen; // now start of numsettings
			offset++;
			offset += (mi.num_settings + 7)/8;
			// 2-byte align
			if ((offset&0x0001) == 1) ++offset;


			short msg_value;
			for (int i = 0; i < mi.num_settings; i++) {
				// if this setting is enabled, then we just want to see if we arrive
				//	in the right place.  there's no question about where we should
				//	go, and it should be transparent to the user.  if not, the message
				//	must have come from an external source, and we shouldn't change
				//	our opinion of where the specific register is supposed to be.
				msg_value = build_short(buf[offset+0+2*i], buf[offset+1+2*i]);
				msg_value = adjust_value(i, msg_value);
				// While sending is enabled, no command is outstanding, so any differing value came
				// from elsewhere and is accepted.
				if (mi.send_to_newt_enabled[i]) {
					if (msg_value != mi.newt_val[i]) {
						Debug.printme("  setting " + i + ": CASE 1 - " +
								"currently enabled, so msg " +
								"must be external...setting slider to " + msg_value);
						mi.newt_val[i] = msg_value;
						settings_gui.set_control_value(i, msg_value);
					}
				} else {
					// this is where it gets complicated.  if the device says it's gone somewhere,
					//	that fact might to do with an action we did.  the device only looks
					//	at the active register bits, which are no longer there...so there's nothing
					//	in the messages to tell us what action this one goes with.  basically, we
					//	need to resend the last transmission in this case just to be sure we're
					//	not getting stepped on, and adjust the newt_val appropriately.
					//	when the converse happens...we change the setting locally and send,
					//	we're guaranteed the device will see that and send us that value
					//	back.
					//	(if the perturbation mechanism guarantees a unique answer...)
					Debug.printme("  not enabled, doing compare");
					// The device reached the value the GUI asked for; this is the acknowledgement
					// that re-enables sending.
					if (mi.gui_val[i] == msg_value) {
						mi.send_to_newt_enabled[i] = true;
						// find_info's update to mi leads to an automatic update
						// to the gui, so set mi.newt_val accordingly so send_cmd
						// doesn't send if we move it.  note the xchng and the
						// screens going out of sync!
						mi.newt_val[i] = msg_value;
						Debug.printme("  setting " + i + ": CASE 2 - " +
								"incoming value = gui value, turning enable on");
						Debug.printme("|");
						Debug.printme("|");
					} else {
						Debug.printme ("  incoming value (" + msg_value + ") != " +
								"gui value (" + mi.gui_val[i] + ")");

						// resend our value to make sure we'll win
						//	(kludge)
						if (mi.newt_val[i] == msg_value) {
							// we've got two values the same in a row, so is this a
							// retransmission or a repetition?
							Debug.printme("  setting " + i + ": CASE 3a - we got the same value twice in a row");
							// the same value was sent twice in a row, so give up and take the device's value
							if (mi.last_val_sent[i][0] == mi.last_val_sent[i][1]) {
								// Two identical sends in a row with the device still elsewhere:
								// the device's value is adopted and the setting is re-enabled.
								Debug.printme("    BOUNCE!");
								Debug.printme("      mi.last_val_sent[" + i + "][0] = " +
										mi.last_val_sent[i][0] + "\n" + 
										"      mi.last_val_sent[" + i + "][1] = " +
										mi.last_val_sent[i][1] + "\n" +
										"      mi.newt_val[" + i + "] = " +
										mi.newt_val[i] + "\n" +
										// leave out mi.gui_val, since we may be in the middle of changing
										//	it, while we're still trying to get the original value
										// correctly interpreted!
										"      value = " + msg_value);
								// may as well resync with register - it's now
								//	just as good as ours
								mi.newt_val[i] = msg_value;
								// re-enable sending for this setting
								mi.send_to_newt_enabled[i] = true;
								settings_gui.set_control_value(i, msg_value);
							} else {
								// newt_val is set after the send so the resent command carries the
								// value the device just reported as its old value.
								Debug.printme("    TRYING AGAIN, sending " + mi.gui_val[i]);
								send_cmd(i, msg_value, mi.gui_val[i], NONE, 0, 0);
								mi.newt_val[i] = msg_value;
							}
						} else {
							// the new value is different, so it may be a change to
							//	tell us where the value is really at
							// resend again anyway, hoping that the other transmitter
							//	will get the hint and not change values again
							Debug.printme("    CATCH-UP, sending " + mi.gui_val[i]);
							send_cmd(i, msg_value, mi.gui_val[i], NONE, 0, 0);
							mi.newt_val[i] = msg_value;
						}
					}
				}
			}
		}
	}

	// checks that the model name and the settings of a MODEL_INFO lie within the packet
	private boolean model_info_fits (byte[] buf, int len) {
		if (len > buf.length || len <= 22) return false;
		int modelen = buf[22];
		if (modelen < 0 || 23 + modelen >= len) return false;
		// A subsequent MODEL_INFO is sized by the count stored from the first one rather than by
		// its own count byte, so both paths of find_info walk the same layout. A negative length
		// or count byte (a value over 127 read as a signed byte) rejects the packet.
		int count = mi.got_initial_settings ? mi.num_settings : buf[23 + modelen];
		if (count < 0 || count > mi.newt_val.length) return false;
		// With modelen 5 and 24 settings: name at 23..27, count at 28, bitmap 29..31, values from
		// 32 (already even) to 79, so len must be at least 80.
		int offset = 23 + modelen + 1 + (count + 7) / 8;
		if ((offset & 0x0001) == 1) ++offset;
		return offset + 2 * count <= len;
	}

	private boolean is_bit_set (byte b, int bitpos) {
		// For bitpos 7 the mask is (byte)128 = -128. (b & -128) as a byte is -128 when the bit is
		// set, and -128 / -128 = 1, so the test also holds for the sign bit.
		byte mask = (byte) (int) Math.pow(2.0, bitpos);
		if ((byte) (b & mask) / mask == 1) return true;
		return false;
	}

	private void extract_read_only_bits (byte[] buf, int offset, int num_settings) {
		int bytepos = 0;
		int bitpos  = 7;
		for (int i = 0; i < num_settings; i++) {
			// Bits are taken most significant first: setting 0 is bit 7 of the first byte, and
			// setting 9 is bit 6 of the second byte.
			mi.read_only[i] = is_bit_set(buf[offset+bytepos], bitpos);
			Debug.printme("%%% mi.read_only[" + i + "] = " + mi.read_only[i]);
			if (bitpos == 0) {bytepos++; bitpos = 7;}
			else bitpos--;
		}
	}

	// build a short out of 2 bytes
	private short build_short (byte b1, byte b2) {
		int i1, i2;
		i1 = byte_to_int(b1);
		i2 = byte_to_int(b2);
		// Big-endian: bytes 0x01, 0x2C give 300; bytes 0xFF, 0xFF give 65535, which the cast turns
		// into -1.
		return (short)(256*i1 + i2);
	}

	private int byte_to_int (byte b) {
		int a = b;
		// Maps a signed byte to 0..255, e.g. -1 becomes 255.
		if (a < 0)
			a = 256 + a;
		return a;
	}

	private void print_packet(char foo, byte[] a_msg, int a_msg_len) {
		int i, j = 0;
		Debug.printme("---------------------------------");
		for (i = 0; i < a_msg_len; i+=4) {
			Debug.printme(foo + " " + j + "   | " +
					byte_to_int(a_msg[i])   + " | " +
					byte_to_int(a_msg[i+1]) + " | " +
					byte_to_int(a_msg[i+2]) + " | " +
					byte_to_int(a_msg[i+3]) + " | ");
			j++;
		}
	}

	private void clear_all_times () {
		for (int i = 0; i < mi.last_sent_time.length; i++) {
			mi.last_sent_time[i] = 0;
		}
	}
	
	// go through all settings to see if we got a timeout
	private boolean check_for_missing_responses () {
		long crt = System.currentTimeMillis();
		boolean any_sent = false;
		for (int i = 0; i < mi.num_settings; i++) {
			// if we have a non-zero time value for this setting, then we might need to retry
			if (mi.last_sent_time[i] != 0) {
				any_sent = true;
				if (crt > (mi.last_sent_time[i] + MAX_RESPONSE_TIME)) {
					// we timed out
					Debug.printme("TIMEOUT waiting for response on setting " + i);
					Debug.printme("  last was " + mi.last_val_sent[i][0]);
					// The retry passes newt_val as the old value and resends the last value sent.
					// send_cmd restamps the time, so retries repeat every MAX_RESPONSE_TIME until
					// a MODEL_INFO arrives. After one retry both last_val_sent slots hold the same
					// value, which enables the BOUNCE path in find_info.
					send_cmd (i, mi.newt_val[i], mi.last_val_sent[i][0], NONE, 0, 0);
				}
			}
		}
		last_response_check_time = System.currentTimeMillis();
		return any_sent;
	}

	// check for timeouts and send every so often, even if the user doesn't do anything
	public void run ()  {
		byte buf[] = new byte[2048];
		boolean quiescent;
		boolean posted_no_response = false;
		Debug.printme("in run");
		Thread.currentThread().setName("DevControl");
		while (true) {
			// quiescent stays true unless a response check ran and found replies pending, so
			// polling pauses only with nothing outstanding.
			quiescent = true;
			long crt = System.currentTimeMillis();

			// first, see if we're due to check for responses or devctl messages
			if (crt > (last_response_check_time + CHK_RESPONSES_INTERVAL)) {
				Debug.printme("RRR check");
				quiescent = (!check_for_missing_responses());
			}
			if (quiescent && !do_poll) {
				synchronized (this) {
					while (!do_poll) {
						try {
							// wait() releases the monitor, so poll_continue and the GUI calls can
							// proceed while this thread is paused.
							wait();
						} catch (Exception e) {
							// don't care
						}
					}
				}
			}
			// Reached paused but with replies pending: sends are skipped while receiving and
			// retries continue.
			if (!do_poll) {
				Debug.printme ("quiescent");
			}
			// send devctl if it's desired
			else if (crt > (last_outgoing_devctl_time + SEND_DEVCTL_INTERVAL)) {
				Debug.printme("RRR devctl");
				send_cmd(STATUS, 0, 0, NONE, 0, 0);
			}
			// send a ping to get a reply if we sent nothing during last second (to be sure
			// that we still have connection)
			else if (crt > (last_outgoing_packet_time + SEND_PING_INTERVAL)) {
				// A devctl send also counts as a packet, so a ping goes out only after a second
				// with no send at all.
				Debug.printme("RRR ping");
				send_cmd(PING, 0, 0, NONE, 0, 0);
			}

			// if we never got any settings, that means we should post an error
			//	about not getting any response from the desktop
			if ((last_incoming_devctl_time == 0) && (!posted_no_response)) {
				// The error is posted once, timed from the session connect time, and only while no
				// MODEL_INFO has arrived.
				if (using_session) {
					if (crt > (session.get_connect_time() + NO_DEVCTL_TIMEOUT)) {
						settings_gui.post_error("Errors.Connection.Desktop");
						posted_no_response = true;
					}
				} else {
					if (crt > (start_time + NO_DEVCTL_TIMEOUT)) {
						settings_gui.post_error("Errors.Connection.Desktop");
						posted_no_response = true;
					}
				}
			}

			DatagramPacket dpkt = new DatagramPacket(buf, buf.length);

			try {
				reader_started = true;
				dsocket.receive(dpkt);
				// The first reply after CALLME tells us the desktop's port.
				if (session.desktop_port() == CALLME_PORT) {
					session.setPort(dpkt.getPort());
					Debug.printme("got port " + dpkt.getPort());
				}
				
				// getData() returns the shared 2048-byte buffer; only getLength() bytes of it
				// belong to this packet.
				byte[] pkt_buf = dpkt.getData();
				if (dpkt.getLength() >= NEWT_HEADER_LEN) {
					// The contract from bytes 4-5 of each received header is echoed in the header
					// of every outgoing packet.
					contract = build_short(pkt_buf[4], pkt_buf[5]);

					if (contract != 1) {
						Debug.printme("HEY!! received contract = " + contract);
					}
				}

				// parse the received packet if it's interesting
				if (!filter_message(pkt_buf, dpkt.getLength())) {
					find_info(pkt_buf, dpkt.getLength());
				}
			} catch (InterruptedIOException iioe) {
				// we normally always time out because of the receive timeout specified
				// when creating the UDP socket.  it doesn't mean anything about the success
				// of communication with the device.  to prevent this thread from sucking up too
				// much cpu, sleep for a bit before trying again.
				Debug.printme("RRR received timed out");
				// An idle pass therefore lasts about SOCKET_TIMEOUT + SOCKET_RETRY_WAIT = 4000 ms.
				try {
					sleep(SOCKET_RETRY_WAIT);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	} 

	//
	// **********************************
	//
	// 		constants and variables
	//
	// **********************************
	//


	// tags for maintenance fields
	static final int N_DAMAGE_REPAIR    = 0xac000000;
	static final int N_DEVICE_CTRL      = 0xd8000000;
	static final int N_MODEL_INFO       = 0xc6000000;
	static final int N_MAX_SEQ		    = 0x00ffffff;
	static final int N_KBD_STATE        = 0xc1000000;
	static final int N_PTR_STATE        = 0xc2000000;
	static final int N_ACTIVE_REG_OBSOLETE     = 0xc3000000;

	/**
	 * Negative so they can never collide with a setting index; send_cmd logs and records only
	 * indexes that are zero or above.
	 */
	static final int STATUS = -1;
	static final int PING   = -2;
	static final int NONE   = -3;

	static final int SEND_DEVCTL_INTERVAL   =  5000; // send devctl every 5 sec regardless
	static final int SEND_PING_INTERVAL     =  1000; // send a ping or a message every second, or we get a timeout
	static final int CHK_RESPONSES_INTERVAL =  1000;
	static final int MAX_RESPONSE_TIME      =  3000; // after 3 sec, the response timed out

	// amount of time post incoming devctl.  setting this too low causes false timeouts.
	static final int NO_DEVCTL_TIMEOUT = 8000;

	private int header_sequence;
	private int epoch;
	private int cmd_sequence;
	private short contract;

	// to simplify things
	private boolean using_session;
	private Session session;

	private String target_host;
	private int target_port;
	private InetAddress target_in_addr;

	/**
	 * Indexed by setting number and used only for debug printing.
	 */
	private String[] settings_names = {
			"mic_gain",		//0
			"linein_l_gain",//1
			"linein_r_gain",//2
			"input_select", //3
			"sidetone_attn",//4
			"amp_volume",	//5
			"amp_balance",	//6
			"amp_treble",	//7
			"amp_bass",		//8
			"amp_out",		//9
			"amp_mute",		//10
			"amp_enhance",	//11
			"mouse_thresh", //12
			"mouse_velocity",//13
			"disp_rez",		//14
			"disp_blank",	//15
			"vidin_select", //16
			"vidin_bright",	//17
			"vidin_contrast",//18
			"vidin_color",	//19
			"vidin_tint",	//20
			"vidin_filter",	//21
			"vidin_trap",	//22
			"vidin_colorkill"//23
	};



}

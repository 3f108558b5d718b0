/*
 * Parses the command line into public fields holding connection, login and launch settings, with
 * defaults taken from the field initializers. Options are read left to right until '--', and every
 * argument after that is kept for uttsc. After the loop, the port default, the token from the
 * environment, the required server and the URL are settled in that order. Bad password input, a
 * bad number, a missing server or a malformed URL aborts construction with a ClientException.
 */
package com.sun.ut.vdm;

import com.sun.ut.vdm.api.ClientException;
import com.sun.ut.vdm.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

class Settings
{
	public String username = "";
	public String password = "";
	public String server = "";
	public int port = Utils.HTTPS_PORT;
	public String protocol = Utils.HTTPS_PROTOCOL;
	public int timeOut = 180;
	public String uttsc = Utils.UTTSC_PATH;
	public String domain = "";
	public List<String> domains = new LinkedList <String> ();
	public List<String> uttscArgs = new LinkedList <String> ();
	public URL url = null;

	/**
	 * The token taken from SUN_SUNRAY_TOKEN, if set.
	 */
	public String token = null;

	/**
	 * If true, a desktop is picked automatically; cleared by -no-auto-login.
	 */
	public boolean autoPickDesktop = true;

	/**
	 * Whether the user name can be edited
	 */
	public boolean usernameEditable = true;


	/** Creates a new instance of Settings from the command line arguments.
	 */
	public Settings (String[] args) throws ClientException
	{
		// portSet stops the protocol default applied after the loop from overriding an explicit
		// -p.
		boolean portSet = false;
		// Kept local and applied only at the end, so -allow-username-editing works whether it
		// comes before or after -m.
		boolean allowUsernameEditing = false;
		int i;
		for (i=0; i<args.length;i++) 
		{
			if ("-http".equals(args[i])) 
			{
				protocol = Utils.HTTP_PROTOCOL;
			} 
			else if ("-https".equals(args[i])) 
			{
				protocol = Utils.HTTPS_PROTOCOL;
			} 
			else if ("-no-auto-login".equals(args[i])) 
			{
				autoPickDesktop = false;
			} 
			else if ("-allow-username-editing".equals(args[i])) 
			{	 
				allowUsernameEditing = true;
			} 
			else if ("-w".equals(args[i])) 
			{
				try 
				{
					// Reads one line from standard input as the password; a missing or empty line
					// fails. The ClientException thrown inside is caught by the generic handler
					// below and rethrown with the same message.
					BufferedReader reader = new BufferedReader (new InputStreamReader(System.in));
					String s = reader.readLine();
					if (s == null || s.equals("")) 
					{
						throw new  ClientException("Error reading in password");
					} 
					else 
					{
						password = s;
					}
					reader.close();
				} 
				catch (Exception ex) 
				{
					throw new ClientException("Error reading in password");
				}
			} 
			else if ("--".equals(args[i]))  // "--" ends the options; the rest is passed to uttsc
			{
				// Stepping past '--' before break makes the copy loop below start at the first
				// argument after it. Without '--', i ends at args.length and nothing is copied.
				i++;
				break;
			} 
			else if (i < args.length-1) 
			{

				if ("-s".equals(args[i]))
				{
					i++;            
					String name = args[i], ip = null;
					
					
					try		//	resolve the name to an IP address, else keep the name
					{
						// When lookup succeeds the server is stored as its resolved address;
						// otherwise the name as given is kept.
						InetAddress addr = InetAddress.getByName(name);
						ip = addr.getHostAddress();
					}
					catch(Exception ex)
					{
						ip = name;
					}
					
					
					server = ip;
				}
				else if ("-m".equals(args[i])) 
				{
					i++;
					username = args[i];
				} 
				else if ("-d".equals(args[i])) 
				{
					i++;
					domain = args[i];
				} 
				else if ("-uttsc".equals(args[i])) 
				{
					i++;
					uttsc = args[i];
				} 
				
				else if ("-t".equals(args[i])) 
				{
					try 
					{
						i++;
						timeOut = Integer.parseInt(args[i]);
					} 
					catch (NumberFormatException e) 
					{
						throw new ClientException(I18N.get("INVALID_TIMEOUT") + args[i]);
					}
				} 
				
				else if ("-p".equals(args[i])) 
				{
					try 
					{
						i++;
						port = Integer.parseInt(args[i]);
						portSet = true;
					} 
					catch (NumberFormatException e) 
					{
						throw new ClientException(I18N.get("INVALID_PORT_NUMBER") + args[i]);
					}
				}
			}

		}

		while(i < args.length) 
		{
			uttscArgs.add(args[i]);
			i++;
		}
		
		// The default follows the last protocol flag, so '-http -https' ends with HTTPS_PORT,
		// while '-p 8080' stays 8080 whatever the protocol.
		if (!portSet) 
		{
			if (Utils.HTTP_PROTOCOL.equals(protocol)) 
			{
				port = Utils.HTTP_PORT;
			} 
			else if (Utils.HTTPS_PROTOCOL.equals(protocol)) 
			{
				port = Utils.HTTPS_PORT;
			}
		}

		if (!Utils.empty(Utils.getEnv(Utils.SUN_RAY_TOKEN))) 
		{
			token = Utils.getEnv(Utils.SUN_RAY_TOKEN);
		}

		// Checked after parsing, which makes -s required.
		if (Utils.empty(server))
		{
			throw new ClientException(I18N.get("NO_VDM_SERVER_CONFIGURED")); 
		}

		try 
		{
			url = new URL(protocol, server, port, "/");
		} 
		catch (MalformedURLException e) 
		{
			throw new ClientException(I18N.get("INVALID_URL") + e.getMessage());
		}


		// A name given with -m locks the field unless -allow-username-editing was also given; with
		// no -m, editing stays allowed.
		if (!Utils.empty(username) && !allowUsernameEditing) 
		{
			usernameEditable = false;
		}
	}
}

/*
 * Receives a serialized Vector of packets from a client, passes each packet to the session's
 * GuaranteeSender, and replies with a serialized Vector of the packets the sender returns. The
 * reply also always carries one more packet, holding the session's queued events or an empty one.
 * The user session is found through the HTTP session's "XEUtil" attribute. Incoming objects are
 * limited by class name while they are read. GET requests take the same path, and both entry
 * points are synchronized on the servlet instance.
 */
package com.hp.mx.core.automation.appletsupport.server;

import com.hp.mx.core.automation.appletsupport.GuaranteeSender;
import com.hp.mx.core.automation.appletsupport.NetSupportPacket;
import com.hp.mx.portal.applet.utilities.XeJspUtil;
import com.hp.mx.portal.session.UserSession;
import com.hp.mx.utilities.DebugOutput;
import com.hp.mx.utilities.DebugSubsystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class MxNetInterfacePostByte extends HttpServlet 
{
	/**
	 * Shared default for Events; it is replaced by the queued items whenever a user session is
	 * found.
	 */
	protected static Vector empty = new Vector(0);
	public static final DebugSubsystem myDebug = DebugOutput.getDebugSubsystem( "Netsupport", "For the server to applet communications " ); 
	
	
	
	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
		{ 
            myDebug.log(1, "Got post serialized request ");
          
            Vector Events = empty;
            Vector Packets = new Vector(1);
            Object inputObj = null;
            UserSession session = null;
            OutputStream out = null;


			NetEventHandlerServer.touch();
			
			HttpSession curHttpSession = request.getSession();
			GuaranteeSender gs = null;
			
			if (curHttpSession != null)
			{
				XeJspUtil jspUtil = null;

				jspUtil = (XeJspUtil)curHttpSession.getAttribute("XEUtil");
				if ( jspUtil != null )
				{
					session = jspUtil.getUserSession();

					if( session == null )
					{
						myDebug.log(1, "ERROR no xe util has no session for post serialized data request ");
						// Returns without writing a response body.
						return;
					}

										
					session.touched();
					// The lock covers only the get-or-create of the session's sender, so it is
					// released before any packet processing.
					session.lock();

					gs = (GuaranteeSender)session.getNetsupport();
					if (gs==null)
					{ 
						myDebug.log(1, "Created new guarentee sender for this session ");
						gs = new GuaranteeSender(); 
						session.setNetsupport(gs);
					}

					session.unlock(); 

					try
					{
						ObjectInputStream objIn = new ObjectInputStream(request.getInputStream())
						{
							protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
							{
								// Each class in the stream, including element classes of the
								// Vector, must pass isPacketClassName or reading stops with
								// InvalidClassException.
								if (!isPacketClassName(desc.getName()))
								{
									throw new InvalidClassException(desc.getName(), "class not accepted in packet data");
								}
								return super.resolveClass(desc);
							}

							protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
							{
								// Dynamic proxies are rejected whatever interfaces they name.
								throw new InvalidClassException("proxy classes are not accepted in packet data");
							}
						};


						inputObj = objIn.readObject();
						Vector packets = (Vector) inputObj; 

						for (Enumeration e = packets.elements() ; e.hasMoreElements() ;)
						{
							NetSupportPacket packet = (NetSupportPacket)e.nextElement();

							Vector packetstosend = gs.receivedPacket(packet,session.getId(), session,false);

							for (int i=0;i<packetstosend.size();i++)
							{
								Packets.addElement(packetstosend.elementAt(i));
							}
						}

						objIn.close();
					} 
					catch (Exception e) 
					{
						// A rejected class, bad cast or read error is only logged. Packets already
						// collected are kept, and the reply is still sent.
						myDebug.log(2, "Exception occured processing packets. "+e);
					}


					Events = NetEventHandlerServer.NetHandler.getQueuedItems(session);


					// Exactly one trailing packet is added either way, so the reply is never an
					// empty Vector.
					if (Events.size()!=0)
					{
						NetSupportPacket packet = gs.sendingPacket(Events); 

						Packets.addElement(packet);
					}
					else
					{
						Packets.addElement(gs.buildEmpty()); 
						myDebug.log(15,"packets = 0"); 
					}

					out = response.getOutputStream();
					try
					{
						response.setContentType("application/octet-stream");

						// Serializing to a buffer first gives the byte count logged below before
						// anything reaches the client.
						ByteArrayOutputStream byteOut = new ByteArrayOutputStream( 8096 );		
						ObjectOutputStream objOut = new ObjectOutputStream( byteOut );

						objOut.writeObject(Packets);
						objOut.flush();

						byte[] dataToWrite = byteOut.toByteArray();

						out.write( dataToWrite );


						if (myDebug.check(15))
						{
							myDebug.log(15, "Wrote serialized data back. packet size " + Packets.size()+ " data size is "+dataToWrite.length);
						}
					}
					catch( Throwable t )
					{
						t.printStackTrace();
					} 

 
				}
				else
				{
		            myDebug.log(1, "ERROR no xe util bean for post serialized data request ");
				}
					
			}
			else
			{
                myDebug.log(1, "ERROR no session for post serialized data request ");
			}
		}

	/**
	 * Unwraps array names before matching. "[[Lcom.hp.mx.X;" gives dims 2 and char 'L', so the
	 * name becomes "com.hp.mx.X" and is accepted. "[I" is accepted as a primitive array, and "["
	 * alone is refused. Plain names pass if under com.hp.mx., one of two exact names, or java.*
	 * but not java.rmi.*.
	 */
	private static boolean isPacketClassName(String name)
	{
		int dims = 0;
		while (dims < name.length() && name.charAt(dims) == '[')
		{
			dims++;
		}
		if (dims > 0)
		{
			if (dims == name.length())
			{
				return false;
			}
			if (name.charAt(dims) != 'L')
			{
				return true;
			}
			name = name.substring(dims + 1, name.endsWith(";") ? name.length() - 1 : name.length());
		}
		return name.startsWith("com.hp.mx.")
			|| name.equals("com.hp.clustermonitor.cmx.DataViewerRequest")
			|| name.equals("com.hp.clustermonitor.cmx.CmxRequest")
			|| (name.startsWith("java.") && !name.startsWith("java.rmi."));
	}

	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException 
	{
		// GET bodies are read and answered exactly as POST.
		this.doPost(request, response);
	}

}

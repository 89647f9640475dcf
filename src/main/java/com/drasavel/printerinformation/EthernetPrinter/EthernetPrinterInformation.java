/*
 * Finds printers on the local network over SNMP on UDP port 161, and keeps each printer's address,
 * ports, description and optional credentials in public fields. listAllBroadcastAddresses supplies
 * the broadcast targets. For each target, listAllConnectedPrinterIPUsingBroadcastAddress
 * broadcasts one request and records every sender until a receive times out. It then asks each
 * sender for its description, and devices that give no reply or a malformed one are left out.
 */
package com.drasavel.printerinformation.EthernetPrinter;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

/**
 * Representing the printer information details.
 *
 */
public class EthernetPrinterInformation {
	public String ipAddress;
	public String sysDescription;
	public int tcpPort;
	public int udpPort;
	public String username;
	public String password;

	//Getting the System Object ID.
	private static byte[] gCommandSysObjectId = {0x30, 0x26, 0x02, 0x01, 0x00, 0x04, 0x06, 0x70, 0x75, 0x62, 0x6c, 0x69, 0x63, (byte)0xa0, 0x19, 0x02, 0x01, 0x03, 0x02, 0x01, 0x00, 0x02, 0x01, 0x00, 0x30, 0x0e, 0x30, 0x0c, 0x06, 0x08, 0x2b, 0x06, 0x01, 0x02, 0x01, 0x01, 0x02, 0x00, 0x05, 0x00};

	//Retrieve the System Description.
	private static byte[] gCommandSysDescription = {0x30, 0x26, 0x02, 0x01, 0x00, 0x04, 0x06, 0x70, 0x75, 0x62, 0x6c, 0x69, 0x63, (byte)0xa0, 0x19, 0x02, 0x01, 0x03, 0x02, 0x01, 0x00, 0x02, 0x01, 0x00, 0x30, 0x0e, 0x30, 0x0c, 0x06, 0x08, 0x2b, 0x06, 0x01, 0x02, 0x01, 0x01, 0x01, 0x00, 0x05, 0x00};

	public EthernetPrinterInformation(){
		ipAddress = "";
		tcpPort = 0;
		udpPort = 0;
	}

	public EthernetPrinterInformation(String ipAddress, String printMdlNm){
		this.ipAddress = ipAddress;
		this.sysDescription = printMdlNm;
	}

	public EthernetPrinterInformation(String ipAddress, int tcpPort, int udpPort){
		this.ipAddress = ipAddress;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
	}

	public EthernetPrinterInformation(String ipAddress, String username, String password, int tcpPort, int udpPort){
		this.ipAddress = ipAddress;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
		this.username = username;
		this.password = password;
	}

	public EthernetPrinterInformation(String ipAddress, String password, int tcpPort, int udpPort){
		this.ipAddress = ipAddress;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
		this.password = password;
	}

	public String getDetails(){
		return ipAddress+" : "+String.valueOf(tcpPort);
	}

	/**
	 * iTimeOut is in milliseconds and must be positive, because the first phase ends only when a
	 * receive times out. Each reply restarts that wait, and afterwards each device gets up to
	 * iTimeOut more for its description.
	 */
	public static List<EthernetPrinterInformation> listAllConnectedPrinterIPUsingBroadcastAddress(InetAddress inetAddress, int iTimeOut) throws IOException {
		// Scanning for Printer Infomation.

		DatagramSocket dgsocket = new DatagramSocket();
		List<EthernetPrinterInformation> ethernetPrinters = new ArrayList<>();
		List<InetAddress> printerAddressList = new ArrayList<>();
		dgsocket.setBroadcast(true);
		DatagramPacket pkgs = new DatagramPacket(gCommandSysObjectId, gCommandSysObjectId.length, inetAddress, 161);
		DatagramPacket rcvpkg;

		// Broadcasting the SNMP request for the System Object ID; every responder is collected.
		dgsocket.setSoTimeout(iTimeOut);
		dgsocket.send(pkgs);
		while(true) {
			rcvpkg = new DatagramPacket(new byte[0x80], 0x80);
			try {
				dgsocket.receive(rcvpkg);
			} catch (SocketTimeoutException e) {
				// This timeout catch is the loop's only exit: the description phase runs here and
				// then breaks out.
				for (InetAddress inerAddr : printerAddressList) {

					// Getting the System Description.
					dgsocket.setBroadcast(false);
					DatagramPacket descriptionRequest = new DatagramPacket(gCommandSysDescription, gCommandSysDescription.length, inerAddr, 161);
					DatagramPacket descriptionReply = new DatagramPacket(new byte[0x80], 0x80);

					// Send the request to the printer device.
					dgsocket.setSoTimeout(iTimeOut);
					dgsocket.send(descriptionRequest);
					try {
						// A device that does not answer within iTimeOut is skipped, and the loop
						// moves on to the next address.
						dgsocket.receive(descriptionReply);
					} catch (SocketTimeoutException timeoutException) {
						continue;
					}

					byte[] buffer = descriptionReply.getData();
					int received = descriptionReply.getLength();
					if (received < 40) {
						continue;
					}
					// Takes the text length from byte 39 and the text from byte 40 on; the byte is
					// signed, so lengths above 127 come out negative and are skipped. With 60
					// bytes received and 12 at byte 39, bytes 40 to 51 become the description,
					// while 25 would exceed the 20 bytes available and skip the device.
					int textlength = (int) buffer[39];
					if (textlength < 0 || textlength > received - 40) {
						continue;
					}
					byte[] printerData = new byte[textlength];
					System.arraycopy(buffer, 40, printerData, 0, textlength);
					String printerModel = new String(printerData, "UTF-8");
					ethernetPrinters.add(new EthernetPrinterInformation(inerAddr.getHostAddress(),printerModel));
				}
				break;
			}
			// Addresses are appended in arrival order and duplicates are kept, so a device that
			// answers twice is queried and listed twice.
			printerAddressList.add(rcvpkg.getAddress());
		}

		dgsocket.disconnect();
		dgsocket.close();
		return ethernetPrinters;
	}

	/**
	 * Collects the broadcast address of each interface that is up and is not loopback. Addresses
	 * without a broadcast, such as IPv6 ones, yield null and are filtered out, so the list is
	 * empty when none qualify.
	 */
	public static List<InetAddress> listAllBroadcastAddresses() throws SocketException {
		List<InetAddress> broadcastList = new ArrayList<>();
		Enumeration<NetworkInterface> interfaces
				= NetworkInterface.getNetworkInterfaces();

		while (interfaces.hasMoreElements()) {
			NetworkInterface networkInterface = interfaces.nextElement();

			if (networkInterface.isLoopback() || !networkInterface.isUp()) {
				continue;
			}

			networkInterface.getInterfaceAddresses().stream()
                .map(interfaceAddress -> interfaceAddress.getBroadcast())
                .filter(Objects::nonNull)
                .forEach(broadcastList::add);
		}
		return broadcastList;
	}

	/**
	 * The class does not implement Cloneable, so super.clone throws, and the catch builds the copy
	 * from the address and the two ports only.
	 */
	@Override
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new EthernetPrinterInformation(ipAddress, tcpPort, udpPort);
		}
	}
}

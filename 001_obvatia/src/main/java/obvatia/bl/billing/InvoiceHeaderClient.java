/*
 * Holds the client part of an invoice header as a persistent object: a linked Client, a room
 * number and three integer codes, each read and written through a plain getter and setter with no
 * checks or derived values.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.pwb.Client;

/**
 * Business object InvoiceHeaderClient.
 */
public class InvoiceHeaderClient extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer codes are stored as given; no range is enforced here, so any int, zero included, is
	 * accepted.
	 */
	private int clientInvoiceType;
	private int clientType;

	public int getClientInvoiceType() {
		return clientInvoiceType;
	}

	public void setClientInvoiceType(int clientInvoiceType) {
		this.clientInvoiceType = clientInvoiceType;
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	private Client client;

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	private int roomNumber;

	public int getRoomNumber() {
		return roomNumber;
	}

	public void setRoomNumber(int roomNumber) {
		this.roomNumber = roomNumber;
	}

	private int sendInvoiceTo;

	public int getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}
}

package com.freedompay.types;

/**
 * Stand-in for the FreedomPay Freeway SOAP type RequestMessage (outside payment gateway, not available here).
 */
public class RequestMessage {

	private BillTo billTo;
	private Card card;
	private CCAuthService ccAuthService;
	private CCCaptureService ccCaptureService;
	private ClientMetadata clientMetadata;
	private InvoiceHeader invoiceHeader;
	private ArrayOfItem items;
	private String merchantReferenceCode;
	private Pos pos;
	private PurchaseTotals purchaseTotals;
	private ShipFrom shipFrom;
	private ShipTo shipTo;
	private String storeId;
	private String terminalId;
	private TokenCreateService tokenCreateService;

	public BillTo getBillTo() {
		return billTo;
	}

	public void setBillTo(BillTo billTo) {
		this.billTo = billTo;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public CCAuthService getCcAuthService() {
		return ccAuthService;
	}

	public void setCcAuthService(CCAuthService ccAuthService) {
		this.ccAuthService = ccAuthService;
	}

	public CCCaptureService getCcCaptureService() {
		return ccCaptureService;
	}

	public void setCcCaptureService(CCCaptureService ccCaptureService) {
		this.ccCaptureService = ccCaptureService;
	}

	public ClientMetadata getClientMetadata() {
		return clientMetadata;
	}

	public void setClientMetadata(ClientMetadata clientMetadata) {
		this.clientMetadata = clientMetadata;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public ArrayOfItem getItems() {
		return items;
	}

	public void setItems(ArrayOfItem items) {
		this.items = items;
	}

	public String getMerchantReferenceCode() {
		return merchantReferenceCode;
	}

	public void setMerchantReferenceCode(String merchantReferenceCode) {
		this.merchantReferenceCode = merchantReferenceCode;
	}

	public Pos getPos() {
		return pos;
	}

	public void setPos(Pos pos) {
		this.pos = pos;
	}

	public PurchaseTotals getPurchaseTotals() {
		return purchaseTotals;
	}

	public void setPurchaseTotals(PurchaseTotals purchaseTotals) {
		this.purchaseTotals = purchaseTotals;
	}

	public ShipFrom getShipFrom() {
		return shipFrom;
	}

	public void setShipFrom(ShipFrom shipFrom) {
		this.shipFrom = shipFrom;
	}

	public ShipTo getShipTo() {
		return shipTo;
	}

	public void setShipTo(ShipTo shipTo) {
		this.shipTo = shipTo;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public TokenCreateService getTokenCreateService() {
		return tokenCreateService;
	}

	public void setTokenCreateService(TokenCreateService tokenCreateService) {
		this.tokenCreateService = tokenCreateService;
	}
}

/*
 * Checks ProcessCreditCardTransactionFreedomPay against a FreewayService whose reply each test
 * sets with setResponder. The default null responder yields a decline, and after each test the
 * responder is set back to null. start() seeds one plant with address zip 2000, customer 100 at
 * zip 1000, invoice 5001 of 40 with pending card transaction 700, and plant processes 20 (p157)
 * and 21 (p161). Tests call the gateway bean directly (processNewCard, processPaymentWithCard) or
 * through runPlantProcess, then check CREDITCARDTRANSACTION STATUS. The expected values are 3
 * after a decline and 2 after an approval. Gateway replies that tests must inspect leave the
 * responder lambda through an AtomicReference, since a lambda can only capture effectively final
 * locals.
 */
package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.freedompay.types.CCAuthReply;
import com.freedompay.types.FreewayService;
import com.freedompay.types.ReplyMessage;
import com.freedompay.types.TokenCreateReply;
import com.freedompay.types.TokenInformation;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.billing.ProcessCreditCardTransactionElectronicPayment.Amount;
import obvatia.bl.customer.CustomerCreditCard;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantMgr;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dto.ws.freedompay.BillToCustomerDTO;
import obvatia.dto.ws.freedompay.ResponseDTO;

/**
 * Credit-card payments through FreedomPay: a new card is declined by the gateway unless
 * the gateway approves it, which gives the card its token; so is a payment of an invoice with a
 * card, which the gateway's approval marks paid; an approved scheduled payment (p157) is applied to its invoice.
 */
class FreedomPayTest {

	@BeforeAll
	static void start() throws Exception {
		// Started first so the seeded rows and the processes have a server.
		TestServer.start(FreedomPayTest.class);
		// Transaction 700 carries amount 40 and STATUS 1 for invoice 5001 and customer 100, and
		// payInvoice loads it. The plant address (zip 2000) is what the gateway request must carry
		// as ship-from.
		BillingData.settings(FreedomPayTest.class, "insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (101, 'Mill 1', 'Town', '2000')",
				"insert into PLANT (PLANT_ID, CODE, ADDRESS_ID) values (1, 'P1', 101)",
				"insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID) values (1, 'BU1', 1)",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (900, 1, 'CREDITCARDHOST', 'https://freeway.invalid/')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (901, 1, 'CASHAPPLEARLYPAYDISCOUNT', '0')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (902, 1, 'MAXDISCOUNTCASHAPPL', '0.0')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, VALUE) values (903, 1, 'GROUPELECTRONICPAYMENTS', '0')",
				"insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (1, 'EUR', 2, 2)",
				"insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (100, 'Quay 1', 'Bay', '1000')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID, CURRENCY_ID) values (100, 100, 'Hotel Bay', 100, 1, 100, 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DEBTOR_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT,"
						+ " CURRENCY_ID, DOCUMENTTYPE, INVOICETYPE) values (5001, 7001, 100, 100, date '2026-03-02', 1, 40, 40, 1, 1, 1)",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, AMOUNT, BILLEDQTY, PRICE) values (6001, 5001, 40, 4, 10)",
				"insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, AMOUNT, STATUS, INVOICEHEADER_ID, BUSINESSUNIT_ID, CUSTOMER_ID)"
						+ " values (700, 40, 1, 5001, 1, 100)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (157, 'Take scheduled card payments')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (20, 'Y', 1, 157, 0, 60, 1)",
				"insert into PROCESS (PROCESS_ID, DESCRIPTION) values (161, 'Automatic settlement')",
				"insert into PLANTPROCESS (PLANTPROCESS_ID, ACTIVE, PLANT_ID, PROCESS_ID, STATUS, FREQUENCY, SYSTEMUSER_ID) values (21, 'Y', 1, 161, 0, 60, 1)",
				// the AR transaction types: settlement's debits, payments, adjustments, write-offs
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (90, 'INV', 'D', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (91, 'PAY', 'C', 1)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (92, 'FIN', 'D', 2)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (93, 'DADJ', 'D', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (94, 'CADJ', 'C', 4)",
				"insert into ARTRANSACTIONTYPE (ARTRANSACTIONTYPE_ID, CODE, DEBITCREDIT, TYPENUMBER) values (95, 'WO', 'C', 5)");
		BillingData.statuses(FreedomPayTest.class);
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@AfterEach
	void gatewayDeclinesAgain() {
		// Without this reset, an approving responder from one test would still answer in the next,
		// and the "declined by default" tests would fail.
		FreewayService.setResponder(null);
	}

	/**
	 * Builds a tokenless VISA card for customer 100, default business unit 1 and zip 1000, and
	 * sends it to the gateway as a new card.
	 */
	private static ResponseDTO newCard() throws Exception {
		BillToCustomerDTO customer = new BillToCustomerDTO();
		customer.setCustomerID(100);
		customer.setCustomerNumber(100);
		customer.setCustomerDefaultBUID(1);
		customer.setCustomerZipCode("1000");
		CustomerCreditCard card = new CustomerCreditCard();
		card.setCardType(CustomerCreditCard.CardType.VISA);
		return Main.getBean(ProcessCreditCardTransactionFreedomPay.class).processNewCard(customer, card);
	}

	@Test
	void newCardIsDeclinedByDefault() throws Exception {
		// The responder is null, so the gateway declines.
		ResponseDTO response = newCard();

		assertNotNull(response.getProcStatusMessage());
		assertNull(response.getCustomerCreditCard().getToken());
		// The test reads new-card transactions as those with IDs below 700, under every seeded
		// one. Taking max means this stays 3 only if no new-card transaction has a higher status;
		// an approved one has status 2.
		assertEquals(3, number("select max(STATUS) from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID < 700"));
		// the card's transaction is of the customer, in the column the card payments read
		assertEquals(100, number("select max(CUSTOMER_ID) from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID < 700"));
	}

	@Test
	void approvedNewCardGetsItsToken() throws Exception {
		// An ACCEPT with reason code 100 that carries a token; the token is what should end up on
		// the card.
		FreewayService.setResponder(request -> {
			ReplyMessage reply = new ReplyMessage();
			reply.setDecision("ACCEPT");
			reply.setReasonCode(BigInteger.valueOf(100));
			reply.setRequestID("REQ-1");
			CCAuthReply auth = new CCAuthReply();
			auth.setAuthorizationCode("A1");
			auth.setAuthorizedDateTime("2026-03-02T10:00:00.0000000Z");
			reply.setCcAuthReply(auth);
			TokenCreateReply tokenReply = new TokenCreateReply();
			tokenReply.setRequestDateTime("2026-03-02T10:00:00.0000000Z");
			reply.setTokenCreateReply(tokenReply);
			TokenInformation token = new TokenInformation();
			token.setToken("TOK-42");
			token.setCardExpirationMonth("12");
			token.setCardExpirationYear("2029");
			token.setTokenExpiration("2029-12-31T00:00:00.0000000Z");
			token.setAccountNumberMasked("4111XXXXXXXX1111");
			reply.setTokenInformation(token);
			return reply;
		});

		ResponseDTO response = newCard();

		// The token comes from the reply's TokenInformation, not from the card that was sent.
		assertEquals("TOK-42", response.getCustomerCreditCard().getToken());
		// The transaction is found by TXREFNUM, which the code fills from the reply's request ID
		// REQ-1.
		assertEquals(2, number("select STATUS from CREDITCARDTRANSACTION where TXREFNUM = 'REQ-1'"));
	}

	private static ResponseDTO payInvoice() throws Exception {
		ProcessCreditCardTransactionFreedomPay freedomPay = Main.getBean(ProcessCreditCardTransactionFreedomPay.class);
		// Loads the seeded transaction 700 so its invoice, business unit and customer are known
		// before the charge.
		CreditCardTransaction cct = new CreditCardTransaction(700);
		freedomPay.loadInfoCreditCardTransaction(cct);
		CustomerCreditCard card = new CustomerCreditCard(100);
		card.setCardType(CustomerCreditCard.CardType.VISA);
		card.setToken("TOK-42");
		// CHARGE and TOTAL are both 40, the full invoice amount of 5001.
		Map<Amount, Double> amount = new EnumMap<>(Amount.class);
		amount.put(Amount.CHARGE, 40d);
		amount.put(Amount.TOTAL, 40d);
		return freedomPay.processPaymentWithCard(cct, card, amount);
	}

	@Test
	void paymentIsDeclinedByDefault() throws Exception {
		ResponseDTO response = payInvoice();

		assertNotNull(response.getProcStatusMessage());
		// The decline is saved on transaction 700 itself as STATUS 3.
		assertEquals(3, number("select STATUS from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 700"));
	}

	@Test
	void approvedPaymentIsMarkedPaid() throws Exception {
		// Captures the ship-from postal code out of the request.
		AtomicReference<String> shipFrom = new AtomicReference<>();
		FreewayService.setResponder(request -> {
			shipFrom.set(request.getShipFrom().getPostalCode());
			ReplyMessage reply = new ReplyMessage();
			reply.setDecision("ACCEPT");
			reply.setReasonCode(BigInteger.valueOf(100));
			reply.setRequestID("REQ-2");
			CCAuthReply auth = new CCAuthReply();
			auth.setAuthorizationCode("A2");
			auth.setAuthorizedDateTime("2026-03-02T10:00:00.0000000Z");
			// Echoes the requested charge back as the authorised amount, so the reply approves
			// exactly what was asked; response.getAmount() is expected to be 40 below.
			auth.setAmount(request.getPurchaseTotals().getChargeAmount());
			reply.setCcAuthReply(auth);
			TokenInformation token = new TokenInformation();
			token.setCardExpirationMonth("12");
			token.setCardExpirationYear("2029");
			token.setAccountNumberMasked("4111XXXXXXXX1111");
			reply.setTokenInformation(token);
			return reply;
		});

		ResponseDTO response = payInvoice();

		// A null status message means approval.
		assertNull(response.getProcStatusMessage());
		assertEquals(40d, response.getAmount());
		// 2000 is the zip of the plant's address 101, not the customer's 1000, so ship-from is
		// taken from the plant.
		assertEquals("2000", shipFrom.get());
		// Both the request ID and the authorisation code are saved on the approved transaction.
		assertEquals(2, number("select STATUS from CREDITCARDTRANSACTION where TXREFNUM = 'REQ-2' and AUTHORIZATIONCODE = 'A2'"));
	}

	/** Process 157 sends the plant's pending card payments of settled invoices; the gateway declines them. */
	@Test
	void scheduledPaymentsAreSentAndDeclined() throws Exception {
		// Invoice 5010 of 40, due 2026-03-31, is added for a route customer. Plant process 21 then
		// settles it, because p157 only sends card payments of settled invoices.
		BillingData.routeCustomer(FreedomPayTest.class);
		BillingData.settings(FreedomPayTest.class, BillingData.routeInvoice(5010, 40, "2026-03-31"));
		TestServer.runPlantProcess(21);
		// Customer 200 gets payment type 2 and card token TOK-7, and pending transaction 701 of 40
		// is added for invoice 5010.
		BillingData.settings(FreedomPayTest.class, "update CUSTOMER set PAYMENTTYPE = 2 where CUSTOMER_ID = 200",
				"insert into CUSTOMERCREDITCARD (CUSTOMERCREDITCARD_ID, CARDTYPE, CARDEXPIRYYEAR, CARDEXPIRYMONTH, TOKEN) values (200, 'V', 2099, 12, 'TOK-7')",
				"insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, AMOUNT, STATUS, INVOICEHEADER_ID, BUSINESSUNIT_ID, CUSTOMER_ID)"
						+ " values (701, 40, 1, 5010, 1, 200)");

		// No responder is set yet, so p157's request for 701 is declined.
		TestServer.runPlantProcess(20);

		assertEquals(3, number("select STATUS from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 701"));
		// The decline reason is saved in PROCSTATUSMESSAGE.
		assertEquals(1, number("select count(*) from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 701 and PROCSTATUSMESSAGE like '%REJECT%'"));

		// approved, the payment is posted in a new remit batch (numbered by the business unit's sequence) and applied to the invoice
		BillingData.settings(FreedomPayTest.class, "insert into STATUS (STATUS_ID, CODE, DESCRIPTION, STATUSTYPE) values (11, '1', 'Open', 'RB')",
				"insert into STATUS (STATUS_ID, CODE, DESCRIPTION, STATUSTYPE) values (12, '2', 'Completed', 'RB')",
				"insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, AMOUNT, STATUS, INVOICEHEADER_ID, BUSINESSUNIT_ID, CUSTOMER_ID) values (702, 40, 1, 5010, 1, 200)");
		PlantMgr plantMgr = Main.getBean(PlantMgr.class);
		// Gives business unit 1 a SEQ_REMITBATCH sequence from 1 to 9999, which numbers the remit
		// batch the approved payment is posted in.
		plantMgr.createSequenceAndUpdateBU("SEQ_REMITBATCH", 1, 9999, (BusinessUnit) plantMgr.getBusinessUnitInfo(1));
		FreewayService.setResponder(request -> {
			ReplyMessage reply = new ReplyMessage();
			reply.setDecision("ACCEPT");
			reply.setReasonCode(BigInteger.valueOf(100));
			reply.setRequestID("REQ-3");
			CCAuthReply auth = new CCAuthReply();
			auth.setAuthorizationCode("A3");
			auth.setAuthorizedDateTime("2026-03-02T10:00:00.0000000Z");
			auth.setAmount(request.getPurchaseTotals().getChargeAmount());
			reply.setCcAuthReply(auth);
			TokenInformation token = new TokenInformation();
			token.setAccountNumberMasked("4111XXXXXXXX1111");
			reply.setTokenInformation(token);
			return reply;
		});

		// The responder now approves, so p157 charges 702; 701 keeps its status 3 from the first
		// run.
		TestServer.runPlantProcess(20);

		assertEquals(2, number("select STATUS from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 702"));
		// The cash applications against invoice 5010's debit add up to 40, which means the whole
		// invoice was paid by 702.
		assertEquals(40, number("select sum(CA.AMOUNT) from CASHAPPLICATION CA, ARTRANSACTION AR where AR.ARTRANSACTION_ID = CA.DEBITARTRANSACTION_ID and AR.INVOICEHEADER_ID = 5010"));
	}

	/** A settled invoice paid by a cash application but for 10, which is written off, leaves nothing for p157 to charge. */
	@Test
	void invoicePaidAndWrittenOffIsNotChargedToTheCard() throws Exception {
		// Customer 500 pays by card (payment type 2) with token TOK-5, and its invoice 5501 of 400
		// on route control 5000 is due 2026-03-31.
		BillingData.settings(FreedomPayTest.class, "insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (500, 'Quay 5', 'Bay', '5000')",
				"insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, DEFAULTBUSINESSUNIT_ID, VISITADDRESS_ID, CURRENCY_ID, PAYMENTTYPE)"
						+ " values (500, 500, 'Hostel', 500, 1, 500, 1, 2)",
				"insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE) values (5, 'LINEN')",
				"insert into INVOICELINETYPE (INVOICELINETYPE_ID, DESCRIPTION, TYPE, TURNOVERGROUP_ID) values (5, 'Wash', 2, 5)",
				"insert into DEPARTMENT (DEPARTMENT_ID, ACTIVE, CUSTOMER_ID, DEPARTMENTNUMBER) values (510, 'Y', 500, 1)",
				"insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, ACTIVE, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (520, 'Y', 510, 1)",
				"insert into CUSTOMERCREDITCARD (CUSTOMERCREDITCARD_ID, CARDTYPE, CARDEXPIRYYEAR, CARDEXPIRYMONTH, TOKEN) values (500, 'V', 2099, 12, 'TOK-5')",
				"insert into ROUTE (ROUTE_ID, CODE, DESCRIPTION, ROUTENUMBER, PLANT_ID) values (5, 'R5', 'Bay', 15, 1)",
				"insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNSTATUS, SETTLEMENTSTATUS)"
						+ " values (5000, 5, 1, date '2026-03-02', date '2026-03-02', 2, 1)",
				"insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICENUMBER, CUSTOMER_ID, DEBTOR_ID, INVOICEDATE, INVOICEBUSINESSUNIT_ID, TOTALAMOUNTEXCLVAT, PAYTHISAMOUNT, CREDITED,"
						+ " CURRENCY_ID, STATUS_ID, DOCUMENTTYPE, INVOICETYPE, ROUTECONTROL_ID, PAYMENTTERMSDUEDATE) values (5501, 7501, 500, 500, date '2026-03-02', 1, 400, 400, 0, 1, 1, 1, 1,"
						+ " 5000, date '2026-03-31')",
				"insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, INVOICELINETYPE_ID, AMOUNT, BILLEDQTY, PRICE, EXTEND, TURNOVERGROUP_ID) values (6501, 5501, 5, 400, 40, 10, 'Y', 5)");
		// Settlement posts the debit for 5501 before the payment is applied to it.
		TestServer.runPlantProcess(21);
		Transaction t = Transaction.begin();
		// the payment of 390 the user enters and applies to the debit, the rest written off
		BillingData.sql("insert into ARTRANSACTION (ARTRANSACTION_ID, BILLTOCUSTOMER_LINK_ID, ARTRANSACTIONTYPE_ID, DEBITCREDIT, AMOUNT, CURRENCY_ID, ARTRANSACTIONDATE, ISOPEN_YN,"
						+ " BUSINESSUNIT_ID) values (5802, 500, 91, 'C', 390, 1, date '2026-04-02', 'Y', 1)",
				"update ARTRANSACTION set APPLIEDAMOUNT = 390, WRITEOFF_ID = 95 where INVOICEHEADER_ID = 5501 and DEBITCREDIT = 'D'");
		long debit = (long) number("select ARTRANSACTION_ID from ARTRANSACTION where INVOICEHEADER_ID = 5501 and DEBITCREDIT = 'D'");
		Main.getBean(BillingService.class).applyCash(new java.util.ArrayList<>(java.util.List.of(new ARTransaction(debit))), 5802, 0, false,
				java.sql.Date.valueOf("2026-04-02"), (byte) 1);
		// Pending card transaction 751 of 400 is committed together with the cash application, so
		// p157 sees both.
		BillingData.sql("insert into CREDITCARDTRANSACTION (CREDITCARDTRANSACTION_ID, AMOUNT, STATUS, INVOICEHEADER_ID, BUSINESSUNIT_ID, CUSTOMER_ID) values (751, 400, 1, 5501, 1, 500)");
		t.end(true);
		AtomicReference<String> charged = new AtomicReference<>();
		// Records any charge amount sent to the gateway; returning null would be a reply without a
		// decision.
		FreewayService.setResponder(request -> {
			charged.set(request.getPurchaseTotals().getChargeAmount());
			return null;
		});

		TestServer.runPlantProcess(20);

		// Still null, so p157 never sent a request for 751.
		assertNull(charged.get());
		// Status 4 is what 751 gets when there is nothing left to charge.
		assertEquals(4, number("select STATUS from CREDITCARDTRANSACTION where CREDITCARDTRANSACTION_ID = 751"));
	}
}

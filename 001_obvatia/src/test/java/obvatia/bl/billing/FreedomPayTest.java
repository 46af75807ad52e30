package obvatia.bl.billing;

import static obvatia.bl.billing.BillingData.number;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigInteger;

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
import obvatia.bl.customer.CustomerCreditCard;
import obvatia.bl.session.AppServer;
import obvatia.dto.ws.freedompay.BillToCustomerDTO;
import obvatia.dto.ws.freedompay.ResponseDTO;

/**
 * Credit-card payments through FreedomPay (job 35): a new card is declined by the gateway unless
 * the gateway approves it, which gives the card its token.
 */
class FreedomPayTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start(FreedomPayTest.class);
		BillingData.settings(FreedomPayTest.class, "insert into PLANT (PLANT_ID, CODE) values (1, 'P1')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, SETTINGVALUE) values (900, 1, 'CREDITCARDHOST', 'https://freeway.invalid/')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, SETTINGVALUE) values (901, 1, 'CASHAPPLEARLYPAYDISCOUNT', '0')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, SETTINGVALUE) values (902, 1, 'MAXDISCOUNTCASHAPPL', '0.0')",
				"insert into SYSTEMSETTING (SYSTEMSETTING_ID, PLANT_ID, NAME, SETTINGVALUE) values (903, 1, 'GROUPELECTRONICPAYMENTS', '0')");
		BillingData.session();
	}

	@AfterAll
	static void stop() {
		AppServer.endNestedSession();
		TestServer.stop();
	}

	@AfterEach
	void gatewayDeclinesAgain() {
		FreewayService.setResponder(null);
	}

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
		ResponseDTO response = newCard();

		assertNotNull(response.getProcStatusMessage());
		assertNull(response.getCustomerCreditCard().getToken());
		assertEquals(3, number("select max(STATUS) from CREDITCARDTRANSACTION"));
	}

	@Test
	void approvedNewCardGetsItsToken() throws Exception {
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

		assertEquals("TOK-42", response.getCustomerCreditCard().getToken());
		assertEquals(2, number("select STATUS from CREDITCARDTRANSACTION where TXREFNUM = 'REQ-1'"));
	}
}

package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCreditCard;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomerCreditCard;
import obvatia.dal.customer.IPDResponseCodeTranslation;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dto.ws.freedompay.BillToCustomerDTO;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.dto.ws.freedompay.ResponseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebAccessibilityException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.ws.freedompay.dto.FreedomPayCCTransactionsInfo;
import obvatia.ws.freedompay.wsclient.FreedomPayWSClient;
import obvatia.ws.util.SOAPLoggingHandler;

import com.freedompay.types.ArrayOfItem;
import com.freedompay.types.BillTo;
import com.freedompay.types.CCAuthService;
import com.freedompay.types.CCCaptureService;
import com.freedompay.types.Card;
import com.freedompay.types.ClientMetadata;
import com.freedompay.types.Pos;
import com.freedompay.types.PurchaseTotals;
import com.freedompay.types.ReplyMessage;
import com.freedompay.types.RequestMessage;
import com.freedompay.types.ShipFrom;
import com.freedompay.types.ShipTo;
import com.freedompay.types.TokenCreateService;
import com.freedompay.types.TokenInformation;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessCreditCardTransactionFreedomPay extends ProcessCreditCardTransactionElectronicPayment {

   private static final String DECISION_ACCEPT = "ACCEPT";
   private static final int REASON_CODE_OK = 100;
   private static final String NEW_LINE = "\n";
   private static final String SPACE = " ";

   private ABSResourceBundle resCreditCardPayment = ABSResourceBundle.getBundle("CreditCardPayment_Res");

   private IPDResponseCodeTranslation pdResponseCodeTranslation;
   private IPDWebServiceLog pdWebServiceLog;
   private IPDCustomerCreditCard pdCustomerCreditCard;
   private IPDInvoiceLine pdInvoiceLine;
   private IPDCountry pdCountry;
   private IPDAddress pdAddress;

   private boolean manualPayment;
   /**
    * 1 enables grouped electronic payments for the plant; any other value processes each
    * transaction on its own.
    */
   private int ssGROUPELECTRONICPAYMENTS;

   /**
    * The function used for identifying the Freedom Pay service that was called prior to hitting Freedom Pay WS.
    *
    */
   private static enum WebServiceLogFunction {
      NEW_CARD("Freedom Pay New Card"),
      TEST_CARD("Freedom Pay Test Card"),
      PAYMENT("Freedom Pay Payment");

      private String title;

      private WebServiceLogFunction(String title) {
         this.title = title;
      }

      public String getTitle() {
         return title;
      }

   }

   @PostConstruct
   public void init() throws ServerArchipelException {
      // The grouping setting is read once per instance from the session's plant; the prototype
      // scope gives each use its own value.
      ssGROUPELECTRONICPAYMENTS = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "GROUPELECTRONICPAYMENTS");
   }

   /**
    * Processes a new credit card using Freedom Pay.
    *
    * @param billToCustomerDTO data about the customer
    * @param customerCreditCard the new credit card
    * @return a response DTO containing the status of the response and the customer credit card info received from Freedom Pay
    * @throws ServerArchipelException if any error occurs
    */
   public ResponseDTO processNewCard(BillToCustomerDTO billToCustomerDTO, CustomerCreditCard customerCreditCard)
      throws ServerArchipelException {
      ResponseDTO responseDTO = null;
      try {
         CreditCardTransaction creditCardTransaction = createCreditCardTransaction(billToCustomerDTO);

         // Calls go through self(this) so the REQUIRES_NEW annotation on callFreewayService takes
         // effect; a direct call would bypass the proxy and run in the caller's transaction.
         ReplyMessage replyMessage = self(this).callFreewayService(
            buildRequestMessageForAuthorizationTransaction(billToCustomerDTO, customerCreditCard, creditCardTransaction.getID(), customerCreditCard.getCardType().getTitle()),
            buildLoggingDataDTO(billToCustomerDTO.getCustomerNumber(), creditCardTransaction.getID(), WebServiceLogFunction.NEW_CARD.getTitle())
         );

         String procStatusMessage = null;
         if (DECISION_ACCEPT.equals(replyMessage.getDecision())) {
            // The card type code rather than the title is stored as the card brand.
            updateCreditCardTransactionWhenSuccess(creditCardTransaction, replyMessage, customerCreditCard.getCardType().getCode());
            // new credit card was added to system
            TokenInformation tokenInformation = replyMessage.getTokenInformation();
            customerCreditCard.setToken(tokenInformation.getToken());
            // The expiry fields arrive as strings and are parsed to int; a non-numeric value
            // throws and is handled by the catch below.
            customerCreditCard.setCardExpiryMonth(Integer.parseInt(tokenInformation.getCardExpirationMonth()));
            customerCreditCard.setCardExpiryYear(Integer.parseInt(tokenInformation.getCardExpirationYear()));
            // Token dates use seven fractional digits and an offset; parseDate keeps only the
            // local date of that offset.
            customerCreditCard.setTokenCreateDate(parseDate(replyMessage.getTokenCreateReply().getRequestDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSX"));
            customerCreditCard.setTokenExpiryDate(parseDate(tokenInformation.getTokenExpiration(), "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSX"));
            customerCreditCard.setMaskedCardNumber(tokenInformation.getAccountNumberMasked());
         } else {
            // new credit card was rejected
            procStatusMessage = updateCreditCardTransactionWhenError(creditCardTransaction, replyMessage, NEW_LINE, null);
         }

         updateWebServiceLog(creditCardTransaction.getID(), replyMessage.getDecision(), procStatusMessage);
         responseDTO = new ResponseDTO(customerCreditCard, procStatusMessage);
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      }
      return responseDTO;
   }

   /**
    * Processes a test credit card using Freedom Pay.
    *
    * @param billToCustomerDTO data about the customer
    * @param customerCreditCard the new credit card
    * @return a response DTO containing the status of the response and the customer credit card info received from Freedom Pay
    * @throws ServerArchipelException if any error occurs
    */
   public ResponseDTO processTestCard(BillToCustomerDTO billToCustomerDTO, CustomerCreditCard customerCreditCard)
      throws ServerArchipelException {
      ResponseDTO responseDTO = null;
      try {
         CreditCardTransaction creditCardTransaction = createCreditCardTransaction(billToCustomerDTO);

         ReplyMessage replyMessage = self(this).callFreewayService(
            buildRequestMessageForTestCardTransaction(billToCustomerDTO, customerCreditCard, creditCardTransaction.getID(), customerCreditCard.getCardType().getTitle()),
            buildLoggingDataDTO(billToCustomerDTO.getCustomerNumber(), creditCardTransaction.getID(), WebServiceLogFunction.TEST_CARD.getTitle())
         );

         String procStatusMessage = null;
         if (DECISION_ACCEPT.equals(replyMessage.getDecision())) {
            // test was successful
            updateCreditCardTransactionWhenSuccess(creditCardTransaction, replyMessage, customerCreditCard.getCardType().getCode());
            // replace token if the case
            TokenInformation tokenInformation = replyMessage.getTokenInformation();
            // A new token is adopted only when the flag is exactly "Y"; any other value keeps the
            // stored token.
            if ((tokenInformation.getNewToken() != null) && ("Y".equals(tokenInformation.getNewToken()))) {
               readNewTokenInformation(customerCreditCard, replyMessage, tokenInformation);
            }
            customerCreditCard.setCardExpiryMonth(Integer.parseInt(tokenInformation.getCardExpirationMonth()));
            customerCreditCard.setCardExpiryYear(Integer.parseInt(tokenInformation.getCardExpirationYear()));
            customerCreditCard.setMaskedCardNumber(tokenInformation.getAccountNumberMasked());
         } else {
            // test failed
            procStatusMessage = updateCreditCardTransactionWhenError(creditCardTransaction, replyMessage, NEW_LINE, null);
         }

         updateWebServiceLog(creditCardTransaction.getID(), replyMessage.getDecision(), procStatusMessage);
         responseDTO = new ResponseDTO(customerCreditCard, procStatusMessage);
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      }
      return responseDTO;
   }

   /**
    * Processes a payment with a credit card using Freedom Pay.
    *
    * @param creditCardTransaction the credit card transaction for which the payment is created
    * @param customerCreditCard the customer's credit card that will be used when issuing the payment
    * @return a response DTO containing the status of the response and the customer credit card info received from Freedom Pay
    * @throws ServerArchipelException if any error occurs
    */
   public ResponseDTO processPaymentWithCard(CreditCardTransaction creditCardTransaction, CustomerCreditCard customerCreditCard, Map<Amount, Double> amountToPay)
      throws ServerArchipelException {
      ResponseDTO responseDTO = null;
      try {
         ReplyMessage replyMessage = self(this).callFreewayService(
            buildRequestMessageForPaymentTransaction(creditCardTransaction, customerCreditCard.getToken(), customerCreditCard.getCardType().getTitle(), customerCreditCard.getMaskedCardNumber(), amountToPay),
            buildLoggingDataDTO(creditCardTransaction.getCustomer().getNumber(), creditCardTransaction.getID(), WebServiceLogFunction.PAYMENT.getTitle())
         );
         String accountNumberMasked = "";
         String procStatusMessage = null;
         double amount = 0d;
         if (DECISION_ACCEPT.equals(replyMessage.getDecision())) {
            TokenInformation tokenInformation = replyMessage.getTokenInformation();
            // The response message is the masked number followed by month and year, e.g. "XXXX1234
            // 12 / 2027".
            creditCardTransaction.setRespCodeMessage(tokenInformation.getAccountNumberMasked() + SPACE + tokenInformation.getCardExpirationMonth() + " / " + tokenInformation.getCardExpirationYear());

            updateCreditCardTransactionWhenSuccess(creditCardTransaction, replyMessage, customerCreditCard.getCardType().getCode());

            // The replaced token is stored right away so later payments use it even though this
            // transaction continues.
            if ((tokenInformation.getNewToken() != null) && ("Y".equals(tokenInformation.getNewToken()))) {
               readNewTokenInformation(customerCreditCard, replyMessage, tokenInformation);
               pdCustomerCreditCard.store(customerCreditCard);
            }
            accountNumberMasked = tokenInformation.getAccountNumberMasked();
            // The amount reported as charged is the one the auth reply returns, not the requested
            // amount.
            amount = Double.valueOf(replyMessage.getCcAuthReply().getAmount());
         } else {
            // Payment errors use a space separator so the message stays on one line; card setup
            // uses new lines.
            procStatusMessage = updateCreditCardTransactionWhenError(creditCardTransaction, replyMessage, SPACE, null);
         }
         updateWebServiceLog(creditCardTransaction.getID(), replyMessage.getDecision(), procStatusMessage);
         responseDTO = new ResponseDTO(customerCreditCard, procStatusMessage);
         responseDTO.setAccountNumberMasked(accountNumberMasked);
         responseDTO.setAmount(amount);
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      }
      return responseDTO;
   }
   
   public ResponseDTO processGroupedPaymentWithCard(List<CreditCardTransaction> creditCardTransactions, CustomerCreditCard customerCreditCard, FreedomPayCCTransactionsInfo groupedCCTsInfo)
           throws ServerArchipelException {
      ResponseDTO responseDTO = null;
      try {
         CreditCardTransaction headerCCT = findMainCreditCardTransaction(creditCardTransactions);
         ReplyMessage replyMessage = self(this).callFreewayService(
            buildRequestMessageForGroupedPaymentTransaction(creditCardTransactions, customerCreditCard.getToken(), customerCreditCard.getCardType().getTitle(), customerCreditCard.getMaskedCardNumber(), groupedCCTsInfo),
            buildLoggingDataDTO(headerCCT.getCustomer().getNumber(), headerCCT.getID(), WebServiceLogFunction.PAYMENT.getTitle())
         );
         String accountNumberMasked = "";
         String procStatusMessage = null;
         double amount = 0d;
         if (DECISION_ACCEPT.equals(replyMessage.getDecision())) {
            TokenInformation tokenInformation = replyMessage.getTokenInformation();
            for (CreditCardTransaction cct : creditCardTransactions) {
               // Every grouped transaction gets the same response message and success update from
               // the single reply.
               cct.setRespCodeMessage(tokenInformation.getAccountNumberMasked() + SPACE + tokenInformation.getCardExpirationMonth() + " / " + tokenInformation.getCardExpirationYear());
               updateCreditCardTransactionWhenSuccess(cct, replyMessage, customerCreditCard.getCardType().getCode());
            }
            if ((tokenInformation.getNewToken() != null) && ("Y".equals(tokenInformation.getNewToken()))) {
               readNewTokenInformation(customerCreditCard, replyMessage, tokenInformation);
               pdCustomerCreditCard.store(customerCreditCard);
            }
            accountNumberMasked = tokenInformation.getAccountNumberMasked();
            amount = Double.valueOf(replyMessage.getCcAuthReply().getAmount());
         } else {
            // On rejection the header and the grouped list are passed so the persistence layer can
            // update all members together.
            procStatusMessage = updateCreditCardTransactionWhenError(headerCCT, replyMessage, SPACE, creditCardTransactions);
         }
         // The log entry is keyed by the header ID because the request was logged under that ID.
         updateWebServiceLog(headerCCT.getID(), replyMessage.getDecision(), procStatusMessage);

         responseDTO = new ResponseDTO(customerCreditCard, procStatusMessage);
         responseDTO.setAccountNumberMasked(accountNumberMasked);
         responseDTO.setAmount(amount);
      } catch (Exception e) {
         ExceptionHandlerServer.handle(e);
      }
      return responseDTO;
   }
   
   private void readNewTokenInformation(CustomerCreditCard customerCreditCard, ReplyMessage replyMessage, TokenInformation tokenInformation) {
      customerCreditCard.setToken(tokenInformation.getToken());
      customerCreditCard.setTokenExpiryDate(parseDate(tokenInformation.getTokenExpiration(), "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSX"));
      // The token creation date comes from the auth reply here, whereas a new card takes it from
      // the token create reply.
      customerCreditCard.setTokenCreateDate(parseDate(replyMessage.getCcAuthReply().getRequestDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSX"));
   }

   /**
    * Creates a credit card transaction for the specified customer.
    *
    * @param billToCustomerDTO data about the customer
    * @return the newly created credit card transaction
    * @throws ServerArchipelException if any errors occur
    */
   private CreditCardTransaction createCreditCardTransaction(BillToCustomerDTO billToCustomerDTO)
      throws ServerArchipelException {
      CreditCardTransaction creditCardTransaction = new CreditCardTransaction();
      creditCardTransaction.setBusinessUnit(new BusinessUnit(billToCustomerDTO.getCustomerDefaultBUID()));
      creditCardTransaction.setCreationDate(new java.sql.Date(System.currentTimeMillis()));
      creditCardTransaction.setOrigin(9);
      creditCardTransaction.setStatus(0);
      creditCardTransaction.setBillToCustomerLink(new CustomerLink(billToCustomerDTO.getCustomerID()));
      // create the credit card transaction
      pdCreditCardTransaction.create(creditCardTransaction);
      return creditCardTransaction;
   }
   
   /**
    * Updates the specified credit card transaction when an operation was done to it and it was successful.
    *
    * @param creditCardTransaction the transaction to be updated
    * @param replyMessage the response message sent by Freedom Pay
    * @param cardType the code of the customer's credit card type
    * @throws ServerArchipelException if any error occurs
    */
   private void updateCreditCardTransactionWhenSuccess(CreditCardTransaction creditCardTransaction, ReplyMessage replyMessage, String cardType)
      throws ServerArchipelException {
      // Approval status 1 and status 2 mark success; the status message and profile status are
      // cleared so earlier errors do not linger.
      creditCardTransaction.setApprovalStatus(1);
      creditCardTransaction.setStatus(2);
      creditCardTransaction.setTxRefNum(replyMessage.getRequestID());
      creditCardTransaction.setAuthorizationCode(replyMessage.getCcAuthReply().getAuthorizationCode());
      creditCardTransaction.setRespDateTime(parseTimestamp(replyMessage.getCcAuthReply().getAuthorizedDateTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSX"));
      creditCardTransaction.setCardBrand(cardType);
      creditCardTransaction.setProfileProcStatus(null);
      creditCardTransaction.setProcStatusMessage(null);
      pdCreditCardTransaction.updateCreditCardTransactionWhenSuccess(creditCardTransaction);
   }

   /**
    * Updates the specified credit card transaction when it was issued and the Freedom Pay operation was unsuccessful.
    *
    * @param creditCardTransaction the transaction to be updated
    * @param replyMessage the response message sent by Freedom Pay
    * @param errorMessageSeparator the separator used for errors in the response
    * @param groupedTransactions the grouped transactions, or null when the transaction is not grouped
    * @return the processing status message
    * @throws ServerArchipelException if any error occurs
    */
   private String updateCreditCardTransactionWhenError(CreditCardTransaction creditCardTransaction, ReplyMessage replyMessage, String errorMessageSeparator, List<CreditCardTransaction> groupedTransactions)
      throws ServerArchipelException {
      String procStatusMessage = buildProcStatusMessage(replyMessage, errorMessageSeparator);
      // The reason code is null when the reply carries none, rather than the string "null".
      String reasonCode = replyMessage.getReasonCode() != null ? String.valueOf(replyMessage.getReasonCode()) : null;
      // 3 and 2 are passed as the new status pair for a rejected transaction;
      // updateCreditCardTransactionWhenProcessingError uses the same pair.
      pdCreditCardTransaction.updateCreditCardTransactionStatuses(creditCardTransaction.getID(), 3, 2, procStatusMessage, reasonCode, groupedTransactions);
      return procStatusMessage;
   }

   /**
    * Updates the specified credit card transaction when some exception occurred when processing it. The processing status message is set to the processing error message.
    *
    * @param creditCardTransactionID ID of the credit card transaction
    * @throws ServerArchipelException if any error occurs
    */
   @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
   public void updateCreditCardTransactionWhenProcessingError(long creditCardTransactionID)
      throws ServerArchipelException {
      pdCreditCardTransaction.updateCreditCardTransactionStatuses(creditCardTransactionID, 3, 2, resCreditCardPayment.getString("msgProcessingError"), null, null);
   }

   /**
    * Updates a credit card transaction that was rejected because of a wrong setup, using the specified message and status.
    *
    * @param creditCardTransaction the credit card transaction to be updated
    * @param message the message to be set on the credit card transaction
    * @param status the new status to be set on the credit card transaction
    * @throws ServerArchipelException if any error occurs
    */
   private void updateCreditCardTransactionWhenWrongSetupRejected(CreditCardTransaction creditCardTransaction, String message, int status)
      throws ServerArchipelException {
      // -1 is passed as the second status for setup rejections, distinct from the pair used for
      // service rejections.
      pdCreditCardTransaction.updateCreditCardTransactionStatuses(creditCardTransaction.getID(), status, -1, message, null, null);
   }

   /**
    * Builds the process status message based on the response received from Freedom Pay. The encountered errors are concatenated in a formatted message using the error message
    * separator.
    *
    * @param replyMessage the response message sent by Freedom Pay
    * @param errorMessageSeparator the separator used for errors in the response that was received from Freedom Pay
    * @return the processing status message
    */
   private String buildProcStatusMessage(ReplyMessage replyMessage, String errorMessageSeparator) {
      StringBuilder sb = new StringBuilder();
      sb.append("Decision: " + replyMessage.getDecision());

      // The lists are appended through their toString form, e.g. "[field1, field2]".
      if ((replyMessage.getInvalidFields() != null) && (!ABSSystemUtils.isEmpty(replyMessage.getInvalidFields().getInvalidField()))) {
         sb.append(errorMessageSeparator + "Invalid Fields: " + replyMessage.getInvalidFields().getInvalidField());
      }

      if ((replyMessage.getMissingFields() != null) && (!ABSSystemUtils.isEmpty(replyMessage.getMissingFields().getMissingField()))) {
         sb.append(errorMessageSeparator + "Missing Fields: " + replyMessage.getMissingFields().getMissingField());
      }

      // A null reason code also differs from 100 and is appended as the undefined reason code
      // message.
      if (!BigInteger.valueOf(REASON_CODE_OK).equals(replyMessage.getReasonCode())) {
         sb.append(errorMessageSeparator + "Reason Code: " + getMessageBasedOnReasonCode(replyMessage.getReasonCode()));
      }

      // Sub-replies are reported only when present; a missing auth or token reply adds nothing.
      if ((replyMessage.getCcAuthReply() != null) && (!BigInteger.valueOf(REASON_CODE_OK).equals(replyMessage.getCcAuthReply().getReasonCode()))) {
         sb.append(errorMessageSeparator + "Auth: " + getMessageBasedOnReasonCode(replyMessage.getCcAuthReply().getReasonCode()));
      }

      if ((replyMessage.getTokenCreateReply() != null) && (!BigInteger.valueOf(REASON_CODE_OK).equals(replyMessage.getTokenCreateReply().getReasonCode()))) {
         sb.append(errorMessageSeparator + "Token: " + getMessageBasedOnReasonCode(replyMessage.getTokenCreateReply().getReasonCode()));
      }

      return sb.toString();
   }

   /**
    * Calls the Freedom Pay web service and returns the result.
    *
    * @param requestMessage the request message
    * @param loggingDataDTO the data required for logging the web service call
    * @return the result that was received after processing the request
    * @throws ServerArchipelException if any error occurs
    */
   @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
   public ReplyMessage callFreewayService(RequestMessage requestMessage, LoggingDataDTO loggingDataDTO)
      throws ServerArchipelException, MalformedURLException {
      try {
         FreedomPayWSClient freedomPayWSClient = new FreedomPayWSClient();
         return freedomPayWSClient.callFreewayService(requestMessage, loggingDataDTO);
      } catch (RuntimeException re) {
         // The log entry is written through the proxy in its own transaction so it survives the
         // rollback caused by the rethrow.
         self(this).addRecordToWebServiceLog("RESPONSE", loggingDataDTO, " Error getting Freeway service result: " + re.getMessage());
         ExceptionHandlerServer.addToLog("Error getting Freeway service result: " + re.getMessage());
         throw new WebAccessibilityException("", re.getMessage());
      } catch (MalformedURLException me) {
         self(this).addRecordToWebServiceLog("REQUEST", loggingDataDTO, " Error getting Freeway service result: System setting CREDITCARDHOST is not set correctly " + me.getMessage());
         ExceptionHandlerServer.addToLog("Error getting Freeway service result: " + me.getMessage());
         throw new WebAccessibilityException("", me.getMessage());
      }
   }

   /**
    * Adds an error record to the web service log. The credit card host URL is appended to the error message.
    * 
    * @param transactionType the type of transaction (REQUEST or RESPONSE)
    * @param loggingDataDTO the data required for logging the web service call
    * @param error the error message to be added to the web service log
    * @throws ServerArchipelException if any error occurs
    */
   @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
   public void addRecordToWebServiceLog(String transactionType, LoggingDataDTO loggingDataDTO, String error) throws ServerArchipelException {
      SOAPLoggingHandler soapLoggingHandler = Main.getBean(SOAPLoggingHandler.class);
      soapLoggingHandler.setLoggingDataDTO(loggingDataDTO);
      // The configured host is appended to the error so the log shows which endpoint was used.
      String message = error.concat(getURL());
      soapLoggingHandler.writeToWebServiceLog(transactionType, "ERROR", message);
   }

   private String getURL() throws ServerArchipelException {
      return AppServer.getStringSettingValue("CREDITCARDHOST");
   }

   /**
    * Builds the credit card transaction logging data.
    *
    * @param billToCustomerNumber the customer number
    * @param creditCardTransactionID the credit card's transaction ID
    * @param function the name of the Freedom Pay service that was called
    * @return the built logging data DTO
    */
   private LoggingDataDTO buildLoggingDataDTO(long billToCustomerNumber, long creditCardTransactionID, String function) {
      // The setters fill a fresh DTO; the username comes from the current session profile.
      LoggingDataDTO loggingDataDTO = null;
      loggingDataDTO = new LoggingDataDTO();
      loggingDataDTO.setTransactionID(creditCardTransactionID);
      loggingDataDTO.setFunction(function);
      loggingDataDTO.setBillToCustomerNumber(billToCustomerNumber);
      loggingDataDTO.setUsername(session.getSysUserProfile().getName());
      return loggingDataDTO;
   }

   /**
    * Updates the web service log entry for the specified credit card transaction.
    *
    * @param creditCardTransactionID the ID of the credit card transaction
    * @param decision the decision sent by Freedom Pay
    * @param procStatusMessage the processing status message
    * @throws ServerArchipelException if any error occurs
    */
   private void updateWebServiceLog(long creditCardTransactionID, String decision, String procStatusMessage)
      throws ServerArchipelException {
      // The log entry is found by the transaction ID and type SOAP; when none exists nothing is
      // updated.
      WebServiceLog webServiceLog = pdWebServiceLog.getWebSrvLog(String.valueOf(creditCardTransactionID), "SOAP");
      if (webServiceLog != null) {
         webServiceLog.setCode(decision);
         webServiceLog.setMessage(procStatusMessage);
         pdWebServiceLog.store(webServiceLog);
      }
   }

   /**
    * Gets the message based on the specified reason code.
    *
    * @param responseCode the reason code sent by Freedom Pay
    * @return the message based on the reason code
    */
   private String getMessageBasedOnReasonCode(BigInteger responseCode) {
      if (responseCode == null) {
         return resCreditCardPayment.getString("msgUndefinedReasonCode");
      }
      int responseCodeValue = responseCode.intValue();
      try {
         // The description is looked up by the int value; a code beyond int range is truncated by
         // intValue.
         String description = pdResponseCodeTranslation.getFieldByCode("DESCRIPTION", responseCodeValue);
         if (!ABSStringUtils.isEmpty(description)) {
            return description;
         }
         // With no description or a lookup failure the bare number is returned, so the message
         // always holds something.
         return String.valueOf(responseCodeValue);
      } catch (ServerArchipelException e) {
         ExceptionHandlerServer.handleWithLogOnly(e, "Error when calling Freeway web service");
         return String.valueOf(responseCodeValue);
      }
   }

   /**
    * Builds the request message for authorization transactions using the specified billToCustomerDTO.
    *
    * @param billToCustomerDTO data about the customer
    * @param customerCreditCard the credit card that will be authorized
    * @param creditCardTransactionID the ID of the credit card transaction created for the authorization
    * @param cardType the type of the customer's credit card
    * @return a request message sent to Freedom Pay
    * @throws ServerArchipelException if any error occurs
    */
   private RequestMessage buildRequestMessageForAuthorizationTransaction(BillToCustomerDTO billToCustomerDTO, CustomerCreditCard customerCreditCard, long creditCardTransactionID, String cardType)
      throws ServerArchipelException {
      RequestMessage requestMessage = buildRequestMessageWithCommonData(creditCardTransactionID, billToCustomerDTO.getCustomerNumber(), billToCustomerDTO.getCustomerZipCode(), cardType);

      CCAuthService ccAuthService = new CCAuthService();
      // A verify auth with a zero charge checks the card without charging it.
      ccAuthService.setRun("true");
      ccAuthService.setTransType("verify");
      requestMessage.setCcAuthService(ccAuthService);

      // customer credit card information
      Pos pos = new Pos();
      pos.setEntryMode("keyed");
      // The card data is sent as keyed, encrypted track 2 data with its KSN instead of a plain
      // number.
      pos.setTrack2(customerCreditCard.getDataString1());
      pos.setTrack2E(customerCreditCard.getEncryptedString1());
      pos.setTrack2Len(String.valueOf(customerCreditCard.getLengthString1()));
      pos.setTrackKsn(customerCreditCard.getKsn());
      pos.setCardPresent("N");
      pos.setEncMode("tdes");
      pos.setMsrType("idtechkb");
      pos.setPaymentDate(ABSDateUtils.formatCurrentDate("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSX"));
      requestMessage.setPos(pos);

      PurchaseTotals purchaseTotals = new PurchaseTotals();
      purchaseTotals.setChargeAmount("0");
      requestMessage.setPurchaseTotals(purchaseTotals);

      TokenCreateService tokenCreateService = new TokenCreateService();
      tokenCreateService.setRun("true");
      // Token type is sent as the literal "6" alongside the verify so a token comes back on
      // acceptance.
      tokenCreateService.setType("6");
      requestMessage.setTokenCreateService(tokenCreateService);

      com.freedompay.types.InvoiceHeader invoiceHeader = new com.freedompay.types.InvoiceHeader();
      // New and test card requests use the transaction ID as invoice number since no invoice
      // exists yet.
      invoiceHeader.setInvoiceNumber(Long.toString(creditCardTransactionID));
      requestMessage.setInvoiceHeader(invoiceHeader);

      return requestMessage;
   }
   
   /**
    * Builds the request message for test card transactions using the specified billToCustomerDTO.
    *
    * @param billToCustomerDTO data about the customer
    * @param customerCreditCard the credit card that will be tested
    * @param creditCardTransactionID the ID of the credit card transaction created for the test card
    * @param cardType the type of the customer's credit card
    * @return a request message sent to Freedom Pay
    * @throws ServerArchipelException if any error occurs
    */
   private RequestMessage buildRequestMessageForTestCardTransaction(BillToCustomerDTO billToCustomerDTO, CustomerCreditCard customerCreditCard, long creditCardTransactionID, String cardType)
      throws ServerArchipelException {
      RequestMessage requestMessage = buildRequestMessageWithCommonData(creditCardTransactionID, billToCustomerDTO.getCustomerNumber(), billToCustomerDTO.getCustomerZipCode(), cardType);

      CCAuthService ccAuthService = new CCAuthService();
      ccAuthService.setRun("true");
      ccAuthService.setTransType("verify");
      requestMessage.setCcAuthService(ccAuthService);

      Card card = new Card();
      // The test uses the stored token in place of a card number.
      card.setCardType("token");

      // token information
      card.setAccountNumber(customerCreditCard.getToken());
      requestMessage.setCard(card);

      PurchaseTotals purchaseTotals = new PurchaseTotals();
      purchaseTotals.setChargeAmount("0");
      requestMessage.setPurchaseTotals(purchaseTotals);

      com.freedompay.types.InvoiceHeader invoiceHeader = new com.freedompay.types.InvoiceHeader();
      invoiceHeader.setInvoiceNumber(Long.toString(creditCardTransactionID));
      requestMessage.setInvoiceHeader(invoiceHeader);

      return requestMessage;
   }

   /**
    * Builds the request message for payment transactions using the specified parameters.
    *
    * @param creditCardTransaction the credit card transaction for which the payment will be sent to Freedom Pay
    * @param token the token retrieved from the customer's credit card
    * @param cardType the type of the customer's credit card
    * @param cardNumber the customer's card number
    * @return a request message sent to Freedom Pay
    * @throws ServerArchipelException if any error occurs
    */
   private RequestMessage buildRequestMessageForPaymentTransaction(CreditCardTransaction creditCardTransaction, String token, String cardType, String cardNumber,
      Map<Amount, Double> amountToPay) throws ServerArchipelException {
      Customer cust = creditCardTransaction.getCustomer();
      // A customer without an invoice address is sent with an empty postal code.
      String zipCode = cust.getInvoiceAddress() != null ? cust.getInvoiceAddress().getZipCode() : "";
      CCAuthService ccAuthService = buildCCAuthService(cardNumber, cust);

      RequestMessage requestMessage = buildRequestMessageWithCommonData(creditCardTransaction.getID(), cust.getNumber(), zipCode, cardType);
      requestMessage.setCcAuthService(ccAuthService);
      addRequestMessageHeaderInformation(token, requestMessage);
      addRequestMessagePurchaseTotals(creditCardTransaction, amountToPay, requestMessage, null);

      com.freedompay.types.InvoiceHeader invoiceHeader = new com.freedompay.types.InvoiceHeader();
      // Payments use the real invoice number and the bill-to customer number as purchaser code.
      invoiceHeader.setInvoiceNumber(String.valueOf(creditCardTransaction.getInvoiceHeader().getInvoiceNumber()));
      invoiceHeader.setPurchaserCode(String.valueOf(creditCardTransaction.getBillToCustomerLink().getCustomerNumber()));

      requestMessage.setInvoiceHeader(invoiceHeader);

      ArrayOfItem arrayOfItem = new ArrayOfItem();
      // The flag false and null list load items for the single invoice; the grouped call passes
      // true and the ID list.
      pdInvoiceLine.loadFreedompayInvoiceItems(creditCardTransaction.getInvoiceHeader().getID(), arrayOfItem.getItem(), false, null);
      requestMessage.setItems(arrayOfItem);
      setRequestMessageShipToAndFrom(creditCardTransaction, requestMessage);
      return requestMessage;
   }
   
   /**
    * Builds the request message for payment transactions using the specified parameters.
    *
    * @param creditCardTransactions the credit card transactions for which the payment will be sent to Freedom Pay
    * @param token the token retrieved from the customer's credit card
    * @param cardType the type of the customer's credit card
    * @param cardNumber the customer's card number
    * @param groupedCCTsInfo grouped credit card transactions info
    * @return a request message sent to Freedom Pay
    * @throws ServerArchipelException if any error occurs
    */
   private RequestMessage buildRequestMessageForGroupedPaymentTransaction(List<CreditCardTransaction> creditCardTransactions, String token, String cardType, String cardNumber, FreedomPayCCTransactionsInfo groupedCCTsInfo) throws ServerArchipelException {
      CreditCardTransaction headerCCT = findMainCreditCardTransaction(creditCardTransactions);
      Customer cust = headerCCT.getCustomer();
      String zipCode = cust.getInvoiceAddress() != null ? cust.getInvoiceAddress().getZipCode() : "";
      CCAuthService ccAuthService = buildCCAuthService(cardNumber, cust);

      RequestMessage requestMessage = buildRequestMessageWithCommonData(headerCCT.getID(), cust.getNumber(), zipCode, cardType);
      requestMessage.setCcAuthService(ccAuthService);
      addRequestMessageHeaderInformation(token, requestMessage);
      Map<Amount, Double> amountToPayForInvoice = new EnumMap<>(Amount.class);
      amountToPayForInvoice.put(Amount.CHARGE, groupedCCTsInfo.getAmount());
      // The TOTAL slot receives the grouped open total, which computeGroupAmounts stored through
      // setTaxAmount, so the proration below uses charge over total across the whole group.
      amountToPayForInvoice.put(Amount.TOTAL, groupedCCTsInfo.getTaxAmount());
      List<Long> groupedInvoiceIDs = creditCardTransactions.stream().map(cct -> cct.getInvoiceHeader().getID()).collect(Collectors.toList());
      addRequestMessagePurchaseTotals(headerCCT, amountToPayForInvoice, requestMessage, groupedInvoiceIDs);

      com.freedompay.types.InvoiceHeader invoiceHeader = new com.freedompay.types.InvoiceHeader();
      invoiceHeader.setInvoiceNumber(String.valueOf(headerCCT.getInvoiceHeader().getInvoiceNumber()));
      invoiceHeader.setPurchaserCode(String.valueOf(headerCCT.getBillToCustomerLink().getCustomerNumber()));

      requestMessage.setInvoiceHeader(invoiceHeader);

      ArrayOfItem arrayOfItem = new ArrayOfItem();
      pdInvoiceLine.loadFreedompayInvoiceItems(headerCCT.getInvoiceHeader().getID(), arrayOfItem.getItem(), true, groupedInvoiceIDs);
      requestMessage.setItems(arrayOfItem);
      setRequestMessageShipToAndFrom(headerCCT, requestMessage);
      return requestMessage;
   }

   /**
    * Sets the request message ship-to and ship-from data based on the data from the credit card transaction.
    *
    * @param creditCardTransaction the credit card transaction from which the ship-to and ship-from data will be set
    * @param requestMessage the request message to be sent to Freedom Pay
    * @throws ServerArchipelException if any error occurs
    */
   private void setRequestMessageShipToAndFrom(CreditCardTransaction creditCardTransaction, RequestMessage requestMessage)
      throws ServerArchipelException {
      ShipTo shipTo = new ShipTo();
      Address delToVisitAddress = pdCustomer.getAddressForCustomer(creditCardTransaction.getInvoiceHeader().getCustomer().getID(), "VISIT");
      // The VISIT address is required; a missing one fails here, while a missing country only
      // leaves the field unset.
      shipTo.setPostalCode(String.valueOf(delToVisitAddress.getZipCode()));

      Country country = pdCountry.getCountryOfCustomer(creditCardTransaction.getInvoiceHeader().getCustomer().getID());
      if (country != null) {
         shipTo.setCountry(country.getDescription());
      }
      requestMessage.setShipTo(shipTo);

      ShipFrom shipFrom = new ShipFrom();
      // The ship-from postal code is that of the transaction's business unit.
      String postalCode = pdAddress.getZipCodeBasedOnBusinessUnit(creditCardTransaction.getBusinessUnit().getID());
      shipFrom.setPostalCode(postalCode);
      requestMessage.setShipFrom(shipFrom);
   }

   /**
    * Find the credit card transaction that should be used in grouped payment 
    *  
    * @param creditCardTransaction list of credit card transactions to process
    * @return credit card transaction that should be considered as a parent one
    */
   private CreditCardTransaction findMainCreditCardTransaction(List<CreditCardTransaction> creditCardTransaction) {
      // The transaction with the earliest invoice date heads the group; an empty list yields a
      // fresh transaction with no invoice header, which callers dereference, so the list must not
      // be empty.
      return creditCardTransaction.stream().sorted((cct1, cct2) -> cct1.getInvoiceHeader().getInvoiceDate().compareTo(cct2.getInvoiceHeader().getInvoiceDate())).findFirst().orElse(new CreditCardTransaction());
   }

   /**
    * Adds to the request message the totals of the specified credit card transaction.
    *
    * @param creditCardTransaction the credit card transaction for which the totals will be retrieved
    * @param amountToPay the charge and total amounts to pay
    * @param requestMessage the request message to be sent to Freedom Pay
    * @param groupedInvoiceIDs IDs of the grouped invoices, or null when the payment is not grouped
    * @throws ServerArchipelException if any error occurs
    */
   private void addRequestMessagePurchaseTotals(CreditCardTransaction creditCardTransaction, Map<Amount, Double> amountToPay, RequestMessage requestMessage, List<Long> groupedInvoiceIDs)
      throws ServerArchipelException {
      PurchaseTotals purchaseTotals = new PurchaseTotals();
      purchaseTotals.setChargeAmount(String.valueOf(amountToPay.get(Amount.CHARGE)));
      // Only an exact 0.0 TOTAL is caught here; a null TOTAL would fail on unboxing in the
      // division below.
      if (Double.valueOf(0d).equals(amountToPay.get(Amount.TOTAL))) {
         purchaseTotals.setTaxTotal("0");
       } else if (groupedInvoiceIDs == null) {
         // Tax is prorated by the share being charged: invoice tax 20, charge 50 of an open total
         // 200 gives 20 * 50 / 200 = 5.0; the zero-total branch above keeps this from dividing by
         // zero.
         purchaseTotals.setTaxTotal(String.valueOf(pdInvoiceLine.getSumOfTaxAmounts(creditCardTransaction.getInvoiceHeader().getID(), null) * amountToPay.get(Amount.CHARGE) / amountToPay.get(Amount.TOTAL)));
       } else {
         // In grouped mode the tax sum covers all grouped invoices, so -1 is passed instead of a
         // single invoice ID and the list carries the scope.
         purchaseTotals.setTaxTotal(String.valueOf(pdInvoiceLine.getSumOfTaxAmounts(-1L, groupedInvoiceIDs) * amountToPay.get(Amount.CHARGE) / amountToPay.get(Amount.TOTAL)));
       }
      purchaseTotals.setDutyTotal("0");
      purchaseTotals.setFreightTotal("0");
      requestMessage.setPurchaseTotals(purchaseTotals);

   }

   /**
    * Adds the header information to the request message.
    *
    * @param token the token retrieved from the customer's credit card
    * @param requestMessage the request message to be sent to Freedom Pay
    */
   private void addRequestMessageHeaderInformation(String token, RequestMessage requestMessage) {
      // Capture runs together with the purchase auth so the payment is settled in one call.
      CCCaptureService ccCaptureService = new CCCaptureService();
      ccCaptureService.setRun("true");

      // token information
      Card card = new Card();
      card.setCardType("token");
      card.setAccountNumber(token);
      requestMessage.setCcCaptureService(ccCaptureService);
      requestMessage.setCard(card);
   }

   /**
    * Builds the request message using the common data taken from the specified parameters.
    *
    * @param creditCardTransactionID the ID of the credit card transaction
    * @param customerNumber the customer number
    * @param customerZipCode the customer's zip code
    * @param cardType the type of the customer's credit card
    * @return a request message sent to Freedom Pay
    * @throws ServerArchipelException if any error occurs
    */
   private RequestMessage buildRequestMessageWithCommonData(long creditCardTransactionID, long customerNumber, String customerZipCode, String cardType)
      throws ServerArchipelException {
      RequestMessage requestMessage = new RequestMessage();
      requestMessage.setStoreId(getStoreID(cardType));
      requestMessage.setTerminalId(getTerminalID(cardType));

      // The merchant reference is the transaction ID plus the current epoch milliseconds, an
      // arithmetic sum rather than concatenation, so retries of the same transaction get a
      // different reference; for ID 500 at 1700000000000 ms it is "1700000000500".
      requestMessage.setMerchantReferenceCode(String.valueOf(creditCardTransactionID + System.currentTimeMillis()));

      // billto data
      BillTo billTo = new BillTo();
      billTo.setCustomerID(String.valueOf(customerNumber));
      billTo.setPostalCode(customerZipCode);
      requestMessage.setBillTo(billTo);

      ClientMetadata clientMetadata = new ClientMetadata();
      clientMetadata.setApplicationName("ABSSolute");
      clientMetadata.setApplicationVersion(getABSSoluteVersion());
      requestMessage.setClientMetadata(clientMetadata);
      return requestMessage;
   }

   /**
    * Builds a credit card authorization service request based on the specified customer.
    *
    * @param cardNumber credit card number
    * @param cust the Customer object for which to check customer's invoice transactions
    * @return the service request
    * @throws ServerArchipelException if any error occurs
    */
   private CCAuthService buildCCAuthService(String cardNumber, Customer cust)
      throws ServerArchipelException {
      CCAuthService ccAuthService = new CCAuthService();
      ccAuthService.setRun("true");
      ccAuthService.setTransType("purchase");
      // Every payment is flagged recurring; the commerce indicator is added only when the customer
      // already has issued transactions with this card.
      ccAuthService.setRecurring("Y");

      // if the customer has issued transactions, payments are recurrent payments
      if (pdARTransaction.hasIssuedTransactions(cust.getID(), cardNumber)) {
         ccAuthService.setCommerceIndicator("recurring");
      }
      return ccAuthService;
   }
   
   private String getABSSoluteVersion() {
      String serverVersion = AppServer.getInstance().getServerVersion();
      // Versions over 50 characters are cut at "hash of patch" when present, else at 50
      // characters; the first cut may still exceed 50.
      if (serverVersion.length() > 50) {
         int indexOfHashOfPatch = serverVersion.indexOf("hash of patch");
         if (indexOfHashOfPatch >= 0) {
            serverVersion = serverVersion.substring(0, indexOfHashOfPatch);
         } else {
            serverVersion = serverVersion.substring(0, 50);
         }
      }
      return serverVersion;
   }

   /**
    * Gets the Store ID appropriate for the customer's credit card type.
    *
    * @param cardType the type of the customer's credit card
    * @return the store ID
    * @throws ServerArchipelException if any error occurs
    */
   private String getStoreID(String cardType)
      throws ServerArchipelException {
      // American Express
      if (CustomerCreditCard.CardType.AMERICANEXPRESS.getTitle().equals(cardType)) {
         String ssValue = AppServer.getStringSettingValue("CREDITCARDAMEXSTOREID");
         // A "-" or empty Amex setting falls back to the general store ID; the same rule applies
         // to the terminal ID.
         if (!ABSStringUtils.isEmpty(ssValue) && !"-".equals(ssValue)) {
            return ssValue;
         }
      }
      // otherwise return store ID from system settings
      return AppServer.getStringSettingValue("CREDITCARDSTOREID");
   }

   /**
    * Gets the terminal ID appropriate for the customer's credit card type.
    *
    * @param cardType the type of the customer's credit card
    * @return the terminal ID
    * @throws ServerArchipelException if any error occurs
    */
   private String getTerminalID(String cardType)
      throws ServerArchipelException {
      if (CustomerCreditCard.CardType.AMERICANEXPRESS.getTitle().equals(cardType)) {
         String ssValue = AppServer.getStringSettingValue("CREDITCARDAMEXTERMINALID");
         if (!ABSStringUtils.isEmpty(ssValue) && !"-".equals(ssValue)) {
            return ssValue;
         }
      }
      // otherwise return terminal ID from system settings
      return AppServer.getStringSettingValue("CREDITCARDTERMINALID");
   }

   @Override
   @AbsTransactional(propagation = AbsPropagation.REQUIRED, doCommit = true)
   public int settleTransactions(CallbackObject pl, HashMap<RemitBatch, List<Long>> cctsPerRB, final long buID, PlantProcess pp, ScheduledProcessLogFile logProcessing)
      throws ServerArchipelException {

      if (pl != null) {
         proxyPL = new ProxyCallbackProgressListener(pl);
      }
      // A run without a plant process is treated as manual, which changes the payment codes chosen
      // in buildPaymentProcessingDTO.
      final boolean manualProcessing = (pp == null);
      manualPayment = manualProcessing ? true : false;
      try {
         if (proxyPL != null) {
            proxyPL.startProcess();
            proxyPL.setNoOfUnitsBar(cctsPerRB.size());
         }
         java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

         logProcessing = buildLogProcessing(buID, pp, logProcessing, currentDate);

         int authorized = 0;
         int total = 0;
         if (!cctsPerRB.isEmpty()) {
            getCommon().createHeaderLog(res.getString("settleCreditCard1"), proxyPL, logProcessing, currentDate, null);
            for (Map.Entry<RemitBatch, List<Long>> pair : cctsPerRB.entrySet()) {
               if (proxyPL != null) {
                  proxyPL.setNoOfSubunitsBar(pair.getValue().size());
               }
               for (Long cctID : pair.getValue()) {
                  authorized = settleOneTransaction(authorized, pair, cctID);
               }
               if (proxyPL != null) {
                  proxyPL.incrementBar();
               }
               total += pair.getValue().size();
            }
            // Log report
            addBatchInfoToLog(total, authorized);

         } else {
            getCommon()
               .addToLog(
                  logProcessing,
                  proxyPL,
                  res.getString("msgNoTransactionFound") + " " + java.sql.Timestamp.valueOf(LocalDateTime.now()),
                  1);
         }
      } catch (Exception ex) {
         getCommon().logException(logProcessing, proxyPL, ex);
         ExceptionHandlerServer.handle(ex, res.getString("msgError"));
         // Both the error path and the normal path return 2.
         return 2;
      } finally {
         if (proxyPL != null) {
            proxyPL.endProcess(session);
         }
         // Only manual runs end the log here; scheduled runs end it in
         // processCreditCardTransactions.
         if (logProcessing != null && pp == null) {
            logProcessing.end();
         }
      }
      return 2;
   }

   private ScheduledProcessLogFile buildLogProcessing(final long buID, PlantProcess pp, ScheduledProcessLogFile logProcessing, java.sql.Date currentDate)
      throws ServerArchipelException {
      BusinessUnit bu = null;
      // A non-positive ID means no business unit, and the plant is taken from the process.
      if (buID > 0) {
         bu = getCommon().getBUDetails(buID);
      }
      Plant plant = getCommon().getProcessPlant(bu, pp);
      if (logProcessing == null) {
         // create the Scheduled Process Log File
         logProcessing = getCommon().createLogFile(currentDate, plant, pp, "SettleTransactions");
         // The created log is also kept on the instance so later per-transaction methods write
         // into it.
         this.logProcessing = logProcessing;
      }
      return logProcessing;
   }
   
   
   @AbsTransactional(propagation = AbsPropagation.REQUIRED, doCommit = true)
   public void settleGroupedTransactions(FreedomPayCCTransactionsInfo groupedTransInfo) throws ServerArchipelException {
      // Grouped settlement is always treated as scheduled, and it writes to the log and progress
      // listener set on this instance.
      manualPayment = false;
      try {
         java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());
         int authorized = 0;

         if (!groupedTransInfo.getCreditCardTransactionIds().isEmpty()) {
            getCommon().createHeaderLog(res.getString("settleCreditCard1"), proxyPL, logProcessing, currentDate, null);
            authorized = settleOneGroupedTransaction(authorized, groupedTransInfo);
            addBatchInfoToLog(authorized, authorized);
         } else {
            getCommon().addToLog(logProcessing,
                                 proxyPL,
                                 res.getString("msgNoTransactionFound") + " " + java.sql.Timestamp.valueOf(LocalDateTime.now()),
                                 1);
         }
      } catch (Exception ex) {
         getCommon().logException(logProcessing, proxyPL, ex);
         ExceptionHandlerServer.handle(ex, res.getString("msgError"));
      }
   }

   private int settleOneTransaction(int authorized, Map.Entry<RemitBatch, List<Long>> pair, Long cctID)
      throws ServerArchipelException {
      int result;
      try {
         // Each transaction is processed in its own REQUIRES_NEW transaction, so one failure does
         // not undo settlements already made in the batch.
         result = self(this).processCreditCardTransactionForPayment(pair.getKey(), cctID);
         // Any result other than 3 counts as authorized, including transactions skipped for no
         // card or nothing to pay, since those also return 3 only when not rejected.
         if (result != 3) {
            authorized++;
         }
      } catch (ServerArchipelException e) {
         handleProcessingException(cctID, e, true, "Error processing Credit Card Payment caused by (above logged Exception): " + e.getMessage());
      } catch (Exception e) {
         handleProcessingException(cctID, e, false, "Error processing Credit Card Payment");
      }
      if (proxyPL != null) {
         proxyPL.incrementSubUnitsBar();
      }
      return authorized;
   }
   
   private int settleOneGroupedTransaction(int authorized, FreedomPayCCTransactionsInfo groupedCCTsInfo)
           throws ServerArchipelException {
      int result;
      try {
         result = self(this).processGroupedCreditCardTransactionsPayment(groupedCCTsInfo);
         if (result != 3) {
            // A grouped success counts every member transaction as authorized, matching
            // addBatchInfoToLog(authorized, authorized).
            authorized += groupedCCTsInfo.getCreditCardTransactionIds().size();
         }
      } catch (ServerArchipelException e) {
         // The failure is recorded on the first ID only; the other grouped transactions keep their
         // previous status.
         handleProcessingException(groupedCCTsInfo.getCreditCardTransactionIds().get(0), e, true, "Error processing Credit Card Payment caused by (above logged Exception): " + e.getMessage());
      } catch (Exception e) {
         handleProcessingException(groupedCCTsInfo.getCreditCardTransactionIds().get(0), e, false, "Error processing Credit Card Payment");
      }

      return authorized;
   }

   private void handleProcessingException(Long cctID, Exception e, boolean logOnly, String errorMessage)
      throws ServerArchipelException {
      String lineForLog = res.getString("msgTransFailedCheck");
      getCommon().addToLog(logProcessing, proxyPL, lineForLog, 3);
      // log stack trace of exception
      getCommon().logException(logProcessing, proxyPL, e);
      if (logOnly) {
         ExceptionHandlerServer.addToLog(errorMessage);
      } else {
         ExceptionHandlerServer.handleWithLogOnly(e, errorMessage);
      }
      // Routed through the proxy so the error status commits in its own transaction even when the
      // payment transaction rolls back.
      self(this).updateCreditCardTransactionWhenProcessingError(cctID);
   }

   @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
   public int processCreditCardTransactionForPayment(RemitBatch remitBatch, Long cctID)
      throws ServerArchipelException {
      // 3 is the default result; it stays so when the card check fails, the charge is zero, or the
      // reply is rejected, and becomes 2 only on acceptance.
      int result = 3;
      CreditCardTransaction creditCardTransaction = new CreditCardTransaction(cctID.longValue());
      loadInfoCreditCardTransaction(creditCardTransaction);
      CustomerCreditCard customerCreditCard = checkAndGetCustomerCreditCard(creditCardTransaction);
      
      Map<Amount, Double> amountToPayForInvoice = checkAndGetAmountToPayForInvoice(creditCardTransaction);
      double amountToPay = amountToPayForInvoice.get(Amount.CHARGE);
      // A null card means checkAndGetCustomerCreditCard already rejected and logged the
      // transaction, and a non-positive charge was already marked by
      // checkAndGetAmountToPayForInvoice.
      if (customerCreditCard != null && amountToPay > 0d) {
         logProcessedTransactions(creditCardTransaction, amountToPay);
         ResponseDTO responseDTO = processPaymentWithCard(creditCardTransaction, customerCreditCard, amountToPayForInvoice);
         // A null response means the call threw and ExceptionHandlerServer.handle returned without
         // rethrowing.
         if (responseDTO != null) {
            // An empty status message marks acceptance; every rejection path fills it with at
            // least the "Decision:" text.
            if (ABSStringUtils.isEmpty(responseDTO.getProcStatusMessage())) {
               processPaymentAfterSettle(remitBatch, creditCardTransaction, buildPaymentProcessingDTO(responseDTO, null));
               getCommon().addToLog(logProcessing, proxyPL, resCreditCardPayment.getString("msgPaymentAccepted"), 1);
               result = 2;
            } else {
               String message = resCreditCardPayment.getString("msgPaymentRejected") + ": " + responseDTO.getProcStatusMessage();
               getCommon().addToLog(logProcessing, proxyPL, message, 3);
            }
         } else {
            getCommon().addToLog(logProcessing, proxyPL, res.getString("msgTransFailedCheck"), 3);
         }
      }
      // The sub-unit bar is incremented here and again in settleOneTransaction, so each
      // transaction advances it twice.
      if (proxyPL != null) {
         proxyPL.incrementSubUnitsBar();
      }
      return result;
   }

   private void logProcessedTransactions(CreditCardTransaction creditCardTransaction, double amountToPay) {
      if (logProcessing != null || proxyPL != null) {
         String message = createLineInLogFile(creditCardTransaction.getCustomer(), creditCardTransaction, amountToPay);
         getCommon().addToLog(logProcessing, proxyPL, message, 1);
      }
   }
   
   @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
   public int processGroupedCreditCardTransactionsPayment(FreedomPayCCTransactionsInfo groupedCCTsInfo)
           throws ServerArchipelException {
      int result = 3;

      if (groupedCCTsInfo.getCreditCardTransactionIds().isEmpty()) {
         return result;
      }
      List<CreditCardTransaction> creditCardTransactions = new ArrayList<>();

      double groupedChargeAmount = computeGroupAmounts(groupedCCTsInfo, creditCardTransactions);
      CreditCardTransaction headerCCT = findMainCreditCardTransaction(creditCardTransactions);

      // The card is taken from the first transaction while the header is the earliest-dated one;
      // every grouped transaction is expected to belong to the same customer.
      CustomerCreditCard customerCreditCard = creditCardTransactions.isEmpty() ? null : checkAndGetCustomerCreditCard(creditCardTransactions.get(0));
      // The list is empty when every grouped transaction had nothing to pay; no card is then
      // checked and nothing is charged.
      if (customerCreditCard != null && groupedChargeAmount > 0d &&  !creditCardTransactions.isEmpty()) {
         logProcessedTransactions(headerCCT, groupedCCTsInfo.getAmount());
         ResponseDTO responseDTO = processGroupedPaymentWithCard(creditCardTransactions, customerCreditCard, groupedCCTsInfo);
         if (responseDTO != null) {
            if (ABSStringUtils.isEmpty(responseDTO.getProcStatusMessage())) {
               processGroupedPayment(creditCardTransactions, groupedChargeAmount, headerCCT, responseDTO);
               getCommon().addToLog(logProcessing, proxyPL, resCreditCardPayment.getString("msgPaymentAccepted"), 1);
               result = 2;
            } else {
               String message = resCreditCardPayment.getString("msgPaymentRejected") + ": " + responseDTO.getProcStatusMessage();
               getCommon().addToLog(logProcessing, proxyPL, message, 3);
            }
         } else {
            getCommon().addToLog(logProcessing, proxyPL, res.getString("msgTransFailedCheck"), 3);
         }
      }
      return result;
   }

   private double computeGroupAmounts(FreedomPayCCTransactionsInfo groupedCCTsInfo, List<CreditCardTransaction> creditCardTransactions) throws ServerArchipelException {
      double groupedChargeAmount = 0;
      double groupedTotalAmount = 0;
      
      for (long cctID : groupedCCTsInfo.getCreditCardTransactionIds()) {
         CreditCardTransaction cct = new CreditCardTransaction(cctID);
         loadInfoCreditCardTransaction(cct);
         Map<Amount, Double> amountToPayForInvoice = checkAndGetAmountToPayForInvoice(cct);
         // Each transaction keeps its own charge so applyPayment can post the per-invoice share
         // while the AR transaction carries the grouped sum.
         cct.setAmount(amountToPayForInvoice.get(Amount.CHARGE));
         creditCardTransactions.add(cct);
         if (amountToPayForInvoice.get(Amount.CHARGE) <= 0d) {
            continue;
         }
         groupedChargeAmount += amountToPayForInvoice.get(Amount.CHARGE);
         groupedTotalAmount += amountToPayForInvoice.get(Amount.TOTAL);
      }
      // Sums are rounded once after accumulation using the first customer's currency decimals,
      // e.g. 10.005 + 3.1 = 13.105 rounds to 13.11 with two decimals.
      groupedChargeAmount = ABSNumberUtils.round(groupedChargeAmount, creditCardTransactions.get(0).getCustomer().getCurrency().getInvoiceAmountDecimals());
      groupedTotalAmount = ABSNumberUtils.round(groupedTotalAmount, creditCardTransactions.get(0).getCustomer().getCurrency().getInvoiceAmountDecimals());
      // These setters write back into the shared info object; processGroupedPaymentWithCard and
      // the purchase totals later read the amount and tax amount from it.
      groupedCCTsInfo.setAmount(groupedChargeAmount);
      groupedCCTsInfo.setTaxAmount(groupedTotalAmount);
      creditCardTransactions.removeIf(cct -> cct.getAmount() <= 0d);
      return groupedChargeAmount;
   }

   private void processGroupedPayment(List<CreditCardTransaction> creditCardTransactions, double groupedChargeAmount, CreditCardTransaction headerCCT, ResponseDTO responseDTO) throws ServerArchipelException {
      RemitBatch remitBatch = new RemitBatch();
      PaymentProcessingDTO paymentDTO = buildPaymentProcessingDTO(responseDTO, headerCCT);
      paymentDTO.setAmount(groupedChargeAmount);

      loadRemitBatch(remitBatch, headerCCT.getBusinessUnit(), groupedChargeAmount, paymentDTO.getRemitBatchPaymentType());

      ARTransaction mainARTransaction = createARTransaction(headerCCT.getCustomer(), remitBatch, headerCCT.getBusinessUnit(), paymentDTO);
      for (CreditCardTransaction cct : creditCardTransactions) {
         cct.setArtransaction(mainARTransaction);
         // All grouped transactions are linked to one AR transaction, both in memory and in the
         // ARTRANSACTION_ID column.
         pdCreditCardTransaction.updateColumn("CREDITCARDTRANSACTION", "ARTRANSACTION_ID", cct.getID(), mainARTransaction.getID());
         applyPayment(cct, paymentDTO.getCashApplicationOrigin());
      }
   }

   private PaymentProcessingDTO buildPaymentProcessingDTO(ResponseDTO responseDTO, CreditCardTransaction creditCardTransaction) {
      PaymentProcessingDTO dto = new PaymentProcessingDTO();
      // Grouped payments take the amount from the header transaction and then override it with the
      // group sum; single payments take the charged amount from the reply.
      if (creditCardTransaction != null) {
         dto.setAmount(creditCardTransaction.getAmount());
      } else {
         dto.setAmount(responseDTO.getAmount());
      }
      // Manual and scheduled runs differ in AR origin 18 vs 14, payment type 2 vs 11 and cash
      // application origin 9 vs 7.
      dto.setArTransactionOrigin(manualPayment ? 18 : 14);
      dto.setArTransactionPaymentType(manualPayment ? 2 : 11);
      dto.setCashApplicationOrigin(manualPayment ? (byte) 9 : (byte) 7);
      dto.setRemitBatchPaymentType(manualPayment ? 2 : 11);
      dto.setPaymentReference(getPaymentReference(responseDTO));
      dto.setRemitIdentification(responseDTO.getAccountNumberMasked());
      return dto;
   }

   private String getPaymentReference(ResponseDTO responseDTO) {
      // Amex cards get "RECURAME" and all others "RECURMCV".
      return responseDTO.getCustomerCreditCard().getCardType() == CustomerCreditCard.CardType.AMERICANEXPRESS ? "RECURAME" : "RECURMCV";
   }

   private CustomerCreditCard checkAndGetCustomerCreditCard(CreditCardTransaction creditCardTransaction)
      throws ServerArchipelException {
      Customer customer = creditCardTransaction.getCustomer();
      // Payment type 2 is the only one processed by card; other customers get status 4 with a
      // not-by-card message.
      if (2 != pdCustomer.getCustomerPaymentType(customer.getID())) {
         // customer is not using payment by card. The transaction will be rejected
         getCommon().addToLog(logProcessing, proxyPL, getMessageForCustomer(resCreditCardPayment.getString("msgCustomerNotUsingCard"), customer), 3);
         String procStatusMessage = resCreditCardPayment.getString("procMsgPaymentNotCC");
         updateCreditCardTransactionWhenWrongSetupRejected(creditCardTransaction, procStatusMessage, 4);
         return null;
      }

      CustomerCreditCard customerCreditCard = new CustomerCreditCard(customer.getID());
      try {
         pdCustomerCreditCard.load(customerCreditCard, false);
      } catch (NoDataFoundException e) {
         // customer's card can not be found. The transaction will be rejected
         getCommon().addToLog(logProcessing, proxyPL, getMessageForCustomer(resCreditCardPayment.getString("msgNoCardForCustomer"), customer), 3);
         String procStatusMessage = resCreditCardPayment.getString("procNoCardOrToken");
         updateCreditCardTransactionWhenWrongSetupRejected(creditCardTransaction, procStatusMessage, 3);
         return null;
      }
      // A card expiring today still passes; only dates strictly after the expiry are rejected.
      if (LocalDate.now().isAfter(customerCreditCard.getCardExpiryDate())) {
         // customer card expired
         getCommon()
               .addToLog(logProcessing, proxyPL, getMessageForCustomer(resCreditCardPayment.getString("msgCardExpiredForCustomer"), customer), 3);
         String procStatusMessage = resCreditCardPayment.getString("procMsgExpired");
         updateCreditCardTransactionWhenWrongSetupRejected(creditCardTransaction, procStatusMessage, 3);
         return null;
      } else if (customerCreditCard.getToken() == null) {
         // customer's card does not have a token. The transaction will be rejected
         getCommon().addToLog(logProcessing, proxyPL, getMessageForCustomer(resCreditCardPayment.getString("msgNoToken"), customer), 3);
         String procStatusMessage = resCreditCardPayment.getString("procNoCardOrToken");
         updateCreditCardTransactionWhenWrongSetupRejected(creditCardTransaction, procStatusMessage, 3);
         return null;
      }
      return customerCreditCard;
   }
   
   private String getMessageForCustomer(String messageToFormat, Customer customer) {
      return java.text.MessageFormat.format(messageToFormat, customer.getNumber(), customer.getName());
   }

   private Map<Amount, Double> checkAndGetAmountToPayForInvoice(CreditCardTransaction creditCardTransaction) throws ServerArchipelException {
      Map<Amount, Double> result = pdARTransaction.getOpenDebitAmountPerInvoice(creditCardTransaction.getInvoiceHeader().getID());
      // A non-positive charge marks the transaction as rejected with status 4 but still returns
      // the map, so callers must check the charge themselves.
      if (result.get(Amount.CHARGE) <=  0d) {
            String message = MessageFormat.format(resCreditCardPayment.getString("msgNothingToPay"), creditCardTransaction.getInvoiceHeader().getInvoiceNumber(), creditCardTransaction.getCustomer().getNumber(), creditCardTransaction.getCustomer().getName());
            getCommon().addToLog(logProcessing, proxyPL, message, 1);
            updateCreditCardTransactionWhenWrongSetupRejected(creditCardTransaction, message, 4);
      }
      return result;
   }


   @Override
   public void processCreditCardTransactions(PlantProcess plantprocess) throws ServerArchipelException {
      try {
         this.logProcessing = getCommon().createLogFile(java.sql.Date.valueOf(LocalDate.now()), plantprocess.getPlant(), plantprocess, "SettleTransactions");

         List<Long> transactionsIDs = null;
         HashMap<RemitBatch, List<Long>> cctsPerRB = new HashMap<>();
         // The setting read at init decides between grouped per-customer settlement and a single
         // batch of all transactions.
         if (ssGROUPELECTRONICPAYMENTS == 1) {
            processGroupedTransactions(plantprocess);
         } else {
            transactionsIDs = pdCreditCardTransaction.getCollectionForTakeElectronicPaymentFreedomPay(plantprocess.getPlant().getID());
            // Ungrouped transactions go under one new remit batch key.
            cctsPerRB.put(new RemitBatch(), transactionsIDs);
            settleTransactions(null, cctsPerRB, -1, plantprocess, this.logProcessing);
         }
      } catch (RuntimeException e) {
         // Runtime exceptions are rethrown unlogged; checked ones mark the process status 3 and
         // end here.
         throw e;
      } catch (Exception e) {
         if (this.logProcessing != null) {
            this.logProcessing.addMessageLinePlusNewLine(res.getString("msgError") + " " + e.getMessage(), 3);
         }
         plantprocess.setStatus(3);
         ExceptionHandlerServer.handle(e, res.getString("msgError"));
         return;
      } finally {
         if (this.logProcessing != null) {
            this.logProcessing.end();
         }
      }

      
   }
   
   private void processGroupedTransactions(PlantProcess plantProcess) throws ServerArchipelException {
      List<FreedomPayCCTransactionsInfo> groupedCCTsPerCustomer = pdCreditCardTransaction.getGroupedCollectionForTakeElectronicPaymentFreedomPay(plantProcess.getPlant().getID());
      for (FreedomPayCCTransactionsInfo cctInfo: groupedCCTsPerCustomer) {
         settleGroupedTransactions(cctInfo);
     }
   }
   
   private static Date parseDate(String text, String pattern) {
      ZonedDateTime parsedDate = parseZonedDateTime(text, pattern);
      // The offset is dropped and the local date written in the reply is kept.
      return Date.valueOf(parsedDate.toLocalDate());
   }

   private static Timestamp parseTimestamp(String text, String pattern) {
      ZonedDateTime parsedDate = parseZonedDateTime(text, pattern);
      // The local date and time in the reply's own offset are kept; no conversion to the server
      // zone is made.
      return Timestamp.valueOf(parsedDate.toLocalDateTime());
   }

   private static ZonedDateTime parseZonedDateTime(String text, String pattern) {
      return ZonedDateTime.parse(text, DateTimeFormatter.ofPattern(pattern));
   }
}

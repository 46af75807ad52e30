package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * Card payments through the USAePay gateway.
 */
@Service
public class ProcessCreditCardTransactionUSAEPay {

}

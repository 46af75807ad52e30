package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ProcessCreditCardTransactionUSAEPay
 */
@Service
public class ProcessCreditCardTransactionUSAEPay {

}

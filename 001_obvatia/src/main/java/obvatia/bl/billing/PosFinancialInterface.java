package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * The financial export of point-of-sale payments.
 */
@Service
public class PosFinancialInterface {

}

package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * PosFinancialInterface
 */
@Service
public class PosFinancialInterface {

}

package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * BillingMgr
 */
@Service
public class BillingMgr {

}

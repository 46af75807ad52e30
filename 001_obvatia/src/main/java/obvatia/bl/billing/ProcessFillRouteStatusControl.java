package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * Fills the route status control overview.
 */
@Service
public class ProcessFillRouteStatusControl {

}

package obvatia.bl.billing;

import org.springframework.stereotype.Service;

/**
 * ProcessFillRouteStatusControl
 */
@Service
public class ProcessFillRouteStatusControl {

}

package obvatia.bl.wof;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * WOFModificationProcessing.
 */
@Service
@Scope("prototype")
public class WOFModificationProcessing {

}

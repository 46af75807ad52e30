package obvatia.bl.scan;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * FindItemsLostPerBU.
 */
@Service
public class FindItemsLostPerBU extends GenericService {

}

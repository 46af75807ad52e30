package obvatia.bl.scan;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * Find items lost per bu.
 */
@Service
public class FindItemsLostPerBU extends GenericService {

}

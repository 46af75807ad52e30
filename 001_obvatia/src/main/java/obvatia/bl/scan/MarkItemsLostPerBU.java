package obvatia.bl.scan;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * Mark items lost per bu.
 */
@Service
public class MarkItemsLostPerBU extends GenericService {

}

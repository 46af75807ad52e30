package obvatia.bl.scan;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * MarkItemsLostPerBU.
 */
@Service
public class MarkItemsLostPerBU extends GenericService {

}

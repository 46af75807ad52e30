package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * Service bean: process create put up docs.
 */
@Service
public class ProcessCreatePutUpDocs extends GenericService {

}

package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * ProcessCreatePutUpDocs.
 */
@Service
public class ProcessCreatePutUpDocs extends GenericService {

}

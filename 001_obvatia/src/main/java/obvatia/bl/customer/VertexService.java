package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import java.util.List;
import obvatia.bl.GenericService;
import obvatia.dto.customer.DTOTaxAreaResult;

/**
 * Vertex service.
 */
@Service
public class VertexService extends GenericService {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/CustomerMgr.java:5327
	public List<DTOTaxAreaResult> getTaxAreaResult(long p0, Address p1, Country p2) {
		return null;
	}
}

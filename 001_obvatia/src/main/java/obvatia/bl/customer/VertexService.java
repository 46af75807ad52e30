package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import com.vertexinc.taxarea.VertexTaxAreaClient;

import obvatia.bl.GenericService;
import obvatia.dto.customer.DTOTaxAreaResult;

/**
 * Finds the tax areas (taxing jurisdictions) of a customer address with the Vertex tax area
 * lookup, for the US sales tax of the customer's invoices.
 */
@Service
public class VertexService extends GenericService {

	/**
	 * One client per service instance, used by every call.
	 */
	private final VertexTaxAreaClient client = new VertexTaxAreaClient();

	/** The tax areas found for the address in the country, best match first. */
	public List<DTOTaxAreaResult> getTaxAreaResult(long customerId, Address address, Country country) throws java.net.MalformedURLException {
		VertexTaxAreaClient.Lookup lookup = new VertexTaxAreaClient.Lookup();
		// Without an address only the country is sent to the lookup.
		if (address != null) {
			lookup.street = address.getStreet();
			lookup.city = address.getCity();
			lookup.state = address.getState();
			lookup.postalCode = address.getZipCode();
		}
		lookup.country = country != null ? country.getCode() : null;
		List<DTOTaxAreaResult> results = new ArrayList<>();
		for (VertexTaxAreaClient.TaxArea area : client.lookup(lookup)) {
			results.add(new DTOTaxAreaResult(customerId, area.taxAreaId, area.confidence, area.jurisdictions));
		}
		// Highest confidence first; List.sort is stable, so areas with equal confidence keep the
		// order the client returned.
		results.sort((a, b) -> Integer.compare(b.getConfidence(), a.getConfidence()));
		return results;
	}
}

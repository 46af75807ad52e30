/*
 * Mobile response listing returnable products; the setter stores the given list reference, so the
 * list may be null or shared with the caller.
 */
package obvatia.dto.bpa.response;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * Products that can be returned.
 */
public class BPAReturnItemsResponseDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private List<BPAReturnProductDTO> products;

	public List<BPAReturnProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<BPAReturnProductDTO> products) {
		this.products = products;
	}
}

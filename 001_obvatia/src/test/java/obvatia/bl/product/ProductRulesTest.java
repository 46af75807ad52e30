/*
 * Checks three model rules without a database. SizeType leaves out the "*" size only when asked,
 * and a supplier product picks a volume discount step by purchase quantity. makeCopy gives the
 * copy a price list of its own.
 */
package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Rules the product jobs rest on: the "*" size of a size type, and which volume discount price a
 * purchase quantity gets.
 */
class ProductRulesTest {

	/**
	 * Only the code matters to the size type rule.
	 */
	private static SizeTypeSizeDefinition size(String code) {
		SizeTypeSizeDefinition sd = new SizeTypeSizeDefinition();
		sd.setCode(code);
		return sd;
	}

	/**
	 * A step is given by its from-quantity and price.
	 */
	private static SupplierProdVolumeDiscountPrice price(double fromQuantity, double price) {
		SupplierProdVolumeDiscountPrice p = new SupplierProdVolumeDiscountPrice();
		p.setFromQuantity(fromQuantity);
		p.setPrice(price);
		return p;
	}

	@Test
	void sizeTypeLeavesOutTheStarSizeOnlyWhenAsked() {
		SizeType st = new SizeType();
		st.setSizeDefinitions(new ArrayList<>(Arrays.asList(size("*"), size("M"), size("L"))));
		// Without the flag all three sizes are returned, "*" included.
		assertEquals(3, st.getSizeDefinitions(false).size());
		// With the flag, "*" is dropped and M and L remain.
		assertEquals(2, st.getSizeDefinitions(true).size());
	}

	@Test
	void volumeDiscountIsTheHighestStepTheQuantityReaches() {
		SupplierProduct sp = new SupplierProduct(1);
		sp.setAllVolumeDiscountPrices(new ArrayList<>(Arrays.asList(price(1, 10), price(50, 9), price(100, 8))));
		// 99 is past the 50 step but short of 100, so it gets 9.
		assertEquals(9.0, sp.getVolumeDiscountPriceForQuantity(99, false).getPrice());
		// 100 reaches the top step exactly and gets 8 with the flag set.
		assertEquals(8.0, sp.getVolumeDiscountPriceForQuantity(100, true).getPrice());
		// With the flag set, 99 gets no price, although it passes the 50 step.
		assertNull(sp.getVolumeDiscountPriceForQuantity(99, true));
		// 0.5 is below the lowest step of 1, so there is no price.
		assertNull(sp.getVolumeDiscountPriceForQuantity(0.5, false));
	}

	@Test
	void copyOfSupplierProductHasItsOwnPriceList() {
		SupplierProduct sp = new SupplierProduct(1);
		sp.setAllVolumeDiscountPrices(new ArrayList<>(Arrays.asList(price(1, 10))));
		// Clearing the copy's list leaves the original's one step in place.
		SupplierProduct copy = sp.makeCopy();
		copy.getAllVolumeDiscountPrices().clear();
		assertEquals(1, sp.getAllVolumeDiscountPrices().size());
	}
}

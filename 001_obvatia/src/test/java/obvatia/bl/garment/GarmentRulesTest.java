/*
 * The class starts no test server or session. Each test builds its objects directly and checks one
 * rule: e-mail change results, dispenser date parsing, emblem scaling, the inventory return flag
 * and property-to-column mapping.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import obvatia.dal.garment.PDWearerInventory;
import obvatia.dal.garment.PDWorkOrderLineReservation;

/**
 * Rules of the garment objects: e-mail changes of wearers, the dispenser files' dates, emblem
 * images, and the columns the garment tables keep the objects in.
 */
class GarmentRulesTest {

	@Test
	void wearerEmailChangeNeedsTheOldAddressAndAValidNewOne() {
		Wearer w = new Wearer(1);
		w.setEmail("a@b.com");
		// The old address is matched without regard to case. Result 0 means the change is allowed,
		// 1 means the old address did not match, and 2 means the new one is not a valid address.
		assertEquals(0, w.validateEmail("A@B.com", "new@b.org"));
		assertEquals(1, w.validateEmail("x@b.com", "new@b.org"));
		assertEquals(2, w.validateEmail("a@b.com", "no-address"));
	}

	@Test
	void dispenserDatesWithOrWithoutTime() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A 14-digit string is read as year, month, day, hour, minute and second, and an 8-digit
		// one as a date at midnight.
		assertEquals("2026-03-04 05:06:07", f.format(GarmentDispenserUtil.convertStringToDate("20260304050607")));
		assertEquals("2026-03-04 00:00:00", f.format(GarmentDispenserUtil.convertStringToDate("20260304")));
	}

	@Test
	void emblemImageIsScaledDownToFit() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 400 by 100 PNG is the input. Resizing it into a 200 by 200 box keeps the aspect
		// ratio, so the width is halved to 200 and the height to 50.
		ImageIO.write(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB), "png", out);
		Image image = new Image(1);
		image.setImageData(out.toByteArray());
		image.resize(200, 200);
		BufferedImage scaled = ImageIO.read(new ByteArrayInputStream(image.getImageData()));
		assertEquals(200, scaled.getWidth());
		assertEquals(50, scaled.getHeight());
	}

	@Test
	void returnFlagOfInventoryLines() {
		WearerInventory wi = new WearerInventory(1);
		assertFalse(wi.hasFlagReturnOldestOrNewestItems());
		// A new inventory line has no return flag set; after setSelectFlagReturn(2) the line
		// reports one.
		wi.setSelectFlagReturn(2);
		assertTrue(wi.hasFlagReturnOldestOrNewestItems());
	}

	@Test
	void objectsAreKeptInColumnsNamedAfterTheirFields() {
		PDWearerInventory pd = new PDWearerInventory();
		// A property holding an object maps to its name in capitals plus _ID, and a plain value
		// maps to its name in capitals. A property already ending in ID, such as workOrderLineID,
		// keeps a single _ID.
		assertEquals("WEAREREMPLOYMENT_ID", pd.getDBColumnByProperty("wearerEmployment"));
		assertEquals("CIRCINVENTORY", pd.getDBColumnByProperty("circInventory"));
		assertEquals("WORKORDERLINE_ID", new PDWorkOrderLineReservation().getDBColumnByProperty("workOrderLineID"));
	}
}

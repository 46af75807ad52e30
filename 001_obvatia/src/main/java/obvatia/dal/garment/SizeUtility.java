package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * SizeUtility.
 */
@Service
@Scope("prototype")
public class SizeUtility {

	/** Called from ReserveProductSizeGradeOnStock.java:375. */
	public void determineSizes(long productID, long sizeID, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ReserveProductSizeGradeOnStock.java:376. */
	public ArrayList<SizeDefinition> getSizes() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ReserveProductSizeGradeOnStock.java:348. */
	public int getStandardSize() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ReserveProductSizeGradeOnStock.java:348, ReserveProductSizeGradeOnStock.java:377. */
	public SizeDefinition getUnfinishedSize() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}

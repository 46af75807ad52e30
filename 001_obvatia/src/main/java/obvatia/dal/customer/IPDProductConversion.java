package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d product conversion.
 */
public interface IPDProductConversion extends IPersistenceDelegate<ProductConversion> {

	HashMap<ProductSizeDTO,ArrayList<SizeDefinition>> getAllProductConversionForScannedUI(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	long getNextJobRunID() throws ServerArchipelException;

	DTOCodeDesc getOrCreateCheckProductConversionRunRecord() throws ServerArchipelException;

	List<Long> getPhaseOutDestinationProdSizeFM(long p0, long p1, long p2, long p3) throws ServerArchipelException;

	DTOProductConversion getProductConversionDTO(long p0, long p1, boolean p2, int p3, int p4, boolean p5) throws ServerArchipelException;

	DTOProductConversion getProductConversionDTOByCheckingType(long p0, long p1, boolean p2, long p3, boolean p4) throws ServerArchipelException;

	ProductConversionSize getProductConversionForGarment(long p0) throws ServerArchipelException;

	ProductConversionSize getProductConversionForIssue(long p0, long p1, long p2, long p3, int p4, boolean p5) throws ServerArchipelException;

	ProductConversionSize getProductConversionForIssueSubstitute(long p0, int p1) throws ServerArchipelException;

	ProductConversionSize getProductConversionForLinen(long p0) throws ServerArchipelException;

	ProductConversion getProductConversionForWearerInventory(long p0, long p1, boolean p2) throws ServerArchipelException;

	boolean checkProductConversionForMoveWearerEmployment(long p0, long p1) throws ServerArchipelException;

	void deleteCheckProductConversionRun() throws ServerArchipelException;

	boolean existsProductConversion(long p0, long p1, long p2) throws ServerArchipelException;

	boolean existsProductConversion(long p0, long p1, long p2, long p3, long p4, long p5) throws ServerArchipelException;

	int writeCustomersProductConversionWizard(List<Long> p0, int p1, long p2, long p3, long p4, long p5, long p6) throws ServerArchipelException;
}

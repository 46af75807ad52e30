package obvatia.bl.scan;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueHistory;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.ResidualValueAmtPerc;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.addsalesnoterequest.Emblem;
import org.springframework.stereotype.Service;

/**
 * Service bean: scan service.
 */
@Service
public class ScanService extends GenericService {

	private IPDUniqueItem pdUniqueItem;

	public String generateIdCode(int value) throws ServerArchipelException {
		// ID codes of one type are numbered from their own sequence, ten digits.
		return String.format("%010d", pdUniqueItem.getSequenceNextVal("IDCODE" + value + "_SEQ"));
	}

	public String generateIdCodeBU(int value, long value2, String text) throws ServerArchipelException {
		// The code of the business unit's own range: its number in front of the sequence number.
		String code = generateIdCode(value);
		return value2 > 0 ? value2 + code.substring(Math.min(code.length(), String.valueOf(value2).length())) : code;
	}

	public int undoOutscanSortBatch(String text, int value) throws ServerArchipelException {
		return Main.getBean(ScanProcedures.class).undoOutscanSortBatch(text, new Timestamp(System.currentTimeMillis()), value);
	}

	public int computeRepairHistoryStatus(Object value, ReasonCode reasonCode) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public void createRepairHistoryForVariableServices(boolean value, OutOfCirculationHistory outOfCirculationHistory, boolean value2) throws ServerArchipelException {
		// TODO
	}

	public Emblem detachNonUniqueEmblem(EmblemTemplateLine emblemTemplateLine, ReturnToStockNonUIPO returnToStockNonUIPO, RagReason ragReason) throws ServerArchipelException {
		// TODO
		return null;
	}

	public Emblem detachUniqueEmblem(UniqueItem uniqueItem, UniqueItemEmblem uniqueItemEmblem, RagReason ragReason) throws ServerArchipelException {
		// TODO
		return null;
	}

	public long getConfiguredLabelPrinterID(long value) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public ProductListPerCustomer getProductListPerCustomer(long value, long value2, long value3, long value4, Object value5) throws ServerArchipelException {
		// TODO
		return null;
	}

	public boolean isAssignIDCodeToSecondary(long value, int value2, String text) throws ServerArchipelException {
		// TODO
		return false;
	}

	public ResidualValueHistory undoRagResidualValueHistory(UniqueItem uniqueItem, ProductListPerCustomer productListPerCustomer, OutOfCirculationHistory outOfCirculationHistory, int value, ResidualValueAmtPerc value2, double value3) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void updateStockWhenChangingUniqueItem(UniqueItemNonPool uniqueItemNonPool, UniqueItemNonPool uniqueItemNonPool2) throws ServerArchipelException {
		// TODO
	}

	public ArrayList getEndDateFullRent(long value, Date date, UniqueItem uniqueItem) throws ServerArchipelException {
		// TODO
		return null;
	}

	public ArrayList issueNonPoolItemFromStockWO(long value, Object value2, long value3, long value4, long value5, long value6, long value7, boolean value8, long value9, long value10, long value11, Object value12, Object value13, Object value14, Object value15, Object value16, Object value17, Object value18, Object value19, boolean value20, Object value21, Object value22, Object value23, Object value24, Object value25, long value26, long value27, boolean value28, Object value29, Object value30, boolean value31, Object value32, Object value33, Object value34, Object value35, Object value36, boolean value37, boolean value38, int value39, int value40, Object value41, int value42, int value43, int value44, Object value45, Object value46, int value47, boolean value48) throws ServerArchipelException {
		// TODO
		return null;
	}

	public Object issueSalesItem(long value, long value2, Object value3, int value4, long value5, ArrayList arrayList, ArrayList arrayList2, boolean value6, long value7, String text, boolean value8, int value9, int value10, int value11) throws ServerArchipelException {
		// TODO
		return null;
	}

	public boolean isValidForStockTransfer(long value, String text) throws ServerArchipelException {
		// TODO
		return false;
	}

	public boolean uniqueItemExists(String text, long value, boolean value2) throws ServerArchipelException {
		// With value2 the code is looked up over all business units.
		return pdUniqueItem.getUniqueItemByIDCode(value2 ? -1L : value, text, false, value2) != null;
	}

	public int getNextSequenceWI(long value) throws ServerArchipelException {
		// TODO
		return 0;
	}

	public Object issueNonPoolItemDirect(int value, Object value2, int value3, long value4, long value5, boolean value6, long value7, long value8, long value9, int value10, Object value11, Date date, Object value12, boolean value13, boolean value14, boolean value15, boolean value16, String text, int value17, Object value18, Object value19, int value20, int value21, boolean value22, int value23, boolean value24, Object value25, Object value26, Object value27, Object value28, Object value29, Object value30, long value31, long value32, long value33, Object value34, int value35, Object value36, boolean value37) throws ServerArchipelException {
		// TODO
		return null;
	}

}

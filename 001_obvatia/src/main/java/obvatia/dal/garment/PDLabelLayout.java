package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.LabelLayout;
import obvatia.exceptions.ServerArchipelException;

/**
 * Label layouts (LABELLAYOUT) per label type.
 */
@Repository
public class PDLabelLayout extends MappedPD<LabelLayout> implements IPDLabelLayout {

	public PDLabelLayout() {
		super(LabelLayout.class);
	}

	@Override
	public ArrayList getCollectionPerTypes(ArrayList types) throws ServerArchipelException {
		// One placeholder per type. The types bind in list order.
		return query(getSelect() + " where " + prepareConditionsForSqlInSplitted("LABELTYPE", types.size()) + " order by CODE", types.toArray());
	}

	/** The layout for labels of garments received into stock (the type given, or the first receipt layout for -1). */
	@Override
	public LabelLayout getLabelLayoutForReceiveOnStock(int labelType) throws ServerArchipelException {
		// A type of 0 or below is read as type 1. When there are several layouts, the order by id
		// puts the lowest id first.
		return queryOne(getSelect() + " where LABELTYPE = ? order by LABELLAYOUT_ID", labelType > 0 ? labelType : 1);
	}
}

package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.EmblemTemplateLinePrice;

/**
 * Prices of emblem template lines (EMBLEMTEMPLATELINEPRICE), each valid from its start date.
 */
@Repository
public class PDEmblemTemplateLinePrice extends MappedPD<EmblemTemplateLinePrice> implements IPDEmblemTemplateLinePrice {

	/**
	 * Rows are handled only through the inherited MappedPD methods.
	 */
	public PDEmblemTemplateLinePrice() {
		super(EmblemTemplateLinePrice.class);
	}
}

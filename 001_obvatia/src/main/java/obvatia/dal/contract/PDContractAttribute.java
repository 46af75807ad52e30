/*
 * Reads contract attributes from CONTRACTATTRIBUTE through the generic MappedPD base, which
 * supplies the select and query helpers; the one extra lookup narrows them to the attributes used
 * by a compliancy template's lines.
 */
package obvatia.dal.contract;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The attributes of a contract that compliancy rules apply to (table CONTRACTATTRIBUTE, by NAME).
 */
@Repository
public class PDContractAttribute extends MappedPD<ContractAttribute> implements IPDContractAttribute {

	public PDContractAttribute() {
		super(ContractAttribute.class, "CONTRACTATTRIBUTE");
	}

	@Override
	public ArrayList<ContractAttribute> getContractAttrCollection(long compliancyTemplateID) throws ServerArchipelException {
		// The subquery collects every attribute id on the template's lines, so an attribute used
		// by several lines appears once; a template without lines matches no rows.
		return query(getSelect() + " where CONTRACTATTRIBUTE_ID in (select CONTRACTATTRIBUTE_ID from COMPLIANCYTEMPLATELINE where COMPLIANCYTEMPLATE_ID = ?)"
				+ " order by NAME", compliancyTemplateID);
	}
}

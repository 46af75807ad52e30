package obvatia.bl.applicationaccess;

import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.DescriptionObject;

/**
 * Workstation.
 */
public class Workstation extends DescriptionObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private String code;
	private int delNotePrintAndProcessing;
	private PlantDepartment plantDepartment;
	private int delNoteAllowAddProducts;
	private boolean delNoteAllowAllProducts;

	public Workstation() {
	}

	public Workstation(long id) {
		setID(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDelNotePrintAndProcessing() {
		return delNotePrintAndProcessing;
	}

	public void setDelNotePrintAndProcessing(int delNotePrintAndProcessing) {
		this.delNotePrintAndProcessing = delNotePrintAndProcessing;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public int getDelNoteAllowAddProducts() {
		return delNoteAllowAddProducts;
	}

	public void setDelNoteAllowAddProducts(int delNoteAllowAddProducts) {
		this.delNoteAllowAddProducts = delNoteAllowAddProducts;
	}

	public boolean isDelNoteAllowAllProducts() {
		return delNoteAllowAllProducts;
	}

	public void setDelNoteAllowAllProducts(boolean delNoteAllowAllProducts) {
		this.delNoteAllowAllProducts = delNoteAllowAllProducts;
	}
}

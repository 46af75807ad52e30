/*
 * Plain data holder pairing a general user instruction id with a plant department, both mutable
 * through getters and setters with no checks or derived values.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.PlantDepartment;

/**
 * GeneralUserInstructionExclPlantDep.
 */
public class GeneralUserInstructionExclPlantDep {

	/**
	 * A primitive long, so an id that was never set reads as 0 rather than null.
	 */
	private long generalUserInstructionID;
	private PlantDepartment plantDepartment;

	public long getGeneralUserInstructionID() {
		return generalUserInstructionID;
	}

	public void setGeneralUserInstructionID(long generalUserInstructionID) {
		this.generalUserInstructionID = generalUserInstructionID;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}
}

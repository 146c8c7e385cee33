/*
 * Serializable reply container that groups an error code string, one LAWebUserDTO and six typed
 * lists into one object. The lists hold unique items, products, consumption points, product lists
 * per distribution point, replenishment schedules and schedule-to-department links. Every field
 * starts null, and each setter stores the given reference, so a field never set stays null rather
 * than an empty list. Getters return the stored ArrayList itself, so changes made through a getter
 * alter the response.
 */
package obvatia.dto.la;

import java.io.Serializable;
import java.util.ArrayList;

public class LAResponseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Plain string; nothing in this type ties its value to whether the other fields were filled.
	 */
	private String errorCode;
	private LAWebUserDTO webUser;
	private ArrayList<LAUniqueItemDTO> uniqueItems;
	private ArrayList<LAProductDTO> products;
	private ArrayList<LAConsumptionPointDTO> consumptionPoints;
	/**
	 * Holds LAProductsPerDistributionPointDTO rows, read and written through getPlpd and setPlpd.
	 */
	private ArrayList<LAProductsPerDistributionPointDTO> plpd;
	private ArrayList<LAReplenishmentScheduleDTO> replenishmentSchedules;
	private ArrayList<LAReplenishmentScheduleDeptDTO> replenishmentScheduleDepartments;

	public LAResponseDTO() {
	}


	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public LAWebUserDTO getWebUser() {
		return webUser;
	}

	public void setWebUser(LAWebUserDTO webUser) {
		this.webUser = webUser;
	}

	public ArrayList<LAUniqueItemDTO> getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(ArrayList<LAUniqueItemDTO> uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	public ArrayList<LAProductDTO> getProducts() {
		return products;
	}

	public void setProducts(ArrayList<LAProductDTO> products) {
		this.products = products;
	}

	public ArrayList<LAConsumptionPointDTO> getConsumptionPoints() {
		return consumptionPoints;
	}

	public void setConsumptionPoints(ArrayList<LAConsumptionPointDTO> consumptionPoints) {
		this.consumptionPoints = consumptionPoints;
	}

	public ArrayList<LAProductsPerDistributionPointDTO> getPlpd() {
		return plpd;
	}

	public void setPlpd(ArrayList<LAProductsPerDistributionPointDTO> plpd) {
		this.plpd = plpd;
	}

	public ArrayList<LAReplenishmentScheduleDTO> getReplenishmentSchedules() {
		return replenishmentSchedules;
	}

	public void setReplenishmentSchedules(ArrayList<LAReplenishmentScheduleDTO> replenishmentSchedules) {
		this.replenishmentSchedules = replenishmentSchedules;
	}

	public ArrayList<LAReplenishmentScheduleDeptDTO> getReplenishmentScheduleDepartments() {
		return replenishmentScheduleDepartments;
	}

	public void setReplenishmentScheduleDepartments(ArrayList<LAReplenishmentScheduleDeptDTO> replenishmentScheduleDepartments) {
		this.replenishmentScheduleDepartments = replenishmentScheduleDepartments;
	}
}

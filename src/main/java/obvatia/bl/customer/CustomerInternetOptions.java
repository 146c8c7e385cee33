/*
 * Holds one customer's web ordering and portal options on top of PersistentObject, which gets the
 * id through the second constructor. Each option has a getter and setter that store and return the
 * value unchanged, with no checks or links between options.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerInternetOptions extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The boolean options have no initializer, so every one of them reads false on a freshly built
	 * instance until its setter turns it on.
	 */
	private boolean orderSalesItems;
	private boolean orderGarments;
	private boolean orderLinen;
	private boolean maintainStockLevels;
	private boolean maintainStdDeliv;
	private boolean garmentsUseFunctions;
	private boolean garmentsWebPortal;
	private boolean stockCountWebPortal;
	private boolean residentialWebPortal;
	private boolean orderByDateWebPortal;
	/**
	 * This is the only numeric option: an int rather than a flag. It starts at 0 and is stored
	 * without a range check, and no meaning for its values is defined in this class.
	 */
	private int autoApproveWebWorkOrder;
	private boolean wearerWebPortal;
	/**
	 * Both wearer strings start as null and are returned exactly as they were passed in. Nothing
	 * in this class trims, checks or changes the text.
	 */
	private String webWearersEmailAddress;
	/**
	 * The password is held as a plain String and handed back unchanged by getWebWearersPassword.
	 * Nothing in this class transforms it.
	 */
	private String webWearersPassword;

	public CustomerInternetOptions() {
	}

	/**
	 * Passes the id to PersistentObject. Every option keeps its default value: false, 0 or null.
	 */
	public CustomerInternetOptions(long id) {
		super(id);
	}

	public boolean isOrderSalesItems() {
		return orderSalesItems;
	}

	public void setOrderSalesItems(boolean orderSalesItems) {
		this.orderSalesItems = orderSalesItems;
	}

	public boolean isOrderGarments() {
		return orderGarments;
	}

	public void setOrderGarments(boolean orderGarments) {
		this.orderGarments = orderGarments;
	}

	public boolean isOrderLinen() {
		return orderLinen;
	}

	public void setOrderLinen(boolean orderLinen) {
		this.orderLinen = orderLinen;
	}

	public boolean isMaintainStockLevels() {
		return maintainStockLevels;
	}

	public void setMaintainStockLevels(boolean maintainStockLevels) {
		this.maintainStockLevels = maintainStockLevels;
	}

	public boolean isMaintainStdDeliv() {
		return maintainStdDeliv;
	}

	public void setMaintainStdDeliv(boolean maintainStdDeliv) {
		this.maintainStdDeliv = maintainStdDeliv;
	}

	public boolean isGarmentsUseFunctions() {
		return garmentsUseFunctions;
	}

	public void setGarmentsUseFunctions(boolean garmentsUseFunctions) {
		this.garmentsUseFunctions = garmentsUseFunctions;
	}

	public boolean isGarmentsWebPortal() {
		return garmentsWebPortal;
	}

	public void setGarmentsWebPortal(boolean garmentsWebPortal) {
		this.garmentsWebPortal = garmentsWebPortal;
	}

	public boolean isStockCountWebPortal() {
		return stockCountWebPortal;
	}

	public void setStockCountWebPortal(boolean stockCountWebPortal) {
		this.stockCountWebPortal = stockCountWebPortal;
	}

	public boolean isResidentialWebPortal() {
		return residentialWebPortal;
	}

	public void setResidentialWebPortal(boolean residentialWebPortal) {
		this.residentialWebPortal = residentialWebPortal;
	}

	public boolean isOrderByDateWebPortal() {
		return orderByDateWebPortal;
	}

	public void setOrderByDateWebPortal(boolean orderByDateWebPortal) {
		this.orderByDateWebPortal = orderByDateWebPortal;
	}

	public int getAutoApproveWebWorkOrder() {
		return autoApproveWebWorkOrder;
	}

	public void setAutoApproveWebWorkOrder(int autoApproveWebWorkOrder) {
		this.autoApproveWebWorkOrder = autoApproveWebWorkOrder;
	}

	public boolean isWearerWebPortal() {
		return wearerWebPortal;
	}

	public void setWearerWebPortal(boolean wearerWebPortal) {
		this.wearerWebPortal = wearerWebPortal;
	}

	public String getWebWearersEmailAddress() {
		return webWearersEmailAddress;
	}

	public void setWebWearersEmailAddress(String webWearersEmailAddress) {
		this.webWearersEmailAddress = webWearersEmailAddress;
	}

	public String getWebWearersPassword() {
		return webWearersPassword;
	}

	public void setWebWearersPassword(String webWearersPassword) {
		this.webWearersPassword = webWearersPassword;
	}
}

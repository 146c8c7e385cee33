/*
 * Gathers what a mobile device receives in one transfer: plant name and address, device, user and
 * version values, an error code, and many reference lists, plus the routes with their nested
 * stops, invoices and lines. Callers fill it field by field through setters and read it back
 * through getters. No accessor copies, checks or derives anything, and every list stays null until
 * set. Some lists are raw ArrayLists that hold the business classes imported above, which is why
 * the class carries @XmlSeeAlso for JAXB.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlSeeAlso;

import obvatia.bl.billing.RouteTransactionTypeReasonCode;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.StraightEvenReturn;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;

/**
 * JAXB adds the listed classes to its context whenever it binds this class. Instances of them can
 * then be marshalled where a field's declared type does not name them, as with the raw ArrayList
 * fields; an element of a class unknown to the context makes JAXB report an error.
 */
@XmlSeeAlso({ Department.class, Product.class, ProductListPerCustomer.class, EmblemTemplate.class, Locker.class, Flag.class,
		StraightEvenReturn.class, StandardInventory.class, RouteTransactionTypeReasonCode.class, WearerFunction.class,
		ProductSize.class, SizeDefinition.class, FinishingMethod.class })
public class MobileDeviceDataDTO implements Serializable {
	// A raw ArrayList has no element type, so anything can be added. A reader casting elements
	// gets a ClassCastException only at the cast, not when the wrong object was stored.
	private ArrayList departmentList;
	private ArrayList productList;
	private ArrayList customerProductList;
	private ArrayList emblemTemplateList;
	private ArrayList lockerList;
	private ArrayList flagList;
	private ArrayList<ConfigurationDTO> configurationList;
	private ArrayList deliveryPickUpList;

	// Plain strings with no format rule here. Each defaults to null, so code joining them must
	// handle a missing part.
	private String plantAddress;
	private String plantCity;
	private String plantState;
	private ArrayList standardInventoryList;
	private ArrayList transTypeReasonList;
	private ArrayList wearerFunctionList;


	private static final long serialVersionUID = 1L;

	// Carried as a String rather than thrown. It is null until set, and nothing in this class
	// reads it, so consumers decide what a present code means.
	private String errorCode;
	private ArrayList<GarmentIDDTO> garmentIDList;
	private ArrayList<WearerDTO> wearersList;
	private ArrayList productSizeList;
	private ArrayList sizeDefitionList;
	private ArrayList finishingMethodList;
	private ArrayList<DeliveryPointDTO> deliveryPointList;
	// Fields are declared either as ArrayList or as List. Setters of ArrayList fields accept only
	// an ArrayList, so a List of another kind must be copied into one first; List fields take any
	// implementation.
	private List<DistributionPointDTO> distributionPointList;
	private List<ContactDTO> contactList;
	private List<ContactPersonDTO> contactPersonList;
	private ArrayList<ContactPersonFunctionDTO> contactPersonFunctionsList;
	private ArrayList<ContactPhraseDTO> contactPhrasesList;
	private ArrayList<ContactCauseDTO> contactCausesList;
	private ArrayList<ContactCategoryDTO> contactCategoriesList;
	private ArrayList<ContactResolutionDTO> contactResolutionsList;
	private ArrayList<ContainerDTO> containerList;
	private ArrayList<ContainerTypeDTO> containerTypeList;
	private ArrayList<ReasonCodeDTO> reasonCodesList;
	// Holds whole RouteDTO graphs, each with its stops, invoices and lines, so serializing this
	// object writes all of them. Every object reached must be serializable, or writeObject throws
	// NotSerializableException.
	private List<RouteDTO> routeList;
	// These long keys default to 0, and a 0 here cannot be told apart from a stored ID of 0.
	private long systemUserID;
	// Free-form string stored as given; nothing here compares or parses it.
	private String abssoluteVersion;
	private long mobileDeviceID;
	private String plantName;

	// JAXB and bean tools need this public no-argument constructor to create an instance before
	// calling the setters. Every list starts null, not empty.
	public MobileDeviceDataDTO() {
	}

	public String getPlantName() {
		return plantName;
	}

	public void setPlantName(String plantName) {
		this.plantName = plantName;
	}

	public long getMobileDeviceID() {
		return mobileDeviceID;
	}

	public void setMobileDeviceID(long mobileDeviceID) {
		this.mobileDeviceID = mobileDeviceID;
	}

	public String getAbssoluteVersion() {
		return abssoluteVersion;
	}

	public void setAbssoluteVersion(String abssoluteVersion) {
		this.abssoluteVersion = abssoluteVersion;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	// Getters return the stored list itself, not a copy, so a caller adding to it changes this
	// object.
	public List<RouteDTO> getRouteList() {
		return routeList;
	}

	public void setRouteList(List<RouteDTO> routeList) {
		this.routeList = routeList;
	}

	public ArrayList<ReasonCodeDTO> getReasonCodesList() {
		return reasonCodesList;
	}

	public void setReasonCodesList(ArrayList<ReasonCodeDTO> reasonCodesList) {
		this.reasonCodesList = reasonCodesList;
	}

	public ArrayList<ContainerTypeDTO> getContainerTypeList() {
		return containerTypeList;
	}

	public void setContainerTypeList(ArrayList<ContainerTypeDTO> containerTypeList) {
		this.containerTypeList = containerTypeList;
	}

	public ArrayList<ContainerDTO> getContainerList() {
		return containerList;
	}

	public void setContainerList(ArrayList<ContainerDTO> containerList) {
		this.containerList = containerList;
	}

	public ArrayList<ContactResolutionDTO> getContactResolutionsList() {
		return contactResolutionsList;
	}

	public void setContactResolutionsList(ArrayList<ContactResolutionDTO> contactResolutionsList) {
		this.contactResolutionsList = contactResolutionsList;
	}

	public ArrayList<ContactCategoryDTO> getContactCategoriesList() {
		return contactCategoriesList;
	}

	public void setContactCategoriesList(ArrayList<ContactCategoryDTO> contactCategoriesList) {
		this.contactCategoriesList = contactCategoriesList;
	}

	public ArrayList<ContactCauseDTO> getContactCausesList() {
		return contactCausesList;
	}

	public void setContactCausesList(ArrayList<ContactCauseDTO> contactCausesList) {
		this.contactCausesList = contactCausesList;
	}

	public ArrayList<ContactPhraseDTO> getContactPhrasesList() {
		return contactPhrasesList;
	}

	public void setContactPhrasesList(ArrayList<ContactPhraseDTO> contactPhrasesList) {
		this.contactPhrasesList = contactPhrasesList;
	}

	public ArrayList<ContactPersonFunctionDTO> getContactPersonFunctionsList() {
		return contactPersonFunctionsList;
	}

	public void setContactPersonFunctionsList(ArrayList<ContactPersonFunctionDTO> contactPersonFunctionsList) {
		this.contactPersonFunctionsList = contactPersonFunctionsList;
	}

	public List<ContactPersonDTO> getContactPersonList() {
		return contactPersonList;
	}

	public void setContactPersonList(List<ContactPersonDTO> contactPersonList) {
		this.contactPersonList = contactPersonList;
	}

	public List<ContactDTO> getContactList() {
		return contactList;
	}

	public void setContactList(List<ContactDTO> contactList) {
		this.contactList = contactList;
	}

	public List<DistributionPointDTO> getDistributionPointList() {
		return distributionPointList;
	}

	public void setDistributionPointList(List<DistributionPointDTO> distributionPointList) {
		this.distributionPointList = distributionPointList;
	}

	public ArrayList<DeliveryPointDTO> getDeliveryPointList() {
		return deliveryPointList;
	}

	public void setDeliveryPointList(ArrayList<DeliveryPointDTO> deliveryPointList) {
		this.deliveryPointList = deliveryPointList;
	}

	// Returns a raw ArrayList, so callers receive elements as Object and must cast them. Using it
	// as a generic list draws unchecked warnings.
	public ArrayList getFinishingMethodList() {
		return finishingMethodList;
	}

	public void setFinishingMethodList(ArrayList finishingMethodList) {
		this.finishingMethodList = finishingMethodList;
	}

	public ArrayList getSizeDefitionList() {
		return sizeDefitionList;
	}

	public void setSizeDefitionList(ArrayList sizeDefitionList) {
		this.sizeDefitionList = sizeDefitionList;
	}

	public ArrayList getProductSizeList() {
		return productSizeList;
	}

	public void setProductSizeList(ArrayList productSizeList) {
		this.productSizeList = productSizeList;
	}

	public ArrayList<WearerDTO> getWearersList() {
		return wearersList;
	}

	public void setWearersList(ArrayList<WearerDTO> wearersList) {
		this.wearersList = wearersList;
	}

	public ArrayList<GarmentIDDTO> getGarmentIDList() {
		return garmentIDList;
	}

	public void setGarmentIDList(ArrayList<GarmentIDDTO> garmentIDList) {
		this.garmentIDList = garmentIDList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getPlantAddress() {
		return plantAddress;
	}

	public void setPlantAddress(String plantAddress) {
		this.plantAddress = plantAddress;
	}

	public String getPlantCity() {
		return plantCity;
	}

	public void setPlantCity(String plantCity) {
		this.plantCity = plantCity;
	}

	public String getPlantState() {
		return plantState;
	}

	public void setPlantState(String plantState) {
		this.plantState = plantState;
	}

	public ArrayList getStandardInventoryList() {
		return standardInventoryList;
	}

	public void setStandardInventoryList(ArrayList standardInventoryList) {
		this.standardInventoryList = standardInventoryList;
	}

	public ArrayList getTransTypeReasonList() {
		return transTypeReasonList;
	}

	public void setTransTypeReasonList(ArrayList transTypeReasonList) {
		this.transTypeReasonList = transTypeReasonList;
	}

	public ArrayList getWearerFunctionList() {
		return wearerFunctionList;
	}

	public void setWearerFunctionList(ArrayList wearerFunctionList) {
		this.wearerFunctionList = wearerFunctionList;
	}

	public ArrayList getDepartmentList() {
		return departmentList;
	}

	public void setDepartmentList(ArrayList departmentList) {
		this.departmentList = departmentList;
	}

	public ArrayList getProductList() {
		return productList;
	}

	public void setProductList(ArrayList productList) {
		this.productList = productList;
	}

	public ArrayList getCustomerProductList() {
		return customerProductList;
	}

	public void setCustomerProductList(ArrayList customerProductList) {
		this.customerProductList = customerProductList;
	}

	public ArrayList getEmblemTemplateList() {
		return emblemTemplateList;
	}

	public void setEmblemTemplateList(ArrayList emblemTemplateList) {
		this.emblemTemplateList = emblemTemplateList;
	}

	public ArrayList getLockerList() {
		return lockerList;
	}

	public void setLockerList(ArrayList lockerList) {
		this.lockerList = lockerList;
	}

	public ArrayList getFlagList() {
		return flagList;
	}

	public void setFlagList(ArrayList flagList) {
		this.flagList = flagList;
	}

	public ArrayList<ConfigurationDTO> getConfigurationList() {
		return configurationList;
	}

	public void setConfigurationList(ArrayList<ConfigurationDTO> configurationList) {
		this.configurationList = configurationList;
	}

	// Like the other raw lists, nothing in the code ties this list to a class named in
	// @XmlSeeAlso. Its elements are whatever the filler put in.
	public ArrayList getDeliveryPickUpList() {
		return deliveryPickUpList;
	}

	public void setDeliveryPickUpList(ArrayList deliveryPickUpList) {
		this.deliveryPickUpList = deliveryPickUpList;
	}
}

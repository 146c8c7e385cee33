/*
 * Holds one stop in a Serializable bean: customer name, numbers and address, contact person,
 * navigation and GPS strings, instructions and a status int. It also nests a StopDataDTO, delivery
 * notes, business hours, invoices and a raw transport-item list. Every accessor reads or writes
 * one field directly, and list setters keep the caller's list object. RouteDTO holds stops in its
 * stopList, and each InvoiceDTO can point back to a stop, so a stop and its invoices may form a
 * reference cycle.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlSeeAlso;

import obvatia.bl.delivery.PackingNoteContainer;

/**
 * Adds PackingNoteContainer to the JAXB context when this class is bound. This matters for fields
 * such as the raw transportItemsList, whose element type is not declared.
 */
@XmlSeeAlso(PackingNoteContainer.class)
public class StopDTO implements Serializable {
	private String drivingInstructions;
	/**
	 * A raw list: elements come back as Object and need casts. A wrong type shows only as a
	 * ClassCastException at the cast.
	 */
	private ArrayList transportItemsList;


	private static final long serialVersionUID = 1L;

	private StopDataDTO stopData;
	private ArrayList<DeliveryNoteDTO> deliveryNoteList;
	/**
	 * Its setter accepts only an ArrayList, so another List kind must be copied into one first.
	 */
	private ArrayList<BusinessHoursDTO> businessHoursDTO;
	/**
	 * Declared as List, so any implementation can be set. InvoiceDTO.stop may refer back here, and
	 * Java serialization writes each shared object once, so the cycle is restored on reading.
	 */
	private List<InvoiceDTO> invoiceList;
	private String navigationCountryCode;
	private String navigationHouseNr;
	private String customerNavigationAddress;
	private String deliveryInstructions;
	/**
	 * GPS values are held as strings and never parsed here. A reader converting them must handle
	 * null and bad text; Double.parseDouble throws NumberFormatException for text it cannot read.
	 */
	private String gPSLength;
	private String gPSWidth;
	private String routeDays;
	/**
	 * A bare int with no named states here; it defaults to 0, and no check limits its range.
	 */
	private int status;
	private String povBarcode;
	private String deliveryPointDesc;
	private String contactPersonMobile;
	private String contactPersonPhone;
	private String contactPersonName;
	private String customerZipcode;
	private String customerState;
	private String customerCity;
	private String customerAddress2;
	private String customerAddress1;
	/**
	 * Two separate long values set independently. Nothing keeps them in step, and each reads 0
	 * until set.
	 */
	private long customerID;
	private long customerNumber;
	private String customerName;
	/**
	 * Stored as given and separate from this stop's position in RouteDTO.stopList, so the two can
	 * differ.
	 */
	private int stopNumber;
	private long originalID;

	public StopDTO() {
	}

	public long getOriginalID() {
		return originalID;
	}

	public void setOriginalID(long originalID) {
		this.originalID = originalID;
	}

	public int getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerAddress1() {
		return customerAddress1;
	}

	public void setCustomerAddress1(String customerAddress1) {
		this.customerAddress1 = customerAddress1;
	}

	public String getCustomerAddress2() {
		return customerAddress2;
	}

	public void setCustomerAddress2(String customerAddress2) {
		this.customerAddress2 = customerAddress2;
	}

	public String getCustomerCity() {
		return customerCity;
	}

	public void setCustomerCity(String customerCity) {
		this.customerCity = customerCity;
	}

	public String getCustomerState() {
		return customerState;
	}

	public void setCustomerState(String customerState) {
		this.customerState = customerState;
	}

	public String getCustomerZipcode() {
		return customerZipcode;
	}

	public void setCustomerZipcode(String customerZipcode) {
		this.customerZipcode = customerZipcode;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public String getContactPersonPhone() {
		return contactPersonPhone;
	}

	public void setContactPersonPhone(String contactPersonPhone) {
		this.contactPersonPhone = contactPersonPhone;
	}

	public String getContactPersonMobile() {
		return contactPersonMobile;
	}

	public void setContactPersonMobile(String contactPersonMobile) {
		this.contactPersonMobile = contactPersonMobile;
	}

	public String getDeliveryPointDesc() {
		return deliveryPointDesc;
	}

	public void setDeliveryPointDesc(String deliveryPointDesc) {
		this.deliveryPointDesc = deliveryPointDesc;
	}

	public String getPovBarcode() {
		return povBarcode;
	}

	public void setPovBarcode(String povBarcode) {
		this.povBarcode = povBarcode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRouteDays() {
		return routeDays;
	}

	public void setRouteDays(String routeDays) {
		this.routeDays = routeDays;
	}

	/**
	 * Bean introspection names this property GPSWidth, because it keeps the case when the first
	 * two letters after get are capitals. The field is gPSWidth, so tools binding by field and by
	 * property see different names.
	 */
	public String getGPSWidth() {
		return gPSWidth;
	}

	public void setGPSWidth(String gPSWidth) {
		this.gPSWidth = gPSWidth;
	}

	public String getGPSLength() {
		return gPSLength;
	}

	public void setGPSLength(String gPSLength) {
		this.gPSLength = gPSLength;
	}

	public String getDeliveryInstructions() {
		return deliveryInstructions;
	}

	public void setDeliveryInstructions(String deliveryInstructions) {
		this.deliveryInstructions = deliveryInstructions;
	}

	public String getCustomerNavigationAddress() {
		return customerNavigationAddress;
	}

	public void setCustomerNavigationAddress(String customerNavigationAddress) {
		this.customerNavigationAddress = customerNavigationAddress;
	}

	public String getNavigationHouseNr() {
		return navigationHouseNr;
	}

	public void setNavigationHouseNr(String navigationHouseNr) {
		this.navigationHouseNr = navigationHouseNr;
	}

	public String getNavigationCountryCode() {
		return navigationCountryCode;
	}

	public void setNavigationCountryCode(String navigationCountryCode) {
		this.navigationCountryCode = navigationCountryCode;
	}

	public List<InvoiceDTO> getInvoiceList() {
		return invoiceList;
	}

	public void setInvoiceList(List<InvoiceDTO> invoiceList) {
		this.invoiceList = invoiceList;
	}

	public ArrayList<BusinessHoursDTO> getBusinessHoursDTO() {
		return businessHoursDTO;
	}

	public void setBusinessHoursDTO(ArrayList<BusinessHoursDTO> businessHoursDTO) {
		this.businessHoursDTO = businessHoursDTO;
	}

	public ArrayList<DeliveryNoteDTO> getDeliveryNoteList() {
		return deliveryNoteList;
	}

	public void setDeliveryNoteList(ArrayList<DeliveryNoteDTO> deliveryNoteList) {
		this.deliveryNoteList = deliveryNoteList;
	}

	/**
	 * A single nested object stored by reference, null until set.
	 */
	public StopDataDTO getStopData() {
		return stopData;
	}

	public void setStopData(StopDataDTO stopData) {
		this.stopData = stopData;
	}

	public String getDrivingInstructions() {
		return drivingInstructions;
	}

	public void setDrivingInstructions(String drivingInstructions) {
		this.drivingInstructions = drivingInstructions;
	}

	public ArrayList getTransportItemsList() {
		return transportItemsList;
	}

	public void setTransportItemsList(ArrayList transportItemsList) {
		this.transportItemsList = transportItemsList;
	}
}

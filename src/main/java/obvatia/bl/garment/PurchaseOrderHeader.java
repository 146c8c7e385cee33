/*
 * A persistent purchase order header: status, customer, stock room, supplier, plant company, two
 * business units, order number and type, and an untyped list of its lines. For each of approval,
 * confirmation, cancellation and export it keeps a date and the id of a user. The class only
 * stores these values. Nothing here requires a step's date and user id to be set together, or the
 * steps to follow any order.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.Supplier;

public class PurchaseOrderHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses the Status type from the delivery package.
	 */
	private Status status;
	private Customer customer;
	private StockRoom stockRoom;
	/**
	 * Each java.sql.Date field here is null until set.
	 */
	private Date cancelDate;
	private Date confirmDate;
	/**
	 * Raw ArrayList. The getter returns this same list, so changes made through it change the
	 * header; it is null until set.
	 */
	private ArrayList allPurchaseOrderLines;
	private Date exportDate;
	/**
	 * A long that is 0 until set; nothing here assigns the number or checks that it is unique.
	 */
	private long purchaseOrderNumber;
	private PlantCompany plantCompany;
	private Date approvalDate;
	/**
	 * User ids are plain longs rather than user objects, and they default to 0 until set.
	 */
	private long approvalUser_id;
	private Supplier supplier;
	private BusinessUnit businessUnit;
	/**
	 * Plain int type code, 0 until set; its values are not named here.
	 */
	private int purchaseorderType;
	/**
	 * A second business unit kept apart from businessUnit; the two may differ, and nothing here
	 * keeps them in step.
	 */
	private BusinessUnit creationBusinessUnit;
	private long cancelUser_id;
	private long confirmedUser_id;
	/**
	 * Like the other user ids, export has its own long field that is separate from exportDate.
	 */
	private long exportUser_id;

	public PurchaseOrderHeader() {
	}

	public PurchaseOrderHeader(long id) {
		super(id);
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public Date getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(Date cancelDate) {
		this.cancelDate = cancelDate;
	}

	public Date getConfirmDate() {
		return confirmDate;
	}

	public void setConfirmDate(Date confirmDate) {
		this.confirmDate = confirmDate;
	}

	public ArrayList getAllPurchaseOrderLines() {
		return allPurchaseOrderLines;
	}

	public void setAllPurchaseOrderLines(ArrayList allPurchaseOrderLines) {
		this.allPurchaseOrderLines = allPurchaseOrderLines;
	}

	public Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(Date exportDate) {
		this.exportDate = exportDate;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public PlantCompany getPlantCompany() {
		return plantCompany;
	}

	public void setPlantCompany(PlantCompany plantCompany) {
		this.plantCompany = plantCompany;
	}

	public Date getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(Date approvalDate) {
		this.approvalDate = approvalDate;
	}

	public long getApprovalUser_id() {
		return approvalUser_id;
	}

	public void setApprovalUser_id(long approvalUser_id) {
		this.approvalUser_id = approvalUser_id;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getPurchaseorderType() {
		return purchaseorderType;
	}

	public void setPurchaseorderType(int purchaseorderType) {
		this.purchaseorderType = purchaseorderType;
	}

	public BusinessUnit getCreationBusinessUnit() {
		return creationBusinessUnit;
	}

	public void setCreationBusinessUnit(BusinessUnit creationBusinessUnit) {
		this.creationBusinessUnit = creationBusinessUnit;
	}

	public long getCancelUser_id() {
		return cancelUser_id;
	}

	public void setCancelUser_id(long cancelUser_id) {
		this.cancelUser_id = cancelUser_id;
	}

	public long getConfirmedUser_id() {
		return confirmedUser_id;
	}

	public void setConfirmedUser_id(long confirmedUser_id) {
		this.confirmedUser_id = confirmedUser_id;
	}

	public long getExportUser_id() {
		return exportUser_id;
	}

	public void setExportUser_id(long exportUser_id) {
		this.exportUser_id = exportUser_id;
	}
}

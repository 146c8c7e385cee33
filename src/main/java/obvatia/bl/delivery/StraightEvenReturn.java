/*
 * Records one expected return pickup as a persistent bean. It holds the distribution point and
 * process business unit, the pick-up date, and the item given by product, size definition and
 * finishing method. It also holds the expected and returned quantities and links to a packing note
 * line, a stop, a Status and a delivery scheme. Each accessor reads or writes one field without
 * checks, so the class computes nothing from its values.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class StraightEvenReturn extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit processBusinessUnit;
	private DistributionPoint distributionPoint;
	private Date pickUpDate;
	/**
	 * qtyExpected and qtyReturned are stored separately. No difference or shortfall is derived
	 * here, and nothing keeps either from being negative.
	 */
	private int qtyExpected;
	private boolean endContract;
	private int qtyReturned;
	private PackingNoteLine packingNoteLine;
	private Stop stop;
	/**
	 * A Status object with its own code and statusType, not an int like the status fields of the
	 * other beans in this package.
	 */
	private Status status;
	/**
	 * inYearlyStop and endContract are independent flags; setting one does not change the other.
	 */
	private boolean inYearlyStop;
	/**
	 * Product, sizeDefinition and finishingMethod are three separate references that together name
	 * the item; each stays null until set.
	 */
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private DeliveryScheme deliveryScheme;

	/**
	 * Leaves references null, quantities 0 and flags false.
	 */
	public StraightEvenReturn() {
	}

	public StraightEvenReturn(long id) {
		super(id);
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Date getPickUpDate() {
		return pickUpDate;
	}

	public void setPickUpDate(Date pickUpDate) {
		this.pickUpDate = pickUpDate;
	}

	public int getQtyExpected() {
		return qtyExpected;
	}

	public void setQtyExpected(int qtyExpected) {
		this.qtyExpected = qtyExpected;
	}

	public boolean isEndContract() {
		return endContract;
	}

	public void setEndContract(boolean endContract) {
		this.endContract = endContract;
	}

	public int getQtyReturned() {
		return qtyReturned;
	}

	public void setQtyReturned(int qtyReturned) {
		this.qtyReturned = qtyReturned;
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public boolean isInYearlyStop() {
		return inYearlyStop;
	}

	public void setInYearlyStop(boolean inYearlyStop) {
		this.inYearlyStop = inYearlyStop;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}
}

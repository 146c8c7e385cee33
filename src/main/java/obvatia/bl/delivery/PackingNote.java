/*
 * Header of a packing note: references to a DeliveryPoint, DistributionPoint, Stop, Route and
 * RouteControl, to a PlantDepartment, Employee, TransportArticle and two BusinessUnit fields,
 * several dates and a deadline time, flags and numbers, plus a raw list of its lines. Every member
 * is a plain accessor, so no date order, status change or line count is enforced here, and callers
 * must keep related fields consistent themselves.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;

public class PackingNote extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DeliveryPoint deliveryPoint;
	private PlantDepartment plantDepartment;
	private TransportArticle transportArticle;
	private int sequenceNumber;
	/**
	 * One of two BusinessUnit references, alongside processBU; they are set separately and may
	 * point to the same unit or to different ones.
	 */
	private BusinessUnit invoiceBU;
	private Route route;
	private RouteControl routeControl;
	/**
	 * The three java.sql.Date fields are independent: setting deliveryDate does not update
	 * productionDate or originalDate, and no order between them is checked.
	 */
	private Date productionDate;
	private Date deliveryDate;
	private Date originalDate;
	/**
	 * Typed by the Status class of this package rather than an int code as in InternetOrder, so it
	 * reads null, not 0, until set.
	 */
	private Status status;
	private Employee employee;
	/**
	 * java.sql.Time keeps only a time of day, so the day on which the deadline falls is not stored
	 * in this field.
	 */
	private Time deadline;
	/**
	 * A boolean flag independent of the remark text below: it can be true while remark is null.
	 */
	private boolean deliveryRemark;
	private int origin;
	/**
	 * Held as a bare long id rather than an object reference, so nothing here loads or checks the
	 * record it names.
	 */
	private long consignmentNoteID;
	private boolean straightEvenReturn;
	private boolean showOnInvoiceAppendix;
	/**
	 * A separate long from the PersistentObject id passed to the constructor; the two are not kept
	 * equal.
	 */
	private long noteNumber;
	/**
	 * Raw list; nothing here sets PackingNoteLine.packingNote on its elements, so callers keep
	 * both sides of that link in step.
	 */
	private ArrayList allPackingNoteLines;
	private BusinessUnit processBU;
	private DistributionPoint distributionPoint;
	private Stop stop;
	/**
	 * A short, so values run from -32768 to 32767; an int such as 40000 passed through a (short)
	 * cast becomes -25536.
	 */
	private short occupancy;
	private String remark;

	public PackingNote() {
	}

	public PackingNote(long id) {
		super(id);
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Date getProductionDate() {
		return productionDate;
	}

	public void setProductionDate(Date productionDate) {
		this.productionDate = productionDate;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Date getOriginalDate() {
		return originalDate;
	}

	public void setOriginalDate(Date originalDate) {
		this.originalDate = originalDate;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Employee getEmployee() {
		return employee;
	}

	public void setEmployee(Employee employee) {
		this.employee = employee;
	}

	public Time getDeadline() {
		return deadline;
	}

	public void setDeadline(Time deadline) {
		this.deadline = deadline;
	}

	public boolean isDeliveryRemark() {
		return deliveryRemark;
	}

	public void setDeliveryRemark(boolean deliveryRemark) {
		this.deliveryRemark = deliveryRemark;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getConsignmentNoteID() {
		return consignmentNoteID;
	}

	public void setConsignmentNoteID(long consignmentNoteID) {
		this.consignmentNoteID = consignmentNoteID;
	}

	public boolean isStraightEvenReturn() {
		return straightEvenReturn;
	}

	public void setStraightEvenReturn(boolean straightEvenReturn) {
		this.straightEvenReturn = straightEvenReturn;
	}

	public boolean isShowOnInvoiceAppendix() {
		return showOnInvoiceAppendix;
	}

	public void setShowOnInvoiceAppendix(boolean showOnInvoiceAppendix) {
		this.showOnInvoiceAppendix = showOnInvoiceAppendix;
	}

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public ArrayList getAllPackingNoteLines() {
		return allPackingNoteLines;
	}

	public void setAllPackingNoteLines(ArrayList allPackingNoteLines) {
		this.allPackingNoteLines = allPackingNoteLines;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public short getOccupancy() {
		return occupancy;
	}

	public void setOccupancy(short occupancy) {
		this.occupancy = occupancy;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}

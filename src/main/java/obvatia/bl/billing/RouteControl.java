/*
 * Records one run of a route: the plant, route, driver and truck, the driving and return dates and
 * times, mileage readings, expense amounts, a set of Cod and Charge totals, several status codes
 * and a remark. Each field is plain state with a getter and setter, and no value is derived from
 * any other. RouteTransaction points back to an instance through its routeControl field.
 */
package obvatia.bl.billing;

import java.sql.Date;
import java.sql.Time;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Truck;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;

public class RouteControl extends PersistentObject {
	private static final long serialVersionUID = 1L;

	/**
	 * The driver is held as an Employee; the plant, route, driver and truck setters all accept
	 * null.
	 */
	private Plant plant;
	private Route route;
	private Employee driver;
	private Truck truck;
	/**
	 * Dates and times are kept in separate java.sql fields, so the start of a run is drivingDate
	 * together with startTime, and its end is returnDate together with returnTime; callers combine
	 * them.
	 */
	private Date drivingDate;
	private Date returnDate;
	private Time startTime;
	private Time returnTime;
	/**
	 * Mileage readings are stored independently with no range check; a distance such as 20.5, from
	 * a start of 100.0 and an end of 120.5, must be computed by the caller, and an end below the
	 * start is stored as given.
	 */
	private double startMileage;
	private double endMileage;
	/**
	 * Each expense has its own double, which reads 0.0 until set; no total of the six is kept, so
	 * adding parking 5.0, tolls 3.0 and fuel 40.0 to get 48.0 is left to the caller.
	 */
	private double expenseparking;
	private double expensetolls;
	private double expensefuel;
	private double expenserepair;
	private double expensefood;
	private double expenselodging;
	private double voucherAmount;
	/**
	 * Totals come in Cod and Charge pairs for each stage: pre-billed, plus adjustments, minus
	 * adjustments, undelivered and pay-this-amount. Nothing here links one total to another, and
	 * each holds exactly what was last set.
	 */
	private double totalCodPreBilled;
	private double totalChargePreBilled;
	private double totalCodPlusAdj;
	private double totalChargePlusAdj;
	private double totalCodMinusAdj;
	private double totalChargeMinusAdj;
	private double totalCodUndelivered;
	private double totalChargeUndelivered;
	private double totalCodPayThisAmnt;
	private double totalChargePayThisAmnt;
	/**
	 * Collected cash and charge collections are kept apart from the pay-this-amount totals above,
	 * so any difference between collected and expected amounts shows only when a caller compares
	 * them.
	 */
	private double totalCashCollected;
	private double totalChargeCollections;
	/**
	 * The status fields are int codes whose meanings are not defined in this class; each reads 0
	 * until set, which cannot be told apart from a status explicitly set to 0.
	 */
	private int pocketPCStatus;
	private int settlementstatus;
	private int straightEvenReturnStatus;
	private int emailStatusCNTUsageRPT;
	/**
	 * Held as a plain int that this class does not interpret.
	 */
	private int raandroidversion;
	/**
	 * Free text, null until set.
	 */
	private String safetyRemarks;

	public RouteControl() {
	}

	public RouteControl(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public Employee getDriver() {
		return driver;
	}

	public void setDriver(Employee driver) {
		this.driver = driver;
	}

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	public Date getDrivingDate() {
		return drivingDate;
	}

	public void setDrivingDate(Date drivingDate) {
		this.drivingDate = drivingDate;
	}

	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}

	public Time getStartTime() {
		return startTime;
	}

	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}

	public Time getReturnTime() {
		return returnTime;
	}

	public void setReturnTime(Time returnTime) {
		this.returnTime = returnTime;
	}

	public double getStartMileage() {
		return startMileage;
	}

	public void setStartMileage(double startMileage) {
		this.startMileage = startMileage;
	}

	public double getEndMileage() {
		return endMileage;
	}

	public void setEndMileage(double endMileage) {
		this.endMileage = endMileage;
	}

	public double getExpenseparking() {
		return expenseparking;
	}

	public void setExpenseparking(double expenseparking) {
		this.expenseparking = expenseparking;
	}

	public double getExpensetolls() {
		return expensetolls;
	}

	public void setExpensetolls(double expensetolls) {
		this.expensetolls = expensetolls;
	}

	public double getExpensefuel() {
		return expensefuel;
	}

	public void setExpensefuel(double expensefuel) {
		this.expensefuel = expensefuel;
	}

	public double getExpenserepair() {
		return expenserepair;
	}

	public void setExpenserepair(double expenserepair) {
		this.expenserepair = expenserepair;
	}

	public double getExpensefood() {
		return expensefood;
	}

	public void setExpensefood(double expensefood) {
		this.expensefood = expensefood;
	}

	public double getExpenselodging() {
		return expenselodging;
	}

	public void setExpenselodging(double expenselodging) {
		this.expenselodging = expenselodging;
	}

	public double getVoucherAmount() {
		return voucherAmount;
	}

	public void setVoucherAmount(double voucherAmount) {
		this.voucherAmount = voucherAmount;
	}

	public double getTotalCodPreBilled() {
		return totalCodPreBilled;
	}

	public void setTotalCodPreBilled(double totalCodPreBilled) {
		this.totalCodPreBilled = totalCodPreBilled;
	}

	public double getTotalChargePreBilled() {
		return totalChargePreBilled;
	}

	public void setTotalChargePreBilled(double totalChargePreBilled) {
		this.totalChargePreBilled = totalChargePreBilled;
	}

	public double getTotalCodPlusAdj() {
		return totalCodPlusAdj;
	}

	public void setTotalCodPlusAdj(double totalCodPlusAdj) {
		this.totalCodPlusAdj = totalCodPlusAdj;
	}

	public double getTotalChargePlusAdj() {
		return totalChargePlusAdj;
	}

	public void setTotalChargePlusAdj(double totalChargePlusAdj) {
		this.totalChargePlusAdj = totalChargePlusAdj;
	}

	public double getTotalCodMinusAdj() {
		return totalCodMinusAdj;
	}

	public void setTotalCodMinusAdj(double totalCodMinusAdj) {
		this.totalCodMinusAdj = totalCodMinusAdj;
	}

	public double getTotalChargeMinusAdj() {
		return totalChargeMinusAdj;
	}

	public void setTotalChargeMinusAdj(double totalChargeMinusAdj) {
		this.totalChargeMinusAdj = totalChargeMinusAdj;
	}

	public double getTotalCodUndelivered() {
		return totalCodUndelivered;
	}

	public void setTotalCodUndelivered(double totalCodUndelivered) {
		this.totalCodUndelivered = totalCodUndelivered;
	}

	public double getTotalChargeUndelivered() {
		return totalChargeUndelivered;
	}

	public void setTotalChargeUndelivered(double totalChargeUndelivered) {
		this.totalChargeUndelivered = totalChargeUndelivered;
	}

	public double getTotalCodPayThisAmnt() {
		return totalCodPayThisAmnt;
	}

	public void setTotalCodPayThisAmnt(double totalCodPayThisAmnt) {
		this.totalCodPayThisAmnt = totalCodPayThisAmnt;
	}

	public double getTotalChargePayThisAmnt() {
		return totalChargePayThisAmnt;
	}

	public void setTotalChargePayThisAmnt(double totalChargePayThisAmnt) {
		this.totalChargePayThisAmnt = totalChargePayThisAmnt;
	}

	public double getTotalCashCollected() {
		return totalCashCollected;
	}

	public void setTotalCashCollected(double totalCashCollected) {
		this.totalCashCollected = totalCashCollected;
	}

	public double getTotalChargeCollections() {
		return totalChargeCollections;
	}

	public void setTotalChargeCollections(double totalChargeCollections) {
		this.totalChargeCollections = totalChargeCollections;
	}

	public int getPocketPCStatus() {
		return pocketPCStatus;
	}

	public void setPocketPCStatus(int pocketPCStatus) {
		this.pocketPCStatus = pocketPCStatus;
	}

	public int getSettlementstatus() {
		return settlementstatus;
	}

	public void setSettlementstatus(int settlementstatus) {
		this.settlementstatus = settlementstatus;
	}

	public int getStraightEvenReturnStatus() {
		return straightEvenReturnStatus;
	}

	public void setStraightEvenReturnStatus(int straightEvenReturnStatus) {
		this.straightEvenReturnStatus = straightEvenReturnStatus;
	}

	public int getEmailStatusCNTUsageRPT() {
		return emailStatusCNTUsageRPT;
	}

	public void setEmailStatusCNTUsageRPT(int emailStatusCNTUsageRPT) {
		this.emailStatusCNTUsageRPT = emailStatusCNTUsageRPT;
	}

	public int getRaandroidversion() {
		return raandroidversion;
	}

	public void setRaandroidversion(int raandroidversion) {
		this.raandroidversion = raandroidversion;
	}

	public String getSafetyRemarks() {
		return safetyRemarks;
	}

	public void setSafetyRemarks(String safetyRemarks) {
		this.safetyRemarks = safetyRemarks;
	}
}

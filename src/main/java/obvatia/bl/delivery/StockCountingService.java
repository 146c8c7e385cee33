package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.CustomerInventoryCount;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.WebOrder;
import obvatia.bl.product.WebOrderLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDDeliveryVariation;
import obvatia.dal.customer.IPDCustomerInventoryCount;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.product.IPDWebOrder;
import obvatia.dal.product.IPDWebOrderLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.stereotype.Service;

/**
 * Stock counts: the plant processes that read the counts of the counting devices, and the internet
 * (count) orders of the customers' distribution points.
 */
@Service
public class StockCountingService extends GenericService {

	/** Origin of the delivery variations that processed internet orders write. */
	public static final int ORIGIN_INTERNETORDER = 5;

	/** Origin of the delivery variations that processed web orders and inventory counts write. */
	public static final int ORIGIN_WEBORDER = 1;

	/** Origin of the delivery variations that processed bag-tag inventory counts write. */
	public static final int ORIGIN_INVENTORYCOUNT = 3;

	private IPDInternetOrder pdInternetOrder;
	private IPDDeliveryVariation pdDeliveryVariation;
	private IPDStockCountSchedule pdStockCountSchedule;
	private IPDWebOrder pdWebOrder;
	private IPDWebOrderLine pdWebOrderLine;
	private IPDCustomerInventoryCount pdCustomerInventoryCount;

	/**
	 * Plant process 14: reads the stock counts of the hand-held terminals.
	 */
	public void importCountsFromHHt(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		new HHTImportExport(getSession()).importCountsFromHHT(trans, plantProcess);
	}

	/**
	 * Plant process 16: reads the stock counts of the EasyMobiDik devices.
	 */
	public void importStockCountsFromEasyMobiDik(Transaction trans, PlantProcess plantProcess) throws ServerArchipelException {
		new EasyMobiDikImportExport(getSession()).importStockCounts(trans, plantProcess);
	}

	public void generateInternetOrders(Transaction trans, ArrayList<Date> dates, long customerID, long stockCountScheduleID,
			long languageID1, long languageID2, long webUserID) throws ServerArchipelException {
		generateInternetOrders(trans, dates, customerID, stockCountScheduleID, languageID1, languageID2, webUserID, -1, -1, -1);
	}

	/**
	 * Creates the blank internet orders (status 1, lines not counted) of the customer's
	 * distribution points that a stock-count schedule (the one given, or any) counts on the weekday
	 * of each date, within the department numbers from..to (-1: open) and the departments the web
	 * user sees (-1: all). A point that has an order on the date keeps it.
	 */
	public void generateInternetOrders(Transaction trans, ArrayList<Date> dates, long customerID, long stockCountScheduleID,
			long languageID1, long languageID2, long webUserID, long fromDepartmentNo, long toDepartmentNo, long reportRunID)
			throws ServerArchipelException {
		for (Date date : dates) {
			ArrayList<StockCountScheduleDist> points = pdStockCountSchedule.getDistributionPointsToCount(trans, customerID,
					stockCountScheduleID, webUserID, ABSUtil.getABSDayOfWeek(date), fromDepartmentNo, toDepartmentNo);
			for (StockCountScheduleDist scsd : points) {
				long dpID = scsd.getDistributionPoint().getID();
				if (pdInternetOrder.getInternetOrder(trans, dpID, date.getTime()) != null) {
					continue;
				}
				InternetOrder io = new InternetOrder();
				io.setDistributionPoint(scsd.getDistributionPoint());
				io.setStockCountSchedule(scsd.getStockCountSchedule());
				io.setDate(date);
				io.setStatus(1);
				io.setWebUser(webUserID > 0 ? new WEBUser(webUserID) : null);
				io.setInternetOrderLines(pdInternetOrder.getCollectionForSCS(trans, date, dpID, webUserID));
				pdInternetOrder.create(trans, io);
			}
		}
	}

	/**
	 * Generates the blank orders of the date (a long date) and returns the customer's orders of
	 * that date and schedule, without their lines.
	 */
	public ArrayList getAllInternetOrders(Transaction trans, long lDate, long customerID, long stockCountScheduleID,
			long languageID1, long languageID2, long webUserID) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(lDate);
		ArrayList<Date> dates = new ArrayList<>();
		dates.add(date);
		generateInternetOrders(trans, dates, customerID, stockCountScheduleID, languageID1, languageID2, webUserID);
		return pdInternetOrder.getCollection(trans, date, customerID, stockCountScheduleID, webUserID);
	}

	/**
	 * Processes the customer's web orders that are not processed yet (status below 3): each line
	 * with a quantity becomes a delivery variation of its distribution point on the order's
	 * delivery date, with the order's reference; the order becomes status 3.
	 */
	public void processWebOrders(Transaction trans, long customerID, long webUserID, ArrayList ordersToProcess)
			throws ServerArchipelException {
		for (Iterator it = ordersToProcess.iterator(); it.hasNext();) {
			WebOrder order = (WebOrder) it.next();
			pdWebOrder.load(trans, order);
			if (order.getStatus() >= 3 || order.getCustomer().getID() != customerID) {
				continue;
			}
			ArrayList<WebOrderLine> lines = pdWebOrderLine.getLinesForWebOrder(trans, order.getID());
			for (WebOrderLine line : lines) {
				if (line.getQuantity() == 0) {
					continue;
				}
				DeliveryVariation dv = new DeliveryVariation();
				dv.setDistributionPoint(line.getDistributionPoint());
				dv.setDeliveryDate(order.getDeliveryDate());
				dv.setProduct(line.getProduct());
				dv.setSizeDefinition(line.getSizeDefinition());
				dv.setFinishingMethod(line.getFinishingMethod());
				dv.setAmount(line.getQuantity());
				dv.setReference(order.getReference());
				dv.setOrigin(ORIGIN_WEBORDER);
				line.setDeliveryVariationID(pdDeliveryVariation.create(trans, dv));
				pdWebOrderLine.store(trans, line);
			}
			order.setStatus(3);
			if (webUserID > 0) {
				order.setWebUser(new WEBUser(webUserID));
			}
			pdWebOrder.store(trans, order);
		}
	}

	/**
	 * Processes the customer's bag-tag counts: each count not processed yet is compared with the
	 * customer's circulating inventory of the product on the count date. The difference is booked
	 * as a delivery variation of the product's first distribution point, with the circulation
	 * reason (isAction2) and/or the real-loss reason (isAction3), and the count is marked
	 * processed. A count whose product is on no distribution point of the customer is reported to
	 * the progress listener and left unprocessed.
	 */
	public void processCustomerInventoryCountTrans(Transaction trans, CallbackObject pl, long customerID, ArrayList lines,
			boolean isAction2, boolean isAction3, ReasonCode circRC, ReasonCode realRC, String reference, String dialogCode,
			Date processDate) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(lines.size());
			for (Iterator it = lines.iterator(); it.hasNext();) {
				CustomerInventoryCount cic = (CustomerInventoryCount) it.next();
				pdCustomerInventoryCount.load(trans, cic);
				proxyPL.incrementBar();
				if (cic.isProcessed() || cic.getCustomer().getID() != customerID) {
					continue;
				}
				Date date = processDate != null ? processDate : cic.getCountDate();
				long dpID = pdCustomerInventoryCount.getDistributionPointForProduct(trans, customerID, cic.getProduct().getID(),
						cic.getSizeDefinition().getID(), cic.getFinishingMethod().getID(), date);
				if (dpID <= 0) {
					proxyPL.setErrorMessage(cic.getProduct().getID() + " " + cic.getCountDate());
					continue;
				}
				int difference = cic.getQuantity() - pdCustomerInventoryCount.getCirculatingInventory(trans, customerID,
						cic.getProduct().getID(), cic.getSizeDefinition().getID(), cic.getFinishingMethod().getID(), date);
				if (difference != 0) {
					if (isAction2) {
						createInventoryVariation(trans, cic, dpID, date, difference, circRC, reference);
					}
					if (isAction3) {
						createInventoryVariation(trans, cic, dpID, date, difference, realRC, reference);
					}
				}
				cic.setProcessed(true);
				pdCustomerInventoryCount.store(trans, cic);
			}
		} catch (ProcessCancelledException e) {
			proxyPL.setCancelledMessage(e.getMessage());
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	private void createInventoryVariation(Transaction trans, CustomerInventoryCount cic, long dpID, Date date, int amount,
			ReasonCode reason, String reference) throws ServerArchipelException {
		DeliveryVariation dv = new DeliveryVariation();
		dv.setDistributionPoint(new obvatia.bl.customer.DistributionPoint(dpID));
		dv.setDeliveryDate(date);
		dv.setProduct(cic.getProduct());
		dv.setSizeDefinition(cic.getSizeDefinition());
		dv.setFinishingMethod(cic.getFinishingMethod());
		dv.setAdjustmentReason(reason);
		dv.setAmount(amount);
		dv.setReference(reference);
		dv.setOrigin(ORIGIN_INVENTORYCOUNT);
		pdDeliveryVariation.create(trans, dv);
	}

	/**
	 * Records a count that a counting device made: the quantity of the product at the distribution
	 * point for the date becomes a counted line of the point's internet order of that date, which
	 * is created when missing (with the blank lines of the point's product list and the schedule
	 * that counts the point on that day) and becomes confirmed (status 2). Returns null, or the
	 * reason the count is refused: the order is already processed.
	 */
	public String importCount(Transaction trans, long distributionPointID, Date date, long productID, long sizeDefinitionID,
			long finishingMethodID, int quantity) throws ServerArchipelException {
		InternetOrder io = pdInternetOrder.getInternetOrder(trans, distributionPointID, date.getTime());
		if (io == null) {
			io = new InternetOrder();
			io.setDistributionPoint(new obvatia.bl.customer.DistributionPoint(distributionPointID));
			long customerID = HelperService.getIDByCode(trans, "DEPARTMENT", "DEPARTMENT_ID", "CUSTOMER_ID",
					HelperService.getIDByCode(trans, "DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DEPARTMENT_ID", distributionPointID));
			for (StockCountScheduleDist scsd : pdStockCountSchedule.getDistributionPointsToCount(trans, customerID, -1, -1,
					ABSUtil.getABSDayOfWeek(date), -1, -1)) {
				if (scsd.getDistributionPoint().getID() == distributionPointID) {
					io.setStockCountSchedule(scsd.getStockCountSchedule());
				}
			}
			io.setDate(date);
			io.setStatus(2);
			io.setInternetOrderLines(pdInternetOrder.getCollectionForSCS(trans, date, distributionPointID, -1));
			pdInternetOrder.create(trans, io);
		}
		pdInternetOrder.load(trans, io);
		if (io.getStatus() >= 3) {
			return "ORDER_ALREADY_SENT " + io.getID();
		}
		InternetOrderLine line = pdInternetOrder.getInternetOrderLine(trans, io.getID(), productID, sizeDefinitionID, finishingMethodID);
		boolean create = line == null;
		if (create) {
			line = new InternetOrderLine();
			line.setProduct(new obvatia.bl.product.Product(productID));
			line.setSizeDefinition(new obvatia.bl.product.SizeDefinition(sizeDefinitionID));
			line.setFinishingMethod(new obvatia.bl.product.FinishingMethod(finishingMethodID));
			line.setType(1);
			line.setDeliveryVariationID(-999);
		}
		line.setQuantity(quantity);
		line.setStatus(0);
		pdInternetOrder.createOrStoreLine(trans, io.getID(), line, create);
		if (io.getStatus() != 2) {
			io.setStatus(2);
			io.setInternetOrderLines(null);
			pdInternetOrder.store(trans, io);
		}
		return null;
	}

	public ArrayList processInternetOrdersWithTrans(Transaction trans, CallbackObject pl, long customerID,
			String reference, long webUserID, boolean deleteFirst, String dialogCode, ReasonCode reasonCode,
			ArrayList orders) throws ServerArchipelException {
		return processInternetOrdersWithTrans(trans, pl, customerID, reference, webUserID, deleteFirst, dialogCode,
				reasonCode, orders, null, false);
	}

	public ArrayList processInternetOrdersWithTrans(Transaction trans, CallbackObject pl, long customerID,
			String reference, long webUserID, boolean deleteFirst, String dialogCode, ReasonCode reasonCode,
			ArrayList orders, Date date) throws ServerArchipelException {
		return processInternetOrdersWithTrans(trans, pl, customerID, reference, webUserID, deleteFirst, dialogCode,
				reasonCode, orders, date, false);
	}

	/**
	 * Processes the confirmed (status 2) internet orders: the given ones, or else the customer's not
	 * processed orders (of the web user, on the date when one is given). Each counted line becomes a
	 * delivery variation of the order's distribution point on the order's date: the quantity to
	 * deliver is what is missing to the norm stock; where the line overrules a standard delivery
	 * (type 2, fixed amount) the variation is the difference to that standard amount, otherwise
	 * (type 1) the whole quantity. With deleteFirst the earlier unprocessed variations of
	 * internet orders for that point and date are removed first. Lines become status 1, orders
	 * status 3. Returns the orders processed.
	 */
	public ArrayList processInternetOrdersWithTrans(Transaction trans, CallbackObject pl, long customerID,
			String reference, long webUserID, boolean deleteFirst, String dialogCode, ReasonCode reasonCode,
			ArrayList orders, Date date, boolean newWeb) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		ArrayList<InternetOrder> processed = new ArrayList<>();
		try {
			proxyPL.startProcess();
			if (orders == null) {
				orders = pdInternetOrder.getNotProcessedForCustomer(trans, customerID, webUserID, newWeb, date);
			}
			if (orders == null) {
				return processed;
			}
			proxyPL.setNoOfUnitsBar(orders.size());
			for (Iterator it = orders.iterator(); it.hasNext();) {
				InternetOrder io = (InternetOrder) it.next();
				pdInternetOrder.load(trans, io);
				proxyPL.incrementBar();
				if (io.getStatus() != 2) {
					continue;
				}
				if (deleteFirst) {
					pdDeliveryVariation.deleteNotProcessed(trans, io.getDistributionPoint().getID(), io.getDate(),
							ORIGIN_INTERNETORDER);
				}
				if (io.getInternetOrderLines() != null) {
					for (Iterator itLines = io.getInternetOrderLines().iterator(); itLines.hasNext();) {
						InternetOrderLine line = (InternetOrderLine) itLines.next();
						if (line.getStatus() < 0) {
							continue;
						}
						int amount = getVariationAmount(line);
						if (amount != 0) {
							DeliveryVariation dv = new DeliveryVariation();
							dv.setDistributionPoint(io.getDistributionPoint());
							dv.setDeliveryDate(io.getDate());
							dv.setProduct(line.getProduct());
							dv.setSizeDefinition(line.getSizeDefinition());
							dv.setFinishingMethod(line.getFinishingMethod());
							dv.setAdjustmentReason(reasonCode);
							dv.setAmount(amount);
							dv.setReference(reference);
							dv.setOrigin(ORIGIN_INTERNETORDER);
							line.setDeliveryVariationID((int) pdDeliveryVariation.create(trans, dv));
						} else {
							line.setDeliveryVariationID(-999);
						}
						line.setStatus(1);
					}
				}
				io.setStatus(3);
				pdInternetOrder.store(trans, io);
				processed.add(io);
				proxyPL.setMessage(io.getDistributionPoint().getID() + " " + io.getDate());
			}
		} catch (ProcessCancelledException e) {
			proxyPL.setCancelledMessage(e.getMessage());
		} finally {
			proxyPL.endProcess(getSession());
		}
		return processed;
	}

	private int getVariationAmount(InternetOrderLine line) {
		int toDeliver = Math.max(0, line.getNormStockAmount() - line.getQuantity());
		if (line.getType() == 2) {
			return line.isFixedAmount() ? toDeliver - line.getStandardDeliveryAmount() : 0;
		}
		return toDeliver;
	}
}

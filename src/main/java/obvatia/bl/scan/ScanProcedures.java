/*
 * Rags garments and computes residual values, working through the Transaction passed to each
 * method. ragAfterGracePeriod selects, as of today, the wearer inventories and unique items due
 * for ragging and hands each to the data layer, passing this object along. determineResidualValue
 * turns the customer's residual value scheme into a lifetime and a percentage. ragNonUniqueItem
 * lowers wearer inventory counts and deletes item rows with plain JDBC on the transaction's
 * connection.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Ragging of garments: the residual value of an item and its removal from the wearer's inventory.
 */
public class ScanProcedures extends MethodObject {

	private static final Logger logger = Logger.getLogger(ScanProcedures.class);

	/**
	 * Set by the constructors. plantProcess may be null and is then left out of the log line.
	 */
	private final Session session;
	private final PlantProcess plantProcess;
	private final Transaction trans;

	/**
	 * Data-layer objects used by the methods below; they must be set before use, as nothing here
	 * creates them.
	 */
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDResidualValueScheme pdResidualValueScheme;
	private IPDWearerInventory pdWearerInventory;
	private IPDNonUniqueItem pdNonUniqueItem;
	private IPDUniqueItem pdUniqueItem;

	public ScanProcedures(Session session, Transaction trans) {
		this(session, null, trans);
	}

	public ScanProcedures(Session session, PlantProcess plantProcess, Transaction trans) {
		this.session = session;
		this.plantProcess = plantProcess;
		this.trans = trans;
	}

	@Override
	protected Session getSession() {
		return session;
	}

	/**
	 * Rags the non-unique items of the wearer inventories and the unique items whose grace period
	 * ended before today.
	 */
	public void ragAfterGracePeriod(Transaction trans) throws ServerArchipelException {
		// Today truncated to the day; it is the cut-off for both selections.
		Date today = ABSUtil.getTruncSysdate();
		int nonUnique = 0;
		int unique = 0;

		// Non-unique items go first, with one ragInBatch call per wearer inventory, and the
		// returned counts are added up. A null list skips this part.
		ArrayList wearerInventories = pdWearerInventory.getAllWInvForRagAfterGracePeriod(trans, today);
		if (wearerInventories != null) {
			for (Iterator it = wearerInventories.iterator(); it.hasNext();) {
				WearerInventory wi = (WearerInventory) it.next();
				nonUnique += pdNonUniqueItem.ragInBatch(trans, wi, null, null, this);
			}
		}

		ArrayList uniqueItems = pdUniqueItem.getAllUIFixedInfoForRagAfterGracePeriod(trans, today);
		if (uniqueItems != null) {
			for (Iterator it = uniqueItems.iterator(); it.hasNext();) {
				UniqueItemNonPool uinp = (UniqueItemNonPool) it.next();
				// Unique items are ragged one per call, so the counter rises by one each time.
				pdUniqueItem.ragUniqueItem(trans, uinp, null, null, this);
				unique++;
			}
		}

		// The totals are only logged. For example, 3 inventories yielding 2, 0 and 1 plus 4 unique
		// items log 3 non-unique and 4 unique.
		logger.info("Rag after grace period" + (plantProcess == null ? "" : " (plant process " + plantProcess.getID() + ")")
				+ ": " + nonUnique + " non-unique and " + unique + " unique items ragged");
	}

	/**
	 * The norm lifetime in weeks (Integer, index 0) and the residual value percentage (Long, index
	 * 1) of an item issued on issueDate, on the given day. The residual value scheme of the
	 * customer's product list decides: with a weeks basis the value falls evenly from 100 at the
	 * issue date to 0 after the norm lifetime. Without a scheme (or a lifetime) both are 0.
	 */
	public ArrayList determineResidualValue(Transaction trans, long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date issueDate, Date onDate) throws ServerArchipelException {
		// Both stay 0 unless there is a scheme with a positive lifetime and an issue date.
		int normLifeTime = 0;
		long percentage = 0;

		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(trans, onDate, customerID, productID,
				sizeDefinitionID, finishingMethodID);
		ResidualValueScheme rvs = plpc == null ? null : plpc.getResidualValueScheme();
		if (rvs != null) {
			pdResidualValueScheme.loadInfo(trans, rvs);
			// loadInfo fills the scheme before its maximum weeks are read. The weeks are rounded
			// to the nearest int, so 52.4 gives 52.
			normLifeTime = (int) Math.round(rvs.getInternalValueMaxWeeks());
		}
		if (normLifeTime > 0 && issueDate != null) {
			// For example, a lifetime of 52 weeks and 182 days since issue gives 26 weeks and 100
			// - 26*100/52 = 50%. 546 days gives 78 weeks and -50, which is raised to 0.
			double weeks = ABSUtil.getNoDaysInBetween(issueDate, onDate) / 7d;
			percentage = Math.max(0, Math.round(100d - weeks * 100d / normLifeTime));
			// Caps the result at 100, which a negative day count would exceed.
			percentage = Math.min(100, percentage);
		}

		// The lifetime is at index 0 as an Integer and the percentage at index 1 as a Long;
		// callers cast accordingly.
		ArrayList result = new ArrayList(2);
		result.add(Integer.valueOf(normLifeTime));
		result.add(Long.valueOf(percentage));
		return result;
	}

	/**
	 * Rags the non-unique items: each one leaves the wearer inventory (its circulating inventory
	 * goes down by one) and is removed.
	 */
	public void ragNonUniqueItem(Transaction trans, ArrayList nonUniqueItems, long productID, long sizeDefinitionID,
			long customerID, long businessUnitID, long wearerEmploymentID, long distributionPointID,
			int residualPercentage, int chargedPercentage, ReasonCode adjustmentReason, RagReason ragReason,
			boolean isCorrection, int normLifeTime, boolean updateInventory) throws ServerArchipelException {
		if (nonUniqueItems == null || nonUniqueItems.isEmpty()) {
			return;
		}
		Connection conn = trans.getConnection();
		PreparedStatement stmtInv = null;
		PreparedStatement stmtDel = null;
		try {
			// Both statements are prepared once and reused for every item. The circinventory > 0
			// condition keeps the count from going negative: at 0 the update matches no row, and
			// the item is still deleted.
			stmtInv = conn.prepareStatement("update wearerinventory set circinventory = circinventory - 1, systemuser_id = ?, "
					+ "timestamp = ? where wearerinventory_id = ? and circinventory > 0");
			stmtDel = conn.prepareStatement("delete from nonuniqueitem where nonuniqueitem_id = ?");
			long sysUserID = trans.getSysUserID();
			for (Iterator it = nonUniqueItems.iterator(); it.hasNext();) {
				NonUniqueItem nui = (NonUniqueItem) it.next();
				// The inventory is decremented only when updateInventory is set and the item has a
				// wearer inventory; the delete below runs either way.
				if (updateInventory && nui.getWearerInventory() != null) {
					stmtInv.setLong(1, sysUserID);
					stmtInv.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					stmtInv.setLong(3, nui.getWearerInventory().getID());
					stmtInv.executeUpdate();
				}
				stmtDel.setLong(1, nui.getID());
				stmtDel.executeUpdate();
				// The remaining parameters appear only in this log line, once per item.
				logger.info("Non-unique item " + nui.getID() + " ragged: product " + productID + ", size " + sizeDefinitionID
						+ ", customer " + customerID + ", business unit " + businessUnitID + ", employment " + wearerEmploymentID
						+ ", distribution point " + distributionPointID + ", residual value " + residualPercentage + "% (charged "
						+ chargedPercentage + "%), norm lifetime " + normLifeTime + " weeks"
						+ (adjustmentReason == null ? "" : ", reason " + adjustmentReason.getID())
						+ (ragReason == null ? "" : ", rag reason " + ragReason.getID()) + (isCorrection ? ", correction" : ""));
			}
		} catch (Exception e) {
			// Any failure, including one partway through the list, goes to ExceptionHandlerServer;
			// this method does not revert rows already changed.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Closes both statements whether or not the loop failed; a failure while closing also
			// goes to the handler.
			try {
				if (stmtInv != null) {
					stmtInv.close();
				}
				if (stmtDel != null) {
					stmtDel.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
}

/*
 * Maps label print jobs between PrintQueue objects and the PRINTQUEUE table. The constructor
 * builds the insert, update, load and delete statements for the PersistenceDelegate base class.
 * createOrStore binds parameters and loadInfo reads columns, both by position in those statements.
 * The query methods cover several uses: listing jobs joined with printer, layout, customer,
 * wearer, item, business unit, invoice and reason code data; fetching the open jobs of one
 * printer; marking a job processed; and selecting and stamping processed, uninvoiced jobs during
 * invoicing. The listing methods also look up a cost center for every row through pdCostCenter.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.DTONumber;
import obvatia.dto.DTOPrintQueue2;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSArrayList;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Objects of this class perform persistence operations of
 * <code>PrintQueue</code> objects
 */
@Repository
public final class PDPrintQueue extends PersistenceDelegate<PrintQueue> implements IPDPrintQueue {

	/**
	 * Used by loadDetails to load the full label printer behind a job's bare printer reference.
	 */
	private IPDLabelPrinter pdLabelPrinter;
	/**
	 * Used by actionsBeforeCreatePO to look up the invoiced business unit for a customer and
	 * product pair.
	 */
	private IPDProduct pdProduct;
	/**
	 * Used by getCollection and getDTOCollection to fetch a cost center code and description for
	 * each row.
	 */
	private IPDCostCenter pdCostCenter;

	/**
	 * Fills the inherited CREATE, STORE, LOAD and REMOVE statements. Their column order must match
	 * the parameter order in createOrStore and the read order in loadInfo exactly.
	 */
	public PDPrintQueue() {
		// Lists 26 columns, matching the 26 passed to getParams. printqueue_id comes first, so on
		// create createOrStore binds the new ID as parameter 1.
		CREATE = "insert into PRINTQUEUE (" + "printqueue_id, labelprinter_id, creationdate, labellayout_id, labeltype "
				+ "	, processed, invoiceHeader_ID, customer_link_id, weareremployment_link_id, product_link_id, sizedefinition_link_id "
				+ "	, quantity, stationnumber, systemuser_id, timestamp, uniqueitem_link_id, businessunit_id "
				+ "	, issuedate, garmentsequencenumber, status, invoicebusinessunit_id, amount, price, reasoncode_id, sterilizationrun_id, finishingmethod_id "
				+ ") " + "values (" + getParams(26) + ")";

		// Sets 25 columns and takes the key as the 26th parameter. This is the same order as
		// CREATE without the leading ID, which lets createOrStore share one binding sequence for
		// both statements.
		STORE = "update PRINTQUEUE set " + "labelprinter_id = ?, creationdate = ?, labellayout_id = ?,  "
				+ "	labeltype = ?, processed = ?, invoiceHeader_ID = ?, customer_link_id = ?, weareremployment_link_id = ?, product_link_id = ?,  "
				+ "	sizedefinition_link_id = ?, quantity = ?, stationnumber = ?, systemuser_id = ?, timestamp = ?, uniqueitem_link_id = ?,  "
				+ "	businessunit_id = ?, issuedate = ?, garmentsequencenumber = ?, status = ?, invoicebusinessunit_id = ?, amount = ?, price = ?, reasoncode_id = ?, sterilizationrun_id = ?, finishingmethod_id = ? "
				+ " where printqueue_id = ? ";
		// Selects the same 26 columns as CREATE in the same order. loadInfo skips column 1 because
		// the ID is already known, and skips uniqueitem_link_id without reading it.
		LOAD = "select printqueue_id, labelprinter_id, creationdate, labellayout_id, labeltype " + "	, processed, invoiceHeader_ID, customer_link_id, weareremployment_link_id, product_link_id, sizedefinition_link_id "
				+ "	, quantity, stationnumber, systemuser_id, timestamp, uniqueitem_link_id, businessunit_id "
				+ "	, issuedate, garmentsequencenumber, status, invoicebusinessunit_id, amount, price, reasoncode_id, sterilizationrun_id, finishingmethod_id "
				+ "from PRINTQUEUE " + "where printqueue_id = ? ";

		REMOVE = "delete from PRINTQUEUE " + "where printqueue_id = ? ";
	}

	/**
	 * Fills the invoiced business unit from the customer and product when the caller left it
	 * empty. A value that is already set is never replaced.
	 */
	@Override
	protected void actionsBeforeCreatePO(Transaction trans, PrintQueue obj) throws ServerArchipelException {
		PrintQueue printQueue = obj;
		// Both references are needed because their IDs are the lookup keys. If either one is null,
		// the invoiced business unit stays as it is, possibly null.
		if ((printQueue.getCustomer() != null) && (printQueue.getProduct() != null)) {
			if (printQueue.getInvoicedBusinessUnit() == null) {
				printQueue.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(trans, printQueue.getCustomer().getID(), printQueue.getProduct().getID()));
			}
		}
	}

	/**
	 * Running the create hook again means an update can also fill a missing invoiced business
	 * unit, under the same rule.
	 */
	@Override
	protected void actionsBeforeStorePO(Transaction trans, PrintQueue obj) throws ServerArchipelException {
		actionsBeforeCreatePO(trans, obj);
	}

	/**
	 * Builds one joined query from the base select plus the criteria, then turns every row into a
	 * PrintQueue. Each row is read by a single running column index that must advance over every
	 * column, including ones whose value goes unused. In memory-check mode, referenced entities
	 * become lightweight DTO placeholders and an ABSArrayList collects the results.
	 */
	@Override
	public ArrayList<PrintQueue> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PrintQueue> al = null;
		boolean useMemoPerf = false;

		try {
			// memoryCheck is a flag, not a column filter. It is removed from the criteria before
			// getSQLWhere runs, so it never reaches the SQL, and it only switches the result mode.
			if (sc != null) {
				SelectionCriteria.ConditionObject co = sc.getConditionForField("memoryCheck");
				if (co != null) {
					sc.removeCondition(co);
					useMemoPerf = true;
				}
			}

			// The 46 selected columns are, in order: the job fields (1-17), customer id, number
			// and name (18-20), printer and layout texts (21-24), the wearer block (25-27), the
			// unique item block (28-30), the ragged item block (31-32), status, layout label type,
			// the invoiced business unit block (35-37), amount, price, invoice number,
			// distribution point, reason code and id, sterilization run, finishing method, and
			// finally the reason code description subselect. The printer and layout tables are
			// inner joins, so only jobs with both a label printer and a layout are returned.
			String sqlStatement = "SELECT pr.printqueue_id " + //
					",pr.labelprinter_id, pr.creationdate " + //
					", pr.labellayout_id " + //
					",pr.labeltype " + //
					",pr.processed " + //
					",pr.invoiceHeader_ID " + //
					", " + " pr.product_link_id, " + //
					" pr.sizedefinition_link_id" + //
					", pr.quantity " + //
					",pr.stationnumber " + //
					",pr.systemuser_id " + //
					", " + " pr.timestamp" + //
					", pr.uniqueitem_link_id " + //
					",pr.businessunit_id " + //
					", " + " pr.issuedate" + //
					", pr.garmentsequencenumber" + //
					", " + " pr.customer_link_id" + //
					", cust.customernumber, cust.name " + //
					", lp.description, lp.code" + //
					", ll.code" + //
					", ll.description " + //
					", pr.weareremployment_link_id" + //
					", wearer.wearernumber, wearer.wearername" + //
					", " + " uni.uniqueitem_id, ui.poolitem, ui.primaryid" + //
					", uni.raggeditem_id, ri.primaryid" + //
					", pr.status" + //
					", ll.labeltype" + //
					", pr.invoicebusinessunit_id " + //
					", businessunit.code, businessunit.description" + //
					", pr.amount, pr.price" + //
					", ih.invoicenumber " + //
					", wearer.distributionpoint_link_id, rc.code, rc.reasoncode_id, pr.sterilizationrun_id, pr.finishingmethod_id," +
					getCFsDescriptionSubSelect("PR.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID())) +
					"FROM PRINTQUEUE pr left outer join INVOICEHEADER ih on pr.INVOICEHEADER_ID = ih.INVOICEHEADER_ID " + //
					"left outer join customer_link cust on pr.customer_link_id = cust.customer_link_id " + //
					"left outer join businessunit on pr.invoicebusinessunit_id = businessunit.businessunit_id " + //
					"left outer join weareremployment_link wearer on pr.weareremployment_link_id = wearer.weareremployment_link_id " + //
					"left outer join ( uniqueitem_link uni left outer join uniqueitem ui on uni.uniqueitem_id = ui.uniqueitem_id " + //
					"left outer join raggeditem ri on uni.raggeditem_id = ri.raggeditem_id " + //
					") on pr.uniqueitem_link_id = uni.uniqueitem_link_id  " + //
					"  left outer join reasoncode rc on pr.reasoncode_id = rc.reasoncode_id, " + //
					" labelprinter lp " + //
					", labellayout ll   " + //
					"WHERE  " + //
					"pr.labelprinter_id= lp.labelprinter_id " + //
					"and pr.labellayout_id = ll.labellayout_id  ";

			// Extra criteria are ANDed after the fixed join conditions. Bind variables are applied
			// only when a WHERE fragment was produced, so the placeholder count matches.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();

			// The fetch size only sets the initial capacity of the list. A size of 0 still yields
			// a usable empty list.
			al = new ArrayList<PrintQueue>(rs.getFetchSize());
			// This replaces the plain list. Its add method can return false, which ends the row
			// loop further down.
			if (useMemoPerf) {
				al = new ABSArrayList(ExceptionHandlerServer.getErrorLog(), rs.getFetchSize());
			}

			while (rs.next()) {
				// Column positions restart at 1 for every row. Each branch below must consume
				// exactly as many columns as the SELECT list holds for that block.
				int idx = 1;
				PrintQueue printqueue = new PrintQueue(rs.getLong(idx++));
				long labelPrinterId = rs.getLong(idx++);
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing reference
				// apart from an ID of 0. The same pattern repeats for every optional reference.
				if (rs.wasNull()) {
					printqueue.setLabelPrinter(null);
				} else {
					printqueue.setLabelPrinter(new LabelPrinter(labelPrinterId));
				}
				printqueue.setCreationDate(rs.getTimestamp(idx++));

				long labelLayoutId = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setLabelLayout(null);
				} else {
					printqueue.setLabelLayout(new LabelLayout(labelLayoutId));
				}
				printqueue.setLabelType(rs.getInt(idx++));
				// Only the exact string "Y" counts as processed. NULL, "N" and any other value
				// give false.
				printqueue.setProcessed("Y".equals(rs.getString(idx++)));
				// A NULL invoice header reads as 0. Later steps treat a value of 0 or less as "not
				// invoiced".
				printqueue.setInvoiceHeaderID(rs.getLong(idx++));

				long productId = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setProduct(null);
				} else {
					// In memory-check mode, the product and size are held as DTONumber IDs instead
					// of full business objects.
					if (useMemoPerf) {
						printqueue.setProduct(new DTONumber(productId));
					} else {
						printqueue.setProduct(new Product(productId));
					}
				}

				long sizeDefinitionId = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setSizeDefinition(null);
				} else {
					if (useMemoPerf) {
						printqueue.setSizeDefinition(new DTONumber(sizeDefinitionId));
					} else {
						printqueue.setSizeDefinition(new SizeDefinition(sizeDefinitionId));
					}
				}
				printqueue.setQuantity(rs.getInt(idx++));
				printqueue.setStationNumber(rs.getString(idx++));
				printqueue.setSystemUserID(rs.getLong(idx++));
				printqueue.setTimestamp(rs.getTimestamp(idx++));

				// Skips column 14, uniqueitem_link_id. The unique item is built later from columns
				// 28 to 32 instead.
				idx++;

				long businessUnitId = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setBusinessUnit(null);
				} else {
					if (useMemoPerf) {
						// In memory-check mode this DTO is built with an empty description,
						// because this query selects no code or description for the job's own
						// business unit.
						printqueue.setBusinessUnit(new DTOCodeDesc(businessUnitId, ""));
					} else {
						printqueue.setBusinessUnit(new BusinessUnit(businessUnitId));
					}
				}

				printqueue.setIssueDate(rs.getDate(idx++));
				printqueue.setGarmentSequenceNumber(rs.getLong(idx++));

				// custId stays in scope after this block. It is passed to the cost center lookup,
				// and it is 0 when the job has no customer.
				long custId = rs.getLong(idx++);
				if (!rs.wasNull()) {
					PersistentObject cust;
					if (useMemoPerf) {
						cust = new DTONumber(custId, rs.getLong(idx++), rs.getString(idx++));
					} else {
						cust = new Customer(custId);
						((Customer) cust).setNumber(rs.getLong(idx++));
						((Customer) cust).setName(rs.getString(idx++));
					}
					printqueue.setCustomer(cust);
				} else {
					printqueue.setCustomer(null);
					// With no customer, the number and name columns (19 and 20) are skipped to
					// keep the index aligned.
					idx++;
					idx++;
				}
				// The inner joins on printer and layout make both references non-null here, since
				// columns 2 and 4 cannot be NULL in a returned row.
				printqueue.getLabelPrinter().setDescription(rs.getString(idx++));
				printqueue.getLabelPrinter().setCode(rs.getString(idx++));
				printqueue.getLabelLayout().setCode(rs.getString(idx++));
				printqueue.getLabelLayout().setDescription(rs.getString(idx++));

				// The employment ID becomes the object's ID. The wearer's number and name come
				// from the joined link row.
				long wearerEmpl = rs.getLong(idx++);
				if (!rs.wasNull()) {
					WearerEmployment wel = new WearerEmployment(wearerEmpl);
					if (useMemoPerf) {
						// -1 is passed as the DTO's ID because only the wearer number and name are
						// selected here, not the wearer's own ID.
						wel.setDTOWearer(new DTONumber(-1L, rs.getLong(idx++), rs.getString(idx++)));
					} else {
						wel.setWearer(new Wearer());
						wel.getWearer().setWearerNumber(rs.getLong(idx++));
						String wearerName = rs.getString(idx++);
						wel.getWearer().setFullName(wearerName);
					}
					printqueue.setWearerEmployment(wel);
				} else {
					printqueue.setWearerEmployment(null);
					idx++;
					idx++;
				}
				// A unique item is typed by its poolitem value. For example, a value of 1 gives
				// UniqueItemPool, while 0, 2 or NULL (read as 0) all give UniqueItemNonPool.
				long uiID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					int poolItem = rs.getInt(idx++);
					// anything other than a pool item (1) is treated as non-pool (2)
					if (poolItem != 1) {
						poolItem = 2;
					}
					if (useMemoPerf) {
						printqueue.setUniqueItem(new DTONumber(uiID, poolItem, rs.getString(idx++)));
					} else {
						printqueue.setUniqueItem(poolItem == 1 ? new UniqueItemPool(uiID) : new UniqueItemNonPool(uiID));
						printqueue.getUniqueItem().setPrimaryID(rs.getString(idx++));
					}
				} else {
					// Skips poolitem and primaryid (columns 29 and 30) when the link has no unique
					// item.
					idx++;
					idx++;
				}

				// When the link also points to a ragged item, that item replaces any unique item
				// set just above. It is always treated as non-pool, which is why the DTO gets pool
				// flag 2.
				long riID = rs.getLong(idx++);
				if (!rs.wasNull()) {
					if (!useMemoPerf) {
						printqueue.setUniqueItem(new UniqueItemNonPool(riID));
						printqueue.getUniqueItem().setPrimaryID(rs.getString(idx++));
					} else {
						printqueue.setUniqueItem(new DTONumber(riID, 2L, rs.getString(idx++)));
					}
				} else {
					idx++;
				}

				printqueue.setStatus(rs.getInt(idx++));
				// Column 34 is the layout's own label type. It is stored on the layout object,
				// separate from the job's label type in column 5.
				printqueue.getLabelLayout().setLabelType(rs.getInt(idx++));

				// With no invoiced business unit, its code and description (columns 36 and 37) are
				// skipped.
				long invoicedBusinessUnitId = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setInvoicedBusinessUnit(null);
					idx++;
					idx++;
				} else {
					if (useMemoPerf) {
						printqueue.setInvoicedBusinessUnit(new DTOCodeDesc(invoicedBusinessUnitId, rs.getString(idx++), rs.getString(idx++)));
					} else {
						printqueue.setInvoicedBusinessUnit(new BusinessUnit(invoicedBusinessUnitId));
						printqueue.getInvoicedBusinessUnit().setCode(rs.getString(idx++));
						String bUnitDesc = rs.getString(idx++);
						printqueue.getInvoicedBusinessUnit().setDescription(bUnitDesc);
					}
				}

				printqueue.setAmount(rs.getDouble(idx++));
				printqueue.setPrice(rs.getDouble(idx++));

				// The invoice number column is read only when column 7 held a positive header ID.
				// In both cases idx advances by exactly one.
				if (printqueue.getInvoiceHeaderID() > 0) {
					printqueue.setInvoiceNumber(rs.getLong(idx++));
				} else {
					idx++;
				}
				// A missing distribution point is passed on as -1, not 0, so the cost center
				// lookup receives a distinct value.
				long distPointLinkID = rs.getLong(idx++);
				// if value is null
				if (rs.wasNull()) {
					distPointLinkID = -1;
				}
				// Runs one cost center lookup per row within the same transaction. A non-empty
				// result is read as code at index 0 and description at index 1.
				ArrayList cc = new ArrayList(2);
				cc = pdCostCenter.getHistoryCostCenter(trans, distPointLinkID, custId);
				if (!cc.isEmpty()) {
					printqueue.setCostCenterCode((String) cc.get(0));
					printqueue.setCostCenterDesc((String) cc.get(1));
				}

				// The code is read before the ID, following the SELECT order. wasNull below refers
				// to the ID column, so a code is attached only when a reason code row exists.
				String rcCode = rs.getString(idx++);
				Long rcID = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setReasonCode(null);
				} else {
					printqueue.setReasonCode(new ReasonCode(rcID.longValue()));
					printqueue.getReasonCode().setCode(rcCode);
				}

				Long srId = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setSterilizationRun(null);
				} else {
					printqueue.setSterilizationRun(new SterilizationRun(srId));
				}

				Long fmId = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setFinishingMethod(null);
				} else {
					printqueue.setFinishingMethod(new FinishingMethod(fmId.longValue()));
				}

				// The last column comes from the language-specific subselect. It is stored only
				// when it is non-null and a reason code was set above.
				String rcDescr = rs.getString(idx++);
				if (!rs.wasNull() && printqueue.getReasonCode() != null) {
					printqueue.getReasonCode().setAllDescriptions(getSession().getCurrentLanguage(), rcDescr);
				}

				// In memory-check mode, the ABSArrayList's answer can stop the loop early, leaving
				// the rows read so far in the result. The plain list's answer is ignored.
				if (useMemoPerf) {
					if (!al.add(printqueue)) {
						break;
					}
				} else {
					al.add(printqueue);
				}
			}
		} catch (Exception e) {
			// Any failure goes to ExceptionHandlerServer. If that call returns without throwing,
			// the method goes on to return whatever al held at that point, which is null if the
			// list had not been created yet.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		// The finally block above has already closed the result set and the statement, in that
		// order.
		return al;
	}

	/**
	 * A flat variant of getCollection that copies joined values straight into DTOPrintQueue2
	 * fields, with no entity objects. It has no memory-check handling, and its SELECT list is
	 * shorter, so its 31 column positions differ from getCollection.
	 */
	@Override
	public ArrayList<DTOPrintQueue2> getDTOCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOPrintQueue2> al = null;

		try {
			String sqlStatement = "SELECT pr.printqueue_id " + " , pr.creationdate " + " , pr.labeltype " + " , pr.processed " + " , pr.quantity "
					+ " ,pr.stationnumber " + " , pr.systemuser_id " + " , pr.timestamp" + " , pr.issuedate" + " , pr.garmentsequencenumber"
					+ " , pr.customer_link_id, cust.customernumber, cust.name " + ", lp.description, lp.code" + ", ll.code" + ", ll.description "
					+ ", wearer.wearernumber, wearer.wearername" + ", ui.primaryid" + ", ri.primaryid" + ", pr.status" + ", ll.labeltype"
					+ ", businessunit.code, businessunit.description" + ", pr.amount, pr.price" + ", ih.invoicenumber "
					+ ", wearer.distributionpoint_link_id, rc.code, " + getCFsDescriptionSubSelect("PR.REASONCODE_ID", "REASONCODE", String.valueOf(getSession().getCurrentLanguage().getID()))
					+ "FROM PRINTQUEUE pr left outer join INVOICEHEADER ih on pr.INVOICEHEADER_ID = ih.INVOICEHEADER_ID "
					+ "left outer join customer_link cust on pr.customer_link_id = cust.customer_link_id "
					+ "left outer join businessunit on pr.invoicebusinessunit_id = businessunit.businessunit_id "
					+ "left outer join weareremployment_link wearer on pr.weareremployment_link_id = wearer.weareremployment_link_id "
					+ "left outer join ( uniqueitem_link uni left outer join uniqueitem ui on uni.uniqueitem_id = ui.uniqueitem_id "
					+ "left outer join raggeditem ri on uni.raggeditem_id = ri.raggeditem_id "
					+ ") on pr.uniqueitem_link_id = uni.uniqueitem_link_id  "
					+ "  left outer join reasoncode rc on pr.reasoncode_id = rc.reasoncode_id, " + " labelprinter lp "
					+ ", labellayout ll   "
					+ "WHERE  " + "pr.labelprinter_id= lp.labelprinter_id " + "and pr.labellayout_id = ll.labellayout_id  ";

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();

			al = new ArrayList<DTOPrintQueue2>(rs.getFetchSize());
			DTOPrintQueue2 dtoPQ2;

			while (rs.next()) {

				int idx = 1;

				// Column order: the job fields (1-10), customer id, number and name (11-13),
				// printer and layout texts (14-17), wearer number and name, unique and ragged item
				// primary IDs, status, layout label type, business unit code and description,
				// amount, price, invoice number, distribution point, reason code, and description.
				dtoPQ2 = new DTOPrintQueue2(rs.getLong(idx++));
				dtoPQ2.setCreationDate(rs.getTimestamp(idx++));
				dtoPQ2.setLabelType(rs.getInt(idx++));
				dtoPQ2.setProcessed("Y".equals(rs.getString(idx++)));
				dtoPQ2.setQuantity(rs.getInt(idx++));
				dtoPQ2.setStationNr(rs.getString(idx++));
				dtoPQ2.setSystemUserID(rs.getLong(idx++));
				dtoPQ2.setTimestamp(rs.getTimestamp(idx++));
				dtoPQ2.setIssueDate(rs.getDate(idx++));
				dtoPQ2.setGarmentSeqNr(rs.getLong(idx++));
				// cust
				long custId = rs.getLong(idx++);
				// NULL values are copied without checks. Numeric fields read as 0 and strings as
				// null, because getLong, getInt and getString return those for SQL NULL.
				dtoPQ2.setCustNr(rs.getLong(idx++));
				dtoPQ2.setCustName(rs.getString(idx++));
				// label printer
				dtoPQ2.setLabelPrinterDesc(rs.getString(idx++));
				dtoPQ2.setLabelPrinterCode(rs.getString(idx++));
				// label layout
				dtoPQ2.setLabelLayoutCode(rs.getString(idx++));
				dtoPQ2.setLabelLayoutDesc(rs.getString(idx++));
				// wearer
				dtoPQ2.setWearerNr(rs.getLong(idx++));
				dtoPQ2.setWearerFullName(rs.getString(idx++));
				// unique item
				dtoPQ2.setUniqueItemPrimaryID(rs.getString(idx++));

				// A ragged item's primary ID, when present, overwrites the unique item's primary
				// ID just set.
				String primaryID = rs.getString(idx++);
				if (primaryID != null) {
					dtoPQ2.setUniqueItemPrimaryID(primaryID);
				}
				dtoPQ2.setStatus(rs.getInt(idx++));
				// Column 23 is the layout's label type. It overwrites the job label type set from
				// column 3, so the DTO carries the layout's value.
				dtoPQ2.setLabelType(rs.getInt(idx++));
				// invoiced business unit
				dtoPQ2.setInvoicedBUCode(rs.getString(idx++));
				dtoPQ2.setInvoicedBUDesc(rs.getString(idx++));
				// other
				dtoPQ2.setAmount(rs.getDouble(idx++));
				dtoPQ2.setPrice(rs.getDouble(idx++));
				dtoPQ2.setInvoiceNr(rs.getLong(idx++));
				// As in getCollection, a missing distribution point becomes -1 before the cost
				// center lookup.
				long distPointLinkID = rs.getLong(idx++);
				// if value is null
				if (rs.wasNull()) {
					distPointLinkID = -1;
				}
				// find cost center of customer by getting history data
				ArrayList<String> cc = new ArrayList<String>(2);
				// custId is 0 when the job has no customer. The list's first entry is the code and
				// its second the description.
				cc = pdCostCenter.getHistoryCostCenter(trans, distPointLinkID, custId);
				if (!cc.isEmpty()) {
					dtoPQ2.setCostCenterCode((String) cc.get(0));
					dtoPQ2.setCostCenterDesc((String) cc.get(1));
				}

				// The reason code and description are read after the cost center lookup, but still
				// in column order (30 and 31).
				dtoPQ2.setReasonCodeCode(rs.getString(idx++));
				dtoPQ2.setReasonCodeDesc(rs.getString(idx++));

				// An add returning false ends the loop, leaving the DTOs collected so far.
				if (al.add(dtoPQ2) == false) {
					break;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;

	}

	/**
	 * Returns the unprocessed jobs of one label printer, ordered by ascending PRINTQUEUE_ID, as
	 * PrintQueue objects with bare ID references. Of the joined data, only the pool flag and the
	 * layout's label type and code are read.
	 */
	@Override
	public ArrayList getNotProcessedJobs(Transaction trans, long labelPrinterID) throws ServerArchipelException {

		trans.getConnection();
		ResultSet rs = null;
		ArrayList al = null;
		PreparedStatement stmtNotProcessedJobs = null;

		try {
			// Column order: id, creation date, layout, label type, customer, wearer employment,
			// product, size, quantity, station, unique item, pool flag, business unit, issue date,
			// sequence number, layout label type, and layout code. Only rows with PROCESSED = 'N'
			// match.
			stmtNotProcessedJobs = trans.getConnection()
					.prepareStatement("select PQ.PRINTQUEUE_ID, PQ.CREATIONDATE, PQ.LABELLAYOUT_ID, PQ.LABELTYPE, PQ.CUSTOMER_LINK_ID, PQ.WEAREREMPLOYMENT_LINK_ID, PQ.PRODUCT_LINK_ID, PQ.SIZEDEFINITION_LINK_ID, PQ.QUANTITY, PQ.STATIONNUMBER, PQ.UNIQUEITEM_LINK_ID, UI.POOLITEM, PQ.BUSINESSUNIT_ID, PQ.ISSUEDATE, PQ.GARMENTSEQUENCENUMBER, LL.LABELTYPE, LL.CODE "
							+ "from PRINTQUEUE PQ left outer join  UNIQUEITEM UI on PQ.UNIQUEITEM_LINK_ID = UI.UNIQUEITEM_ID, LABELLAYOUT LL "
							+ "where PQ.LABELPRINTER_ID = ? " + "and PQ.PROCESSED = 'N' " + "and PQ.LABELLAYOUT_ID = LL.LABELLAYOUT_ID "
							+ "order by PQ.PRINTQUEUE_ID ");

			stmtNotProcessedJobs.setLong(1, labelPrinterID);

			rs = stmtNotProcessedJobs.executeQuery();
			al = new ArrayList(rs.getFetchSize());

			while (rs.next()) {

				int idx = 1;

				// Reads by a running index, as the other queries do. The unique item branch must
				// consume both columns 11 and 12.
				PrintQueue printqueue = new PrintQueue(rs.getLong(idx++));
				printqueue.setCreationDate(rs.getTimestamp(idx++));
				printqueue.setLabelLayout(new LabelLayout(rs.getLong(idx++)));
				printqueue.setLabelType(rs.getInt(idx++));
				// Processed is set directly, because the WHERE clause admits only 'N' rows.
				printqueue.setProcessed(false);
				long custID = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setCustomer(null);
				} else {
					printqueue.setCustomer(new Customer(custID));
				}
				long wEmpID = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setWearerEmployment(null);
				} else {
					printqueue.setWearerEmployment(new WearerEmployment(wEmpID));
				}
				long productID = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setProduct(null);
				} else {
					printqueue.setProduct(new Product(productID));
				}
				long sizeDefID = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setSizeDefinition(null);
				} else {
					printqueue.setSizeDefinition(new SizeDefinition(sizeDefID));
				}
				printqueue.setQuantity(rs.getInt(idx++));
				printqueue.setStationNumber(rs.getString(idx++));

				// When the job has no unique item, the pool flag column is skipped. Otherwise a
				// flag of 1 gives a pool item, and any other value, including NULL, gives a
				// non-pool item.
				long uiID = rs.getLong(idx++);
				if (rs.wasNull()) {
					printqueue.setUniqueItem(null);
					idx++;
				} else {
					int poolItem = rs.getInt(idx++);
					if (poolItem == 1) {
						printqueue.setUniqueItem(new UniqueItemPool(uiID));
					} else {
						printqueue.setUniqueItem(new UniqueItemNonPool(uiID));
					}
				}
				// The business unit is built without a NULL check, so a NULL column gives a
				// BusinessUnit with ID 0.
				printqueue.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
				printqueue.setIssueDate(rs.getDate(idx++));
				printqueue.setGarmentSequenceNumber(rs.getLong(idx++));
				printqueue.getLabelLayout().setLabelType(rs.getInt(idx++));
				printqueue.getLabelLayout().setCode(rs.getString(idx++));

				al.add(printqueue);
			}
			// Returns the list, which is empty when the printer has no open jobs.
			return al;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// On failure, the handler is called and null is returned if it does not throw. Callers
			// must handle null separately from an empty list.
			return null;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmtNotProcessedJobs != null) {
					stmtNotProcessedJobs.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Hook used to load object's persistent state into one or more
	 * <code>PreparedStatement</code> objects
	 *
	 * @param conn Database <code>Connection</code> to use
	 * @param stmt <code>PreparedStatement</code> for the Load operation
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, PrintQueue po) throws Exception {
		// Runs the LOAD statement bound to the object's ID and copies row values onto the same
		// object. Reference fields are filled with bare ID objects only.
		PrintQueue printqueue = (PrintQueue) po;
		int idx = 1;

		// After binding, idx is 2. Reading resumes from that value, which skips column 1
		// (printqueue_id) without a separate step.
		stmt.setLong(idx++, printqueue.getID());

		ResultSet rs = null;

		try {
			rs = stmt.executeQuery();

			// A missing row raises a SQLException built with ExceptionHandlerServer.NO_DATA_FOUND,
			// not a silent return.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			long labelPrinterId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setLabelPrinter(null);
			} else {
				printqueue.setLabelPrinter(new LabelPrinter(labelPrinterId));
			}

			Timestamp creationDate = rs.getTimestamp(idx++);
			if (rs.wasNull()) {
				printqueue.setCreationDate(null);
			} else {
				printqueue.setCreationDate(creationDate);
			}

			long labelLayoutId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setLabelLayout(null);
			} else {
				printqueue.setLabelLayout(new LabelLayout(labelLayoutId));
			}

			printqueue.setLabelType(rs.getInt(idx++));
			printqueue.setProcessed("Y".equals(rs.getString(idx++)));
			printqueue.setInvoiceHeaderID(rs.getLong(idx++));

			long customerId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setCustomer(null);
			} else {
				printqueue.setCustomer(new Customer(customerId));
			}

			long wearerEmploymentId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setWearerEmployment(null);
			} else {
				printqueue.setWearerEmployment(new WearerEmployment(wearerEmploymentId));
			}

			long productId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setProduct(null);
			} else {
				printqueue.setProduct(new Product(productId));
			}

			long sizeDefinitionId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setSizeDefinition(null);
			} else {
				printqueue.setSizeDefinition(new SizeDefinition(sizeDefinitionId));
			}

			printqueue.setQuantity(rs.getInt(idx++));
			printqueue.setStationNumber(rs.getString(idx++));
			printqueue.setSystemUserID(rs.getLong(idx++));
			printqueue.setTimestamp(rs.getTimestamp(idx++));

			// Skips column 16, uniqueitem_link_id. This load does not restore the unique item.
			idx++;

			long businessUnitId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setBusinessUnit(null);
			} else {
				printqueue.setBusinessUnit(new BusinessUnit(businessUnitId));
			}

			printqueue.setIssueDate(rs.getDate(idx++));
			printqueue.setGarmentSequenceNumber(rs.getLong(idx++));

			// Column 20 is status. The columns that follow are bound in CREATE and STORE order
			// through finishing method at column 26.
			printqueue.setStatus(rs.getInt(idx++));

			long invoicedBusinessUnitId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setInvoicedBusinessUnit(null);
			} else {
				printqueue.setInvoicedBusinessUnit(new BusinessUnit(invoicedBusinessUnitId));
			}
			printqueue.setAmount(rs.getDouble(idx++));
			printqueue.setPrice(rs.getDouble(idx++));

			long reasonCodeId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setReasonCode(null);
			} else {
				printqueue.setReasonCode(new ReasonCode(reasonCodeId));
			}
			
			long sterilizationRunId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setSterilizationRun(null);
			} else {
				printqueue.setSterilizationRun(new SterilizationRun(sterilizationRunId));
			}

			long finishingMethodId = rs.getLong(idx++);
			if (rs.wasNull()) {
				printqueue.setFinishingMethod(null);
			} else {
				printqueue.setFinishingMethod(new FinishingMethod(finishingMethodId));
			}

		} finally {
			// The statement itself is not closed here, only the result set this method opened.
			if (rs != null) {
				rs.close();
			}
		}
	}

	/**
	 * Loads related objects of an object.
	 * 
	 * @param trans Transaction to use
	 * @param obj PrintQueue whose reated objects are loaded
	 */
	@Override
	public void loadDetails(Transaction trans, PrintQueue obj) throws ServerArchipelException {
		// Loads only the label printer in full. Other references stay as bare ID objects. A null
		// object or a missing printer does nothing.
		PrintQueue pq = null;
		if (obj == null) {
			return;
		}
		pq = obj;
		if (pq.getLabelPrinter() != null) {
			pdLabelPrinter.load(trans, pq.getLabelPrinter());
		}
	}

	/**
	 * Generic hook method used by both the <code>create()</code> and
	 * <code>store()</code> methods
	 *
	 * @param conn Database <code>Connection</code> to use
	 * @param stmt <code>PreparedStatement</code> to use
	 * @param po <code>PrintQueue</code> to execute the operation on
	 * @param sysUserID Specifies the Identification number (ID) of the System
	 *            User making the persistent operation
	 * @param createOperation Specifies weather a <code>create()</code> or
	 *            <code>store()</code>
	 * @return Returns the ID of the newly created persistent object
	 */
	public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		// Binds the parameters in the column order of the CREATE or STORE statement and executes
		// it. On create, the statement starts with a newly drawn ID, which is also written back to
		// the object. On store, the key is bound last for the WHERE clause. Returns the new ID on
		// create and 0 on store.
		long id = 0;
		int index = 1;
		PrintQueue printqueue = (PrintQueue) po;

		// The ID is drawn from getTableNextID before anything is bound, and it must be parameter 1
		// to line up with printqueue_id in CREATE.
		if (createOperation) {
			id = getTableNextID(conn, "PRINTQUEUE");
			stmt.setLong(index++, id);

			// The object gets its ID before executeUpdate runs, so it carries the ID even if the
			// insert then fails.
			po.setID(id);
		}

		if (printqueue.getLabelPrinter() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getLabelPrinter().getID());
		}

		if (printqueue.getCreationDate() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setTimestamp(index++, printqueue.getCreationDate());
		}

		if (printqueue.getLabelLayout() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getLabelLayout().getID());
		}

		stmt.setInt(index++, printqueue.getLabelType());
		// Processed is stored as "Y" or "N". This matches the "Y" comparison on load and the 'N'
		// filters in the queries.
		stmt.setString(index++, (printqueue.isProcessed() ? "Y" : "N"));

		// An invoice header ID of 0 or less is written as NULL, the counterpart of loading NULL as
		// 0.
		if (printqueue.getInvoiceHeaderID() > 0) {
			stmt.setLong(index++, printqueue.getInvoiceHeaderID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}

		if (printqueue.getCustomer() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getCustomer().getID());
		}

		if (printqueue.getWearerEmployment() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getWearerEmployment().getID());
		}

		if (printqueue.getProduct() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getProduct().getID());
		}

		if (printqueue.getSizeDefinition() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getSizeDefinition().getID());
		}

		stmt.setInt(index++, printqueue.getQuantity());
		stmt.setString(index++, printqueue.getStationNumber());
		// The system user and the current time are always written from the arguments and the
		// clock. Any timestamp held on the object is ignored.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (printqueue.getUniqueItem() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getUniqueItem().getID());
		}

		if (printqueue.getBusinessUnit() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getBusinessUnit().getID());
		}

		if (printqueue.getIssueDate() == null) {
			stmt.setNull(index++, Types.TIMESTAMP);
		} else {
			stmt.setDate(index++, printqueue.getIssueDate());
		}

		stmt.setLong(index++, printqueue.getGarmentSequenceNumber());
		stmt.setInt(index++, printqueue.getStatus());

		if (printqueue.getInvoicedBusinessUnit() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getInvoicedBusinessUnit().getID());
		}
		stmt.setDouble(index++, printqueue.getAmount());
		stmt.setDouble(index++, printqueue.getPrice());

		if (printqueue.getReasonCode() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getReasonCode().getID());
		}
		
		if (printqueue.getSterilizationRun() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getSterilizationRun().getID());
		}

		if(printqueue.getFinishingMethod() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, printqueue.getFinishingMethod().getID());
		}
	
		// do not set last parameter for create operations
		if (!createOperation) {
			// Binds parameter 26, the WHERE key. For example, on store the labelprinter_id is
			// parameter 1 and finishingmethod_id is 25, so the ID lands at 26.
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();

		// An update that matched no row is reported as NO_DATA_FOUND. An insert is not checked
		// this way.
		if (!createOperation && (rows == 0)) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		// id is still 0 on the store path.
		return id;
	}

	/**
	 * Hook used to insert this <code>PrintQueue</code> into the database
	 *
	 * @param conn Database <code>Connection</code> to use
	 * @param stmt <code>PreparedStatement</code> to use in create operation
	 * @param po <code>PrintQueue</code> object to execute the operation on
	 * @param sysUserID Specifies the Identification number (ID) of the System
	 *            User making the persistent operation
	 * @return Returns the ID of the newly created persistent object
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, PrintQueue po, long sysUserID) throws Exception {
		// Runs the shared binder in create mode and returns the generated ID.
		return createOrStore(conn, stmt, po, sysUserID, true);
	}

	/**
	 * Hook used to store this <code>PrintQueue</code>'s persistent state in the
	 * database
	 *
	 * @param conn Database <code>Connection</code> to use
	 * @param stmt <code>PreparedStatement</code> to use in store operation
	 * @param po <code>PrintQueue</code> object to execute the operation on
	 * @param sysUserID Specifies the Identification number (ID) of the System
	 *            User making the persistent operation
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, PrintQueue po, long sysUserID) throws Exception {
		// Runs the shared binder in update mode. The return value is 0 and is discarded.
		createOrStore(conn, stmt, po, sysUserID, false);
	}

	/**
	 * Performs the actual persistent update of the corresponding
	 * <code>PrintQueue</code> object in the database. The object
	 * identified by the ID is updated to be flagged as <b>processed</b>.
	 *
	 * @param trans Transaction to use
	 * @param printQueueID ID of the printqueue object to be set to processed
	 */
	@Override
	public void setPrintQueueToProcessed(Transaction trans, long printQueueID) throws ServerArchipelException {

		// Flips a single job to processed and stamps it with the transaction's system user and the
		// current time. Other columns are left unchanged.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		// The timestamp is taken once, before the statement is prepared.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			String sqlStatement = "update PRINTQUEUE " + "set PROCESSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " + "where PRINTQUEUE_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);

			stmt.setString(1, "Y");
			stmt.setLong(2, trans.getSysUserID());
			stmt.setTimestamp(3, timestamp);
			stmt.setLong(4, printQueueID);

			// The update count is not examined, so an ID that matches no row changes nothing and
			// raises nothing.
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Helper method that translates the given <code>PrintQueue</code> class's
	 * property into the corresponding database column
	 *
	 * @param property Property representing the class's property
	 */
	@Override
	public String getDBColumnByProperty(String property) {

		// Maps a property name to a column expression using the aliases pr, ih, lp, ll, cust and
		// wearer, which the getCollection and getDTOCollection queries define. A null property
		// raises NullPointerException through the equals call.
		if (property.equals("creationDate")) {
			return "pr.creationdate";
		} else if (property.equals("labelType")) {
			return "pr.labeltype";
		} else if (property.equals("invoiceHeaderID")) {
			return "pr.invoiceHeader_ID";
		} else if (property.equals("invoiceNumber")) {
			return "ih.invoicenumber";
		} else if (property.equals("quantity")) {
			return "pr.quantity";
		} else if (property.equals("stationNumber")) {
			return "pr.stationnumber";
		} else if (property.equals("labelPrinter")) {
			// labelPrinter and labelPrinterCode both map to lp.code, just as labelLayout and
			// labelLayoutCode both map to ll.code.
			return "lp.code";
		} else if (property.equals("labelLayout")) {
			return "ll.code";
		} else if (property.equals("issueDate")) {
			return "pr.issuedate";
		} else if (property.equals("garmentSequenceNumber")) {
			return "pr.garmentsequencenumber";
		} else if (property.equals("processed")) {
			return "pr.processed";
		} else if (property.equals("labelLayoutCode")) {
			return "ll.code";
		} else if (property.equals("labelLayoutDescription")) {
			return "ll.description";
		} else if (property.equals("customerNumber")) {
			return "cust.customernumber";
		} else if (property.equals("customerName")) {
			return "cust.name";
		} else if (property.equals("wearerNumber")) {
			return "wearer.wearernumber";
		} else if (property.equals("wearerName")) {
			return "wearer.wearername";
		} else if (property.equals("labelPrinterCode")) {
			return "lp.code";
		} else if (property.equals("labelPrinterDescription")) {
			return "lp.description";
		} else if (property.equals("status")) {
			return "pr.status";
		} else if (property.equals("invoicedBusinessUnit")) {
			// This maps to the ID column, not the business unit code, so criteria on it compare
			// IDs.
			return "pr.invoicebusinessunit_id";
		} else {
			// Any name not listed here is rejected with an exception.
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	/**
	 * Finds if there are not yet processed labels for the customer or its
	 * wearers in the given business unit.
	 * 
	 * @param trans Transaction to use
	 * @param customerID The ID of the Customer whose PrintQueues are selected
	 * @param buID The ID of the BusinessUnit whose PrintQueues are selected
	 * @return <code>true</code> if at least one such label exists
	 */
	@Override
	public boolean existNotPrintedLabels(Transaction trans, long customerID, long buID) throws ServerArchipelException {

		// Checks whether any unprocessed job exists in the business unit, either for the customer
		// directly or for one of its wearers, found through WEAREREMPLOYMENT and WEARER.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// Counting suffices because only the presence of a matching job matters.
			String sqlStatement = "select count(*) from PRINTQUEUE where BUSINESSUNIT_ID = ? and PROCESSED = 'N' and (CUSTOMER_LINK_ID = ? or WEAREREMPLOYMENT_LINK_ID in  "
					+ " (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT, WEARER where  "
					+ " WEAREREMPLOYMENT.WEARER_ID = WEARER.WEARER_ID and WEARER.CUSTOMER_ID = ? )"
					+ ")";

			stmt = con.prepareStatement(sqlStatement);

			// The customer ID fills two placeholders: the direct customer link and the wearer
			// subquery.
			stmt.setLong(1, buID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, customerID);

			rs = stmt.executeQuery();

			al = new ArrayList(rs.getFetchSize());

			if (rs.next()) {
				// A count of 1 or more means true. For example, a count of 3 gives true and a
				// count of 0 gives false.
				return (rs.getLong(1) >= 1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}

		// Reached when no row came back or an error was handled without a throw, so both cases
		// read as "no labels".
		return false;
	}

	/**
	 * Gets processed <code>PrintQueue</code>s of a customer and its wearers
	 * that are not yet invoiced.
	 * 
	 * @param trans Transaction to use
	 * @param invoiceBU The BusinessUnit to which the PrintQueue is invoiced,
	 *            or <code>null</code> for any
	 * @param customer The Customer whose PrintQueues are retrieved
	 * @param startDate From when the PrintQueues will be invoiced (depending on
	 *            creation date).
	 * @param endDate Till when the PrintQueues will be invoiced (depending on
	 *            creation date).
	 * @return <code>ArrayList</code> of <code>PrintQueue</code> objects
	 */
	@Override
	public ArrayList getLinesToInvoice(Transaction trans, BusinessUnit invoiceBU, Customer customer, Date startDate, Date endDate) throws ServerArchipelException {
		// Selects the processed, uninvoiced jobs of one customer in two UNION ALL parts. The first
		// part takes jobs linked to the customer directly. The second takes jobs linked to the
		// customer's wearers whose customer link is not this customer, so no job appears in both
		// parts. The result is sorted by column 11, the job's business unit.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList lines = new ArrayList();
		try {
			// Creation dates are cut to whole days before comparison, using trunc on Oracle and
			// the float floor conversion otherwise. Both bounds are inclusive, so a job created
			// late in the day on endDate still qualifies. Uninvoiced means INVOICEHEADER_ID is
			// NULL or 0.
			String sqlStatement = "select pq.PRINTQUEUE_ID, pq.STATUS, pq.QUANTITY, pq.creationdate,  "
					+ "LABELLAYOUT.LABELLAYOUT_ID, LABELLAYOUT.LABELTYPE, LABELLAYOUT.CODE, LABELLAYOUT.DESCRIPTION, "
					+ " we.weareremployment_id,\n" + "       dp.costcenter_id, pq.businessunit_id " + "from PRINTQUEUE pq left outer join (weareremployment we \n"
					+ "     join distributionpoint dp on \n" + "     dp.distributionpoint_id = we.distributionpoint_id)on \n"
					+ "                     we.weareremployment_id = pq.weareremployment_link_id  , LABELLAYOUT " + "where "
					+ (invoiceBU != null ? "pq.INVOICEBUSINESSUNIT_ID = ? and " : "") + " pq.PROCESSED = 'Y' and "
					+ (isOracleServer() ? "trunc(pq.creationdate) >= ? and trunc(pq.creationdate) <= ? "
							: "CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,pq.creationdate))) >= ? and CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,pq.creationdate))) <= ? ")
					+ "and coalesce(pq.INVOICEHEADER_ID, 0) = 0 and "
					+ "pq.LABELLAYOUT_ID = LABELLAYOUT.LABELLAYOUT_ID AND " + "pq.CUSTOMER_LINK_ID = ? " + "union all "
					+ "select pq.PRINTQUEUE_ID, pq.STATUS, pq.QUANTITY, pq.creationdate, "
					+ " LABELLAYOUT.LABELLAYOUT_ID, LABELLAYOUT.LABELTYPE, LABELLAYOUT.CODE, LABELLAYOUT.DESCRIPTION,"
					+ " we.WEAREREMPLOYMENT_ID, dip.COSTCENTER_ID, pq.businessunit_id "
					+ "from PRINTQUEUE pq, LABELLAYOUT, WEAREREMPLOYMENT we,WEARER w, DISTRIBUTIONPOINT dip "
					+ "where " + (invoiceBU != null ? "pq.INVOICEBUSINESSUNIT_ID = ? and " : "")
					+ " pq.PROCESSED = 'Y' and "
					+ (isOracleServer() ? "trunc(pq.creationdate) >= ? and trunc(pq.creationdate) <= ? "
							: "CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,pq.creationdate))) >= ? and CONVERT(DATETIME,FLOOR(CONVERT(FLOAT,pq.creationdate))) <= ? ")
					+ "and coalesce(pq.INVOICEHEADER_ID, 0) = 0 and "
					+ "pq.LABELLAYOUT_ID = LABELLAYOUT.LABELLAYOUT_ID AND "
					+ "pq.WEAREREMPLOYMENT_LINK_ID = we.WEAREREMPLOYMENT_ID AND "
					+ "w.wearer_id = we.wearer_id and \n"
					+ "w.customer_id = ? and "
					+ "dip.DISTRIBUTIONPOINT_ID = we.DISTRIBUTIONPOINT_ID and "
					+ "(pq.CUSTOMER_LINK_ID != ? or coalesce(pq.CUSTOMER_LINK_ID, 0) = 0) " + "order by 11";

			// Parameters are bound in the order of their placeholders across both parts. That is 9
			// with an invoice business unit and 7 without, because the business unit placeholder
			// appears once per part only when one is given.
			int index = 1;
			stmt = con.prepareStatement(sqlStatement);
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
			}
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			stmt.setLong(index++, customer.getID());
			if (invoiceBU != null) {
				stmt.setLong(index++, invoiceBU.getID());
			}
			stmt.setDate(index++, startDate);
			stmt.setDate(index++, endDate);
			stmt.setLong(index++, customer.getID());
			stmt.setLong(index++, customer.getID());

			rs = stmt.executeQuery();

			while (rs.next()) {
				PrintQueue printQueue = new PrintQueue(rs.getLong(1));
				printQueue.setStatus(rs.getInt(2));
				printQueue.setQuantity(rs.getInt(3));
				printQueue.setCreationDate(rs.getTimestamp(4));
				printQueue.setLabelLayout(new LabelLayout(rs.getLong(5)));
				printQueue.getLabelLayout().setLabelType(rs.getInt(6));
				printQueue.getLabelLayout().setCode(rs.getString(7));
				printQueue.getLabelLayout().setDescription(rs.getString(8));
				long weID = rs.getLong(9);
				// An employment ID below 1 counts as absent. A present one carries a new
				// DistributionPoint that holds only the cost center ID from column 10.
				if (!rs.wasNull() && (weID >= 1)) {
					printQueue.setWearerEmployment(new WearerEmployment(weID));
					printQueue.getWearerEmployment().setDistributionPoint(new DistributionPoint());
					printQueue.getWearerEmployment().getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(10)));
				} else {
					printQueue.setWearerEmployment(null);
				}
				// Column 11 is the job's own business unit, which is also the sort key.
				printQueue.setBusinessUnit(new BusinessUnit(rs.getLong(11)));

				lines.add(printQueue);
			}
			// On failure, null is returned if the handler does not throw, as in
			// getNotProcessedJobs.
			return lines;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Sets all invoiced PrintQueues to Invoiced after invoice is generated.
	 * 
	 * @param trans Transaction to use
	 * @param printLines <code>PrintQueue</code> lines to update
	 * @param invoiceHeader Invoice header the lines are linked to
	 */
	@Override
	public void setLinesToInvoiced(Transaction trans, ArrayList printLines,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Links each given job to the invoice header and writes back the price, status and amount
		// computed on the object. One statement is prepared and run once per job.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		// Every line updated in this call shares one timestamp, taken before the loop.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		try {
			// A null or empty list prepares no statement and changes nothing.
			if (printLines != null && printLines.size() != 0) {
				String sqlStatement = "update PRINTQUEUE set "
						+ "INVOICEHEADER_ID = ?, PRICE = ?, STATUS = ?, AMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
						+ "where PRINTQUEUE_ID = ? ";

				// The same statement is reused, with all seven parameters rebound for each job. If
				// an update fails, the lines after it in the list are not processed.
				stmt = con.prepareStatement(sqlStatement);
				Iterator it = printLines.iterator();
				while (it.hasNext()) {
					PrintQueue printQueue = (PrintQueue) it.next();
					// Each element must be a PrintQueue. Any other type fails the cast, and that
					// failure goes to the exception handler.
					stmt.setLong(1, invoiceHeader.getID());
					stmt.setDouble(2, printQueue.getPrice());
					stmt.setInt(3, printQueue.getStatus());
					stmt.setDouble(4, printQueue.getAmount());
					stmt.setLong(5, trans.getSysUserID());
					stmt.setTimestamp(6, timestamp);
					stmt.setLong(7, printQueue.getID());
					stmt.executeUpdate();
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}
}

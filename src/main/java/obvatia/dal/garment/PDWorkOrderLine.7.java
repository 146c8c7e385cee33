package obvatia.dal.garment;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseRequest;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Data access methods in SQL.
 */

@Repository
public final class PDWorkOrderLine extends PDPOChild<WorkOrderLine> implements IPDWorkOrderLine {

    /**
     * Loads the work order lines for one purchase order line. showWorkorders picks the match: 1
     * means lines linked directly or through workorderlinepurchordline. 2 means lines with the
     * same product, size and processing stockroom that are not yet linked to it. 3 means both. The
     * optional column and joins below must stay in step with the binding and reading code further
     * down.
     */
    @Override
    public ArrayList getPurchaseWorkOrderLines(Transaction trans, long purchaseOrderLineID, boolean onlyDirectIssue, boolean getWorkOrderEmblem, int showWorkorders, SelectionCriteria sc) throws ServerArchipelException {
	Connection con = trans.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;

	ArrayList al = new ArrayList();

	try {

		// distinct drops identical rows that the link-table and emblem joins can produce for one
		// work order line.
		String sqlStatement = "select distinct a.workorder_id, b.workorderline_id,"
				+ " a.workordernumber,c.name,c.customernumber,d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, b.quantityfilled, b.systemuser_id, b.timestamp,"
				+ "a.requestdate, a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS")
				+ " , a.origin, b.requestedgrade_id,(select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id) "
				+ " ,b.purchaseorderline_id ";

		// The linked purchase order line column is only selected when the link table is joined
		if (showWorkorders == 1 || showWorkorders == 3) {
			// This extra column moves every later read index by one; the reading loop checks the
			// same showWorkorders values.
			sqlStatement += ", wolpol.purchaseorderline_id ";
		}
		sqlStatement += " , a.deliverFrom, a.approvaluser_id, systemuser.username, systemuser.fullname, a.approvaltimestamp ";

		sqlStatement += " from workorder a "
				+ "left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id "
				+ "left outer join customer c on a.customer_link_id = c.customer_id "
				+ "left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id,"
				+ "workorderline b ";

		if (showWorkorders == 1 || showWorkorders == 3) {
			sqlStatement += "left outer join workorderlinepurchordline wolpol on b.workorderline_id = wolpol.workorderline_id ";
		}

		if (getWorkOrderEmblem) {
			// Nested join: wolepol is joined to e first, and the combined result is then joined to
			// b through the trailing ON clause.
			sqlStatement += " left outer join  workorderlineemblem e ";
			sqlStatement += " left outer join  workorderlineemblempoline wolepol on wolepol.workorderlineemblem_id = e.workorderlineemblem_id ";
			sqlStatement += " on e.workorderline_id = b.workorderline_id ";
		}

		if (showWorkorders > 1) {
			// The inline view returns the single purchase order line and its header's stockroom.
			// It is bound with purchaseOrderLineID and used as the template for matching unlinked
			// lines.
			sqlStatement += " ,(select pol.purchaseorderheader_id,"
					+ "          pol.purchaseorderline_id,"
					+ "          poh.stockroom_id,"
					+ "          pol.product_link_id,"
					+ "          pol.sizedefinition_link_id"
					+ "     from purchaseorderline pol, purchaseorderheader poh"
					+ "    where poh.purchaseorderheader_id = pol.purchaseorderheader_id"
					+ "      and pol.purchaseorderline_id = ? ) POL_LINK ";
		}

		sqlStatement += " where (a.workorder_id = b.workorder_id) ";

		if (showWorkorders == 1) {
			sqlStatement += "and ( (b.purchaseorderline_id = ? or wolpol.purchaseorderline_id = ?)";
		} else if (showWorkorders > 1) {
			sqlStatement += " and ( "
					+ "(   b.product_link_id=POL_LINK.product_link_id "
					+ "   and b.sizedefinition_link_id = POL_LINK.sizedefinition_link_id "
					+ "   and a.deliverfrom = ? "
					+ "   and a.processingstockroom_id = POL_LINK.stockroom_id "
					+ " ) " + ((showWorkorders == 2) ? " and nvl ( b.purchaseorderline_id , 0 ) != ?" + " and not exists ("
					+ "select 1 from workorderlinepurchordline wolpol where wolpol.workorderline_id = b.workorderline_id"
					+ " and wolpol.purchaseorderline_id = ?) " : " ")
					+ ((showWorkorders == 3) ? " or (b.purchaseorderline_id = ? or wolpol.purchaseorderline_id = ?) " : "");

		}
		// These alternatives sit inside the outer parenthesis, so they widen the match to emblem
		// links instead of narrowing it.
		if (getWorkOrderEmblem) {
			sqlStatement += " or (e.purchaseorderline_id = ?) or (wolepol.purchaseorderline_id = ?) ";
		}
		// Closes the group opened by the showWorkorders condition.
		sqlStatement += ")";
		if (onlyDirectIssue) {
			sqlStatement += " and (a.deliverfrom = ?) ";
		}

		String sqlWhere = getSQLWhere(sc);
		if (sqlWhere != null) {
			sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
		}

		stmt = con.prepareStatement(sqlStatement);

		int i = 1;
		// The first placeholder lies in the select list, ahead of every FROM and WHERE
		// placeholder, so the language ID is bound first.
		stmt.setLong(i++, getSession().getCurrentLanguage().getID());

		if (showWorkorders == 1) {
			stmt.setLong(i++, purchaseOrderLineID);
			stmt.setLong(i++, purchaseOrderLineID);
		} else {
			// Modes 2 and 3 both use four placeholders. The order is the POL_LINK line, the
			// deliverfrom value, then the two purchase order line comparisons.
			stmt.setLong(i++, purchaseOrderLineID);
			stmt.setLong(i++, 2L);
			stmt.setLong(i++, purchaseOrderLineID);
			stmt.setLong(i++, purchaseOrderLineID);
		}

		if (getWorkOrderEmblem) {
			stmt.setLong(i++, purchaseOrderLineID);
			stmt.setLong(i++, purchaseOrderLineID);
		}

		if (onlyDirectIssue) {
			// Fixed deliverfrom value for the direct-issue filter; it is not taken from any
			// argument.
			stmt.setLong(i++, 1L);
		}

		if (sqlWhere != null) {
			// Selection criteria are appended last to the SQL, so their values continue from the
			// current position.
			this.doBindVariables(i, stmt, sc);
		}

		rs = stmt.executeQuery();

		while (rs.next()) {
			WorkOrderLine line = new WorkOrderLine(rs.getLong(2));
			line.setWorkOrder(new WorkOrder(rs.getLong(1)));
			int index = 3;
			line.getWorkOrder().setWorkOrderNumber(rs.getLong(index++));
			line.getWorkOrder().setCustomer(new Customer());
			line.getWorkOrder().getCustomer().setName(rs.getString(index++));
			line.getWorkOrder().getCustomer().setNumber(rs.getLong(index++));
			line.getWorkOrder().setWearerEmployment(new WearerEmployment());
			line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
			line.getWorkOrder().getWearerEmployment().getWearer().setFirstName(rs.getString(index++));
			line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
			line.setQuantityOrdered(rs.getInt(index++));
			line.setQuantityCancelled(rs.getInt(index++));
			line.setQuantityFilled(rs.getInt(index++));
			line.setSystemUserID(rs.getLong(index++));
			line.setTimestamp(rs.getTimestamp(index++));

			line.getWorkOrder().setRequestDate(rs.getDate(index++));
			line.getWorkOrder().setReferenceNumber(rs.getString(index++));
			line.getWorkOrder().setNeededDate(rs.getDate(index++));
			line.getWorkOrder().setStatus(new Status());
			line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
			line.getWorkOrder().setOrigin(rs.getInt(index++));
			line.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
			line.getRequestedGrade().setCode(rs.getString(index++));
			// getLong returns 0 for SQL NULL, so polId 0 means no direct link.
			long polId = rs.getLong(index++);
			line.setPurchaseOrderLine(new PurchaseOrderLine(polId));
			if (showWorkorders == 1 || showWorkorders == 3) {
				// Read in modes 1 and 3 even when unused, so the later indexes stay aligned. The
				// direct link wins over the linked one.
				long wolpolId = rs.getLong(index++);
				if (polId == 0 && wolpolId > 0) {
					line.setPurchaseOrderLine(new PurchaseOrderLine(wolpolId));
				}
			}

			line.getWorkOrder().setDeliverFrom(rs.getInt(index++));
			line.setPurchaseRequestID(new PurchaseRequest(purchaseOrderLineID));

			// wasNull must be checked right after this getLong; another read in between would
			// change its result.
			long id = rs.getLong(index++);
			if (!rs.wasNull()) {
				line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
				line.getWorkOrder().getApprovalUser().setName(rs.getString(index++));
				line.getWorkOrder().getApprovalUser().setFullName(rs.getString(index++));
			} else {
				// skip the approval user's name columns
				index += 2;
			}

			line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(index++));

			al.add(line);
		}
	} catch (SQLException e) {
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

    @Override
    public ArrayList getPurchaseWorkOrderLines(Transaction trans, long purchaseOrderHeaderID, long workOrderID) throws ServerArchipelException {
	Connection con = trans.getConnection();
	PreparedStatement stmt = null;
	ResultSet rs = null;

	ArrayList al = new ArrayList();

	try {

		String sqlStatement = "select distinct a.workorder_id, b.workorderline_id,"
				+ " a.workordernumber,c.name,c.customernumber,d.wearername,d.wearernumber,b.quantityordered, b.quantitycancelled, b.quantityfilled, b.systemuser_id, b.timestamp,"
				+ "a.requestdate, a.referencenumber , a.neededdate, " + PDPOChild.getCFsDescriptionSubSelect("A.STATUS_ID", "STATUS")
				+ " , a.origin, b.requestedgrade_id,(select q.code from qualitygrade q where q.qualitygrade_id = b.requestedgrade_id) "
				+ " ,b.purchaseorderline_id, wolpol.purchaseorderline_id ";
		sqlStatement += " , a.deliverFrom, a.approvaluser_id, systemuser.username, systemuser.fullname, a.approvaltimestamp ";

		sqlStatement += " from workorder a " + "left outer join systemuser on a.approvaluser_id = systemuser.systemuser_id "
				+ "left outer join customer c on a.customer_link_id = c.customer_id "
				+ "left outer join weareremployment_link d on a.weareremployment_link_id = d.weareremployment_link_id,"
				+ "workorderline b "
				+ "left outer join workorderlinepurchordline wolpol on b.workorderline_id = wolpol.workorderline_id "
				+ " , purchaseorderline pol " + " , purchaseorderheader poh " + " where a.workorder_id = b.workorder_id "
				+ " and poh.purchaseorderheader_id = pol.purchaseorderheader_id "
				+ " and (b.purchaseorderline_id = pol.purchaseorderline_id or wolpol.purchaseorderline_id = pol.purchaseorderline_id) "
				+ " and poh.purchaseorderheader_id = ? " + " and a.workorder_id = ? ";

		stmt = con.prepareStatement(sqlStatement);

		int i = 1;
		stmt.setLong(i++, getSession().getCurrentLanguage().getID());
		stmt.setLong(i++, purchaseOrderHeaderID);
		stmt.setLong(i++, workOrderID);

		rs = stmt.executeQuery();

		while (rs.next()) {
			WorkOrderLine line = new WorkOrderLine(rs.getLong(2));
			line.setWorkOrder(new WorkOrder(rs.getLong(1)));
			int index = 3;
			line.getWorkOrder().setWorkOrderNumber(rs.getLong(index++));
			line.getWorkOrder().setCustomer(new Customer());
			line.getWorkOrder().getCustomer().setName(rs.getString(index++));
			line.getWorkOrder().getCustomer().setNumber(rs.getLong(index++));
			line.getWorkOrder().setWearerEmployment(new WearerEmployment());
			line.getWorkOrder().getWearerEmployment().setWearer(new Wearer());
			line.getWorkOrder().getWearerEmployment().getWearer().setFirstName(rs.getString(index++));
			line.getWorkOrder().getWearerEmployment().getWearer().setWearerNumber(rs.getLong(index++));
			line.setQuantityOrdered(rs.getInt(index++));
			line.setQuantityCancelled(rs.getInt(index++));
			line.setQuantityFilled(rs.getInt(index++));
			line.setSystemUserID(rs.getLong(index++));
			line.setTimestamp(rs.getTimestamp(index++));

			line.getWorkOrder().setRequestDate(rs.getDate(index++));
			line.getWorkOrder().setReferenceNumber(rs.getString(index++));
			line.getWorkOrder().setNeededDate(rs.getDate(index++));
			line.getWorkOrder().setStatus(new Status());
			line.getWorkOrder().getStatus().setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(index++));
			line.getWorkOrder().setOrigin(rs.getInt(index++));
			line.setRequestedGrade(new QualityGrade(rs.getLong(index++)));
			line.getRequestedGrade().setCode(rs.getString(index++));
			line.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++)));
			// fall back to the linked purchase order line when the direct one is missing
			if(rs.wasNull()) {
				line.setPurchaseOrderLine(new PurchaseOrderLine(rs.getLong(index++)));
			} else {
				index++;
			}
			line.getWorkOrder().setDeliverFrom(rs.getInt(index++));

			long id = rs.getLong(index++);
			if (!rs.wasNull()) {
				line.getWorkOrder().setApprovalUser(new SysUserProfile(id));
				line.getWorkOrder().getApprovalUser().setName(rs.getString(index++));
				line.getWorkOrder().getApprovalUser().setFullName(rs.getString(index++));
			} else {
				// skip the approval user's name columns
				index += 2;
			}

			line.getWorkOrder().setApprovalTimestamp(rs.getTimestamp(index++));

			al.add(line);
		}
	} catch (SQLException e) {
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

    @Override
    public void updateExpectedDate(Transaction trans, long purchaseOrderLineID, Date date) throws ServerArchipelException {
	Connection con = trans.getConnection();
	PreparedStatement stmt = null;
	try {

		// Only open lines are updated: ordered 10, filled 6, cancelled 3 is updated; 6 filled plus
		// 4 cancelled is not. Lines tied to the purchase order line only through
		// workorderlinepurchordline are not touched. Each updated row gets the current time and
		// user.
		String sqlStatement = " UPDATE WORKORDERLINE SET EXPECTEDDATE = ?, " + " WORKORDERLINE.TIMESTAMP = ?, "
				+ " WORKORDERLINE.SYSTEMUSER_ID = ? " + " WHERE WORKORDERLINE.PURCHASEORDERLINE_ID = ? "
				+ "AND WORKORDERLINE.QUANTITYORDERED > "
				+ " (WORKORDERLINE.QUANTITYFILLED+WORKORDERLINE.QUANTITYCANCELLED)";

		stmt = con.prepareStatement(sqlStatement);
		stmt.setDate(1, date);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, getSession().getSysUserProfile().getID());
		stmt.setLong(4, purchaseOrderLineID);

		stmt.execute();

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

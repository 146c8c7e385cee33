package obvatia.dal.plant;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public class PDBusinessUnit extends PersistenceDelegate<BusinessUnit> implements IPDBusinessUnit {

	/**
	 * Value range read from a sequence's min and max. isNull stays true until the two-argument
	 * constructor sets both bounds.
	 */
	private class MinMax {
		private double min = 0;
		private double max = 0;
		private boolean isNull = true;

		public MinMax() {
		}

		public MinMax(double min, double max) {
			this.min = min;
			this.max = max;
			this.isNull = false;
		}

		/**
		 * Span between the bounds. For example, min 1 and max 999999 give 999998. An empty
		 * instance gives 0.
		 */
		public double getDiff() {
			return max - min;
		}

		public boolean isNull() {
			return isNull;
		}

		/**
		 * A range with isNull set never intersects. Otherwise this is true when [minSeqValue,
		 * maxSeqValue] encloses this range, or when either of its ends falls inside it. For
		 * example, min 10 and max 20 against 15..30 is true, because 15 lies within 10..20.
		 */
		public boolean intersect(long minSeqValue, long maxSeqValue) {
			return !isNull() && ((minSeqValue <= min && max <= maxSeqValue) || (minSeqValue >= min && minSeqValue <= max) || (maxSeqValue >= min && maxSeqValue <= max));
		}
	}

	/**
	 * Fills the last number, next number and free gap of each named sequence on bu, using a single
	 * query. Rows whose name matches no known prefix plus bu's code are ignored. Sequences that
	 * are not found leave their fields unchanged.
	 */
	private BusinessUnit getSequenceLastAndNextNumber(Transaction trans, ArrayList seqNames, BusinessUnit bu) throws ServerArchipelException {
		// Arraylist of the sequences names we need to retrieve in one individual request

		if (seqNames == null || seqNames.size() == 0)
			return bu;

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = trans.getConnection();
		boolean first = true;
		StringBuffer inClause = new StringBuffer();

		// Builds one placeholder per name. For example, three names give "? ,? ,?".
		for (Iterator it = seqNames.iterator(); it.hasNext();) {
			if (!first)
				inClause = inClause.append(" ,");
			// Advances the iterator; without it the loop never ends.
			it.next();
			inClause = inClause.append("?");
			first = false;
		}

		long noteNumber = 0;
		String seqName = null;

		String sqlStatement = "select SEQUENCE_NAME, last_number, min_value, max_value from user_sequences where sequence_name in (" + inClause + ")";

		try {
			stmt = conn.prepareStatement(sqlStatement);
			int paramIndex = 1;
			// Binds the names in the same order the placeholders were built, which must match the
			// list size.
			for (Iterator it = seqNames.iterator(); it.hasNext();) {
				stmt.setString(paramIndex++, String.valueOf(it.next()));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				seqName = rs.getString(1);
				// last_number is read as the next value to be handed out. For example, 101 gives
				// last 100 and next "101".
				noteNumber = rs.getLong(2);
				// Names are compared exactly, so the returned SEQUENCE_NAME case must match the
				// prefix and bu.getCode().
				if (seqName.equals("SEQ_DELIVERYNOTE_" + bu.getCode())) {
					bu.setLastPackNoteNumber(noteNumber - 1);
					bu.setNextPackNoteNumber(Long.toString(noteNumber));
					bu.setPackNoteFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_CONSIGNMENT_" + bu.getCode())) {
					bu.setLastConsignmentNoteNumber(noteNumber - 1);
					bu.setNextConsignmentNoteNumber(Long.toString(noteNumber));
					bu.setConsignmentNoteFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_WEIGHINGTICKET_" + bu.getCode())) {
					bu.setLastWeighingTicketNumber(noteNumber - 1);
					bu.setNextWeighingTicketNumber(Long.toString(noteNumber));
					bu.setWeighingTicketFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_INVOICE_" + bu.getCode())) {
					bu.setLastInvoiceNumber(noteNumber - 1);
					bu.setNextInvoiceNumber(Long.toString(noteNumber));
					bu.setInvoiceFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_STATEMENT_" + bu.getCode())) {
					bu.setLastStatementNumber(noteNumber - 1);
					bu.setNextStatementNumber(Long.toString(noteNumber));
					bu.setStatementFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_SOILTICKET_" + bu.getCode())) {
					bu.setLastSoilTicketNumber(noteNumber - 1);
					bu.setNextSoilTicketNumber(Long.toString(noteNumber));
					bu.setSoilTicketFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_REMITBATCH_" + bu.getCode())) {
					bu.setLastRemitBatchNumber(noteNumber - 1);
					bu.setNextRemitBatchNumber(Long.toString(noteNumber));
					bu.setRemitBatchFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_CONTACTMGR_" + bu.getCode())) {
					bu.setLastContactMgrNumber(noteNumber - 1);
					bu.setNextContactMgrNumber(Long.toString(noteNumber));
					bu.setContactMgrFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_WORKORDER_" + bu.getCode())) {
					bu.setLastWorkOrderNumber(noteNumber - 1);
					bu.setNextWorkOrderNumber(Long.toString(noteNumber));
					bu.setWorkOrderFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_PURCHASEORDER_" + bu.getCode())) {
					bu.setLastPurchaseOrderNumber(noteNumber - 1);
					bu.setNextPurchaseOrderNumber(Long.toString(noteNumber));
					bu.setPurchaseOrderFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_CLIENTDELNOTE_" + bu.getCode())) {
					bu.setLastClientDelNoteNumber(noteNumber - 1);
					bu.setNextClientDelNoteNumber(Long.toString(noteNumber));
					bu.setClientDelNoteFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_CLIENTINVOICE_" + bu.getCode())) {
					bu.setLastClientInvoiceNumber(noteNumber - 1);
					bu.setNextClientInvoiceNumber(Long.toString(noteNumber));
					bu.setClientInvoiceFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_PICKLIST_" + bu.getCode())) {
					bu.setLastPickListNumber(noteNumber - 1);
					bu.setNextPickListNumber(Long.toString(noteNumber));
					bu.setPickListFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_WEBORDER_" + bu.getCode())) {
					bu.setLastWebOrderNumber(noteNumber - 1);
					bu.setNextWebOrderNumber(Long.toString(noteNumber));
					bu.setWebOrderFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_WOREFERENCENUMBER_" + bu.getCode())) {
					bu.setLastWorkOrderReferenceNumber(noteNumber - 1);
					bu.setNextWorkOrderReferenceNumber(Long.toString(noteNumber));
					bu.setWorkOrderReferenceFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_EXTPRINTINVOICES_" + bu.getCode())) {
					bu.setLastExtInvoicesNumber(noteNumber - 1);
					bu.setNextExtInvoicesNumber(Long.toString(noteNumber));
					bu.setExtInvoicesFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				} else if (seqName.equals("SEQ_SHIPMENTLIST_" + bu.getCode())) {
					bu.setLastShipmentListInvoicesNumber(noteNumber - 1);
					bu.setNextShipmentListInvoicesNumber(Long.toString(noteNumber));
					bu.setShipmentListFreeGap(new MinMax(rs.getDouble(3), rs.getDouble(4)).getDiff());
				}

			}
		} catch (Exception e) {
			// Failures are passed to the handler with the session user's name, and bu is returned
			// as far as it was filled.
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
		} finally {
			try {
				// The result set is closed before its statement.
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
			}
		}
		return bu;
	}

	/**
	 * Returns next sequence number
	 * @param trans - trans obj
	 * @param seqName - sequence name
	 * @return String
	 */
	protected String getSeqNextNumber(Transaction trans, String seqName) {
		try {
			return getSequenceNextNumber(trans, seqName);
		} catch (SQLException sqle) {
			return "1";
		}
	}

	/**
	 * Same as the overload with no selection criteria.
	 */
	public ArrayList getCollectionForCombo(Transaction trans) throws ServerArchipelException {
		return getCollectionForCombo(trans, null);
	}

	/**
	 * retrieves businessunit objects
	 * @param trans the Transaction obj
	 * @param sc SelectionCriteria obj (instead of a where clause)
	 * @return Arraylist of businessunits
	 * @throws ServerArchipelException
	 */
	public ArrayList getCollectionForCombo(Transaction trans, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = "select B.BUSINESSUNIT_ID,B.CODE,B.DESCRIPTION,B.PLANT_ID from BUSINESSUNIT B ";
		// "0=0" lets every later condition start with " and".
		String sqlWhere = " WHERE 0=0 ";
		try {
			//(prepare where clause)
			if (sc != null && sc.getConditionForField("plantID") != null) {
				sqlWhere += " and B.PLANT_ID = " + sc.getConditionForField("plantID").value;
				// Each handled condition is removed from sc, so the caller's criteria object no
				// longer holds it after this call.
				sc.removeCondition(sc.getConditionForField("plantID"));
			}

			if (sc != null && sc.getConditionForField("ORServicingBU") != null) {
				sqlWhere += " and B.ORSERVICINGBU = 1 ";
				sc.removeCondition(sc.getConditionForField("ORServicingBU"));
			}

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				// The plant is created from its ID only.
				bu.setPlant(new Plant(rs.getLong(4)));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
			}
		}
		return dataArray;
	}

	/**
	 * retrieves businessunit objects for the supplied activity
	 */
	public ArrayList getCollectionForActivity(Transaction trans, long activity_id) throws ServerArchipelException {
		ArrayList dataArray = new ArrayList();
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The join through BUSINESSUNITACTIVITIES yields one entry per matching link row. The
		// plant is not loaded here.
		String sqlStatement = "select B.BUSINESSUNIT_ID,B.CODE,B.DESCRIPTION from BUSINESSUNIT B,BUSINESSUNITACTIVITIES A where B.BUSINESSUNIT_ID = A.BUSINESSUNIT_ID and A.ACTIVITY_ID = ?";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, activity_id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BusinessUnit bu = new BusinessUnit();
				bu.setID(rs.getLong(1));
				bu.setCode(rs.getString(2));
				bu.setDescription(rs.getString(3));
				dataArray.add(bu);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
		} finally {
			try {
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e, this.getSession().getSysUserProfile().getName(), this.getSession());
			}
		}
		return dataArray;
	}

}

package obvatia.dal.billing;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.ARBalance;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.GLExport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.ClientLink;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.springframework.stereotype.Repository;

@Repository
public final class PDARTransaction extends PersistenceDelegate<ARTransaction> implements IPDARTransaction {

    private IPDCurrency pdCurrency;
    private IPDCustomer pdCustomer;
    private IPDARTransactionType pdARTransactionType;
    private IPDARTransactionDetail pdARTransactionDetail;

    @Override
    public void setLockAndGetUpdateInfo(final boolean notNull) {
        // A false argument clears the locking query. Otherwise Oracle locks the row with FOR
        // UPDATE and SQL Server holds a row lock through the transaction with HOLDLOCK and
        // ROWLOCK.
        if (!notNull) {
            LOCK_AND_GET_UPD_INFO = null;
        } else if (this.isOracleServer()) {
            LOCK_AND_GET_UPD_INFO =
                    "select systemuser_id, timestamp from artransaction where artransaction_id  = ? "
                            + "for update ";
        } else {
            LOCK_AND_GET_UPD_INFO =
                    "select systemuser_id, timestamp from artransaction "
                            + "with (holdlock,rowlock) where artransaction_id = ? ";
        }
    }

    @Override
    public void loadInfo(final Connection conn, final PreparedStatement stmt, final ARTransaction po)
            throws Exception {

        ResultSet rs = null;
        try {
            final ARTransaction artransaction = po;
            stmt.setLong(1, artransaction.getID());
            rs =  stmt.executeQuery();

            if(!rs.next()) {
                // A missing row is raised as an SQLException carrying NO_DATA_FOUND, so callers
                // see it the same way as a failed update.
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Columns are read by position, so this sequence must match the select list column for
            // column. Adding or moving a column shifts every later read.
            int idx = 1;

            artransaction.setBusinessUnit(new BusinessUnit(rs.getLong(idx++)));
            artransaction.setBillToCustomerLinK(new CustomerLink(rs.getLong(idx++)));
            // getLong returns 0 for SQL NULL, so wasNull is checked right after each read to keep
            // an empty link as null rather than an object with ID 0.
            long delToCustomerLinkId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setDelToCustomerLink(null);
            } else {
                artransaction.setDelToCustomerLink(new CustomerLink(delToCustomerLinkId));
            }
            artransaction.setArtransactionDate(rs.getDate(idx++));
            artransaction.setDebitCredit(rs.getString(idx++));
            artransaction.setARTransactionType(new ARTransactionType(rs.getLong(idx++)));
            artransaction.setCurrency(new Currency(rs.getLong(idx++)));
            artransaction.setAmount(rs.getDouble(idx++));
            long routeId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setRoute(null);
            } else {
                artransaction.setRoute(new Route(routeId));
            }
            artransaction.setPaymenttype(rs.getInt(idx++));
            artransaction.setRemitIdentification(rs.getString(idx++));
            artransaction.setInvoiceNumber(rs.getLong(idx++));
            artransaction.setRemark(rs.getString(idx++));
            long remitBatchId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setRemitBatch(null);
            } else {
                artransaction.setRemitBatch(new RemitBatch(remitBatchId));
            }
            long invoiceHeaderId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setInvoiceHeader(null);
            } else {
                artransaction.setInvoiceHeader(new InvoiceHeader(invoiceHeaderId));
            }
            artransaction.setSystemUserID(rs.getLong(idx++));
            artransaction.setTimestamp(rs.getTimestamp(idx++));
            artransaction.setExportStatus(rs.getInt(idx++));
            long arBalanceId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setARBalance(null);
            } else {
                artransaction.setARBalance(new ARBalance(arBalanceId));
            }
            long parentArTransactionId = rs.getLong(idx++);
            if (rs.wasNull()) {
                artransaction.setParentARTransaction(null);
            } else {
                artransaction.setParentARTransaction(new ARTransaction(parentArTransactionId));
                // Child amounts are only summed when a parent exists. This issues a further query
                // on the same connection while the result set is still open.
                artransaction.setAmountChildRecords(getAmountChildRecords(conn, artransaction.getID()));
            }

            // Only an exact "Y" counts here, while the open flag below accepts either case.
            artransaction.setCommissionCalculated("Y".equals(rs.getString(idx++)));
            artransaction.setProcessBusinessUnitID(new BusinessUnit(rs.getLong(idx++)));
            long clientLinkId = rs.getLong(idx++);
            if(rs.wasNull()){
                artransaction.setClientLink(null);
            }else{
                artransaction.setClientLink(new ClientLink(clientLinkId));
            }

            long glExportId = rs.getLong(idx++);
            if(rs.wasNull()){
                artransaction.setGlexport(null);
            }else{
                artransaction.setGlexport(new GLExport(glExportId));
            }
            artransaction.setOriginalArtransaction(rs.getLong(idx++));
            artransaction.setOrigin(rs.getInt(idx++));
            artransaction.setTotalAppliedAmount(rs.getDouble(idx++));
            artransaction.setIsOpen_YN("Y".equalsIgnoreCase(rs.getString(idx++)));


        } finally {
            try {
                if (rs != null) rs.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
        }
    }

    @Override
    public void loadDetails(final Transaction trans, final ARTransaction po)
            throws ServerArchipelException {
        final ARTransaction artransaction = po;
        // The currency, customer links and transaction type were created in loadInfo holding only
        // an ID, and are filled in here.
        pdCurrency.loadInfo(trans, artransaction.getCurrency());

        Customer customer =
                pdCustomer.getCustomerMinimalInfo(trans,artransaction.getBillToCustomerLinK().getID());
        artransaction.getBillToCustomerLinK().setCustomerNumber(customer.getNumber());
        artransaction.getBillToCustomerLinK().setName(customer.getName());
        if(artransaction.getDelToCustomerLink()!=null) {
            // When both links point to the same customer, the customer already fetched is reused
            // instead of being queried a second time.
            if(artransaction.getBillToCustomerLinK().getID()!=artransaction.getDelToCustomerLink().getID()) {
                customer =
                        pdCustomer.getCustomerMinimalInfo(trans, artransaction.getDelToCustomerLink().getID());
            }
            artransaction.getDelToCustomerLink().setCustomerNumber(customer.getNumber());
            artransaction.getDelToCustomerLink().setName(customer.getName());
        }

        if(artransaction.getClientLink()!=null){
            loadAdditionalPwbMinimalInfo(trans, artransaction);
        }
        pdARTransactionType.loadInfo(trans, artransaction.getARTransactionType());
        // Details are replaced by a fresh load for this transaction ID on every call.
        artransaction.setAllARTransactionDetails(pdARTransactionDetail.loadAll(trans,artransaction.getID()));


    }

    public long createOrStore(final Connection conn, final PreparedStatement stmt,
                              final PersistentObject po, final long sysUserID,
                              final boolean createOperation)
            throws Exception {
        long id = 0;
        final ARTransaction artransaction = (ARTransaction) po;
        int idx = 1;
        if(createOperation) {
            id = getTableNextID(conn,"ARTRANSACTION");
            // The new ID is bound as the first parameter on create, while store binds the ID last
            // for the WHERE clause. Every bind in between must keep the statement's column order
            // in both cases.
            stmt.setLong(idx++,id);
            po.setID(id);
        }
        stmt.setLong(idx++,artransaction.getBusinessUnit().getID());
        stmt.setLong(idx++,artransaction.getBillToCustomerLinK().getID());
        if(artransaction.getDelToCustomerLink() != null) {
            stmt.setLong(idx++,artransaction.getDelToCustomerLink().getID());
        } else {
            stmt.setNull(idx++,Types.NUMERIC);
        }
        stmt.setDate(idx++,artransaction.getArtransactionDate());
        stmt.setString(idx++,artransaction.getDebitCredit());
        stmt.setLong(idx++,artransaction.getARTransactionType().getID());
        stmt.setLong(idx++, artransaction.getCurrency().getID());
        stmt.setDouble(idx++,artransaction.getAmount());
        if(artransaction.getRoute() != null) {
            stmt.setLong(idx++,artransaction.getRoute().getID());
        } else {
            stmt.setNull(idx++,Types.NUMERIC);
        }
        stmt.setInt(idx++,artransaction.getPaymenttype());
        stmt.setString(idx++,artransaction.getRemitIdentification());
        stmt.setLong(idx++,artransaction.getInvoiceNumber());
        stmt.setString(idx++,artransaction.getRemark());
        if(artransaction.getRemitBatch() != null) {
            stmt.setLong(idx++,artransaction.getRemitBatch().getID());
        } else {
            stmt.setNull(idx++,Types.NUMERIC);
        }
        if(artransaction.getInvoiceHeader() != null) {
            stmt.setLong(idx++,artransaction.getInvoiceHeader().getID());
        } else {
            stmt.setNull(idx++,Types.NUMERIC);
        }
        stmt.setLong(idx++,sysUserID);
        // The timestamp is always the server's current time, not whatever value the object holds.
        stmt.setTimestamp(idx++,new Timestamp(System.currentTimeMillis()));
        // The export status is an int, widened to a long for binding.
        stmt.setLong(idx++,artransaction.getExportStatus());

        if(artransaction.getARBalance()==null){
            stmt.setNull(idx++,Types.NUMERIC);
        }else{
            stmt.setLong(idx++,artransaction.getARBalance().getID());
        }
        if(artransaction.getParentARTransaction()==null) {
            stmt.setNull(idx++,Types.NUMERIC);
        }else{
            stmt.setLong(idx++,artransaction.getParentARTransaction().getID());
        }

        stmt.setString(idx++, artransaction.isCommissionCalculated() ? "Y":"N");
        stmt.setLong(idx++, artransaction.getProcessBusinessUnit().getID());
        if(artransaction.getClientLink() == null) {
            stmt.setNull(idx++, Types.NUMERIC);
        } else {
            stmt.setLong(idx++, artransaction.getClientLink().getID());
        }
        // 0 means no original transaction, -1 means the transaction is its own original
        if(artransaction.getOriginalArtransaction() == 0) {
            stmt.setNull(idx++,Types.NUMERIC);
        } else if (artransaction.getOriginalArtransaction() == -1) {
            // On create this reads the ID assigned a few lines earlier by getTableNextID, so that
            // assignment must stay before this point. Otherwise a new self-original row would
            // store 0 as its own original.
            stmt.setLong(idx++, po.getID());
        } else {
            stmt.setLong(idx++,artransaction.getOriginalArtransaction());
        }
        stmt.setInt(idx++,artransaction.getOrigin());
        stmt.setDouble(idx++,artransaction.getTotalAppliedAmount());
        stmt.setString(idx++,artransaction.isIsOpen_YN()?"Y":"N");

        if (!createOperation) {
            stmt.setLong(idx++, po.getID());
        }

        int rows = stmt.executeUpdate();

        // An update that touches no row means the record is gone, and this is reported the same
        // way as a failed load. Create relies on the insert itself and returns the new ID, while
        // store always returns 0.
        if(!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(final Connection conn, final PreparedStatement stmt,
                       final ARTransaction po, final long sysUserID) throws Exception {
        return createOrStore(conn, stmt, po, sysUserID,true);
    }

    @Override
    public void  store(final Connection conn, final PreparedStatement stmt,
                       final ARTransaction po, final long sysUserID) throws Exception {
        createOrStore(conn, stmt, po, sysUserID,false);
    }
    @Override
    protected void actionsAfterCreatePO(final Transaction trans, final ARTransaction obj)
            throws ServerArchipelException {
        // Create and store share the same follow-up. Details are written after the header so that
        // the header ID already exists.
        actionsAfterStorePO(trans, obj);
    }

    @Override
    protected void actionsAfterStorePO(final Transaction trans, final ARTransaction obj)
            throws ServerArchipelException {
        ARTransaction artrans = obj;
        pdARTransactionDetail.storeAll(trans,
                artrans.getID(),
                artrans.getAllARTransactionDetails());
    }

    @Override
    protected void actionsBeforeCreatePO(final Transaction trans, final ARTransaction obj)
            throws ServerArchipelException {
        // Create and store both pass false, so the stored-amount check never runs from these two
        // callers.
        actionsBeforeStorePO(trans, obj,false);
    }

    @Override
    protected void actionsBeforeStorePO(final Transaction trans, final ARTransaction obj)
            throws ServerArchipelException {
        actionsBeforeStorePO(trans, obj,false);
    }

    protected void actionsBeforeStorePO(final Transaction trans, final PersistentObject obj, boolean verifyExistingAr)
            throws ServerArchipelException {
        ARTransaction artrans = (ARTransaction) obj;
        try {
            if (verifyExistingAr) {
                ARTransaction storedArtrans = new ARTransaction();
                storedArtrans.setID(obj.getID());
                load(trans, storedArtrans);
                // Only debit records are checked. A changed amount writes the old amount into the
                // remark and logs the exception built here, and saving continues either way.
                if ("D".equals(storedArtrans.getDebitCredit()) && storedArtrans.getAmount() != artrans.getAmount()) {
                    try {
                        String s = "OldAmount:" + storedArtrans.getAmount() + "/D:" + new Date(System.currentTimeMillis());
                        // The remark is cut to at most 29 characters, so a 35-character text keeps
                        // its first 29.
                        artrans.setRemark(s.substring(0, s.length() < 30 ? s.length() : 29));
                        throw new ServerArchipelException("Amount changed for arTransaction id:" + artrans.getID()
                                + "oldAmount:" + storedArtrans.getAmount());
                    } catch (Exception e) {
                        ExceptionHandlerServer.addToLogOnly(e.getMessage() + ABSUtil.formatStackTrace(e));
                    }
                }
            }
        } catch (Exception e) {

        }

        // A missing process business unit defaults to a new object carrying the ID of the
        // transaction's own business unit.
        if(artrans.getProcessBusinessUnit()==null){
            artrans.setProcessBusinessUnitID(new BusinessUnit(artrans.getBusinessUnit().getID()));
        }
    }



    private String getSqlForInvoicesTabFromCustFinDetail(Date date, long businessUnitID, boolean selectOnlyInvoiceTransactions) {

        // PWB transactions are included by default.
        return getSqlForInvoicesTabFromCustFinDetail(date, businessUnitID, selectOnlyInvoiceTransactions, true);
    }

    private String getSqlForInvoicesTabFromCustFinDetail(Date date, long businessUnitID, boolean selectOnlyInvoiceTransactions,
                                                         boolean includePwbTransactions){

        // The ORDER BY refers to select-list positions 1, 21 and 26 of the generated query.
        // Reordering its columns changes the sort.
        return getSqlForInvoicesTabFromCustFinDetail(date, businessUnitID, true,
                selectOnlyInvoiceTransactions, includePwbTransactions) + " order by 1, 21, 26 ";
    }
}

/*
 * Recalculates the end date of full rent for unique items within optional customer, product, size
 * and last-issue-date ranges, and writes a text report of the items. doRecalculate opens a
 * timestamped report and an optional progress proxy, writes the selection header, then hands the
 * work to pdUniqueItem together with this object. initialize and processOneUniqueItem write to the
 * log, progress proxy and counter that doRecalculate sets up, so they are meant to run only while
 * that call has the report open.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;

public class RecalculateEndDateForRentProcedures extends MethodObject {
	private Session session;
	private ABSResourceBundle res;
	/**
	 * Every write on this writer is one report line: the override appends CRLF, mirrors the text
	 * to the progress listener and flushes.
	 */
	private OutputStreamWriter log;
	/**
	 * Null when no callback was passed, which is why every use checks for null.
	 */
	private ProxyCallbackProgressListener proxyPL;
	/**
	 * Reset to 0 before each recalculation and raised once per item, giving the total printed at
	 * the end.
	 */
	private int noOfProcessedItems;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;

	public RecalculateEndDateForRentProcedures() {
		session = AppServer.getCurrentSession();
		res = ABSResourceBundle.getBundle("ServerMessages_Res", session.getLocale());
	}

	public void doRecalculate(Transaction trans, CallbackObject pl,
			long minCustomer, long maxCustomer,
			String minProduct, String maxProduct,
			String minSize, String maxSize,
			Date minDate, Date maxDate,
			boolean isTestRun, long residualvalueschemeID)
	throws ServerArchipelException {
	
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
			proxyPL.startProcess();
		} else {
			proxyPL = null;
		}
		try {
			// report file
			String path2 = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes" +
							File.separatorChar + "RecalculateEndDateForRent" + "_" +
							ABSUtil.getTimestampToString(new Timestamp(System.currentTimeMillis())) +
							".txt";
			log = new OutputStreamWriter(new FileOutputStream(path2)) {
				@Override
				public void write(String text) throws IOException {
					super.write(text);
					super.write("\r\n");
					if (proxyPL != null) {
						proxyPL.setMessage(text);
					}
					flush();
				}
			};
			
			log.write(res.getString("msgRecalculationOfEndRentDate"));
			// Labels are padded to 22 characters so the values line up; lower range bounds are
			// padded to 16 before " to ".
			log.write(ABSUtil.rightPad(res.getString("msgDateTime") + ":", 22, ' ') + new Timestamp(System.currentTimeMillis()));
			log.write(ABSUtil.rightPad(res.getString("msgSystemuser") + ":", 22, ' ') + session.getSysUserProfile().getName());
			if (minDate != null)  log.write(ABSUtil.rightPad(res.getString("msgFromLastIssueDate") + ":", 22, ' ') + ABSUtil.rightPad(minDate.toString(), 16, ' ') + " to " + maxDate);
			// A minCustomer of -1 means no customer range and the line is left out; the other
			// range lines are left out when their lower bound is null.
			if (minCustomer!= -1)  log.write(ABSUtil.rightPad(res.getString("msgFromCustomer") + ":", 22, ' ') + ABSUtil.rightPad(String.valueOf(minCustomer), 16, ' ') + " to " + maxCustomer);
			if (minProduct != null) log.write(ABSUtil.rightPad(res.getString("msgFromProduct") + ":", 22, ' ') + ABSUtil.rightPad(minProduct, 16, ' ') + " to " + maxProduct);
			if (minSize != null) log.write(ABSUtil.rightPad(res.getString("msgFromSize") + ":", 22, ' ') + ABSUtil.rightPad(minSize, 16, ' ') + " to " + maxSize);
			
			// Because write appends CRLF itself, this produces two line breaks, an empty line in
			// the report.
			log.write("\r\n");
			if (isTestRun) {
				log.write(res.getString("msgTestRun") + "\r\n");
			}
			noOfProcessedItems = 0;
			// The data layer also receives this object, whose public initialize and
			// processOneUniqueItem write the table header and per-item rows and raise the counter.
			pdUniqueItem.recalculateEndDateForRent(trans, minCustomer, maxCustomer, minProduct, maxProduct, minSize, maxSize, minDate, maxDate, residualvalueschemeID, this);
			log.write(ABSUtil.rightPad("",128, '-'));
			log.write(res.getString("msgTotalNumberItems") + ": " + noOfProcessedItems);
			
		} catch (ProcessCancelledException pce) {
			throw pce;
		} catch (Exception ex) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage("Error " + ex.getMessage());
			}
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Closing the log is guarded on its own so a failure there does not stop endProcess
			// below.
			try {
				if (log != null) {
					log.close();
				}
			}catch (Exception logex) {
				ExceptionHandlerServer.handle(logex);
			}
			
			if (proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}
	}
	
	/**
	 * The header has eight columns of 16 characters, 128 in all, matching the width of the dashed
	 * rule below it; the progress bar is sized to the item count first.
	 */
	public void initialize(int numberOfItemsToProcess) throws IOException {
		if (proxyPL != null) {
			proxyPL.setNoOfUnitsBar(numberOfItemsToProcess);
		}
		
		log.write(ABSUtil.rightPad(res.getString("msgSPCustomer") , 16, ' ') +
				ABSUtil.rightPad(res.getString("msgSPWearer")         , 16, ' ') +
				ABSUtil.rightPad(res.getString("msgSPProduct")          , 16, ' ') +
				ABSUtil.rightPad(res.getString("Size1")            , 16, ' ') +
				ABSUtil.rightPad(res.getString("msg_repl_Fin_Meth_"), 16, ' ') +
				ABSUtil.rightPad(res.getString("ID_Code")         , 16, ' ') +
				ABSUtil.rightPad(res.getString("msgOldDate")         , 16, ' ') +
				ABSUtil.rightPad(res.getString("msgNewDate")           , 16, ' ')
				);
		log.write(ABSUtil.rightPad("",128, '-'));		
	}

	/**
	 * Writes one row with the item's last issue date and end date of full rent, then stores that
	 * endDateFullRent in the UniqueItemFixedInfo row keyed by UniqueItem_ID. The counter and bar
	 * move before the row is written, so an item whose row fails is still counted.
	 */
	public void processOneUniqueItem(Transaction trans, UniqueItemNonPool uniqueItemNonPool) throws IOException, ServerArchipelException {
		if (proxyPL != null) {
			proxyPL.incrementBar();
		}
		noOfProcessedItems++;
		
				
		log.write(ABSUtil.rightPad(String.valueOf(uniqueItemNonPool.getCustomer().getNumber()), 16, ' ') +
		ABSUtil.rightPad(String.valueOf(uniqueItemNonPool.getWearerEmployment().getWearer().getWearerNumber()), 16, ' ') +
		ABSUtil.rightPad(uniqueItemNonPool.getProduct().getCode()          , 16, ' ') +
		ABSUtil.rightPad(uniqueItemNonPool.getSizeDefinition().getCode()            , 16, ' ') +
		ABSUtil.rightPad(uniqueItemNonPool.getFinishingMethod().getCode(), 16, ' ') +
		ABSUtil.rightPad(String.valueOf(uniqueItemNonPool.getPrimaryID()), 16, ' ') +
		ABSUtil.rightPad(uniqueItemNonPool.getUniqueItemFixedInfo().getLastIssueDate().toString(), 16, ' ') +
		ABSUtil.rightPad(uniqueItemNonPool.getUniqueItemFixedInfo().getEndDateFullRent().toString(), 16, ' ')
		);

		// update UniqueItemFixedInfo
		pdUniqueItemFixedInfo.updateColumn(trans, "UniqueItemFixedInfo", "UniqueItem_ID", uniqueItemNonPool.getID(), "endDateFullRent", uniqueItemNonPool.getUniqueItemFixedInfo().getEndDateFullRent(), 1);
		
	}

}

/*
 * Runs one plant process as a timer task inside a nested session built for the process's plant.
 * run first checks whether the process frequency allows a run today, then either hands the process
 * to a master app server through loadBalancer or runs it itself through runProcess, which wraps
 * the work in one transaction. Failures inside run are logged and kept for getException instead of
 * being thrown. The transient fields are not serialized, so a deserialized copy has them unset.
 */
package obvatia.bl.session;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.IMasterAppServer;
import obvatia.loadbalancer.ISlaveAppServer;
import obvatia.spring.DependencyInjector;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.TimerTask;

public class TaskScheduledProcess extends TimerTask implements Serializable {

	private static final long serialVersionUID = 1L;

	private PlantProcess plantprocess = null;
	private transient ABSResourceBundle res = null; 
	/**
	 * True for timer-driven runs; setRescheduleProcess(false) marks an immediate run, which skips
	 * the date checks unless the new scheduling mechanism with a load balancer applies.
	 */
	private boolean rescheduleProcess = true;
	private transient ISlaveAppServer loadBalancer;
	/**
	 * Holds the exception of a failed run, since run itself never throws.
	 */
	private Exception generatedEx = null;
	protected transient Transaction transOfTheProcess = null;
	private String reference;
	private String comment;
	private transient ApplicationAccessService applicationAccessService;
	
	public TaskScheduledProcess(PlantProcess plantprocess, ISlaveAppServer loadBalancer, String reference, String comment) {
		DependencyInjector.injectDependencies(this);
		this.plantprocess = plantprocess;
		this.loadBalancer = loadBalancer;
		this.reference = reference;
		this.comment = comment;
		res = ABSResourceBundle.getBundle("ServerMessages_Res");
	}	
				
	@Override
	public void run() {
		String processDescription = null;
		int debugLevel = 0;
		boolean isNewSchedulingMechanism = false;
		try {
			Session session = createSessionForProcessExecution();
			AppServer.startNestedSession(session);
			
			isNewSchedulingMechanism = AppServer.getInstance().isNewSchedulingMechanism();
			debugLevel = AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(), "DEBUG_LEVEL");
			if (debugLevel > 0) {
				processDescription = " " + plantprocess.toString();
			} else {
				processDescription = " " + plantprocess.smallInfo();
			}

			// && binds tighter than ||, so the date checks apply to timer runs and to any run
			// under the new mechanism with a load balancer.
			if (isNewSchedulingMechanism && loadBalancer != null ||
				rescheduleProcess) {
				// Frequencies above 25 may run only on the scheduled day or the day after; for a
				// process scheduled on the 10th, a run on the 12th is logged and skipped.
				if (plantprocess.getFrequency() > 25) {
					Date scheduledDate = new Date(plantprocess.getScheduledDateTime().getTime());
					Date now = Calendar.getInstance().getTime();
					if (ABSUtil.compareSQLDates(scheduledDate, now) != 0 && // not same day
						ABSUtil.compareSQLDates(getDatePlusDays(scheduledDate, 1), now) != 0) { // not the day after
						ExceptionHandlerServer.addToLog("This is not the scheduled date of the process! scheduled/now " + scheduledDate + "  " + now + processDescription);
						return;
					}
				}
							
				if (plantprocess.getFrequency() >= 21 && plantprocess.getFrequency() <= 25) {
					boolean shouldNotRun = false;

					// The weekday is taken from the current time; the scheduled date is only used
					// in the log line.
					Calendar cal = Calendar.getInstance();
					Date scheduledDate = new Date(plantprocess.getScheduledDateTime().getTime());
					
					int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
					// frequencies 21..25 exclude specific days of the week
					switch (plantprocess.getFrequency()) {
						case 21:	
							shouldNotRun = dayOfWeek == Calendar.MONDAY;
							break;
						case 22:	
							shouldNotRun = dayOfWeek == Calendar.SUNDAY;
							break;
						case 23:			
							shouldNotRun = dayOfWeek == Calendar.SATURDAY;
							break;
						case 24:	
							shouldNotRun = dayOfWeek == Calendar.MONDAY || dayOfWeek == Calendar.SUNDAY;
							break;
						case 25:
							shouldNotRun = dayOfWeek == Calendar.SUNDAY || dayOfWeek == Calendar.SATURDAY;
							break;
						default:
							break;
					}
					if (shouldNotRun) {
						ExceptionHandlerServer.addToLog("In this day of week this process should not run! scheduled/now " + scheduledDate + "  " + cal.getTime() + "  frequency/dayOfWeek " + plantprocess.getFrequency() + "/" + dayOfWeek + processDescription);
						return;
					}
				}
			}
			
			// Only a master app server delegates here; the finally block still ends the nested
			// session but writes no end line under the new mechanism with a balancer.
			if (isNewSchedulingMechanism && loadBalancer != null  && loadBalancer instanceof IMasterAppServer) {
				// the master app server starts the process without rescheduling
				loadBalancer.startProcess(new Timestamp(System.currentTimeMillis()), plantprocess, false);
				return;
			} 

			ExceptionHandlerServer.addToLog(new Date() + " start " + (rescheduleProcess ? "on timer" : "now") + " schedule process " + processDescription);
			runProcess(session, plantprocess, rescheduleProcess, reference, comment);
		} catch (Exception ex) {
			ExceptionHandlerServer.addToLog(new Date() + " " + ex.getMessage());
			ExceptionHandlerServer.addToLog(res.getString("msgFail_to_execute_process") + " " + plantprocess.getProcess().getDescription() + "\n" + processDescription);
			generatedEx = ex;
		} finally {
			if (!isNewSchedulingMechanism || loadBalancer == null) {
			    ExceptionHandlerServer.addToLog(new Date() + " end schedule process" + processDescription);
			    ExceptionHandlerServer.addToLog("");
			}
			AppServer.endNestedSession();
		} 
	}

	/**
	 * The rescheduleProcess parameter shadows the field; run passes the field's value. On any
	 * Throwable the transaction is rolled back, the service is told, and only the message is
	 * rethrown in a ServerArchipelException. The finally block always reports the job id, which
	 * stays -1 if runProcessWithinTrans did not return.
	 */
	public void runProcess(Session session, PersistentObject obj, boolean rescheduleProcess, String reference, String comment)
	throws ServerArchipelException {
		Transaction trans = null;
		long absLogProcessJob_id = -1;
		PlantProcess plantprocess = (PlantProcess)obj;		
		try {
			trans =  TransactionManager.getInstance().getTransaction(session);
			// Kept in a protected field so subclasses can reach the transaction of the running
			// process.
			transOfTheProcess = trans;
			// Only timer runs act as the system user configured on the plant process.
			if (rescheduleProcess){
				trans.setSysUserID(plantprocess.getSystemUserID());
			}	
			absLogProcessJob_id = applicationAccessService.runProcessWithinTrans(trans, plantprocess, rescheduleProcess, reference, comment);
			trans.commit();
		} catch(Throwable e) {
			if (trans != null) {
				trans.rollback();
				applicationAccessService.onProcessException(e, trans, plantprocess);
			}
			throw new ServerArchipelException(e.getMessage());
		} finally {
			applicationAccessService.onProcessExecFinally(absLogProcessJob_id);
			if (trans != null) {trans.stopCaching();}
			if (trans != null) {TransactionManager.getInstance().releaseTransaction(trans);}
		}
	}
	
	/**
	 * A failure to find the first business unit is only logged, so the process still runs with a
	 * session lacking one.
	 */
	protected Session createSessionForProcessExecution() {
		Session dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
		
		if (plantprocess.requiresBusinessUnitInSession()) {
			try {
				dummySession.setBusinessUnit(AppServer.getInstance().getFirstBusinessUnitOfPlant(plantprocess));
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error getting FirstBusinessUnitOfPlant");
			}
		}
		
		return dummySession;
	}
	
	public Exception getException() {
		return generatedEx;
	}
	
	public PlantProcess getPlantProcess() {
		return plantprocess;
	}
	
	public void setRescheduleProcess(boolean rescheduleProcess) {
		this.rescheduleProcess = rescheduleProcess;
	}
	
	@Override
	public String toString() {
		return plantprocess.toString();
	}
	
	/**
	 * Setting DAY_OF_MONTH past the month's end relies on Calendar's default lenient mode to roll
	 * over, so the 31st plus one day becomes the 1st of the next month.
	 */
	private static Date getDatePlusDays(Date dt, int noOfDays) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dt);
		cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + noOfDays);
		return cal.getTime();
	}

}

/*
 * Server-side state of one login: user, workstation, client address, business unit, language,
 * last-use time, open transaction, cache and the markers of batch and lock operations in progress.
 * The constructors take the single-task flag and language from the profile and, when given one,
 * the business unit from the workstation. checkLogin guards each use: it refuses a logged-out
 * session and otherwise refreshes the last-use time. The transaction, cache and remote data
 * container map are transient, so a deserialized copy has none of them until the lazy getters
 * recreate the cache and map. toUserSession gives the client a fixed snapshot, and
 * releaseUsedObjects resets the batch and lock markers.
 */
package obvatia.bl.session;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Batch;
import obvatia.bl.scan.BatchJob;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.util.IRemoteDataContainer;
import obvatia.util.SessionCache;

public class Session implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long objectID;
	/**
	 * Random per instance and not transient, so a serialized copy keeps the same UUID.
	 */
	private final String sessionUUID = UUID.randomUUID().toString();
	private SysUserProfile sysUserProfile;
	private boolean conversion;
	private Workstation workstation;
	private String ipAddress;
	private int portClient;
	private BusinessUnit currentBusinessUnit;
	private Language currentLanguage;
	private boolean singleTaskSysUser;
	private boolean expired;
	private boolean logout;
	private boolean reused;
	/**
	 * Volatile, so a thread reading the last-use time sees the latest updateTimer write without
	 * taking a lock.
	 */
	private volatile long lastUseTimeMillis = System.currentTimeMillis();
	private BatchJob currentBatchJob;
	private Batch addedBatch;
	private Batch addedMasterBatch;
	private boolean lockedAddBatch;
	private Batch lockedAddMasterBatch;
	private boolean lockedRptSoil;
	/**
	 * -1 means no business unit import is locked; releaseUsedObjects sets it back to this.
	 */
	private long lockedImportBusinessUnitID = -1L;
	private transient Transaction transaction;
	/**
	 * Field initializers do not run on deserialization, so this and the map below can be null;
	 * getSessionCache and registerRemoteDataContainer recreate them.
	 */
	private transient SessionCache sessionCache = new SessionCache();
	private transient Map<String, Object> remoteDataContainers = new HashMap<String, Object>();

	public Session() {
		this(-1L, null);
	}

	public Session(long objectID, SysUserProfile sysUserProfile) {
		this.objectID = objectID;
		this.sysUserProfile = sysUserProfile;
		// With no profile the single-task flag stays false and the language null, so getLocale
		// falls back to the JVM default.
		if (sysUserProfile != null) {
			this.singleTaskSysUser = sysUserProfile.getSingleTaskSysUser();
			this.currentLanguage = sysUserProfile.getLanguage();
		}
	}

	public Session(long objectID, SysUserProfile sysUserProfile, boolean conversion, Workstation workstation, String ipAddress,
			int portClient) throws SessionLockedException {
		this(objectID, sysUserProfile);
		this.conversion = conversion;
		this.workstation = workstation;
		this.ipAddress = ipAddress;
		this.portClient = portClient;
		// Without a workstation, or with one that has no business unit, the business unit stays
		// null until setBusinessUnit.
		if (workstation != null && workstation.getBusinessUnit() != null) {
			this.currentBusinessUnit = workstation.getBusinessUnit();
		}
	}

	public long getObjectID() {
		return objectID;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public UserSession toUserSession() {
		return new UserSession(this);
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
	}

	/**
	 * -1 when no profile is set.
	 */
	public long getSysUserID() {
		return sysUserProfile == null ? -1L : sysUserProfile.getID();
	}

	public boolean isConversion() {
		return conversion;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public String getWorkstationCode() {
		return workstation == null || workstation.getCode() == null ? "" : workstation.getCode();
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public int getPortClient() {
		return portClient;
	}

	public BusinessUnit getCurrentBusinessUnit() {
		return currentBusinessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.currentBusinessUnit = businessUnit;
	}

	/**
	 * -1 when there is no workstation or it has no plant department.
	 */
	public long getCurrentPlantDepartmentID() {
		return workstation == null || workstation.getPlantDepartment() == null ? -1L : workstation.getPlantDepartment().getID();
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	public void setCurrentLanguage(Language currentLanguage) {
		this.currentLanguage = currentLanguage;
	}

	public Language getCurrentLanguageForMenu() {
		return currentLanguage;
	}

	/**
	 * Example: code " DE " is trimmed and lowercased to "de" and gives Locale("de"); a null
	 * language, a null code or a blank code gives Locale.getDefault().
	 */
	public Locale getLocale() {
		if (currentLanguage != null && currentLanguage.getCode() != null && !currentLanguage.getCode().trim().isEmpty()) {
			return new Locale(currentLanguage.getCode().trim().toLowerCase());
		}
		return Locale.getDefault();
	}

	public boolean isSingleTaskSysUser() {
		return singleTaskSysUser;
	}

	public void setSingleTaskSysUser(boolean singleTaskSysUser) {
		this.singleTaskSysUser = singleTaskSysUser;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public void setReused(boolean reused) {
		this.reused = reused;
	}

	public void updateTimer() {
		lastUseTimeMillis = System.currentTimeMillis();
	}

	public long getLastUseTimeMillis() {
		return lastUseTimeMillis;
	}

	public void checkLogin() {
		// The check comes before updateTimer, so a logged-out session's last-use time stays where
		// it was when it logged out.
		if (logout) {
			throw new UserDisconnectedException("Session " + objectID + " is logged out");
		}
		updateTimer();
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * Always releases through TransactionManager, but clears the field only when the same object
	 * (identity compare) was released, so releasing another transaction keeps the session's own.
	 */
	public void releaseTransaction(Transaction trans) {
		TransactionManager.getInstance().releaseTransaction(trans);
		if (trans == transaction) {
			transaction = null;
		}
	}

	/**
	 * Synchronized so two threads that find the cache null after deserialization do not each
	 * create one.
	 */
	public synchronized SessionCache getSessionCache() {
		if (sessionCache == null) {
			sessionCache = new SessionCache();
		}
		return sessionCache;
	}

	public void emptyCache() {
		// The cache is cleared after getSessionCache has returned and dropped the lock; only the
		// map is cleared while holding it.
		getSessionCache().clear();
		synchronized (this) {
			if (remoteDataContainers != null) {
				remoteDataContainers.clear();
			}
		}
	}

	public synchronized void registerRemoteDataContainer(String uuid, Object value) {
		if (remoteDataContainers == null) {
			remoteDataContainers = new HashMap<String, Object>();
		}
		// A second registration under the same uuid replaces the first value.
		remoteDataContainers.put(uuid, value);
	}

	@SuppressWarnings("unchecked")
	public synchronized IRemoteDataContainer<PersistentObject> retrieveRemoteDataContainer(String uuid) {
		// Null when the map was never created, the uuid is unknown or the stored value is not an
		// IRemoteDataContainer; the element type of the cast is not checked.
		if (remoteDataContainers == null) {
			return null;
		}
		Object value = remoteDataContainers.get(uuid);
		return value instanceof IRemoteDataContainer ? (IRemoteDataContainer<PersistentObject>) value : null;
	}

	public BatchJob getCurrentBatchJob() {
		return currentBatchJob;
	}

	public void setCurrentBatchJob(BatchJob currentBatchJob) {
		this.currentBatchJob = currentBatchJob;
	}

	public Batch getAddedBatch() {
		return addedBatch;
	}

	public Batch getAddedMasterBatch() {
		return addedMasterBatch;
	}

	public void setAddedBatch(Batch batch, Batch masterBatch) {
		this.addedBatch = batch;
		this.addedMasterBatch = masterBatch;
	}

	public boolean isLockedAddBatch() {
		return lockedAddBatch;
	}

	public Batch getLockedAddMasterBatch() {
		return lockedAddMasterBatch;
	}

	public void setLockedAddBatch(Batch masterBatch, boolean lock) {
		this.lockedAddBatch = lock;
		// Unlocking drops the master batch whatever is passed, so a locked master batch exists
		// only while the lock is set.
		this.lockedAddMasterBatch = lock ? masterBatch : null;
	}

	public boolean isLockedRptSoil() {
		return lockedRptSoil;
	}

	public void setLockedRptSoil(boolean lockedRptSoil) {
		this.lockedRptSoil = lockedRptSoil;
	}

	public long getLockedImportBusinessUnitID() {
		return lockedImportBusinessUnitID;
	}

	public void setLockedImportBusinessUnitID(long lockedImportBusinessUnitID) {
		this.lockedImportBusinessUnitID = lockedImportBusinessUnitID;
	}

	/**
	 * Resets the batch and lock markers to their values after construction; user, workstation,
	 * transaction and cache stay untouched.
	 */
	public void releaseUsedObjects() {
		currentBatchJob = null;
		addedBatch = null;
		addedMasterBatch = null;
		lockedAddBatch = false;
		lockedAddMasterBatch = null;
		lockedRptSoil = false;
		lockedImportBusinessUnitID = -1L;
	}
}

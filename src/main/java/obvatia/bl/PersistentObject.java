/*
 * Base of stored objects: an ID, the timestamp and user ID of the last change, and a cached mark.
 * Identity rests on class and ID, and makeCopy gives a deep copy by serializing the object and
 * reading it back.
 */
package obvatia.bl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;

public class PersistentObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private long id;
	private Timestamp timestamp;
	private long systemUserID;
	/**
	 * Transient, so serialization and therefore makeCopy drop it: a copy is never marked cached.
	 */
	private transient boolean cached;

	public PersistentObject() {
	}

	public PersistentObject(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy: referenced objects such as the timestamp are shared with the original.
		return super.clone();
	}

	public PersistentObject makeCopy() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Every object reachable from this one must be serializable. Otherwise the write fails
			// and the error is wrapped in an IllegalStateException.
			out.writeObject(this);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (PersistentObject) in.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			throw new IllegalStateException("Cannot copy " + this, ex);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		PersistentObject other = (PersistentObject) obj;
		// Two unsaved objects with ID 0 are never equal, even when they share a class, so each new
		// object matches only itself.
		if (id == 0 && other.id == 0) {
			return false;
		}
		return id == other.id;
	}

	@Override
	public int hashCode() {
		// Equal objects share class and ID and therefore the hash. Unsaved objects of one class
		// all hash alike but stay unequal.
		return getClass().hashCode() * 31 + Long.hashCode(id);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + id + "]";
	}
}

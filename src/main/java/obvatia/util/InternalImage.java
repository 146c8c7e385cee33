/*
 * A serializable holder of image bytes and a separately stored size. The two setters are
 * independent, so nothing keeps the size equal to the array length.
 */
package obvatia.util;

import java.io.Serializable;

public class InternalImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int internalImageSize;
	private byte[] internalImageData;

	public int getInternalImageSize() {
		return internalImageSize;
	}

	public void setInternalImageSize(int internalImageSize) {
		this.internalImageSize = internalImageSize;
	}

	public byte[] getInternalImageData() {
		return internalImageData;
	}

	public void setInternalImageData(byte[] internalImageData) {
		this.internalImageData = internalImageData;
	}
}

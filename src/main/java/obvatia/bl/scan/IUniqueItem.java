package obvatia.bl.scan;

import java.io.Serializable;

/**
 * An item with a unique ID: a unique item still in use or a ragged one.
 */
public interface IUniqueItem extends Serializable {
}

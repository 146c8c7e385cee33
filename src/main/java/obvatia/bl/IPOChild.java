/*
 * Lets a child object read and change its one-character database flag.
 */
package obvatia.bl;

public interface IPOChild {

	char getDbFlag();

	void setDbFlag(char dbFlag);
}

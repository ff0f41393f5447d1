/* Stand-in for the host platform: an entry of a main entity. */
package kd.bos.entity;

public class EntryType extends EntityType {
}

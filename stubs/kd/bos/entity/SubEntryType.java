/* Stand-in for the host platform: an entry inside an entry. */
package kd.bos.entity;

public class SubEntryType extends EntryType {
}

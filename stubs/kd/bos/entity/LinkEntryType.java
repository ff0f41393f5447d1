/* Stand-in for the host platform: the entry that links a bill to its source bills. */
package kd.bos.entity;

public class LinkEntryType extends EntryType {
}

/* Stand-in for the host platform: the entry that keeps name versions. */
package kd.bos.entity;

public class NameVersionEntryType extends EntryType {
}

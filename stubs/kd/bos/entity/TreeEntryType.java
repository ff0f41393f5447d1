/* Stand-in for the host platform: an entry whose rows form a tree through id and pid. */
package kd.bos.entity;

public class TreeEntryType extends EntryType {
}

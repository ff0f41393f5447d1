/* Stand-in for the host platform: a time range, held by a start and an end time field. */
package kd.bos.metadata.entity.commonfield;

public class TimeRangeField extends RangeField {
}

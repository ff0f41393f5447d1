/* Stand-in for the host platform: a date range, held by a start and an end date field. */
package kd.bos.metadata.entity.commonfield;

public class DateRangeField extends RangeField {
}

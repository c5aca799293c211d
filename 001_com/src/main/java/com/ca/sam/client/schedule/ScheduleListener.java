package com.ca.sam.client.schedule;

/**
 * Callback for schedule lifecycle events. Each method receives the record of the affected
 * schedule.
 */
public interface ScheduleListener
{
	/**
	 * A schedule has been created.
	 * 
	 * @param record
	 *            the schedule record
	 */
	public void scheduleCreated(ScheduleManager.ScheduleRecord record);

	/**
	 * A schedule has been destroyed.
	 * 
	 * @param record
	 *            the schedule record
	 */
	public void scheduleDestroyed(ScheduleManager.ScheduleRecord record);

	/**
	 * A schedule has changed.
	 * 
	 * @param record
	 *            the schedule record
	 */
	public void scheduleChanged(ScheduleManager.ScheduleRecord record);

}

/*
 * Trigger printed as "Monthly Date:" with its begin date and start time only.
 */
package de.fenriro.jwindowsscheduler;

public class WindowsTaskTriggerMonthlyDate extends WindowsTaskTrigger
{
    public String toString()
    {
        return "Monthly Date: " + beginDay + "." + beginMonth + "." + beginYear+ " " + startHour + ":" + startMinute;
    }
}

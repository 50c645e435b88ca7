/*
 * Trigger printed as "Monthly DOW:" with its begin date and start time only.
 */
package de.fenriro.jwindowsscheduler;

public class WindowsTaskTriggerMonthlyDOW extends WindowsTaskTrigger
{
    public String toString()
    {
        return "Monthly DOW: " + beginDay + "." + beginMonth + "." + beginYear + " " + startHour + ":" + startMinute;
    }
}

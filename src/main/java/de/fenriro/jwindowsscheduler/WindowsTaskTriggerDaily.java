/*
 * Trigger printed as day.month.year, hour:minute and daysInterval; minutes are not zero-padded, so
 * 9:05 prints "9:5".
 */
package de.fenriro.jwindowsscheduler;

public class WindowsTaskTriggerDaily extends WindowsTaskTrigger
{
    public String toString()
    {
        return "Daily: " + beginDay + "." + beginMonth + "." + beginYear+ " " + startHour + ":" + startMinute +
            " " + daysInterval + " Days Interval";
    }
}

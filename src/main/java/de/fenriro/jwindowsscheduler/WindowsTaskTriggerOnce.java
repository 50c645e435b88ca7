/*
 * One-time trigger whose constructors preset triggerType to TASK_TIME_TRIGGER_ONCE and whose text
 * adds the base class's full field dump.
 */
package de.fenriro.jwindowsscheduler;

public class WindowsTaskTriggerOnce extends WindowsTaskTrigger
{
    /**
     * Package-private for WindowsTask.getTriggers, which fills the fields afterwards.
     */
    WindowsTaskTriggerOnce()
    {
        triggerType = TASK_TIME_TRIGGER_ONCE;
    }

    /**
     * Arguments go day, month, year, hour, minute, the same order toString prints them.
     */
    public WindowsTaskTriggerOnce(int pDay, int pMonth, int pYear,
                                  int pHour, int pMinute)
    {
        triggerType = TASK_TIME_TRIGGER_ONCE;
        this.beginDay = pDay;
        this.beginMonth = pMonth;
        this.beginYear = pYear;
        this.startHour = pHour;
        this.startMinute = pMinute;
    }

    public String toString()
    {
        return "Once: " + beginDay + "." + beginMonth + "." + beginYear+ " " + startHour + ":" + startMinute +
            super.toString();
    }
}

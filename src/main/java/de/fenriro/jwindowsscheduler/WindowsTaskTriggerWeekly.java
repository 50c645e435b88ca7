/*
 * Weekly trigger printed with its begin date, start time, weeksInterval and the names of the days
 * set in rgfDaysOfTheWeek.
 */
package de.fenriro.jwindowsscheduler;

public class WindowsTaskTriggerWeekly extends WindowsTaskTrigger
{
    public String toString()
    {
        // Days are tested Sunday first and each name ends in a space, e.g. rgfDaysOfTheWeek 0x22
        // sets TASK_MONDAY and TASK_FRIDAY and gives "Monday Friday "; a mask of 0 leaves the list
        // empty.
        StringBuffer daysOfTheWeek = new StringBuffer();
        if((rgfDaysOfTheWeek & TASK_SUNDAY) > 0)
            daysOfTheWeek.append("Sunday ");
        if((rgfDaysOfTheWeek & TASK_MONDAY) > 0)
            daysOfTheWeek.append("Monday ");
        if((rgfDaysOfTheWeek & TASK_TUESDAY) > 0)
            daysOfTheWeek.append("Tuesday ");
        if((rgfDaysOfTheWeek & TASK_WEDNESDAY) > 0)
            daysOfTheWeek.append("Wednesday ");
        if((rgfDaysOfTheWeek & TASK_THURSDAY) > 0)
            daysOfTheWeek.append("Thursday ");
        if((rgfDaysOfTheWeek & TASK_FRIDAY) > 0)
            daysOfTheWeek.append("Friday ");
        if((rgfDaysOfTheWeek & TASK_SATURDAY) > 0)
            daysOfTheWeek.append("Saturday ");


        return "Weekly: " + beginDay + "." + beginMonth + "." + beginYear+ " " + startHour + ":" + startMinute +
            " " + weeksInterval + " Days Interval on " + daysOfTheWeek;
    }
}

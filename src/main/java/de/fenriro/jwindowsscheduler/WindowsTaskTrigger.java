/*
 * Base type for one scheduled-task trigger: it holds the 18 values that WindowsTask exchanges with
 * the native side and prints them all in toString. Subclasses differ only in how they print and,
 * for WindowsTaskTriggerOnce, in presetting triggerType.
 */
package de.fenriro.jwindowsscheduler;

public abstract class WindowsTaskTrigger
{
    /**
     * Day-of-week bits, one per day; they are OR-ed into rgfDaysOfTheWeek, e.g. TASK_MONDAY |
     * TASK_FRIDAY is 0x22.
     */
    public static int TASK_SUNDAY = 0x1;
    public static int TASK_MONDAY = 0x2;
    public static int TASK_TUESDAY = 0x4;
    public static int TASK_WEDNESDAY = 0x8;
    public static int TASK_THURSDAY = 0x10;
    public static int TASK_FRIDAY = 0x20;
    public static int TASK_SATURDAY = 0x40;

    /**
     * Type codes compared with GetTriggerType in WindowsTask.getTriggers to pick the subclass;
     * triggerType holds one of them.
     */
    public static int TASK_TIME_TRIGGER_ONCE = 0;
    public static int TASK_TIME_TRIGGER_DAILY = 1;
    public static int TASK_TIME_TRIGGER_WEEKLY = 2;
    public static int TASK_TIME_TRIGGER_MONTHLYDATE = 3;
    public static int TASK_TIME_TRIGGER_MONTHLYDOW = 4;
    public static int TASK_TIME_TRIGGER_ON_IDLE = 5;
    public static int TASK_TIME_TRIGGER_AT_SYSTEMSTART = 6;
    public static int TASK_TIME_TRIGGER_AT_LOGON = 7;

    /**
     * Package-private so WindowsTask can copy them to and from the native array; each field has a
     * fixed slot, from beginYear at 0 to whichWeek at 17.
     */
    int beginYear = 0;
    int beginMonth = 0;
    int beginDay = 0;
    int startHour = 0;
    int startMinute = 0;
    int endYear = 0;
    int endMonth = 0;
    int endDay = 0;
    int minutesDuration = 0;
    int minutesInterval = 0;
    int rgFlags = 0;
    /**
     * Stays 0, which equals TASK_TIME_TRIGGER_ONCE, unless a constructor or a read from the native
     * side sets it.
     */
    int triggerType = 0;
    int daysInterval = 0;
    int weeksInterval = 0;
    int rgfDaysOfTheWeek = 0;
    int rgfDays = 0;
    int rgfMonths = 0;
    int whichWeek = 0;

    public void setEndYear(int endYear)
    {
        this.endYear = endYear;
    }

    public void setEndMonth(int endMonth)
    {
        this.endMonth = endMonth;
    }

    public void setEndDay(int endDay)
    {
        this.endDay = endDay;
    }

    public void setMinutesDuration(int minutesDuration)
    {
        this.minutesDuration = minutesDuration;
    }

    public int getBeginYear()
    {
        return beginYear;
    }

    public int getBeginMonth()
    {
        return beginMonth;
    }

    public int getBeginDay()
    {
        return beginDay;
    }

    public int getStartHour()
    {
        return startHour;
    }

    public int getStartMinute()
    {
        return startMinute;
    }

    public int getMinutesDuration()
    {
        return minutesDuration;
    }

    /**
     * Dumps every field in slot order on one line; WindowsTaskTriggerOnce appends this to its own
     * text.
     */
    public String toString()
    {
        return "beginYear = " + beginYear +
            " beginMonth = " + beginMonth +
            " beginDay = " + beginDay +
            " startHour = " + startHour +
            " startMinute = " + startMinute +
            " endYear = " + endYear +
            " endMonth = " + endMonth +
            " endDay = " + endDay +
            " minutesDuration = " + minutesDuration +
            " minutesInterval = " + minutesInterval +
            " rgFlags = " + rgFlags +
            " triggerType = " + triggerType +
            " daysInterval = " + daysInterval +
            " weeksInterval = " + weeksInterval +
            " rgfDaysOfTheWeek = " + rgfDaysOfTheWeek +
            " rgfDays = " + rgfDays +
            " rgfMonths = " + rgfMonths +
            " whichWeek = " + whichWeek;
    }
}

/*
 * Tests how WindowsTask stores and reads back triggers in the shared task folder: each test starts
 * from an emptied folder holding one task, report, then adds triggers with writeTrigger.
 * getTriggers gives them back as typed objects and getTriggerStrings as readable sentences, both
 * in write order. Tasks with an unknown or missing name give null from both readers and throw on
 * writeTrigger.
 */
package de.fenriro.jwindowsscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class WindowsTaskTest
{
    WindowsTask task;

    @Before
    public void writeTask()
    {
        // This class has no access to WindowsSchedulerTest's @Before, so it clears the folder
        // itself before writing report.
        WindowsSchedulerTest.deleteTaskFiles();
        task = WindowsSchedulerTest.writeTask("report", "report.exe");
    }

    /**
     * Daily and weekly triggers are built with no-argument constructors, so type, start day and
     * start time are set here field by field.
     */
    static WindowsTaskTrigger startingOn(WindowsTaskTrigger pTrigger, int pType, int pDayOfJanuary2027,
                                         int pHour, int pMinute)
    {
        pTrigger.triggerType = pType;
        pTrigger.beginDay = pDayOfJanuary2027;
        pTrigger.beginMonth = 1;
        pTrigger.beginYear = 2027;
        pTrigger.startHour = pHour;
        pTrigger.startMinute = pMinute;
        return pTrigger;
    }

    /** A one-time trigger with every one of the 18 values set, a daily and a weekly one. */
    WindowsTaskTrigger[] writeThreeTriggers()
    {
        WindowsTaskTriggerOnce once = new WindowsTaskTriggerOnce(24, 12, 2026, 18, 30);
        once.setEndYear(2027);
        once.setEndMonth(3);
        once.setEndDay(31);
        once.setMinutesDuration(120);
        // The one-time trigger also gets interval, day, month and week fields its type does not
        // use, so the round trip is checked for every stored value.
        once.minutesInterval = 15;
        once.rgFlags = 4;
        once.daysInterval = 5;
        once.weeksInterval = 6;
        once.rgfDaysOfTheWeek = 7;
        once.rgfDays = 8;
        once.rgfMonths = 9;
        once.whichWeek = 2;
        WindowsTaskTrigger daily = startingOn(new WindowsTaskTriggerDaily(),
                                              WindowsTaskTrigger.TASK_TIME_TRIGGER_DAILY, 1, 6, 5);
        daily.daysInterval = 2;
        WindowsTaskTrigger weekly = startingOn(new WindowsTaskTriggerWeekly(),
                                               WindowsTaskTrigger.TASK_TIME_TRIGGER_WEEKLY, 4, 9, 0);
        weekly.weeksInterval = 1;
        weekly.rgfDaysOfTheWeek = WindowsTaskTrigger.TASK_MONDAY | WindowsTaskTrigger.TASK_FRIDAY;
        WindowsTaskTrigger[] triggers = {once, daily, weekly};
        for(int i = 0; i < triggers.length; i++)
            task.writeTrigger(triggers[i]);
        return triggers;
    }

    @Test
    public void writtenTriggersReadBackAsTypedObjects()
    {
        WindowsTaskTrigger[] written = writeThreeTriggers();
        Vector read = task.getTriggers();
        assertEquals(3, read.size());
        assertEquals(WindowsTaskTriggerOnce.class, read.get(0).getClass());
        // Compared through toString, which covers all of the once trigger's values in one check.
        assertEquals(written[0].toString(), read.get(0).toString());
        // toString prints hour and minute without padding, so 6 and 5 appear as 6:5.
        assertEquals("Daily: 1.1.2027 6:5 2 Days Interval", read.get(1).toString());
        assertEquals("Weekly: 4.1.2027 9:0 1 Days Interval on Monday Friday ", read.get(2).toString());
    }

    @Test
    public void triggerStringsDescribeEachTriggerInOrder()
    {
        writeThreeTriggers();
        // getTriggerStrings pads the time to two digits and shortens day names, unlike toString.
        assertEquals(Arrays.asList("At 18:30 once, starting 24.12.2026",
                                   "At 06:05 every 2 day(s), starting 1.1.2027",
                                   "At 09:00 every 1 week(s) on Mon, Fri, starting 4.1.2027"),
                     task.getTriggerStrings());
    }

    @Test
    public void triggerOfUnhandledTypeMakesGetTriggersReturnNull()
    {
        WindowsTaskTriggerDaily unhandled = new WindowsTaskTriggerDaily();
        // Type 8 is not one getTriggers handles, and one such trigger makes the whole result null
        // rather than being skipped.
        unhandled.triggerType = 8;
        task.writeTrigger(unhandled);
        assertNull(task.getTriggers());
    }

    @Test
    public void unknownOrMissingTaskNameGivesNullOrThrowsAndSavesNothing()
    {
        WindowsTask missing = new WindowsTask();
        missing.setTaskName("missing");
        // Covers a name with no task file and a task whose name was never set.
        WindowsTask[] tasks = {missing, new WindowsTask()};
        for(int i = 0; i < tasks.length; i++)
        {
            assertNull(tasks[i].getTriggers());
            assertNull(tasks[i].getTriggerStrings());
            WindowsTask unknown = tasks[i];
            assertThrows(OleException.class,
                         () -> unknown.writeTrigger(new WindowsTaskTriggerOnce(1, 1, 2027, 0, 0)));
        }
        // The failed writeTrigger calls must not have created task files for either task.
        assertEquals(Arrays.asList("report"), new WindowsScheduler().getTasks());
        // report's own trigger list stays an empty Vector, not null.
        assertEquals(new Vector(), task.getTriggers());
    }
}

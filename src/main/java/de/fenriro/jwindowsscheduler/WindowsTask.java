/*
 * Holds one scheduled task's settings and reads or writes that task's triggers through the native
 * Ole calls. The trigger methods find their task by taskName, so it must name an existing task.
 * WindowsScheduler fills the package-private fields in readTask and reads them in writeTask. Each
 * trigger method runs its own COM session: CoInitialize, create a scheduler, Activate the task,
 * release the scheduler at once, and work on the task handle. In finally it releases any tracked
 * handle still nonzero and calls CoUninitialize. Triggers cross the native boundary as an 18-int
 * array whose slot order is shared by getTriggers and writeTrigger.
 */
package de.fenriro.jwindowsscheduler;

import java.util.Vector;

public class WindowsTask
{
    /*
     * Ole Flags
     */
    public static int TASK_FLAG_DELETE_WHEN_DONE = 0x00000002;
    public static int TASK_FLAG_SYSTEM_REQUIRED = 0x00001000;
    public static int TASK_FLAG_RUN_ONLY_IF_LOGGED_ON = 0x00002000;

    /**
     * Package-private so WindowsScheduler can fill and read them directly; taskName is also the
     * key every trigger method passes to Activate.
     */
    String taskName = null;
    String application = null;
    String parameter = null;
    String workingDirectory = null;
    int priority = 0;
    int runTime = 0;
    String creator = null;
    String comment = null;
    /**
     * Bit set built from the TASK_FLAG constants, e.g. TASK_FLAG_DELETE_WHEN_DONE |
     * TASK_FLAG_RUN_ONLY_IF_LOGGED_ON gives 0x2002; passed unchanged to SetFlags.
     */
    int flags = 0;
    /**
     * Used only by WindowsScheduler.writeTask, and only when accountName is non-null; readTask
     * never fills these and toString omits them.
     */
    String accountName = null;
    String password = null;


    /**
     * Returns one native description string per trigger, in trigger-index order; returns null when
     * CoInitialize fails or when any exception is thrown, after printing its stack trace.
     */
    public Vector getTriggerStrings()
    {
        if(Ole.CoInitialize() < 0)return null;
        int iTaskScheduler = 0;
        int iTaskHandle = 0;
        try
        {
            iTaskScheduler = Ole.CoCreateInstance();
            iTaskHandle = Ole.Activate(iTaskScheduler, taskName);
            Ole.ReleaseTaskScheduler(iTaskScheduler);
            iTaskScheduler = 0;

            int countTrigger = Ole.GetTriggerCount(iTaskHandle);
            System.out.println("triggerCount: " + countTrigger);
            Vector triggers = new Vector();
            for(int index = 0;index < countTrigger;index++)
            {
                triggers.add(Ole.GetTriggerString(iTaskHandle, index));
            }
            return triggers;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if(iTaskScheduler != 0)Ole.ReleaseTaskScheduler(iTaskScheduler);
            // The task handle is released here rather than in the try so that it is freed on both
            // the normal and the exception path.
            if(iTaskHandle != 0)Ole.ReleaseTask(iTaskHandle);
            Ole.CoUninitialize();
        }

    }

    /**
     * Builds one WindowsTaskTrigger subclass per trigger, chosen by GetTriggerType, and fills it
     * from the 18 native values. Returns null if CoInitialize fails, if any exception is thrown,
     * or if any trigger has a type outside 0 to 7, discarding triggers already read.
     */
    public Vector getTriggers()
    {
        if(Ole.CoInitialize() < 0)return null;
        int iTaskScheduler = 0;
        int iTaskHandle = 0;
        try
        {
            iTaskScheduler = Ole.CoCreateInstance();
            iTaskHandle = Ole.Activate(iTaskScheduler, taskName);
            Ole.ReleaseTaskScheduler(iTaskScheduler);
            iTaskScheduler = 0;

            int countTrigger = Ole.GetTriggerCount(iTaskHandle);
            System.out.println("triggerCount: " + countTrigger);
            Vector triggers = new Vector();
            // One buffer is reused for every trigger; its values are copied into the trigger
            // object before the next GetTriggerValues call.
            int[] triggerValues = new int[18];
            for(int index = 0;index < countTrigger;index++)
            {
                WindowsTaskTrigger myTrigger = null;
                int triggerType = Ole.GetTriggerType(iTaskHandle, index);
                // Type codes 0 to 7 map to the eight subclasses; for example code 2 yields a
                // WindowsTaskTriggerWeekly.
                if(WindowsTaskTrigger.TASK_TIME_TRIGGER_ONCE == triggerType)
                    myTrigger = new WindowsTaskTriggerOnce();
                else if(WindowsTaskTrigger.TASK_TIME_TRIGGER_DAILY == triggerType)
                    myTrigger = new WindowsTaskTriggerDaily();
                else if(WindowsTaskTrigger.TASK_TIME_TRIGGER_WEEKLY == triggerType)
                    myTrigger = new WindowsTaskTriggerWeekly();
                else if(WindowsTaskTrigger.TASK_TIME_TRIGGER_MONTHLYDATE == triggerType)
                    myTrigger = new WindowsTaskTriggerMonthlyDate();
                else if(WindowsTaskTrigger.TASK_TIME_TRIGGER_MONTHLYDOW == triggerType)
                    myTrigger = new WindowsTaskTriggerMonthlyDOW();
                else if(WindowsTaskTrigger.TASK_TIME_TRIGGER_ON_IDLE == triggerType)
                    myTrigger = new WindowsTaskTriggerOnIdle();
                else if(WindowsTaskTrigger.TASK_TIME_TRIGGER_AT_SYSTEMSTART ==
                        triggerType)
                    myTrigger = new WindowsTaskTriggerAtSystemstart();
                else if(WindowsTaskTrigger.TASK_TIME_TRIGGER_AT_LOGON ==
                                          triggerType)
                    myTrigger = new WindowsTaskTriggerAtLogon();
                else return null;

                Ole.GetTriggerValues(iTaskHandle, index, triggerValues);

                // Slot order must match writeTrigger and the native side: 0-2 begin date, 3-4
                // start time, 5-7 end date, 8-9 duration and interval, 10 rgFlags, 11 type, 12-13
                // day and week intervals, 14 rgfDaysOfTheWeek, 15 rgfDays, 16 rgfMonths, 17
                // whichWeek.
                myTrigger.beginYear = triggerValues[0];
                myTrigger.beginMonth = triggerValues[1];
                myTrigger.beginDay = triggerValues[2];
                myTrigger.startHour = triggerValues[3];
                myTrigger.startMinute = triggerValues[4];
                myTrigger.endYear = triggerValues[5];
                myTrigger.endMonth = triggerValues[6];
                myTrigger.endDay = triggerValues[7];
                myTrigger.minutesDuration = triggerValues[8];
                myTrigger.minutesInterval = triggerValues[9];
                myTrigger.rgFlags = triggerValues[10];
                // Slot 11 overwrites the type the subclass constructor set, so the object carries
                // the native value.
                myTrigger.triggerType = triggerValues[11];
                myTrigger.daysInterval = triggerValues[12];
                myTrigger.weeksInterval = triggerValues[13];
                myTrigger.rgfDaysOfTheWeek = triggerValues[14];
                myTrigger.rgfDays = triggerValues[15];
                myTrigger.rgfMonths = triggerValues[16];
                myTrigger.whichWeek = triggerValues[17];
                triggers.add(myTrigger);
            }
            // A task with no triggers gives an empty Vector, not null.
            return triggers;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if(iTaskScheduler != 0)Ole.ReleaseTaskScheduler(iTaskScheduler);
            if(iTaskHandle != 0)Ole.ReleaseTask(iTaskHandle);
            Ole.CoUninitialize();
        }

    }

    /**
     * Adds one trigger to the existing task named taskName and saves the task. A failed
     * initialization returns silently. OleException from the native calls is rethrown.
     */
    public void writeTrigger(WindowsTaskTrigger pTrigger)
    {
        if(Ole.CoInitialize() < 0)return;
        // Packed in the same slot order getTriggers unpacks, so a trigger read and written back
        // keeps every field in place.
        int[] trigger = new int[18];
        trigger[0] = pTrigger.beginYear;
        trigger[1] = pTrigger.beginMonth;
        trigger[2] = pTrigger.beginDay;
        trigger[3] = pTrigger.startHour;
        trigger[4] = pTrigger.startMinute;
        trigger[5] = pTrigger.endYear;
        trigger[6] = pTrigger.endMonth;
        trigger[7] = pTrigger.endDay;
        trigger[8] = pTrigger.minutesDuration;
        trigger[9] = pTrigger.minutesInterval;
        trigger[10] = pTrigger.rgFlags;
        trigger[11] = pTrigger.triggerType;
        trigger[12] = pTrigger.daysInterval;
        trigger[13] = pTrigger.weeksInterval;
        trigger[14] = pTrigger.rgfDaysOfTheWeek;
        trigger[15] = pTrigger.rgfDays;
        trigger[16] = pTrigger.rgfMonths;
        trigger[17] = pTrigger.whichWeek;

        int iTaskScheduler = 0;
        try
        {
            iTaskScheduler = Ole.CoCreateInstance();
            int iTaskHandle = Ole.Activate(iTaskScheduler, taskName);
            Ole.ReleaseTaskScheduler(iTaskScheduler);
            iTaskScheduler = 0;

            // SetTrigger writes the packed values into the trigger CreateTrigger just returned;
            // the task must then be saved for the change to persist.
            int iTrigger =
                Ole.CreateTrigger(iTaskHandle);
            Ole.SetTrigger(iTrigger, trigger);

            // As in WindowsScheduler.writeTask, the persist-file handle is taken while the task
            // handle is still valid, and Save runs after the task is released.
            int iPersistFile = Ole.QueryInterface(iTaskHandle);
            Ole.ReleaseTask(iTaskHandle);
            Ole.Save(iPersistFile);
        }
        catch(OleException oleException)
        {
            throw oleException;
        }
        finally
        {
            if(iTaskScheduler != 0)Ole.ReleaseTaskScheduler(iTaskScheduler);
            Ole.CoUninitialize();
        }
    }

    public void setTaskName(String pTaskName)
    {
        this.taskName = pTaskName;
    }

    public String getTaskName()
    {
        return this.taskName;
    }

    public void setApplication(String pApplication)
    {
        this.application = pApplication;
    }

    public void setParameter(String pParameter)
    {
        this.parameter = pParameter;
    }

    public void setWorkingDirectory(String pWorkingDirectory)
    {
        this.workingDirectory = pWorkingDirectory;
    }

    public void setPriority(int pPriority)
    {
        this.priority = pPriority;
    }

    public void setRunTime(int pRunTime)
    {
        this.runTime = pRunTime;
    }

    public String getComment()
    {
        return this.comment;
    }

    public void setComment(String pComment)
    {
        this.comment = pComment;
    }

    public void setFlags(int pFlags)
    {
        this.flags = pFlags;
    }

    public void setAccountName(String pAccountName)
    {
        this.accountName = pAccountName;
    }

    public void setPassword(String pPassword)
    {
        this.password = pPassword;
    }



    /**
     * Each value is wrapped in angle brackets, so null and empty strings stay distinguishable:
     * <null> versus <>.
     */
    public String toString()
    {
        String result = "Dies ist ein WindowsTask Objekt!\n";
        result += "taskName: <" + taskName + ">\n";
        result += "application: <" + application + ">\n";
        result += "parameter: <" + parameter + ">\n";
        result += "workingDirectory: <" + workingDirectory + ">\n";
        result += "priority: <" + priority + ">\n";
        result += "runTime: <" + runTime + ">\n";
        result += "creator: <" + creator + ">\n";
        result += "comment: <" + comment + ">\n";
        result += "flags: <" + flags + ">\n";
        return result;
    }

}

/*
 * Lists, reads, creates and deletes scheduled tasks through the native Ole calls, with each of the
 * four task methods opening and closing its own COM session. Each one calls CoInitialize first and
 * throws an OleException on a negative result. It then creates a scheduler handle and does its
 * work. In a finally block it releases the scheduler (and, in getTasks, the enumerator) if still
 * nonzero and calls CoUninitialize. A handle value of 0 means "not held", so a handle released
 * early is reset to 0. main prints every task name, its fields and its triggers.
 */
package de.fenriro.jwindowsscheduler;

import java.util.Vector;

public class WindowsScheduler
{
    /**
     * Returns the task names in the order the native enumerator yields them; an empty task
     * database gives an empty Vector, not null.
     */
    public Vector getTasks() throws OleException
    {
        Vector tasks = new Vector();
        int resultCoInitialize = Ole.CoInitialize();
        // Checked before the try so that the CoUninitialize in the finally block only runs after a
        // successful CoInitialize.
        if(resultCoInitialize < 0)
            throw new OleException("CoInitialize failed with returncode " + resultCoInitialize);
        int iTaskScheduler = 0;
        int enumTasksHandle = 0;
        try
        {
            iTaskScheduler = Ole.CoCreateInstance();
            enumTasksHandle = Ole.Enum(iTaskScheduler);

            String taskName = null;

            // Next returns null once the enumerator is exhausted, which ends the loop.
            while((taskName = Ole.Next(enumTasksHandle)) != null)
                tasks.add(taskName);
        }
        catch(OleException oleException)
        {
            // Rethrown unchanged; the finally block still frees both handles first.
            throw oleException;
        }
        finally
        {
            if(enumTasksHandle != 0)Ole.ReleaseEnum(enumTasksHandle);
            if(iTaskScheduler != 0)Ole.ReleaseTaskScheduler(iTaskScheduler);
            Ole.CoUninitialize();
        }
        return tasks;
    }

    /**
     * Opens the named task, copies its stored fields into a new WindowsTask and releases the task
     * handle; accountName and password stay null because nothing reads them back.
     */
    public WindowsTask readTask(String taskName) throws OleException
    {
        WindowsTask task = new WindowsTask();
        int resultCoInitialize = Ole.CoInitialize();
        if(resultCoInitialize < 0)
            throw new OleException("CoInitialize failed with returncode " + resultCoInitialize);
        int iTaskScheduler = 0;
        try
        {
            iTaskScheduler = Ole.CoCreateInstance();

            int iTaskHandle = Ole.Activate(iTaskScheduler, taskName);

            // The scheduler is needed only to activate the task, so it is released at once and
            // zeroed so the finally block skips it.
            Ole.ReleaseTaskScheduler(iTaskScheduler);
            iTaskScheduler = 0;

            task.taskName = taskName;
            task.application = Ole.GetApplicationName(iTaskHandle);
            task.parameter = Ole.GetParameters(iTaskHandle);
            task.workingDirectory = Ole.GetWorkingDirectory(iTaskHandle);
            task.priority = Ole.GetPriority(iTaskHandle);
            task.runTime = Ole.GetMaxRunTime(iTaskHandle);
            task.creator = Ole.GetCreator(iTaskHandle);
            task.comment = Ole.GetComment(iTaskHandle);
            task.flags = Ole.GetFlags(iTaskHandle);

            Ole.ReleaseTask(iTaskHandle);
        }
        catch(OleException e)
        {
            throw e;
        }
        finally
        {
            if(iTaskScheduler != 0)Ole.ReleaseTaskScheduler(iTaskScheduler);
            Ole.CoUninitialize();
        }
        return task;
    }

    /**
     * Creates a new task named pTask.taskName, copies every field onto it and saves it; account
     * information is set only when accountName is non-null.
     */
    public void writeTask(WindowsTask pTask) throws OleException
    {
        int resultCoInitialize = Ole.CoInitialize();
        if(resultCoInitialize < 0)
            throw new OleException("CoInitialize failed with returncode " + resultCoInitialize);
        int iTaskScheduler = 0;

        try
        {
            iTaskScheduler = Ole.CoCreateInstance();
            int iTaskHandle = Ole.NewWorkItem(iTaskScheduler,
                                            pTask.taskName);

            Ole.SetApplicationName(iTaskHandle, pTask.application);
            Ole.SetParameters(iTaskHandle, pTask.parameter);
            Ole.SetWorkingDirectory(iTaskHandle, pTask.workingDirectory);
            Ole.SetPriority(iTaskHandle, pTask.priority);
            Ole.SetMaxRunTime(iTaskHandle, pTask.runTime);
            Ole.SetComment(iTaskHandle, pTask.comment);
            Ole.SetFlags(iTaskHandle, pTask.flags);

            if(pTask.accountName != null)
                Ole.SetAccountInformation(iTaskHandle, pTask.accountName,
                                          pTask.password);

            // The persist-file handle is taken before the task handle is released, since
            // QueryInterface needs the task handle; Save then works from that handle alone.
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

    /**
     * Only pTask.taskName is used; the other fields do not affect which task is deleted.
     */
    public void deleteTask(WindowsTask pTask) throws OleException
    {
        int resultCoInitialize = Ole.CoInitialize();
        if(resultCoInitialize < 0)
            throw new OleException("CoInitialize failed with returncode " + resultCoInitialize);
        int iTaskScheduler = 0;
        try
        {
            iTaskScheduler = Ole.CoCreateInstance();
            Ole.Delete(iTaskScheduler, pTask.taskName);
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

    /**
     * getTriggers returns null on failure, which println shows as "null".
     */
    public static void main(String[] args)
    {
        WindowsScheduler scheduler = new WindowsScheduler();
        Vector tasks = scheduler.getTasks();

        for(int i = 0;i < tasks.size();i++)
        {
            String taskName = (String)tasks.elementAt(i);
            System.out.println(taskName);

            WindowsTask task = scheduler.readTask(taskName);
            System.out.println(task);
            System.out.println(task.getTriggers());
        }
    }
}

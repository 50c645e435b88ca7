/*
 * Tests WindowsScheduler against the folder of task files named by OLE_TASK_DIR, which is emptied
 * before each test so every test starts with no tasks. Tasks are written through writeTask, then
 * checked through getTasks, readTask, deleteTask, main and, in one test, the raw stored file text.
 * The static helpers deleteTaskFiles and writeTask use no test instance, so WindowsTaskTest seeds
 * the same folder with them.
 */
package de.fenriro.jwindowsscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class WindowsSchedulerTest
{
    /** The stand-in's task folder; the build sets OLE_TASK_DIR for the tests. */
    static final File TASK_FOLDER = new File(System.getenv("OLE_TASK_DIR"));

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh scheduler.
     */
    WindowsScheduler scheduler = new WindowsScheduler();

    @Before
    public void emptyTaskFolder()
    {
        // Without this, tasks left by an earlier test, from either test class, would show up in
        // getTasks and make writing the same name throw.
        deleteTaskFiles();
    }

    static void deleteTaskFiles()
    {
        // listFiles gives null when the folder does not exist; the loop guard turns that into no
        // work.
        File[] files = TASK_FOLDER.listFiles();
        for(int i = 0; files != null && i < files.length; i++)
            files[i].delete();
    }

    /**
     * Uses its own scheduler so it can be static, and returns the task so callers can chain
     * writeTrigger or deleteTask on it.
     */
    static WindowsTask writeTask(String pTaskName, String pApplication)
    {
        WindowsTask task = new WindowsTask();
        task.setTaskName(pTaskName);
        task.setApplication(pApplication);
        new WindowsScheduler().writeTask(task);
        return task;
    }

    @Test
    public void getTasksListsEveryTaskName()
    {
        // With no task files the result is an empty Vector, not null.
        assertEquals(new Vector(), scheduler.getTasks());
        writeTask("beta", "beta.exe");
        writeTask("alpha", "alpha.exe");
        // Written beta first, yet alpha is expected first: the test requires name order, not write
        // order.
        assertEquals(Arrays.asList("alpha", "beta"), scheduler.getTasks());
    }

    @Test
    public void writtenTaskReadsBackWithEverySetting() throws Exception
    {
        WindowsTask task = new WindowsTask();
        task.setTaskName("backup");
        task.setApplication("C:\\bin\\backup.exe");
        task.setParameter("/full /verify");
        task.setWorkingDirectory("C:\\data");
        task.setPriority(32);
        task.setRunTime(3600000);
        // The newline checks that multi-line text survives the round trip.
        task.setComment("nightly\nfull backup");
        task.setFlags(WindowsTask.TASK_FLAG_DELETE_WHEN_DONE | WindowsTask.TASK_FLAG_SYSTEM_REQUIRED);
        task.setAccountName("operator");
        task.setPassword("secret");
        scheduler.writeTask(task);

        WindowsTask read = scheduler.readTask("backup");
        assertEquals("backup", read.getTaskName());
        assertEquals("C:\\bin\\backup.exe", read.application);
        assertEquals("/full /verify", read.parameter);
        assertEquals("C:\\data", read.workingDirectory);
        assertEquals(32, read.priority);
        assertEquals(3600000, read.runTime);
        assertEquals("nightly\nfull backup", read.getComment());
        // The OR of the two flags is expected back unchanged as 0x1002.
        assertEquals(0x1002, read.flags);
        // The creator is never set here; it is expected to be the USER variable, or the user.name
        // property when USER is unset.
        String user = System.getenv("USER");
        assertEquals(user != null ? user : System.getProperty("user.name"), read.creator);
        assertTrue(read.toString().contains("application: <C:\\bin\\backup.exe>\n"));
        // Reads the stored file directly to check the account lands on its own account= line and
        // the password text is not stored.
        String stored = Files.readString(new File(TASK_FOLDER, "backup").toPath());
        assertTrue(stored.contains("account=operator\n"));
        assertFalse(stored.contains("secret"));
    }

    @Test
    public void taskWithOnlyNameAndApplicationReadsBackEmptySettings()
    {
        writeTask("plain", "plain.exe");
        WindowsTask read = scheduler.readTask("plain");
        assertEquals("plain.exe", read.application);
        // Settings that were never set read back as empty strings and zero, not null.
        assertEquals("", read.parameter);
        assertEquals("", read.getComment());
        assertEquals(0, read.priority);
    }

    @Test
    public void deleteTaskRemovesOnlyThatTask()
    {
        writeTask("alpha", "alpha.exe");
        scheduler.deleteTask(writeTask("beta", "beta.exe"));
        assertEquals(Arrays.asList("alpha"), scheduler.getTasks());
    }

    @Test
    public void writeTaskOfExistingNameThrowsAndKeepsTheTask()
    {
        writeTask("alpha", "alpha.exe");
        // A second write under an existing name throws OleTaskExistException, and the stored task
        // keeps its first application.
        assertThrows(OleTaskExistException.class, () -> writeTask("alpha", "other.exe"));
        assertEquals("alpha.exe", scheduler.readTask("alpha").application);
    }

    @Test
    public void unknownTaskNameThrowsOleException()
    {
        WindowsTask missing = new WindowsTask();
        missing.setTaskName("missing");
        // Both reading and deleting a name with no task file throw OleException.
        assertThrows(OleException.class, () -> scheduler.readTask("missing"));
        assertThrows(OleException.class, () -> scheduler.deleteTask(missing));
    }

    @Test
    public void mainPrintsEveryTaskWithItsTriggers()
    {
        writeTask("alpha", "alpha.exe").writeTrigger(new WindowsTaskTriggerOnce(24, 12, 2026, 18, 30));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // main prints to System.out, so output is captured in a buffer; autoflush makes it visible
        // right after main returns.
        System.setOut(new PrintStream(printed, true));
        try
        {
            WindowsScheduler.main(new String[0]);
        }
        finally
        {
            // Restored in finally so a failing main does not leave later tests printing into this
            // buffer.
            System.setOut(out);
        }
        String text = printed.toString();
        // The task name is expected on the first line, followed by the task's settings and each
        // trigger's description.
        assertTrue(text.startsWith("alpha\n"));
        assertTrue(text.contains("application: <alpha.exe>\n"));
        assertTrue(text.contains("[Once: 24.12.2026 18:30"));
    }
}

package de.fenriro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.junit.Test;

import de.fenriro.jwindowsscheduler.Ole;

/** Calls Ole.WaitForFileChange from outside its package, as any caller would. */
public class WaitForFileChangeTest
{
    @Test(timeout = 10000)
    public void returnsTrueWhenTheFileIsWritten() throws Exception
    {
        File file = File.createTempFile("watched", ".txt");
        file.deleteOnExit();
        // Writes until the waiter has returned, since its watch may start after the first write.
        Thread writer = new Thread(() ->
        {
            try
            {
                for(int i = 0; i < 50; i++)
                {
                    Thread.sleep(100);
                    Files.writeString(file.toPath(), "x", StandardOpenOption.APPEND);
                }
            }
            catch(Exception e)
            {
                throw new RuntimeException(e);
            }
        });
        writer.setDaemon(true);
        writer.start();
        assertTrue(Ole.WaitForFileChange(file.getPath()));
    }

    @Test
    public void returnsFalseForAMissingFile()
    {
        assertFalse(Ole.WaitForFileChange(new File("target", "no-such-file").getAbsolutePath()));
    }
}

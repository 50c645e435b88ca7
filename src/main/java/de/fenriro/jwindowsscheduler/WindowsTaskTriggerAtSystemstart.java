/*
 * Trigger that prints as the fixed text "At Systemstart", showing none of its fields.
 */
package de.fenriro.jwindowsscheduler;

public class WindowsTaskTriggerAtSystemstart extends WindowsTaskTrigger
{
    public String toString()
    {
        return "At Systemstart";
    }
}

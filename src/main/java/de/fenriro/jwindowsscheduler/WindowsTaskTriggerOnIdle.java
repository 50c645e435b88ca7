/*
 * Trigger that prints as the fixed text "On Idle", showing none of its fields.
 */
package de.fenriro.jwindowsscheduler;

public class WindowsTaskTriggerOnIdle extends WindowsTaskTrigger
{
    public String toString()
    {
        return "On Idle";
    }
}

/*
 * OleException subtype whose name marks an already existing task.
 */
package de.fenriro.jwindowsscheduler;

public class OleTaskExistException extends OleException{
    public OleTaskExistException(String message){
        super(message);
    }
}

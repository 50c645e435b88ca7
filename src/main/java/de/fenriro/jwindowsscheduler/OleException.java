/*
 * Unchecked exception for failures reported from the native scheduler calls.
 */
package de.fenriro.jwindowsscheduler;

public class OleException extends RuntimeException{
    public OleException(String message){
        super(message);
    }
}

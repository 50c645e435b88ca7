package de.fenriro.jwindowsscheduler;

/**
 * Thin JNI binding to the Task Scheduler COM interfaces. Every COM object travels as an int
 * handle, and each handle obtained here must later be given to its matching Release call.
 */
public class Ole {
    static{
        // Loads the native library "ole" (ole.dll on Windows) when the class is first used. If the
        // library cannot be found, that first use fails with UnsatisfiedLinkError.
        System.loadLibrary("ole");
    }

    /**
     * Callers pair each successful call with exactly one CoUninitialize in a finally block. After
     * a failed call they return or throw before entering the try, so no CoUninitialize follows it.
     */
    static native int CoInitialize();
    /*
    Muss vor der ersten Operation aufgerufen werden. Ein negativer Rückgabewert
    bedeutet einen Fehler.
    */

    static native int CoCreateInstance();
    /*
    Erzeugt ein Task Shedular Instance und liefert einen Handle auf diese zurück
    */

    static native void CoUninitialize();
    /*
    Um die Aktuelle Instance freizugeben
    */

    static native int Activate(int taskSchedulerHandle,
                               String taskName);
    /*
    Öffnet ein IMPL_ITask Interface für eine existierende Task in der Task Datenbank 
    wirft folgende Ausnahmen:
    HRESULT_FROM_WIN32(ERROR_FILE_NOT_FOUND)        Task mit dem taskName existiert nicht
    */

    static native int CreateTrigger(int taskHandle);
    /*
    Erzeugt ein Trigger für eine neue Task
    */


    static native int NewWorkItem(int taskSchedulerHandle,
                                  String taskName);
    /*
    Erzeugt ein neuen Task in der Task Datenbank ACHTUNG es wird ein Handle auf IMPL_ITask zurückgegeben!!!
    Folgende Ausnahmen werden bei einem Fehler zurückgegeben:
    HRESULT_FROM_WIN32( ERROR_FILE_EXISTS)          Task mit dem taskName existiert bereits
    SCHED_E_SERVICE_NOT_RUNNING                     Das Schedulerservice läuft nicht
    */


    static native int QueryInterface(int workItemHandle);
    /*
    Liefert ein Handle auf IMPL_IPersistFile des Tasks. Mit diesem Handle kann Save
    gerufen werden, um den Task dauerhaft zu speichern.
    */

    static native void Save(int persistFileHandle);
    /*
     Speichert den dynamischen Tasks in eine persistenten Task in den WIN Directory
     */

    static native void Delete(int taskSchedulerHandle, 
                              String taskName);
    /*
     Löscht den persistenten Task in der Taskdatenbank.
     */

    static native void ReleaseTask(int taskHandle);
    /*
     Nach einem Objecterzeugereiruf muss dieser wieder freigeben werden, wenn er nicht mehr benötigt wird
     */

    static native void ReleaseTaskScheduler(int taskSchedulerHandle);
    /*
     Nach einem Objecterzeugereiruf muss dieser wieder freigeben werden, wenn er nicht mehr benötigt wird
     */

    static native void ReleaseEnum(int enumTasksHandle);
    /*
     Nach einem Objecterzeugereiruf muss dieser wieder freigeben werden, wenn er nicht mehr benötigt wird
     */

    static native int GetTriggerCount(int taskHandle);
    /*
    Liefert die Anzahl der Trigger, die innerhalb eines Tasks verwendet wird.
    */

    static native String GetTriggerString(int taskHandle, 
                                          int triggerIndex);
    /*
    Liefet als String den Inhalt des Triggers.
    */
    static native int GetTriggerType(int taskHandle,
                                     int triggerIndex);
    /*
    Liefet den Type des Triggers ONCE, DAILY, WEEKLY, MONTHLYDATE, MONTHLYDOW, ON_IDLE, AT_SYSTEMSTART, AT_LOGON
    */

    static native int GetTriggerValues(int taskHandle,
                                       int triggerIndex,
                                       int[] values);
    /*
    Liefet die Werte des Triggers und Fehlercode
    */
    static native void SetTrigger(int triggerHandle,
                                  int[] values);
    /*
    Setzt die Werte des Triggers
    */


    static native int GetTriggerBeginYear(int taskHandle,
                                          int triggerIndex);
    /*
    Liefet die beginn Zeit im Jahr, zu der der erste Trigger ausgelösst werden soll
    0 für nicht aktiv, d.h. es gibt kein beginn Zeit
    */

    static native int GetTriggerBeginMonth(int taskHandle,                                                      
                                           int triggerIndex);
    /*
    Liefet die beginn Zeit in Monat, zu der der erste Trigger ausgelösst werden soll
    0 für nicht aktiv, d.h. es gibt kein Beginn Zeit
    */

    static native int Enum(int taskSchedulerHandle);
    /*
    Liefert ein Handle auf einen Enummerator mit dem Alle Tasks in der Task Datenbank aufgelistet werden können.
    */

    static native String Next(int enumTasksHandle);
    /*
    Holt den nächsten Eintrag aus der Taskanzahl
    */

    static native String GetApplicationName(int taskHandle);
    /*
    Get the application name for this Task
    */

    static native String GetParameters(int taskHandle);
    /*
    Gibt den Programmparameter zurück
    */

    static native String GetWorkingDirectory(int taskHandle);
    /*
    Liefet das Directory, in dem das Programm ausgefürt wird.
    */

    static native int GetPriority(int taskHandle);
    /*
    Liefert die aktuelle Priorität des Processes
    */

    static native int GetMaxRunTime(int taskHandle);
    /*
    Getibt die mögliche Maximale largufzeit in Millisekunden an.
    */

    static native String GetCreator(int taskHandle);
    /*
    Liefert den Namen des Task Creator / Owner.
    */

    static native String GetComment(int taskHandle);
    /*
    Erhält einen Kommentar/ Beschreibung an diesen Task
    */

    static native int GetFlags(int taskHandle);
    /**
     * The setters change only the in-memory work item. Nothing reaches the task database until
     * QueryInterface and Save are called for the same task.
     */
    static native void SetApplicationName(int taskHandle,
                                          String appName);
    static native void SetParameters(int taskHandle,
                                     String parameters);
    static native void SetWorkingDirectory(int taskHandle,
                                           String workingDirectory);
    /**
     * Values below this point are stored as given; no range check happens on the Java side.
     */
    static native void SetPriority(int taskHandle,
                                   int priority);
    static native void SetMaxRunTime(int taskHandle,
                                     int runTime);
    static native void SetComment(int taskHandle,
                                  String comment);
    /**
     * flags is a bit mask built from the TASK_FLAG_* constants in WindowsTask.
     */
    static native void SetFlags(int taskHandle,
                                int flags);
    /**
     * Only called when an account name is set. The password is passed as it stands and may be
     * null.
     */
    static native void SetAccountInformation(int taskHandle, 
                                             String accountName,
                                             String password);
    /**
     * The only member reachable from outside this package; everything else goes through
     * WindowsScheduler and WindowsTask.
     */
    public static native boolean WaitForFileChange ( String p_FileName);
}

/*
 * Stand-in for the Windows Task Scheduler behind the native library "ole" (see Ole.java).
 * The Task Scheduler service is not on Linux, so this library keeps a task database of its own:
 * one plain-text file per task, named as the task, in the folder given by the environment
 * variable OLE_TASK_DIR (default "tasks" in the working directory). Each line is key=value;
 * backslash and newline in a value are written as \\ and \n.
 * Every COM object is an int handle into a table here; 0 is never a handle.
 */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <pwd.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/inotify.h>
#include <sys/stat.h>
#include <unistd.h>

#define OLE_EXCEPTION "de/fenriro/jwindowsscheduler/OleException"
#define OLE_TASK_EXIST_EXCEPTION "de/fenriro/jwindowsscheduler/OleTaskExistException"
#define VALUES 18
#define TYPE_SLOT 11

enum { FREE, SCHEDULER, NAMES, TASK, TRIGGER };
enum { ONCE, DAILY, WEEKLY, MONTHLYDATE, MONTHLYDOW, ON_IDLE, AT_SYSTEMSTART, AT_LOGON };
enum { APPLICATION, PARAMETERS, WORKING_DIRECTORY, COMMENT, CREATOR, ACCOUNT, TEXTS };
enum { PRIORITY, MAX_RUN_TIME, FLAGS, NUMBERS };

static const char *textKeys[TEXTS] =
    {"application", "parameters", "workingDirectory", "comment", "creator", "account"};
static const char *numberKeys[NUMBERS] = {"priority", "maxRunTime", "flags"};
static const char *eventNames[] = {"When idle", "At system start", "At logon"};
static const char *weekNames[] = {"first", "second", "third", "fourth", "last"};
static const char *dayNames[] = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
static const char *monthNames[] =
    {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};

typedef struct
{
    char *name;
    char *text[TEXTS];
    int number[NUMBERS];
    int triggerCount;
    int (*triggers)[VALUES];
    int references;
} Task;

typedef struct
{
    int kind;
    Task *task;
    int next;               /* NAMES: the next name; TRIGGER: the trigger's index */
    int count;
    struct dirent **names;
} Slot;

static Slot *slots = NULL;
static int slotCount = 0;

static void fail(JNIEnv *env, const char *className, const char *format, ...)
{
    char message[PATH_MAX + 64];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    (*env)->ThrowNew(env, (*env)->FindClass(env, className), message);
}

static jint newHandle(int kind, Task *task)
{
    int index = 0;
    while(index < slotCount && slots[index].kind != FREE)
        index++;
    if(index == slotCount)
        slots = realloc(slots, ++slotCount * sizeof(Slot));
    memset(&slots[index], 0, sizeof(Slot));
    slots[index].kind = kind;
    slots[index].task = task;
    if(task != NULL)
        task->references++;
    return index + 1;
}

/* Throws OleException and returns NULL when handle is not an open handle of this kind. */
static Slot *lookup(JNIEnv *env, jint handle, int kind)
{
    if(handle < 1 || handle > slotCount || slots[handle - 1].kind != kind)
    {
        fail(env, OLE_EXCEPTION, "invalid handle %d", handle);
        return NULL;
    }
    return &slots[handle - 1];
}

static Task *lookupTask(JNIEnv *env, jint handle)
{
    Slot *slot = lookup(env, handle, TASK);
    return slot == NULL ? NULL : slot->task;
}

static void release(JNIEnv *env, jint handle, int kind)
{
    Slot *slot = lookup(env, handle, kind);
    if(slot == NULL)
        return;
    Task *task = slot->task;
    if(task != NULL && --task->references == 0)
    {
        for(int i = 0; i < TEXTS; i++)
            free(task->text[i]);
        free(task->name);
        free(task->triggers);
        free(task);
    }
    for(int i = 0; i < slot->count; i++)
        free(slot->names[i]);
    free(slot->names);
    slot->kind = FREE;
}

static const char *folder(void)
{
    const char *folder = getenv("OLE_TASK_DIR");
    return folder != NULL && *folder ? folder : "tasks";
}

/* A null Java string reads as "". */
static char *copyString(JNIEnv *env, jstring value)
{
    if(value == NULL)
        return strdup("");
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

/* Returns the task's name and fills path with its file, or throws OleException and returns NULL. */
static char *taskPath(JNIEnv *env, jint scheduler, jstring taskName, char *path)
{
    if(lookup(env, scheduler, SCHEDULER) == NULL)
        return NULL;
    if(taskName == NULL)
    {
        fail(env, OLE_EXCEPTION, "task name is null");
        return NULL;
    }
    char *name = copyString(env, taskName);
    snprintf(path, PATH_MAX, "%s/%s", folder(), name);
    return name;
}

static Task *newTask(char *name)
{
    Task *task = calloc(1, sizeof(Task));
    task->name = name;
    for(int i = 0; i < TEXTS; i++)
        task->text[i] = strdup("");
    return task;
}

static int *addTrigger(Task *task)
{
    task->triggers = realloc(task->triggers, ++task->triggerCount * sizeof *task->triggers);
    return memset(task->triggers[task->triggerCount - 1], 0, sizeof *task->triggers);
}

static void writeEscaped(FILE *file, const char *value)
{
    for(; *value; value++)
    {
        if(*value == '\\')
            fputs("\\\\", file);
        else if(*value == '\n')
            fputs("\\n", file);
        else
            fputc(*value, file);
    }
}

static char *unescape(char *value)
{
    char *to = value;
    for(char *from = value; *from; from++)
    {
        if(*from == '\\' && from[1] != 0)
            *to++ = *++from == 'n' ? '\n' : *from;
        else
            *to++ = *from;
    }
    *to = 0;
    return strdup(value);
}

JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_CoInitialize(JNIEnv *env, jclass ole)
{
    return 0;
}

JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_CoUninitialize(JNIEnv *env, jclass ole)
{
}

JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_CoCreateInstance(JNIEnv *env, jclass ole)
{
    mkdir(folder(), 0777);
    return newHandle(SCHEDULER, NULL);
}

JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_ReleaseTaskScheduler(JNIEnv *env, jclass ole,
                                                                                  jint scheduler)
{
    release(env, scheduler, SCHEDULER);
}

static int isTaskFile(const struct dirent *entry)
{
    return entry->d_name[0] != '.';
}

JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_Enum(JNIEnv *env, jclass ole, jint scheduler)
{
    if(lookup(env, scheduler, SCHEDULER) == NULL)
        return 0;
    jint handle = newHandle(NAMES, NULL);
    Slot *slot = &slots[handle - 1];
    slot->count = scandir(folder(), &slot->names, isTaskFile, alphasort);
    if(slot->count < 0)
    {
        slot->count = 0;
        slot->names = NULL;
    }
    return handle;
}

JNIEXPORT jstring JNICALL Java_de_fenriro_jwindowsscheduler_Ole_Next(JNIEnv *env, jclass ole, jint names)
{
    Slot *slot = lookup(env, names, NAMES);
    if(slot == NULL || slot->next == slot->count)
        return NULL;
    return (*env)->NewStringUTF(env, slot->names[slot->next++]->d_name);
}

JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_ReleaseEnum(JNIEnv *env, jclass ole, jint names)
{
    release(env, names, NAMES);
}

JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_Activate(JNIEnv *env, jclass ole, jint scheduler,
                                                                      jstring taskName)
{
    char path[PATH_MAX];
    char *name = taskPath(env, scheduler, taskName, path);
    if(name == NULL)
        return 0;
    FILE *file = fopen(path, "r");
    if(file == NULL)
    {
        fail(env, OLE_EXCEPTION, "task %s not found", name);
        free(name);
        return 0;
    }
    Task *task = newTask(name);
    char *line = NULL;
    size_t size = 0;
    while(getline(&line, &size, file) > 0)
    {
        char *value = strchr(line, '=');
        if(value == NULL)
            continue;
        *value++ = 0;
        value[strcspn(value, "\n")] = 0;
        for(int i = 0; i < TEXTS; i++)
        {
            if(strcmp(line, textKeys[i]) == 0)
            {
                free(task->text[i]);
                task->text[i] = unescape(value);
            }
        }
        for(int i = 0; i < NUMBERS; i++)
        {
            if(strcmp(line, numberKeys[i]) == 0)
                task->number[i] = atoi(value);
        }
        if(strcmp(line, "trigger") == 0)
        {
            int *values = addTrigger(task);
            for(int i = 0; i < VALUES; i++)
                values[i] = strtol(value, &value, 10);
        }
    }
    free(line);
    fclose(file);
    return newHandle(TASK, task);
}

JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_NewWorkItem(JNIEnv *env, jclass ole, jint scheduler,
                                                                         jstring taskName)
{
    char path[PATH_MAX];
    char *name = taskPath(env, scheduler, taskName, path);
    if(name == NULL)
        return 0;
    if(access(path, F_OK) == 0)
    {
        fail(env, OLE_TASK_EXIST_EXCEPTION, "task %s exists", name);
        free(name);
        return 0;
    }
    Task *task = newTask(name);
    const char *user = getenv("USER");
    struct passwd *account = user == NULL ? getpwuid(geteuid()) : NULL;
    free(task->text[CREATOR]);
    task->text[CREATOR] = strdup(user != NULL ? user : account != NULL ? account->pw_name : "");
    return newHandle(TASK, task);
}

JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_Delete(JNIEnv *env, jclass ole, jint scheduler,
                                                                    jstring taskName)
{
    char path[PATH_MAX];
    char *name = taskPath(env, scheduler, taskName, path);
    if(name != NULL && unlink(path) != 0)
        fail(env, OLE_EXCEPTION, "task %s not found", name);
    free(name);
}

/* The persist-file handle is a second handle on the same task, so it outlives ReleaseTask; Save
 * releases it, as Ole has no release call for it. */
JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_QueryInterface(JNIEnv *env, jclass ole, jint handle)
{
    Task *task = lookupTask(env, handle);
    return task == NULL ? 0 : newHandle(TASK, task);
}

JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_Save(JNIEnv *env, jclass ole, jint persistFile)
{
    char path[PATH_MAX];
    Task *task = lookupTask(env, persistFile);
    if(task == NULL)
        return;
    snprintf(path, PATH_MAX, "%s/%s", folder(), task->name);
    FILE *file = fopen(path, "w");
    if(file == NULL)
    {
        fail(env, OLE_EXCEPTION, "cannot write task %s", task->name);
        release(env, persistFile, TASK);
        return;
    }
    for(int i = 0; i < TEXTS; i++)
    {
        fprintf(file, "%s=", textKeys[i]);
        writeEscaped(file, task->text[i]);
        fputc('\n', file);
    }
    for(int i = 0; i < NUMBERS; i++)
        fprintf(file, "%s=%d\n", numberKeys[i], task->number[i]);
    for(int i = 0; i < task->triggerCount; i++)
    {
        fputs("trigger=", file);
        for(int j = 0; j < VALUES; j++)
            fprintf(file, j == 0 ? "%d" : " %d", task->triggers[i][j]);
        fputc('\n', file);
    }
    fclose(file);
    release(env, persistFile, TASK);
}

JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_ReleaseTask(JNIEnv *env, jclass ole, jint handle)
{
    release(env, handle, TASK);
}

static void setText(JNIEnv *env, jint handle, int field, jstring value)
{
    Task *task = lookupTask(env, handle);
    if(task != NULL)
    {
        free(task->text[field]);
        task->text[field] = copyString(env, value);
    }
}

static jstring getText(JNIEnv *env, jint handle, int field)
{
    Task *task = lookupTask(env, handle);
    return task == NULL ? NULL : (*env)->NewStringUTF(env, task->text[field]);
}

#define TEXT_FIELD(NAME, FIELD) \
JNIEXPORT jstring JNICALL Java_de_fenriro_jwindowsscheduler_Ole_Get##NAME(JNIEnv *env, jclass ole, jint task) \
{ \
    return getText(env, task, FIELD); \
} \
JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_Set##NAME(JNIEnv *env, jclass ole, jint task, \
                                                                       jstring value) \
{ \
    setText(env, task, FIELD, value); \
}

#define NUMBER_FIELD(NAME, FIELD) \
JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_Get##NAME(JNIEnv *env, jclass ole, jint handle) \
{ \
    Task *task = lookupTask(env, handle); \
    return task == NULL ? 0 : task->number[FIELD]; \
} \
JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_Set##NAME(JNIEnv *env, jclass ole, jint handle, \
                                                                       jint value) \
{ \
    Task *task = lookupTask(env, handle); \
    if(task != NULL) \
        task->number[FIELD] = value; \
}

TEXT_FIELD(ApplicationName, APPLICATION)
TEXT_FIELD(Parameters, PARAMETERS)
TEXT_FIELD(WorkingDirectory, WORKING_DIRECTORY)
TEXT_FIELD(Comment, COMMENT)
NUMBER_FIELD(Priority, PRIORITY)
NUMBER_FIELD(MaxRunTime, MAX_RUN_TIME)
NUMBER_FIELD(Flags, FLAGS)

JNIEXPORT jstring JNICALL Java_de_fenriro_jwindowsscheduler_Ole_GetCreator(JNIEnv *env, jclass ole, jint task)
{
    return getText(env, task, CREATOR);
}

/* Only the account name is kept; the password is not stored, since nothing reads it back. */
JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_SetAccountInformation(JNIEnv *env, jclass ole,
                                                                                   jint task, jstring accountName,
                                                                                   jstring password)
{
    setText(env, task, ACCOUNT, accountName);
}

/* Adds an empty trigger to the task; the handle refers to it until SetTrigger fills it and
 * releases it, as Ole has no release call for it. */
JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_CreateTrigger(JNIEnv *env, jclass ole, jint handle)
{
    Task *task = lookupTask(env, handle);
    if(task == NULL)
        return 0;
    addTrigger(task);
    jint trigger = newHandle(TRIGGER, task);
    slots[trigger - 1].next = task->triggerCount - 1;
    return trigger;
}

JNIEXPORT void JNICALL Java_de_fenriro_jwindowsscheduler_Ole_SetTrigger(JNIEnv *env, jclass ole, jint trigger,
                                                                        jintArray values)
{
    Slot *slot = lookup(env, trigger, TRIGGER);
    if(slot == NULL)
        return;
    (*env)->GetIntArrayRegion(env, values, 0, VALUES, slot->task->triggers[slot->next]);
    release(env, trigger, TRIGGER);
}

JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_GetTriggerCount(JNIEnv *env, jclass ole, jint handle)
{
    Task *task = lookupTask(env, handle);
    return task == NULL ? 0 : task->triggerCount;
}

/* Returns the 18 values of the task's trigger at index, or throws OleException for no such trigger. */
static int *findTrigger(JNIEnv *env, jint handle, jint index)
{
    Task *task = lookupTask(env, handle);
    if(task == NULL)
        return NULL;
    if(index < 0 || index >= task->triggerCount)
    {
        fail(env, OLE_EXCEPTION, "task %s has no trigger %d", task->name, index);
        return NULL;
    }
    return task->triggers[index];
}

JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_GetTriggerType(JNIEnv *env, jclass ole, jint handle,
                                                                            jint index)
{
    int *values = findTrigger(env, handle, index);
    return values == NULL ? 0 : values[TYPE_SLOT];
}

JNIEXPORT jint JNICALL Java_de_fenriro_jwindowsscheduler_Ole_GetTriggerValues(JNIEnv *env, jclass ole,
                                                                              jint handle, jint index,
                                                                              jintArray result)
{
    int *values = findTrigger(env, handle, index);
    if(values == NULL)
        return -1;
    (*env)->SetIntArrayRegion(env, result, 0, VALUES, values);
    return 0;
}

/* Appends label and the names of the bits set in mask, bit 0 first; names NULL gives numbers from 1. */
static void appendMask(char *text, const char *label, int mask, const char **names, int count)
{
    const char *separator = label;
    for(int i = 0; i < count; i++)
    {
        if(mask & 1 << i)
        {
            char number[12];
            snprintf(number, sizeof number, "%d", i + 1);
            strcat(strcat(text, separator), names != NULL ? names[i] : number);
            separator = ", ";
        }
    }
}

JNIEXPORT jstring JNICALL Java_de_fenriro_jwindowsscheduler_Ole_GetTriggerString(JNIEnv *env, jclass ole,
                                                                                 jint handle, jint index)
{
    int *values = findTrigger(env, handle, index);
    if(values == NULL)
        return NULL;
    char text[512];
    int type = values[TYPE_SLOT];
    if(type >= ON_IDLE && type <= AT_LOGON)
        strcpy(text, eventNames[type - ON_IDLE]);
    else
        snprintf(text, sizeof text, "At %02d:%02d", values[3], values[4]);
    char *end = text + strlen(text);
    switch(type)
    {
        case ONCE:
            strcpy(end, " once");
            break;
        case DAILY:
            sprintf(end, " every %d day(s)", values[12]);
            break;
        case WEEKLY:
            sprintf(end, " every %d week(s)", values[13]);
            appendMask(text, " on ", values[14], dayNames, 7);
            break;
        case MONTHLYDATE:
            appendMask(text, " on day ", values[15], NULL, 31);
            appendMask(text, " of ", values[16], monthNames, 12);
            break;
        case MONTHLYDOW:
            if(values[17] >= 1 && values[17] <= 5)
                sprintf(end, " on the %s", weekNames[values[17] - 1]);
            appendMask(text, " ", values[14], dayNames, 7);
            appendMask(text, " of ", values[16], monthNames, 12);
            break;
        case ON_IDLE:
        case AT_SYSTEMSTART:
        case AT_LOGON:
            break;
        default:
            sprintf(text, "Unknown trigger type %d", type);
    }
    end = text + strlen(text);
    sprintf(end, ", starting %d.%d.%d", values[2], values[1], values[0]);
    return (*env)->NewStringUTF(env, text);
}

/* Blocks until the file is written, replaced or removed; false when it cannot be watched. */
JNIEXPORT jboolean JNICALL Java_de_fenriro_jwindowsscheduler_Ole_WaitForFileChange(JNIEnv *env, jclass ole,
                                                                                   jstring fileName)
{
    char *name = copyString(env, fileName);
    char event[sizeof(struct inotify_event) + NAME_MAX + 1];
    int watcher = inotify_init1(IN_CLOEXEC);
    int changed = watcher >= 0
        && inotify_add_watch(watcher, name, IN_MODIFY | IN_ATTRIB | IN_MOVE_SELF | IN_DELETE_SELF) >= 0
        && read(watcher, event, sizeof event) > 0;
    if(watcher >= 0)
        close(watcher);
    free(name);
    return changed ? JNI_TRUE : JNI_FALSE;
}

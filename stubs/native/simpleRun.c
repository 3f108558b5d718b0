/*
 * Stand-in for the native process runner libsimpleRun (com.sun.ut.utils.SimpleProcess):
 * fork/exec with a pipe on the child's stdin.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

JNIEXPORT jint JNICALL Java_com_sun_ut_utils_SimpleProcess_simpleRun(JNIEnv *env, jclass cls,
    jobjectArray cmd, jobject proc)
{
    int n = (*env)->GetArrayLength(env, cmd), i, fd[2];
    char **argv = calloc(n + 1, sizeof *argv);
    jclass pc = (*env)->GetObjectClass(env, proc);
    pid_t pid;
    for (i = 0; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, cmd, i);
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        argv[i] = strdup(c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    if (n == 0 || pipe(fd) < 0) return -1;
    pid = fork();
    if (pid == 0) {
        dup2(fd[0], 0);
        close(fd[0]);
        close(fd[1]);
        execvp(argv[0], argv);
        _exit(127);
    }
    close(fd[0]);
    for (i = 0; i < n; i++) free(argv[i]);
    free(argv);
    if (pid < 0) {
        close(fd[1]);
        return -1;
    }
    (*env)->SetIntField(env, proc, (*env)->GetFieldID(env, pc, "pid", "I"), pid);
    (*env)->SetIntField(env, proc, (*env)->GetFieldID(env, pc, "stdin", "I"), fd[1]);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_sun_ut_utils_SimpleProcess_waitFor(JNIEnv *env, jclass cls, jint pid)
{
    int status;
    if (waitpid(pid, &status, 0) < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

JNIEXPORT void JNICALL Java_com_sun_ut_utils_SimpleProcess_simpleClose(JNIEnv *env, jclass cls, jint fd)
{
    close(fd);
}

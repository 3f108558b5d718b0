/*
 * Stand-in for the native admin datastore library libutjadmin (auth.admin.AdminImpl).
 * The config file it is opened with names a plain text data file ("datafile=<path>");
 * records are lines of words:
 *   token <rawId> <type> <allowed|denied>
 *   map <rawId> <logicalId> <userId> <user name ...>
 *   host <trusted server>
 *   group <groupType> <primaryId> <memberId> ...
 *   desktopevent ... / userevent ...   (appended by the event calls)
 * Only the natives that the programs call are here.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SUCCESS 0
#define NOTFOUND (-4)
#define MAXWORDS 32

static char datafile[1024];

/* Splits line into words; the last word may keep the rest of the line when rest >= 0. */
static int split(char *line, char **w, int rest)
{
    int n = 0;
    char *p = line;
    line[strcspn(line, "\r\n")] = 0;
    while (*p && n < MAXWORDS) {
        while (*p == ' ' || *p == '\t') p++;
        if (!*p) break;
        w[n++] = p;
        if (n - 1 == rest) break;
        while (*p && *p != ' ' && *p != '\t') p++;
        if (*p) *p++ = 0;
    }
    return n;
}

/* Finds the first record of kind whose word at field equals value; fills w and returns its word count. */
static int find(const char *kind, int field, const char *value, char *buf, size_t len, char **w, int rest)
{
    FILE *f = fopen(datafile, "r");
    int n, found = 0;
    if (!f) return 0;
    while (fgets(buf, (int) len, f)) {
        n = split(buf, w, rest);
        if (n > field && strcmp(w[0], kind) == 0 && strcmp(w[field], value) == 0) {
            found = n;
            break;
        }
    }
    fclose(f);
    return found;
}

static int count(const char *kind)
{
    char buf[1024];
    char *w[MAXWORDS];
    int c = 0;
    FILE *f = fopen(datafile, "r");
    if (!f) return 0;
    while (fgets(buf, sizeof buf, f))
        if (split(buf, w, -1) > 0 && strcmp(w[0], kind) == 0) c++;
    fclose(f);
    return c;
}

static void append(const char *line)
{
    FILE *f = fopen(datafile, "a");
    if (!f) return;
    fprintf(f, "%s\n", line);
    fclose(f);
}

static const char *str(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *c)
{
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

/* find() for a Java string value. */
static int find_str(JNIEnv *env, const char *kind, int field, jstring value, char *buf, size_t len, char **w, int rest)
{
    const char *c = str(env, value);
    int n = find(kind, field, c, buf, len, w, rest);
    release(env, value, c);
    return n;
}

JNIEXPORT jboolean JNICALL Java_auth_admin_AdminImpl_openConnection(JNIEnv *env, jobject self, jstring config)
{
    char buf[1024];
    const char *c = str(env, config);
    FILE *f = fopen(c, "r");
    release(env, config, c);
    datafile[0] = 0;
    if (!f) return JNI_FALSE;
    while (fgets(buf, sizeof buf, f)) {
        buf[strcspn(buf, "\r\n")] = 0;
        if (strncmp(buf, "datafile=", 9) == 0)
            snprintf(datafile, sizeof datafile, "%s", buf + 9);
    }
    fclose(f);
    f = datafile[0] ? fopen(datafile, "r") : NULL;
    if (!f) return JNI_FALSE;
    fclose(f);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_auth_admin_AdminImpl_closeConnection(JNIEnv *env, jobject self)
{
}

JNIEXPORT jobject JNICALL Java_auth_admin_AdminImpl_getRawToken(JNIEnv *env, jobject self, jstring id)
{
    char buf[1024];
    char *w[MAXWORDS];
    int n = find_str(env, "token", 1, id, buf, sizeof buf, w, -1);
    jclass cls;
    jmethodID ctor;
    if (n < 4) return NULL;
    cls = (*env)->FindClass(env, "auth/sdk/RawToken");
    ctor = (*env)->GetMethodID(env, cls, "<init>",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, ctor, (*env)->NewStringUTF(env, w[1]), NULL,
        (*env)->NewStringUTF(env, w[2]), NULL, (*env)->NewStringUTF(env, w[3]), NULL, NULL);
}

JNIEXPORT jint JNICALL Java_auth_admin_AdminImpl_rawTokenExists(JNIEnv *env, jobject self, jstring id)
{
    char buf[1024];
    char *w[MAXWORDS];
    int n = find_str(env, "token", 1, id, buf, sizeof buf, w, -1);
    return n ? SUCCESS : NOTFOUND;
}

JNIEXPORT jstring JNICALL Java_auth_admin_AdminImpl_rawTokenIDtoLogicalTokenID(JNIEnv *env, jobject self, jstring id)
{
    char buf[1024];
    char *w[MAXWORDS];
    int n = find_str(env, "map", 1, id, buf, sizeof buf, w, 4);
    return n > 2 ? (*env)->NewStringUTF(env, w[2]) : NULL;
}

JNIEXPORT jint JNICALL Java_auth_admin_AdminImpl_userExists(JNIEnv *env, jobject self, jstring id)
{
    char buf[1024];
    char *w[MAXWORDS];
    int n = find_str(env, "map", 3, id, buf, sizeof buf, w, 4);
    return n ? SUCCESS : NOTFOUND;
}

/* Registers the raw token to a new user; null when the token is disabled or already registered. */
JNIEXPORT jstring JNICALL Java_auth_admin_AdminImpl_addSimpleUser2(JNIEnv *env, jobject self,
    jstring rawId, jstring server, jint port, jstring name, jstring other)
{
    char buf[1024], line[1024], type[256], userId[32];
    char *w[MAXWORDS];
    const char *raw = str(env, rawId), *user = str(env, name);
    jstring result = NULL;
    int n = find("token", 1, raw, buf, sizeof buf, w, -1);
    if (n >= 4 && strcmp(w[3], "denied") == 0) goto done;
    if (find("map", 1, raw, buf, sizeof buf, w, 4)) goto done;
    if (!n) {
        snprintf(type, sizeof type, "%s", raw);
        type[strcspn(type, ".")] = 0;
        snprintf(line, sizeof line, "token %s %s allowed", raw, type);
        append(line);
    }
    snprintf(userId, sizeof userId, "%d", count("map") + 1);
    snprintf(line, sizeof line, "map %s user.%s %s %s", raw, userId, userId, user);
    append(line);
    result = (*env)->NewStringUTF(env, userId);
done:
    release(env, rawId, raw);
    release(env, name, user);
    return result;
}

JNIEXPORT void JNICALL Java_auth_admin_AdminImpl_desktopEvent(JNIEnv *env, jobject self, jstring model,
    jstring desktop, jstring rawId, jstring state, jstring firmware, jlong time)
{
    char line[1024];
    const char *m = str(env, model), *d = str(env, desktop), *r = str(env, rawId),
        *s = str(env, state), *f = str(env, firmware);
    snprintf(line, sizeof line, "desktopevent %lld %s %s %s %s %s", (long long) time, m, d, r, s, f);
    append(line);
    release(env, model, m); release(env, desktop, d); release(env, rawId, r);
    release(env, state, s); release(env, firmware, f);
}

JNIEXPORT void JNICALL Java_auth_admin_AdminImpl_userEvent(JNIEnv *env, jobject self, jstring token,
    jstring desktop, jstring host, jint port, jstring direction, jlong time)
{
    char line[1024];
    const char *t = str(env, token), *d = str(env, desktop), *h = str(env, host), *dir = str(env, direction);
    snprintf(line, sizeof line, "userevent %lld %s %s %s %d %s", (long long) time, t, d, h, (int) port, dir);
    append(line);
    release(env, token, t); release(env, desktop, d); release(env, host, h); release(env, direction, dir);
}

JNIEXPORT jobjectArray JNICALL Java_auth_admin_AdminImpl_getTrustedGMHosts(JNIEnv *env, jobject self, jstring group)
{
    char buf[1024];
    char *w[MAXWORDS];
    int i = 0;
    jobjectArray hosts = (*env)->NewObjectArray(env, count("host"), (*env)->FindClass(env, "java/lang/String"), NULL);
    FILE *f = fopen(datafile, "r");
    if (!f) return hosts;
    while (fgets(buf, sizeof buf, f))
        if (split(buf, w, -1) > 1 && strcmp(w[0], "host") == 0)
            (*env)->SetObjectArrayElement(env, hosts, i++, (*env)->NewStringUTF(env, w[1]));
    fclose(f);
    return hosts;
}

/* The name without surrounding blanks, in lower case; null when nothing is left. */
JNIEXPORT jstring JNICALL Java_auth_admin_AdminImpl_getNormalisedUsername(JNIEnv *env, jobject self, jstring name)
{
    char buf[256];
    char *p = buf, *e;
    const char *c = str(env, name);
    if (!c) return NULL;
    snprintf(buf, sizeof buf, "%s", c);
    release(env, name, c);
    while (isspace((unsigned char) *p)) p++;
    for (e = p + strlen(p); e > p && isspace((unsigned char) e[-1]); e--) ;
    *e = 0;
    for (e = p; *e; e++) *e = (char) tolower((unsigned char) *e);
    return *p ? (*env)->NewStringUTF(env, p) : NULL;
}

/* The primary of the group of the given type that holds the terminal. */
JNIEXPORT jstring JNICALL Java_auth_admin_AdminImpl_getDtuGrpPrimByDtuCID(JNIEnv *env, jobject self, jstring id, jstring type)
{
    char buf[1024];
    char *w[MAXWORDS];
    int n, i;
    jstring result = NULL;
    const char *c = str(env, id), *t = str(env, type);
    FILE *f = fopen(datafile, "r");
    while (f && !result && fgets(buf, sizeof buf, f)) {
        n = split(buf, w, -1);
        if (n < 3 || strcmp(w[0], "group") != 0 || strcmp(w[1], t) != 0) continue;
        for (i = 2; i < n; i++)
            if (strcmp(w[i], c) == 0) result = (*env)->NewStringUTF(env, w[2]);
    }
    if (f) fclose(f);
    release(env, id, c);
    release(env, type, t);
    return result;
}

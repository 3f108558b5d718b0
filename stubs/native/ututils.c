/*
 * Stand-in for the native utility library libututils (auth.sdk.Utils):
 * looks a service up in the system's services database; 0 when unknown.
 */
#include <jni.h>
#include <netdb.h>
#include <arpa/inet.h>

JNIEXPORT jint JNICALL Java_auth_sdk_Utils_getPortForService(JNIEnv *env, jclass cls, jstring svc, jstring proto)
{
    const char *s = (*env)->GetStringUTFChars(env, svc, NULL);
    const char *p = (*env)->GetStringUTFChars(env, proto, NULL);
    struct servent *e = getservbyname(s, p);
    int port = e ? ntohs((unsigned short) e->s_port) : 0;
    (*env)->ReleaseStringUTFChars(env, svc, s);
    (*env)->ReleaseStringUTFChars(env, proto, p);
    return port;
}

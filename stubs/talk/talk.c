/*
 * Stand-in for the native intercom library libtalk.so (the SIP / V700 talk stack behind
 * com.ixdavo.v700.talk), which is not available. It is a stand-in: it exports the five native
 * methods declared in src/main/java/com/ixdavo/v700/talk.java with their JNI names and
 * signatures, accepts every call and returns. It keeps no SIP, no network and no media: it never
 * calls back into Java, so the events a door panel would send are talk.event(...) calls made by
 * whoever drives the app (a test, for example).
 *
 * What reached it can be read back: when the Java system property "talk.stub.log" (or, if that is
 * unset, the environment variable TALK_STUB_LOG) names a file, every talk.to() request is appended
 * to it as one line "key<TAB>value" (newline, carriage return and tab in the value written as
 * \n, \r, \t).
 *
 *   int    init()                       -> 0 (started)
 *   String to(byte[] key, byte[] value) -> "<params><resultCode>200</resultCode></params>",
 *                                          the acknowledgement the Java handlers also give
 *                                          (request accepted); null key gives null
 *   void   exit()
 *   int    atx(short[] pcm, int count)  -> microphone samples taken (count, bounded by the array)
 *   int    arx(short[] pcm, int count)  -> 0: no far-end audio
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t log_lock = PTHREAD_MUTEX_INITIALIZER;

static const char ACK[] =
    "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>"
    "<params><resultCode>200</resultCode></params>";

/* The log file named by System.getProperty("talk.stub.log"), else by $TALK_STUB_LOG; NULL when
 * neither is set. The result is malloc'ed. */
static char *log_path(JNIEnv *env)
{
    char *path = NULL;
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    if (sys != NULL) {
        jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
                                                  "(Ljava/lang/String;)Ljava/lang/String;");
        jstring name = (*env)->NewStringUTF(env, "talk.stub.log");
        if (get != NULL && name != NULL) {
            jstring value = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, name);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionClear(env);
            } else if (value != NULL) {
                const char *s = (*env)->GetStringUTFChars(env, value, NULL);
                if (s != NULL) {
                    if (s[0] != '\0')
                        path = strdup(s);
                    (*env)->ReleaseStringUTFChars(env, value, s);
                }
                (*env)->DeleteLocalRef(env, value);
            }
        }
        if (name != NULL)
            (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, sys);
    } else {
        (*env)->ExceptionClear(env);
    }
    if (path == NULL) {
        const char *e = getenv("TALK_STUB_LOG");
        if (e != NULL && e[0] != '\0')
            path = strdup(e);
    }
    return path;
}

static void write_escaped(FILE *f, const jbyte *b, jsize n)
{
    for (jsize i = 0; i < n; i++) {
        char c = (char)b[i];
        if (c == '\n')
            fputs("\\n", f);
        else if (c == '\r')
            fputs("\\r", f);
        else if (c == '\t')
            fputs("\\t", f);
        else
            fputc(c, f);
    }
}

static void log_request(JNIEnv *env, const jbyte *key, jsize nkey, const jbyte *value, jsize nvalue)
{
    char *path = log_path(env);
    if (path == NULL)
        return;
    pthread_mutex_lock(&log_lock);
    FILE *f = fopen(path, "a");
    if (f != NULL) {
        write_escaped(f, key, nkey);
        fputc('\t', f);
        if (value != NULL)
            write_escaped(f, value, nvalue);
        fputc('\n', f);
        fclose(f);
    }
    pthread_mutex_unlock(&log_lock);
    free(path);
}

JNIEXPORT jint JNICALL Java_com_ixdavo_v700_talk_init(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_ixdavo_v700_talk_to(JNIEnv *env, jclass cls, jbyteArray key,
                                                       jbyteArray value)
{
    (void)cls;
    if (key == NULL)
        return NULL;
    jsize nkey = (*env)->GetArrayLength(env, key);
    jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
    if (k == NULL)
        return NULL;
    jsize nvalue = 0;
    jbyte *v = NULL;
    if (value != NULL) {
        nvalue = (*env)->GetArrayLength(env, value);
        v = (*env)->GetByteArrayElements(env, value, NULL);
    }
    log_request(env, k, nkey, v, nvalue);
    if (v != NULL)
        (*env)->ReleaseByteArrayElements(env, value, v, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
    return (*env)->NewStringUTF(env, ACK);
}

JNIEXPORT void JNICALL Java_com_ixdavo_v700_talk_exit(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
}

JNIEXPORT jint JNICALL Java_com_ixdavo_v700_talk_atx(JNIEnv *env, jclass cls, jshortArray pcm,
                                                     jint count)
{
    (void)cls;
    if (pcm == NULL || count <= 0)
        return 0;
    jsize n = (*env)->GetArrayLength(env, pcm);
    return count < n ? count : n;
}

JNIEXPORT jint JNICALL Java_com_ixdavo_v700_talk_arx(JNIEnv *env, jclass cls, jshortArray pcm,
                                                     jint count)
{
    (void)env;
    (void)cls;
    (void)pcm;
    (void)count;
    return 0;
}

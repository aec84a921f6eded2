/*
 * libgp: a plain stand-in for the native protection library that GameProtect loads. It answers
 * every native of com.bytedance.gameprotect.NativeBridge and prints one line per call through
 * Java's System.err. invokeNative keeps a queue of packets: a write queues a copy, a read takes
 * the oldest, and the echo test queues "echo <timeout>". Method ids are g.main.NativeHelper's.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { TEST_ECHO_REQUEST = 1, SET_OPTION, REQUEST_FAILURE, REQUEST_COMPLETE, READ_PACKET, WRITE_PACKET };

struct packet {
    struct packet *next;
    jsize length;
    char data[];
};

static struct packet *head, *tail;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Prints one line, formatted as printf does (cut at 4 KB), with System.err.println. */
static void say(JNIEnv *env, const char *format, ...) {
    char line[4096];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* A Java string as modified UTF-8, or "null"; free it with release(). */
static const char *chars(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s) {
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
}

static void push(const char *data, jsize length) {
    struct packet *p = malloc(sizeof(struct packet) + length);
    p->next = NULL;
    p->length = length;
    memcpy(p->data, data, length);
    pthread_mutex_lock(&lock);
    if (tail) {
        tail->next = p;
    } else {
        head = p;
    }
    tail = p;
    pthread_mutex_unlock(&lock);
}

static struct packet *pop(void) {
    pthread_mutex_lock(&lock);
    struct packet *p = head;
    if (p) {
        head = p->next;
        if (!head) {
            tail = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
    return p;
}

/* initNative() */
JNIEXPORT void JNICALL Java_com_bytedance_gameprotect_NativeBridge_IlIllLIiI__(JNIEnv *env, jclass cls) {
    say(env, "gp: init");
}

/* setOptions(libPath1, libPath2, magic, isDebug, isota, enableTs) */
JNIEXPORT void JNICALL Java_com_bytedance_gameprotect_NativeBridge_IlIllLIiI__Ljava_lang_String_2Ljava_lang_String_2IZZZ(
        JNIEnv *env, jclass cls, jstring path1, jstring path2, jint magic, jboolean debug, jboolean ota, jboolean ts) {
    const char *p1 = chars(env, path1), *p2 = chars(env, path2);
    say(env, "gp: options %s %s magic=%d debug=%d ota=%d ts=%d", p1, p2, magic, debug, ota, ts);
    release(env, path1, p1);
    release(env, path2, p2);
}

/* reportEvent(fieldId, value, ts, version) */
JNIEXPORT void JNICALL Java_com_bytedance_gameprotect_NativeBridge_IlIllLIiI__ILjava_lang_String_2JLjava_lang_String_2(
        JNIEnv *env, jclass cls, jint field, jstring value, jlong ts, jstring version) {
    const char *v = chars(env, value), *ver = chars(env, version);
    say(env, "gp: user info %d=%s ts=%lld version=%s", field, v, (long long) ts, ver);
    release(env, value, v);
    release(env, version, ver);
}

/* setParam(key, value) */
JNIEXPORT void JNICALL Java_com_bytedance_gameprotect_NativeBridge_IlIllLIiI__Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jstring key, jstring value) {
    const char *k = chars(env, key), *v = chars(env, value);
    say(env, "gp: param %s=%s", k, v);
    release(env, key, k);
    release(env, value, v);
}

/* setForeground(state) */
JNIEXPORT void JNICALL Java_com_bytedance_gameprotect_NativeBridge_IlIllLIiI__I(JNIEnv *env, jclass cls, jint state) {
    say(env, "gp: foreground %d", state);
}

/* recordEvent(type, data) */
JNIEXPORT void JNICALL Java_com_bytedance_gameprotect_NativeBridge_IlIllLIiI__ILjava_lang_String_2(
        JNIEnv *env, jclass cls, jint type, jstring data) {
    const char *d = chars(env, data);
    say(env, "gp: event %d %s", type, d);
    release(env, data, d);
}

/* (userFieldId, validArray, riskArray): no Java caller */
JNIEXPORT void JNICALL Java_com_bytedance_gameprotect_NativeBridge_IlIllLIiI__I_3Ljava_lang_String_2_3Ljava_lang_String_2(
        JNIEnv *env, jclass cls, jint field, jobjectArray valid, jobjectArray risk) {
    say(env, "gp: arrays %d valid=%d risk=%d", field,
            valid ? (*env)->GetArrayLength(env, valid) : -1, risk ? (*env)->GetArrayLength(env, risk) : -1);
}

/* invokeNative(method, arg, rest...) */
JNIEXPORT jobject JNICALL Java_com_bytedance_gameprotect_NativeBridge_IlIllLIiI__IJ_3Ljava_lang_Object_2(
        JNIEnv *env, jclass cls, jint method, jlong arg, jobjectArray rest) {
    jsize count = rest ? (*env)->GetArrayLength(env, rest) : 0;
    jobject first = count > 0 ? (*env)->GetObjectArrayElement(env, rest, 0) : NULL;
    switch (method) {
        case TEST_ECHO_REQUEST: {
            char echo[32];
            int length = snprintf(echo, sizeof echo, "echo %lld", (long long) arg);
            push(echo, length);
            say(env, "gp: echo %lld", (long long) arg);
            return NULL;
        }
        case SET_OPTION:
        case REQUEST_FAILURE: {
            const char *text = chars(env, first);
            say(env, method == SET_OPTION ? "gp: option %lld=%s" : "gp: request %lld failed: %s",
                    (long long) arg, text);
            release(env, first, text);
            return NULL;
        }
        case REQUEST_COMPLETE: {
            jbyteArray content = count > 1 ? (*env)->GetObjectArrayElement(env, rest, 1) : NULL;
            jsize length = content ? (*env)->GetArrayLength(env, content) : 0;
            char *text = calloc(length + 1, 1);
            if (content) {
                (*env)->GetByteArrayRegion(env, content, 0, length, (jbyte *) text);
            }
            for (jsize i = 0; i < length; i++) {
                if (text[i] < 32 || text[i] > 126) {
                    text[i] = '?';
                }
            }
            const char *code = chars(env, first);
            say(env, "gp: request %lld complete: code=%s length=%d content=%s",
                    (long long) arg, code, content ? length : -1, text);
            release(env, first, code);
            free(text);
            return NULL;
        }
        case READ_PACKET: {
            struct packet *p = pop();
            jsize length = p ? (p->length < arg ? p->length : (jsize) arg) : 0;
            jbyteArray bytes = (*env)->NewByteArray(env, length);
            if (p) {
                (*env)->SetByteArrayRegion(env, bytes, 0, length, (jbyte *) p->data);
                free(p);
            }
            say(env, "gp: read packet max=%lld length=%d", (long long) arg, length);
            return bytes;
        }
        case WRITE_PACKET: {
            jsize length = (*env)->GetArrayLength(env, first);
            jbyte *data = (*env)->GetByteArrayElements(env, first, NULL);
            push((const char *) data, length);
            (*env)->ReleaseByteArrayElements(env, first, data, JNI_ABORT);
            say(env, "gp: write packet length=%d", length);
            jclass integer = (*env)->FindClass(env, "java/lang/Integer");
            return (*env)->CallStaticObjectMethod(env, integer,
                    (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;"), 0);
        }
        default:
            say(env, "gp: invoke %d arg=%lld (unknown method)", method, (long long) arg);
            return NULL;
    }
}

/*
 * libgpm: a plain stand-in for the native performance library behind
 * com.bytedance.frameworks.gpm.GPMMonitor. It measures nothing: each call prints one line
 * describing itself and its arguments through Java's System.err, scene starts and ends are
 * handed back to GPMMonitor.notifySceneStart/notifySceneEnd, and scene reports to
 * GPMMonitor.uploadReport(scene, json).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* The C copies of one call's string arguments, freed once its line is printed. */
typedef struct {
    char *copies[4];
    int count;
} Texts;

/* A copy of the string's text ("null" for null), kept in texts. */
static const char *text(JNIEnv *env, Texts *texts, jstring s) {
    char *copy;
    if (s == NULL) {
        copy = strdup("null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        copy = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    texts->copies[texts->count++] = copy;
    return copy;
}

/* Prints one formatted line with System.err.println, then frees the texts. */
static void say(JNIEnv *env, Texts *texts, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int size = vsnprintf(NULL, 0, fmt, ap) + 1;
    va_end(ap);
    char *line = malloc(size);
    va_start(ap, fmt);
    vsnprintf(line, size, fmt, ap);
    va_end(ap);
    while (texts->count > 0) {
        free(texts->copies[--texts->count]);
    }

    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID errField = (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;");
    jobject err = (*env)->GetStaticObjectField(env, system, errField);
    jclass stream = (*env)->GetObjectClass(env, err);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    jstring jline = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, err, println, jline);
    (*env)->DeleteLocalRef(env, jline);
    (*env)->DeleteLocalRef(env, stream);
    (*env)->DeleteLocalRef(env, err);
    (*env)->DeleteLocalRef(env, system);
    free(line);
}

/* Calls the private static GPMMonitor.name(String, String). */
static void callBack(JNIEnv *env, jclass monitor, const char *name, jstring a, jstring b) {
    jmethodID method = (*env)->GetStaticMethodID(env, monitor, name,
            "(Ljava/lang/String;Ljava/lang/String;)V");
    if (method != NULL) {
        (*env)->CallStaticVoidMethod(env, monitor, method, a, b);
    }
}

#define FN(name) JNICALL Java_com_bytedance_frameworks_gpm_GPMMonitor_##name
#define T(s) text(env, &texts, s)

JNIEXPORT void FN(cxxInit)(JNIEnv *env, jclass cls, jstring cacheDir) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxInit(cache_dir=%s)", T(cacheDir));
}

JNIEXPORT void FN(cxxSetSwitch)(JNIEnv *env, jclass cls, jboolean driverMetricsDisable,
        jboolean memStatEnabled, jboolean piracyStatEnabled, jboolean signalCatch) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxSetSwitch(driver_metrics_disable=%d, mem_stat_enabled=%d, "
            "piracy_stat_enabled=%d, signal_catch=%d)",
            driverMetricsDisable, memStatEnabled, piracyStatEnabled, signalCatch);
}

JNIEXPORT void FN(cxxSetInterval)(JNIEnv *env, jclass cls, jint driverMetricsInterval,
        jint piracyStatInterval, jint memStatInterval) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxSetInterval(driver_metrics_interval=%d, piracy_stat_interval=%d, "
            "mem_stat_interval=%d)", driverMetricsInterval, piracyStatInterval, memStatInterval);
}

JNIEXPORT void FN(cxxLogSceneStart)(JNIEnv *env, jclass cls, jstring type, jstring sceneId) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxLogSceneStart(type=%s, scene=%s)", T(type), T(sceneId));
    callBack(env, cls, "notifySceneStart", type, sceneId);
}

JNIEXPORT void FN(cxxLogSceneEnd)(JNIEnv *env, jclass cls, jstring type, jstring sceneId) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxLogSceneEnd(type=%s, scene=%s)", T(type), T(sceneId));
    callBack(env, cls, "notifySceneEnd", type, sceneId);
}

JNIEXPORT void FN(cxxLogGlobalInfoInt)(JNIEnv *env, jclass cls, jstring type, jstring key,
        jint value) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxLogGlobalInfoInt(type=%s, key=%s, value=%d)", T(type), T(key),
            value);
}

JNIEXPORT void FN(cxxLogGlobalInfoStr)(JNIEnv *env, jclass cls, jstring type, jstring key,
        jstring value) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxLogGlobalInfoStr(type=%s, key=%s, value=%s)", T(type), T(key),
            T(value));
}

JNIEXPORT void FN(cxxLogSceneInfoInt)(JNIEnv *env, jclass cls, jstring type, jstring sceneId,
        jstring key, jint value) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxLogSceneInfoInt(type=%s, scene=%s, key=%s, value=%d)", T(type),
            T(sceneId), T(key), value);
}

JNIEXPORT void FN(cxxLogSceneInfoStr)(JNIEnv *env, jclass cls, jstring type, jstring sceneId,
        jstring key, jstring value) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxLogSceneInfoStr(type=%s, scene=%s, key=%s, value=%s)", T(type),
            T(sceneId), T(key), T(value));
}

JNIEXPORT void FN(cxxLogMemoryUsage)(JNIEnv *env, jclass cls) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxLogMemoryUsage()");
}

JNIEXPORT void FN(cxxLogSceneReport)(JNIEnv *env, jclass cls, jstring type, jstring sceneId,
        jstring jsonReport) {
    Texts texts = {{0}, 0};
    say(env, &texts, "gpm: cxxLogSceneReport(type=%s, scene=%s, json=%s)", T(type), T(sceneId),
            T(jsonReport));
    callBack(env, cls, "uploadReport", sceneId, jsonReport);
}

/* Stand-in for the native game engine (not part of this project): implements every `external fun` of the Kotlin
 * files. Each call is appended, in order, as one line to the file named by the system property "engine.log" (when
 * set); isCheatsOn answers "engine.cheats" == "true" (off unless set). */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static int property(JNIEnv *env, const char *name, char *out, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
    if (value == NULL) return 0;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 1;
}

static void record(JNIEnv *env, const char *call, jstring a, jstring b, jstring c, const char *numbers) {
    char path[4096];
    if (!property(env, "engine.log", path, sizeof path)) return;
    FILE *log = fopen(path, "a");
    if (log == NULL) return;
    fprintf(log, "%s%s", call, numbers);
    jstring args[] = {a, b, c};
    for (int i = 0; i < 3; i++) {
        if (args[i] == NULL) continue;
        const char *chars = (*env)->GetStringUTFChars(env, args[i], NULL);
        fprintf(log, " %s", chars);
        (*env)->ReleaseStringUTFChars(env, args[i], chars);
    }
    fputc('\n', log);
    fclose(log);
}

JNIEXPORT void JNICALL Java_com_quanevo_bfg_placeholder_server_AndroidServerHelper_00024Companion_onRequestError(
        JNIEnv *env, jobject self, jlong callbackAddr, jstring message) {
    char numbers[32];
    snprintf(numbers, sizeof numbers, " %lld", (long long)callbackAddr);
    record(env, "onRequestError", message, NULL, NULL, numbers);
}

JNIEXPORT void JNICALL Java_com_quanevo_bfg_placeholder_server_AndroidServerHelper_00024Companion_onRequestComplete(
        JNIEnv *env, jobject self, jlong callbackAddr, jstring response) {
    char numbers[32];
    snprintf(numbers, sizeof numbers, " %lld", (long long)callbackAddr);
    record(env, "onRequestComplete", response, NULL, NULL, numbers);
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_onRegistrationCallback(
        JNIEnv *env, jobject self, jint signInType, jboolean hasEmailConsent) {
    char numbers[32];
    snprintf(numbers, sizeof numbers, " %d %s", (int)signInType, hasEmailConsent ? "true" : "false");
    record(env, "onRegistrationCallback", NULL, NULL, NULL, numbers);
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_onLoginCallback(JNIEnv *env, jobject self) {
    record(env, "onLoginCallback", NULL, NULL, NULL, "");
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_DCActivity_onDominiClubClosedCallback(JNIEnv *env, jobject self) {
    record(env, "onDominiClubClosedCallback", NULL, NULL, NULL, "");
}

JNIEXPORT jboolean JNICALL Java_com_quanevo_dominiclub_DCActivity_isCheatsOn(JNIEnv *env, jobject self) {
    char value[16];
    record(env, "isCheatsOn", NULL, NULL, NULL, "");
    return property(env, "engine.cheats", value, sizeof value) && strcmp(value, "true") == 0;
}

JNIEXPORT void JNICALL Java_com_quanevo_dominiclub_InviteEvent_00024Companion_onSendEventOnce(
        JNIEnv *env, jobject self, jstring uniqueKey, jstring eventName, jstring json) {
    record(env, "onSendEventOnce", uniqueKey, eventName, json, "");
}

/* Stand-in for the native game library libgame.so (the game's C++ side on Cocos2d-x): the three natives that
   MainGame declares print what the Java side hands them; the last line printed is also kept in the system
   property "libgame.last" so tests can read it. */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *line) {
    printf("%s\n", line);
    fflush(stdout);
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID set = (*env)->GetStaticMethodID(env, sys, "setProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    (*env)->CallStaticObjectMethod(env, sys, set, (*env)->NewStringUTF(env, "libgame.last"),
                                   (*env)->NewStringUTF(env, line));
}

static void call(JNIEnv *env, const char *name, int hasType, jint type, jstring s) {
    const char *text = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    char line[4096];
    if (!hasType) snprintf(line, sizeof line, "%s(%s)", name, text ? text : "null");
    else snprintf(line, sizeof line, "%s(%d, %s)", name, (int) type, text ? text : "null");
    if (text) (*env)->ReleaseStringUTFChars(env, s, text);
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_sea3_MainGame_J2CLoginBack(JNIEnv *env, jclass cls, jstring s) {
    call(env, "J2CLoginBack", 0, 0, s);
}

JNIEXPORT void JNICALL Java_com_weltador_slg01_sea3_MainGame_J2CPayBack(JNIEnv *env, jclass cls, jstring s) {
    call(env, "J2CPayBack", 0, 0, s);
}

/* Answers with the text it was given ("" for null). */
JNIEXPORT jstring JNICALL Java_com_weltador_slg01_sea3_MainGame_J2CGetStringByType(JNIEnv *env, jclass cls,
                                                                                   jint type, jstring s) {
    call(env, "J2CGetStringByType", 1, type, s);
    return s ? s : (*env)->NewStringUTF(env, "");
}

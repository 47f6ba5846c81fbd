/*
 * Stand-in for the native OS login libraries, which are not had here: PAM (libMxPAMAuthRealm, loaded by
 * com.hp.mx.security.UnixLoginManager) and NTLM (ssplogon, loaded by NtlmLoginManager). It checks the user and
 * password against the file that the system property mx.login.passwd names, one "user:password" a line
 * ("domain\user:password" for NTLM). Build it under the name the login manager loads, e.g.
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libMxPAMAuthRealm.so MxOsLogin.c
 * and run the server with -Djava.library.path=<its folder> -Dmx.login.passwd=<file>.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const char *chars(JNIEnv *env, jstring s)
{
    return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

/* 1 when the file of mx.login.passwd holds the line [domain\]user:password */
static int check(JNIEnv *env, jstring domain, jstring user, jstring password)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring name = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "mx.login.passwd"));
    const char *file = chars(env, name), *d = chars(env, domain), *u = chars(env, user), *p = chars(env, password);
    int ok = 0;
    if (file != NULL && u != NULL && p != NULL) {
        size_t n = strlen(u) + strlen(p) + (d ? strlen(d) + 1 : 0) + 2;
        char *entry = malloc(n), line[4096];
        snprintf(entry, n, "%s%s%s:%s", d ? d : "", d ? "\\" : "", u, p);
        FILE *f = fopen(file, "r");
        while (f != NULL && !ok && fgets(line, sizeof line, f) != NULL) {
            line[strcspn(line, "\r\n")] = 0;
            ok = strcmp(line, entry) == 0;
        }
        if (f != NULL) fclose(f);
        free(entry);
    }
    if (file) (*env)->ReleaseStringUTFChars(env, name, file);
    if (d) (*env)->ReleaseStringUTFChars(env, domain, d);
    if (u) (*env)->ReleaseStringUTFChars(env, user, u);
    if (p) (*env)->ReleaseStringUTFChars(env, password, p);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_hp_mx_security_UnixLoginManager_OSNativeAuthentication
    (JNIEnv *env, jclass cls, jstring user, jstring password)
{
    return check(env, NULL, user, password) ? JNI_TRUE : JNI_FALSE;
}

/* 0 on success, as the NTLM logon call answers; 1 otherwise */
JNIEXPORT jint JNICALL Java_com_hp_mx_security_NtlmLoginManager_ntlmLoginUser
    (JNIEnv *env, jobject self, jstring domain, jstring user, jstring password)
{
    return check(env, domain, user, password) ? 0 : 1;
}

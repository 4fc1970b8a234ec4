/*
 * Stand-in for the app's native library `keys` (libkeys.so), which BaseActivity loads and whose
 * getters give the server addresses, the AES settings and storage keys. This one reads each value
 * from the environment, with defaults that point at the server stand-in on this machine's loopback:
 * port from the Java system property riims.port (set by tests that start the stand-in on a free port),
 * else the environment variable RIIMS_PORT, else 8765. It holds no face licence key: getFaceRegKey gives RIIMS_FACE_KEY
 * or an empty string, which the FSDK stand-in refuses like any other key.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name, const char *fallback) {
    const char *value = getenv(name);
    return (*env)->NewStringUTF(env, value != NULL ? value : fallback);
}

static jstring server_url(JNIEnv *env, const char *name, const char *path) {
    const char *value = getenv(name);
    char url[256];
    char port[16];
    if (value != NULL) {
        return (*env)->NewStringUTF(env, value);
    }
    const char *env_port = getenv("RIIMS_PORT");
    snprintf(port, sizeof port, "%s", env_port != NULL ? env_port : "8765");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                       "(Ljava/lang/String;)Ljava/lang/String;");
    jstring property = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property,
                                                                (*env)->NewStringUTF(env, "riims.port"));
    if (property != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, property, NULL);
        snprintf(port, sizeof port, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, property, chars);
    }
    snprintf(url, sizeof url, "http://127.0.0.1:%s/%s", port, path);
    return (*env)->NewStringUTF(env, url);
}

#define GETTER(method) JNIEXPORT jstring JNICALL \
    Java_com_calralio_riims_Network_1Utills_BaseActivity_##method(JNIEnv *env, jobject self)

GETTER(getBaseUrl) { return server_url(env, "RIIMS_BASE_URL", ""); }
GETTER(getAndhraBaseUrl) { return server_url(env, "RIIMS_CONFIG_URL", "config/"); }
GETTER(getHelpUrl) { return server_url(env, "RIIMS_HELP_URL", "pages/help"); }
GETTER(getFaceRegKey) { return setting(env, "RIIMS_FACE_KEY", ""); }
GETTER(getAlgorithmName) { return setting(env, "RIIMS_AES_ALGORITHM", "AES/CBC/PKCS5Padding"); }
GETTER(getAlgorithmSecretKey) { return setting(env, "RIIMS_AES_KEY", "riims-local-key1"); }
GETTER(getAlgorithmIVKey) { return setting(env, "RIIMS_AES_IV", "riims-local-iv-1"); }
GETTER(getSDCAccessKey) { return setting(env, "RIIMS_STORE_ACCESS_KEY", "riims-store"); }
GETTER(getSDCSecretKey) { return setting(env, "RIIMS_STORE_SECRET_KEY", "riims-store-secret"); }
GETTER(getSDCRegion) { return setting(env, "RIIMS_STORE_REGION", "local"); }

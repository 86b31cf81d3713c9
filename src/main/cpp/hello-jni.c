#include <jni.h>

/* The server address and the downloaded files' key are build settings (pom.xml properties). */
#ifndef SERVER_URL
#define SERVER_URL "http://localhost:18080/"
#endif
#ifndef FILE_KEY
#define FILE_KEY "wlp4keys"
#endif

JNIEXPORT jstring JNICALL
Java_com_renlerel_videolivewallpaper_App_url(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return (*env)->NewStringUTF(env, SERVER_URL);
}

JNIEXPORT jstring JNICALL
Java_com_renlerel_videolivewallpaper_App_ekey(JNIEnv *env, jclass clazz)
{
    (void) clazz;
    return (*env)->NewStringUTF(env, FILE_KEY);
}

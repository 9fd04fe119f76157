/*
 * Stand-in for the game's native side (libmcsd.so), which is not here. The login calls log their
 * arguments with android.util.Log (tag "mcsd"); nativeScreenShot writes a blank (white) w x h
 * image, in the binary PPM format, at the given path.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void log_line(JNIEnv *env, const char *text)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "mcsd");
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
}

/* Appends the string's text, or "null", to buf, then a separator. */
static void append(JNIEnv *env, char *buf, size_t size, jstring s, const char *sep)
{
	const char *text = s? (*env)->GetStringUTFChars(env, s, NULL): "null";
	strncat(buf, text, size - strlen(buf) - 1);
	strncat(buf, sep, size - strlen(buf) - 1);
	if (s) {
		(*env)->ReleaseStringUTFChars(env, s, text);
	}
}

JNIEXPORT void JNICALL Java_com_dalralor_mczxn_MCSD_setExtendInfo(JNIEnv *env, jclass cls, jstring serverListUrl)
{
	char buf[1024] = "setExtendInfo ";
	append(env, buf, sizeof buf, serverListUrl, "");
	log_line(env, buf);
}

JNIEXPORT void JNICALL Java_com_dalralor_mczxn_MCSD_nativeLogin(JNIEnv *env, jclass cls, jstring userName,
		jstring timeStamp, jstring key, jint unzipTime, jstring phoneInfo, jstring version, jstring serverId)
{
	char buf[2048] = "nativeLogin ";
	char number[16];
	append(env, buf, sizeof buf, userName, ",");
	append(env, buf, sizeof buf, timeStamp, ",");
	append(env, buf, sizeof buf, key, ",");
	snprintf(number, sizeof number, "%d,", (int) unzipTime);
	strncat(buf, number, sizeof buf - strlen(buf) - 1);
	append(env, buf, sizeof buf, phoneInfo, ",");
	append(env, buf, sizeof buf, version, ",");
	append(env, buf, sizeof buf, serverId, "");
	log_line(env, buf);
}

JNIEXPORT jboolean JNICALL Java_com_dalralor_mczxn_MCSD_nativeScreenShot(JNIEnv *env, jclass cls, jstring savePath,
		jint left, jint top, jint w, jint h)
{
	const char *path = (*env)->GetStringUTFChars(env, savePath, NULL);
	FILE *f = fopen(path, "wb");
	int ok = f != NULL && w > 0 && h > 0;
	long i;
	(*env)->ReleaseStringUTFChars(env, savePath, path);
	if (f == NULL) {
		return JNI_FALSE;
	}
	if (ok) {
		fprintf(f, "P6\n%d %d\n255\n", (int) w, (int) h);
		for (i = 0; i < 3L * w * h; i++) {
			fputc(255, f);
		}
	}
	ok = fclose(f) == 0 && ok;
	return ok? JNI_TRUE: JNI_FALSE;
}

/*
 * Stand-in for the native game engine (libgame.so). It implements the native methods that the
 * Java side declares and prints each call with its arguments, so a run shows what reached the
 * engine. It does no game logic and no rendering.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

#define ENGINE "[engine] "

/* Each call is printed to stdout and, where RCAT_ENGINE_LOG names a file, appended to it. */
static FILE *log_file(void)
{
	static FILE *file;
	static int opened;
	if (!opened) {
		const char *path = getenv("RCAT_ENGINE_LOG");
		opened = 1;
		file = path ? fopen(path, "a") : NULL;
	}
	return file;
}

static void out(const char *format, ...)
{
	va_list args;
	FILE *file = log_file();
	va_start(args, format);
	vprintf(format, args);
	va_end(args);
	if (file) {
		va_start(args, format);
		vfprintf(file, format, args);
		va_end(args);
	}
}

static void out_bytes(const void *bytes, size_t length)
{
	FILE *file = log_file();
	fwrite(bytes, 1, length, stdout);
	if (file)
		fwrite(bytes, 1, length, file);
}

static void print_string(JNIEnv *env, const char *name, jstring value)
{
	const char *chars = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	out(" %s=%s", name, chars ? chars : "null");
	if (chars)
		(*env)->ReleaseStringUTFChars(env, value, chars);
}

static void end_line(void)
{
	FILE *file = log_file();
	out("\n");
	fflush(stdout);
	if (file)
		fflush(file);
}

/* RCatGameActivity */
JNIEXPORT jstring JNICALL
Java_com_renvelio_engine_RCatGameActivity_nativeGetRelativeUserResourcePath(JNIEnv *env, jclass cls)
{
	out(ENGINE "nativeGetRelativeUserResourcePath");
	end_line();
	return (*env)->NewStringUTF(env, "user");
}

/* RCatLocalization: the engine's string table is not here, so a key stands for its text. */
JNIEXPORT jstring JNICALL
Java_com_renvelio_engine_RCatLocalization_nativeGetStringLocalized(JNIEnv *env, jclass cls, jstring key)
{
	out(ENGINE "nativeGetStringLocalized");
	print_string(env, "key", key);
	end_line();
	return key;
}

/* RCatHttpHelper */
JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatHttpHelper_nativeRetrieveResponseData(JNIEnv *env, jclass cls, jint requestId,
		jint responseCode, jboolean isSyncRequest, jint dataLength, jbyteArray responseData)
{
	jsize length = responseData ? (*env)->GetArrayLength(env, responseData) : 0;
	out(ENGINE "nativeRetrieveResponseData requestId=%d responseCode=%d isSyncRequest=%d dataLength=%d data=",
			requestId, responseCode, isSyncRequest, dataLength);
	if (responseData) {
		jbyte *bytes = (*env)->GetByteArrayElements(env, responseData, NULL);
		out_bytes(bytes, length);
		(*env)->ReleaseByteArrayElements(env, responseData, bytes, JNI_ABORT);
	} else {
		out("null");
	}
	end_line();
}

JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatHttpHelper_nativeRetrieveResponseError(JNIEnv *env, jclass cls, jint requestId,
		jint responseCode, jboolean isSyncRequest, jstring error)
{
	out(ENGINE "nativeRetrieveResponseError requestId=%d responseCode=%d isSyncRequest=%d",
			requestId, responseCode, isSyncRequest);
	print_string(env, "error", error);
	end_line();
}

/* RCatIAPHelper */
JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatIAPHelper_nativeBuyProductOnCancelled(JNIEnv *env, jclass cls, jstring productId,
		jboolean userCancelled, jstring errorMessage)
{
	out(ENGINE "nativeBuyProductOnCancelled");
	print_string(env, "productId", productId);
	out(" userCancelled=%d", userCancelled);
	print_string(env, "errorMessage", errorMessage);
	end_line();
}

JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatIAPHelper_nativeBuyProductOnComplete(JNIEnv *env, jclass cls, jstring productId)
{
	out(ENGINE "nativeBuyProductOnComplete");
	print_string(env, "productId", productId);
	end_line();
}

JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatIAPHelper_nativeUpdateProductDataOnComplete(JNIEnv *env, jclass cls)
{
	out(ENGINE "nativeUpdateProductDataOnComplete");
	end_line();
}

JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatIAPHelper_nativeUpdateProductDataOnFailed(JNIEnv *env, jclass cls, jstring errorMessage)
{
	out(ENGINE "nativeUpdateProductDataOnFailed");
	print_string(env, "errorMessage", errorMessage);
	end_line();
}

/* RCatInputDialogHelper */
JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatInputDialogHelper_nativeOnEnteredText(JNIEnv *env, jclass cls, jstring enteredText)
{
	out(ENGINE "nativeOnEnteredText");
	print_string(env, "enteredText", enteredText);
	end_line();
}

/* RCatTapJoyHelper */
JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatTapJoyHelper_nativeSpendOnComplete(JNIEnv *env, jclass cls, jint point)
{
	out(ENGINE "nativeSpendOnComplete point=%d", point);
	end_line();
}

JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatTapJoyHelper_nativeUpdateOnComplete(JNIEnv *env, jclass cls, jint point)
{
	out(ENGINE "nativeUpdateOnComplete point=%d", point);
	end_line();
}

JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatTapJoyHelper_nativeOnFailed(JNIEnv *env, jclass cls, jstring error)
{
	out(ENGINE "nativeOnFailed");
	print_string(env, "error", error);
	end_line();
}

/* RCatAccelerometer */
JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatAccelerometer_nativeOnSensorChanged(JNIEnv *env, jclass cls, jfloat x, jfloat y,
		jfloat z, jlong timestamp)
{
	out(ENGINE "nativeOnSensorChanged x=%g y=%g z=%g timestamp=%lld", x, y, z, (long long) timestamp);
	end_line();
}

/* RCatRenderer: the GL thread's surface events and frames */
JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatRenderer_nativeOnSurfaceCreated(JNIEnv *env, jclass cls)
{
	out(ENGINE "nativeOnSurfaceCreated");
	end_line();
}

JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatRenderer_nativeOnSurfaceChanged(JNIEnv *env, jclass cls, jint width, jint height)
{
	out(ENGINE "nativeOnSurfaceChanged width=%d height=%d", width, height);
	end_line();
}

/* Frames come many times a second: only the first is printed. */
JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatRenderer_nativeOnDrawFrame(JNIEnv *env, jclass cls)
{
	static int printed;
	if (!printed) {
		printed = 1;
		out(ENGINE "nativeOnDrawFrame (first frame)");
		end_line();
	}
}

/* RCatGLSurfaceView: the activity starts and stops */
JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatGLSurfaceView_nativeOnStart(JNIEnv *env, jclass cls)
{
	out(ENGINE "nativeOnStart");
	end_line();
}

JNIEXPORT void JNICALL
Java_com_renvelio_engine_RCatGLSurfaceView_nativeOnStop(JNIEnv *env, jclass cls)
{
	out(ENGINE "nativeOnStop");
	end_line();
}

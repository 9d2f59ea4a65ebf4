/*
 * Stand-in for the app's native video libraries (a renderer that can't be had here): libtutorial02
 * with the natives that MainFreeView (live view) and MainFileFreeView (recorded-file playback) call.
 * It decodes nothing: each frame fills the given Bitmap with one plain colour. The other five
 * libraries (avutil-54, avcodec-56, avformat-56, swresample-1, swscale-3) are built empty.
 */
#include <jni.h>
#include <time.h>

static int width = 1280, height = 720;

static jint naInit(JNIEnv *env, jclass cls, jstring w, jstring h, jstring path, jint info) {
	return 0;
}

static jintArray naGetVideoRes(JNIEnv *env, jclass cls) {
	jint res[2] = { width, height };
	jintArray out = (*env)->NewIntArray(env, 2);
	(*env)->SetIntArrayRegion(env, out, 0, 2, res);
	return out;
}

static jint naSetup(JNIEnv *env, jclass cls, jint w, jint h) {
	width = w;
	height = h;
	return 0;
}

/* one plain colour per frame, at about 25 frames a second */
static jint renderFrame(JNIEnv *env, jclass cls, jobject bitmap) {
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	jmethodID eraseColor = (*env)->GetMethodID(env, bitmapClass, "eraseColor", "(I)V");
	(*env)->CallVoidMethod(env, bitmap, eraseColor, (jint) 0xFF204080);
	struct timespec pause = { 0, 40 * 1000000L };
	nanosleep(&pause, NULL);
	return 0;
}

static void naStop(JNIEnv *env, jclass cls) {
}

#define NATIVES(cls) \
	JNIEXPORT jint JNICALL Java_com_lanlevex_##cls##_naInit(JNIEnv *e, jclass c, jstring w, jstring h, jstring p, jint i) { return naInit(e, c, w, h, p, i); } \
	JNIEXPORT jintArray JNICALL Java_com_lanlevex_##cls##_naGetVideoRes(JNIEnv *e, jclass c) { return naGetVideoRes(e, c); } \
	JNIEXPORT jint JNICALL Java_com_lanlevex_##cls##_naSetup(JNIEnv *e, jclass c, jint w, jint h) { return naSetup(e, c, w, h); } \
	JNIEXPORT jint JNICALL Java_com_lanlevex_##cls##_renderFrame(JNIEnv *e, jclass c, jobject b) { return renderFrame(e, c, b); } \
	JNIEXPORT void JNICALL Java_com_lanlevex_##cls##_naStop(JNIEnv *e, jclass c) { naStop(e, c); }

NATIVES(MainFreeView)
NATIVES(MainFileFreeView)

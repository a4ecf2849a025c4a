/*
 * Stand-in for the game's native engine (C++, not in this repository): the shared library that
 * GameActivity loads. Each native method of the Java layer logs "Class.method(arg, ...)" through
 * android.util.Log with tag "Engine" and returns a plain default (0, false or null).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	char *buf;
	size_t len;
	size_t cap;
	int args;
} Msg;

static void m_put(Msg *m, const char *s) {
	size_t n = strlen(s);
	if (m->len + n + 1 > m->cap) {
		m->cap = (m->len + n + 1) * 2;
		m->buf = realloc(m->buf, m->cap);
	}
	memcpy(m->buf + m->len, s, n + 1);
	m->len += n;
}

static void m_sep(Msg *m) {
	if (m->args++ > 0) {
		m_put(m, ", ");
	}
}

static void m_begin(Msg *m, const char *name) {
	m->buf = NULL;
	m->len = m->cap = 0;
	m->args = 0;
	m_put(m, name);
	m_put(m, "(");
}

static void m_str(JNIEnv *env, Msg *m, jstring s) {
	m_sep(m);
	if (s == NULL) {
		m_put(m, "null");
		return;
	}
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	m_put(m, c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void m_obj(JNIEnv *env, Msg *m, jobject o) {
	jclass string = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring s = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, o);
	m_str(env, m, s);
	(*env)->DeleteLocalRef(env, s);
	(*env)->DeleteLocalRef(env, string);
}

static void m_int(Msg *m, jlong v) {
	char b[32];
	snprintf(b, sizeof b, "%lld", (long long) v);
	m_sep(m);
	m_put(m, b);
}

static void m_long(Msg *m, jlong v) {
	m_int(m, v);
}

static void m_double(Msg *m, jdouble v) {
	char b[64];
	snprintf(b, sizeof b, "%g", v);
	m_sep(m);
	m_put(m, b);
}

static void m_bool(Msg *m, jboolean v) {
	m_sep(m);
	m_put(m, v ? "true" : "false");
}

static void m_end(JNIEnv *env, Msg *m) {
	m_put(m, ")");
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "Engine");
	jstring text = (*env)->NewStringUTF(env, m->buf);
	(*env)->CallStaticIntMethod(env, log, i, tag, text);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, log);
	free(m->buf);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_AiShift_AiShiftInterface_initJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "AiShiftInterface.initJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_AiShift_AiShiftInterface_releaseJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "AiShiftInterface.releaseJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_GamePlatformExt_StaticGameHelper_nativeLoginEnd(JNIEnv *env, jobject self, jstring result) {
	Msg m;
	m_begin(&m, "StaticGameHelper.nativeLoginEnd");
	m_str(env, &m, result);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_GamePlatformExt_StaticGameHelper_nativeLogoutEnd(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "StaticGameHelper.nativeLogoutEnd");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_GamePlatformExt_StaticGameHelper_nativeChargeEnd(JNIEnv *env, jobject self, jstring result) {
	Msg m;
	m_begin(&m, "StaticGameHelper.nativeChargeEnd");
	m_str(env, &m, result);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_GamePlatformExt_StaticGameHelper_nativeShareEnd(JNIEnv *env, jobject self, jobject result) {
	Msg m;
	m_begin(&m, "StaticGameHelper.nativeShareEnd");
	m_obj(env, &m, result);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_GamePlatformExt_StaticGameHelper_nativeSetConfigure(JNIEnv *env, jobject self, jstring key, jstring value) {
	Msg m;
	m_begin(&m, "StaticGameHelper.nativeSetConfigure");
	m_str(env, &m, key);
	m_str(env, &m, value);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_GamePlatformExt_StaticGameHelper_nativeSetAchievementsupport(JNIEnv *env, jobject self, jint report_flag) {
	Msg m;
	m_begin(&m, "StaticGameHelper.nativeSetAchievementsupport");
	m_int(&m, report_flag);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_GamePlatformExt_StaticGameHelper_nativeSetLeaderBoardsupport(JNIEnv *env, jobject self, jint report_flag) {
	Msg m;
	m_begin(&m, "StaticGameHelper.nativeSetLeaderBoardsupport");
	m_int(&m, report_flag);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_GamePlatformExt_StaticGameHelper_nativeSetProductPrice(JNIEnv *env, jobject self, jstring result) {
	Msg m;
	m_begin(&m, "StaticGameHelper.nativeSetProductPrice");
	m_str(env, &m, result);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_bugly_BuglyInterface_initJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "BuglyInterface.initJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_bugly_BuglyInterface_releaseJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "BuglyInterface.releaseJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_common_CommonUtils_onCustomEngineEvent(JNIEnv *env, jobject self, jstring event, jstring data) {
	Msg m;
	m_begin(&m, "CommonUtils.onCustomEngineEvent");
	m_str(env, &m, event);
	m_str(env, &m, data);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_initGL(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "GL2JNILib.initGL");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_getViewSettings(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "GL2JNILib.getViewSettings");
	m_end(env, &m);
}

JNIEXPORT jint JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_getNumExtraContext(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "GL2JNILib.getNumExtraContext");
	m_end(env, &m);
	return 0;
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_setNumExtraContext(JNIEnv *env, jobject self, jint num) {
	Msg m;
	m_begin(&m, "GL2JNILib.setNumExtraContext");
	m_int(&m, num);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_stateChanged(JNIEnv *env, jobject self, jboolean created) {
	Msg m;
	m_begin(&m, "GL2JNILib.stateChanged");
	m_bool(&m, created);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_step(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "GL2JNILib.step");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_resize(JNIEnv *env, jobject self, jint width, jint height) {
	Msg m;
	m_begin(&m, "GL2JNILib.resize");
	m_int(&m, width);
	m_int(&m, height);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_gl_GL2JNILib_touchEvent(JNIEnv *env, jobject self, jint state, jint x, jint y, jint id) {
	Msg m;
	m_begin(&m, "GL2JNILib.touchEvent");
	m_int(&m, state);
	m_int(&m, x);
	m_int(&m, y);
	m_int(&m, id);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniLuaLError(JNIEnv *env, jobject self, jstring log) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.jniLuaLError");
	m_str(env, &m, log);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaProgressCallback(JNIEnv *env, jobject self, jfloat percent, jobject data) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.jniCallLuaProgressCallback");
	m_double(&m, percent);
	m_obj(env, &m, data);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaJsonCallback(JNIEnv *env, jobject self, jint code, jstring body) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.jniCallLuaJsonCallback");
	m_int(&m, code);
	m_str(env, &m, body);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaTextCallback(JNIEnv *env, jobject self, jint code, jstring body) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.jniCallLuaTextCallback");
	m_int(&m, code);
	m_str(env, &m, body);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaBinaryCallback(JNIEnv *env, jobject self, jint code, jobject data) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.jniCallLuaBinaryCallback");
	m_int(&m, code);
	m_obj(env, &m, data);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaDownloadCallback(JNIEnv *env, jobject self, jint code, jstring path) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.jniCallLuaDownloadCallback");
	m_int(&m, code);
	m_str(env, &m, path);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaAuthCallback(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.jniCallLuaAuthCallback");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_jniCallLuaErrorCallback(JNIEnv *env, jobject self, jint code, jstring body) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.jniCallLuaErrorCallback");
	m_int(&m, code);
	m_str(env, &m, body);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_initJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.initJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_releaseJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.releaseJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_network_ExtHttpConnection_UploadCallBackJNI(JNIEnv *env, jobject self, jstring response) {
	Msg m;
	m_begin(&m, "ExtHttpConnection.UploadCallBackJNI");
	m_str(env, &m, response);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_notification_NotificationUtils_initJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "NotificationUtils.initJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_notification_NotificationUtils_releaseJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "NotificationUtils.releaseJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_store_StoreUtils_getSecureNonce(JNIEnv *env, jobject self, jboolean isSuccess) {
	Msg m;
	m_begin(&m, "StoreUtils.getSecureNonce");
	m_bool(&m, isSuccess);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_store_StoreUtils_verifyPurchase(JNIEnv *env, jobject self, jstring signedData, jstring signature, jstring purchaseToken) {
	Msg m;
	m_begin(&m, "StoreUtils.verifyPurchase");
	m_str(env, &m, signedData);
	m_str(env, &m, signature);
	m_str(env, &m, purchaseToken);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_store_StoreUtils_transactionFailed(JNIEnv *env, jobject self, jboolean isError) {
	Msg m;
	m_begin(&m, "StoreUtils.transactionFailed");
	m_bool(&m, isError);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_store_StoreUtils_initJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "StoreUtils.initJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_store_StoreUtils_releaseJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "StoreUtils.releaseJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_video_VideoEngine_initJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "VideoEngine.initJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_engine_utils_video_VideoEngine_releaseJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "VideoEngine.releaseJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_facebook_FacebookInterface_handleFacebookResult(JNIEnv *env, jobject self, jstring action, jint errCode, jobject result) {
	Msg m;
	m_begin(&m, "FacebookInterface.handleFacebookResult");
	m_str(env, &m, action);
	m_int(&m, errCode);
	m_obj(env, &m, result);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_facebook_FacebookInterface_initJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "FacebookInterface.initJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_facebook_FacebookInterface_releaseJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "FacebookInterface.releaseJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_firebase_FirebaseInterface_onPhoneNumberAuthResult(JNIEnv *env, jobject self, jboolean loginSuccess, jstring reason, jstring userId, jstring loginToken) {
	Msg m;
	m_begin(&m, "FirebaseInterface.onPhoneNumberAuthResult");
	m_bool(&m, loginSuccess);
	m_str(env, &m, reason);
	m_str(env, &m, userId);
	m_str(env, &m, loginToken);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_googleplay_GooglePlayInterface_handleSignInResult(JNIEnv *env, jobject self, jstring accountId, jstring idToken, jstring email) {
	Msg m;
	m_begin(&m, "GooglePlayInterface.handleSignInResult");
	m_str(env, &m, accountId);
	m_str(env, &m, idToken);
	m_str(env, &m, email);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_googleplay_GooglePlayInterface_initJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "GooglePlayInterface.initJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_googleplay_GooglePlayInterface_releaseJNI(JNIEnv *env, jobject self) {
	Msg m;
	m_begin(&m, "GooglePlayInterface.releaseJNI");
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_store_billing_google_GooglePayApi_InitCallback(JNIEnv *env, jobject self, jboolean isSuccess, jstring responseMessage) {
	Msg m;
	m_begin(&m, "GooglePayApi.InitCallback");
	m_bool(&m, isSuccess);
	m_str(env, &m, responseMessage);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_store_billing_google_GooglePayApi_GetProductListCallback(JNIEnv *env, jobject self, jboolean isSuccess, jstring responseMessage, jstring prodList) {
	Msg m;
	m_begin(&m, "GooglePayApi.GetProductListCallback");
	m_bool(&m, isSuccess);
	m_str(env, &m, responseMessage);
	m_str(env, &m, prodList);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_store_billing_google_GooglePayApi_BuyCallback(JNIEnv *env, jobject self, jboolean isSuccess, jstring responseMessage, jstring details, jstring signature) {
	Msg m;
	m_begin(&m, "GooglePayApi.BuyCallback");
	m_bool(&m, isSuccess);
	m_str(env, &m, responseMessage);
	m_str(env, &m, details);
	m_str(env, &m, signature);
	m_end(env, &m);
}

JNIEXPORT void JNICALL Java_com_minelor_store_billing_wechat_WechatIabService_handlePurchaseResult(JNIEnv *env, jobject self, jint result, jstring requestId, jstring extData) {
	Msg m;
	m_begin(&m, "WechatIabService.handlePurchaseResult");
	m_int(&m, result);
	m_str(env, &m, requestId);
	m_str(env, &m, extData);
	m_end(env, &m);
}

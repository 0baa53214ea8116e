/*
 * libAppCollapse: native crash capture for com.meldatra.cn.plugin.AppCollapse.
 * NDKCollapseInit installs handlers for the fatal signals; a handler calls the static
 * AppCollapse.onNativeCollapse(), then restores the previous handler and raises the signal again.
 */
#include <jni.h>
#include <signal.h>
#include <string.h>

static const int collapseSignals[] = { SIGSEGV, SIGABRT, SIGBUS, SIGFPE, SIGILL };
#define COLLAPSE_SIGNAL_COUNT (sizeof(collapseSignals) / sizeof(collapseSignals[0]))

static JavaVM *javaVM = NULL;
static jclass appCollapseClass = NULL;
static struct sigaction previousActions[COLLAPSE_SIGNAL_COUNT];

static void restorePreviousHandlers(void) {
    for (size_t i = 0; i < COLLAPSE_SIGNAL_COUNT; i++) {
        sigaction(collapseSignals[i], &previousActions[i], NULL);
    }
}

static void onCollapseSignal(int signal, siginfo_t *info, void *context) {
    JNIEnv *env = NULL;
    int attached = 0;
    (void) info;
    (void) context;
    restorePreviousHandlers();
    if (javaVM != NULL && (*javaVM)->GetEnv(javaVM, (void **) &env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        attached = (*javaVM)->AttachCurrentThread(javaVM, (void **) &env, NULL) == JNI_OK;
        if (!attached) {
            env = NULL;
        }
    }
    if (env != NULL) {
        jmethodID onNativeCollapse = (*env)->GetStaticMethodID(env, appCollapseClass, "onNativeCollapse", "()V");
        if (onNativeCollapse != NULL) {
            (*env)->CallStaticVoidMethod(env, appCollapseClass, onNativeCollapse);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        }
        if (attached) {
            (*javaVM)->DetachCurrentThread(javaVM);
        }
    }
    raise(signal);
}

JNIEXPORT void JNICALL Java_com_meldatra_cn_plugin_AppCollapse_NDKCollapseInit(JNIEnv *env, jobject thiz) {
    struct sigaction action;
    (*env)->GetJavaVM(env, &javaVM);
    if (appCollapseClass == NULL) {
        appCollapseClass = (jclass) (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    }
    memset(&action, 0, sizeof(action));
    sigemptyset(&action.sa_mask);
    action.sa_sigaction = onCollapseSignal;
    action.sa_flags = SA_SIGINFO | SA_ONSTACK;
    for (size_t i = 0; i < COLLAPSE_SIGNAL_COUNT; i++) {
        struct sigaction previous;
        sigaction(collapseSignals[i], &action, &previous);
        /* a repeated init keeps the handler that was there before the first */
        if (previous.sa_sigaction != onCollapseSignal) {
            previousActions[i] = previous;
        }
    }
}

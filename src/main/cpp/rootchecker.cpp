// Root's native probes. A command that cannot run reads as false.
#include <jni.h>

#include <cstdio>
#include <cstring>
#include <fstream>
#include <string>
#include <sys/stat.h>

static std::string toString(JNIEnv *env, jstring value) {
    const char *chars = env->GetStringUTFChars(value, nullptr);
    std::string result(chars);
    env->ReleaseStringUTFChars(value, chars);
    return result;
}

// Runs command in the shell, through su -c when su is set; true when a line of its output
// holds text (at the line's start when atStart is set).
static jboolean outputHas(std::string command, jboolean su, const char *text, bool atStart) {
    if (su) {
        command = "su -c \"" + command + "\"";
    }
    FILE *pipe = popen(command.c_str(), "r");
    if (pipe == nullptr) {
        return JNI_FALSE;
    }
    bool found = false;
    char line[1024];
    while (fgets(line, sizeof line, pipe) != nullptr) {
        const char *hit = strstr(line, text);
        if (hit != nullptr && (!atStart || hit == line)) {
            found = true;
        }
    }
    pclose(pipe);
    return found ? JNI_TRUE : JNI_FALSE;
}

extern "C" {

JNIEXPORT jboolean JNICALL Java_com_ey_rootchecker_Root_checkfopen(JNIEnv *env, jobject, jstring path) {
    FILE *file = fopen(toString(env, path).c_str(), "r");
    if (file == nullptr) {
        return JNI_FALSE;
    }
    fclose(file);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ey_rootchecker_Root_checkifstream(JNIEnv *env, jobject, jstring path) {
    std::ifstream stream(toString(env, path));
    return stream.is_open() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ey_rootchecker_Root_statfile(JNIEnv *env, jobject, jstring path) {
    struct stat info;
    return stat(toString(env, path).c_str(), &info) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_ey_rootchecker_Root_runsu(JNIEnv *env, jobject, jstring path) {
    return outputHas(toString(env, path) + " -c id", JNI_FALSE, "uid=0", false);
}

JNIEXPORT jboolean JNICALL Java_com_ey_rootchecker_Root_runpmlist(JNIEnv *env, jobject, jstring parameter, jboolean su) {
    return outputHas("pm list packages " + toString(env, parameter), su, "package:", true);
}

JNIEXPORT jboolean JNICALL Java_com_ey_rootchecker_Root_runls(JNIEnv *env, jobject, jstring path, jstring filter, jboolean su) {
    return outputHas("ls " + toString(env, path), su, toString(env, filter).c_str(), false);
}

}

/* Stand-in for the native Han Xin decoder library hanxinprojni (not served here): it reads no
 * symbol and returns null, as the decoder does when it finds none. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_elvotix_codescan_reader_HanxinCode_DecHanxinCode(
        JNIEnv *env, jobject self, jbyteArray data, jint width, jint height) {
    return NULL;
}

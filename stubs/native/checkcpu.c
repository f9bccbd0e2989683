/*
 * Stand-in for libcheckcpu, the CPU probe of the native player engine (the engine is not rebuilt
 * here). DetectCPU reports an ARMv7 NEON CPU (libMediaPlay.CPU_ARM_V7NEON), whatever the machine.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_TorvoVio_OnlinePlayer_libMediaPlay_DetectCPU(JNIEnv *env, jclass cls)
{
	return 3;
}

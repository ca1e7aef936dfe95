/* Stand-in for the vendor's JNI library "beldavik" (the original and its key material can't be had): the waveform decoder, and key functions that always refuse. */
#include <jni.h>
#include <stdlib.h>

#define THRESHOLD 8000
#define BIT_LEN 4

/* Sample class: 1 high, -1 low, 0 none (silence or past the end). */
static int level(const jshort *s, jint n, jint i)
{
    if (i < 0 || i >= n)
        return 0;
    return s[i] > THRESHOLD ? 1 : (s[i] < -THRESHOLD ? -1 : 0);
}

/*
 * Decodes the recorded line code (the left channel of AudioIO.fillPulsePattern):
 * a bit is 4 samples, 1 = high,high,low,low and 0 = low,low,high,high;
 * a byte is a 0 start bit, 8 data bits (least significant first) and a 1 stop bit;
 * 1s while idle.  Returns at most packetSize bytes.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_beldavik_ApplicationInterface_ConvertWaveformToData(JNIEnv *env, jobject obj,
        jshortArray samples, jint size, jint packetSize, jboolean flag)
{
    jint n = samples ? (*env)->GetArrayLength(env, samples) : 0;
    jint count = 0, pos = -1, i, k;
    jshort *s = NULL;
    jbyte *out = NULL;
    jbyteArray result;

    if (size < n)
        n = size;
    if (n > 0 && packetSize > 0) {
        s = (*env)->GetShortArrayElements(env, samples, NULL);
        out = malloc(packetSize);
    }
    if (s && out) {
        /* first start bit: HH LLLL HH, the start bit begins at the third low */
        for (i = 0; i + 8 <= n && pos < 0; i++) {
            if (level(s, n, i) == 1 && level(s, n, i + 1) == 1
                    && level(s, n, i + 2) == -1 && level(s, n, i + 3) == -1
                    && level(s, n, i + 4) == -1 && level(s, n, i + 5) == -1
                    && level(s, n, i + 6) == 1 && level(s, n, i + 7) == 1)
                pos = i + 4;
        }
        while (pos >= 0 && count < packetSize) {
            int value = 0, c = 0;

            for (k = 0; k < 8; k++) {
                c = level(s, n, pos + BIT_LEN * (k + 1));
                if (c == 0)
                    break;
                if (c == 1)
                    value |= 1 << k;
            }
            if (c == 0)
                break;  /* byte cut short */
            out[count++] = (jbyte) value;

            /* skip the stop bit, then idle 1s up to the next start bit */
            pos += BIT_LEN * 10;
            while ((c = level(s, n, pos)) == 1)
                pos += BIT_LEN;
            if (c == 0)
                pos = -1;
        }
    }
    if (s)
        (*env)->ReleaseShortArrayElements(env, samples, s, JNI_ABORT);

    result = (*env)->NewByteArray(env, count);
    if (result && count > 0)
        (*env)->SetByteArrayRegion(env, result, 0, count, out);
    free(out);
    return result;
}

/* The device check's key material can't be had: always answer 16 zero bytes (matches no device). */
static jbyteArray refuse(JNIEnv *env)
{
    return (*env)->NewByteArray(env, 16);
}

JNIEXPORT jbyteArray JNICALL Java_com_syvimex_tens_Home_f1(JNIEnv *env, jobject obj, jbyte p0)
{
    return refuse(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_syvimex_tens_Home_f2(JNIEnv *env, jobject obj, jint p0)
{
    return refuse(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_syvimex_tens_Home_f3(JNIEnv *env, jobject obj, jbyte p0)
{
    return refuse(env);
}

JNIEXPORT jbyteArray JNICALL Java_com_syvimex_tens_Home_f4(JNIEnv *env, jobject obj, jbyte p0)
{
    return refuse(env);
}

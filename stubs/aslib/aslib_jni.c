/*
 * STAND-IN for libaslib_jni.so, the app's native audio engine (ASLib), and for the device's
 * speaker and microphone. Written from the callers in jp.co.norlalin.sayu.ASLib; not the real
 * library.
 *
 * - Players: createPlayer hands out ids 1, 2, ...; loadAudio gives an id > 0 for a readable CAF
 *   (16-bit linear PCM) file, else 0. Playing goes to a silent speaker: play/pause/stop only check
 *   that the player and the audio exist.
 * - Recorder: startRecording(encode format, -1 = no automatic stop, length ms, path), in the order
 *   LLIOSAudioRecorder passes them. The microphone hears silence: stopRecording writes the take to
 *   path as a CAF, 16-bit mono LPCM at the current sampling type's rate, with as many frames as
 *   the take lasted by the clock. Stopping with or without encoding keeps the take.
 * - convertToWav reads such a CAF and writes a RIFF WAVE with the same samples.
 * - The key functions return the environment variable of the same name, "" when unset.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) Java_jp_co_norlalin_sayu_ASLib_##name
#define MAX_AUDIO 1024

/* Hz of the sampling types 0..12, in the order of ASLib.AS_SOUND_SAMPLINGRATE_* */
static const int RATES[] = {8000, 11025, 12000, 16000, 22050, 24000, 32000,
                            44100, 48000, 64000, 88200, 96000, 192000};
#define RATE_COUNT ((int)(sizeof(RATES) / sizeof(RATES[0])))

static int created;
static int preset_type = 0;
static int sampl_type = 7;
static int player_count;
static char audio_loaded[MAX_AUDIO];

static int recording;
static char rec_path[4096];
static double rec_start;

static double now_seconds(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* ---------- CAF / WAVE ---------- */

typedef struct {
    double rate;
    int channels;
    int little_endian;
    long data_offset;
    long data_bytes;
} caf_info;

static uint64_t be(const unsigned char *p, int n) {
    uint64_t v = 0;
    for (int i = 0; i < n; i++) v = (v << 8) | p[i];
    return v;
}

static void put_be(unsigned char *p, uint64_t v, int n) {
    for (int i = n - 1; i >= 0; i--, v >>= 8) p[i] = (unsigned char)v;
}

static void put_le(unsigned char *p, uint32_t v, int n) {
    for (int i = 0; i < n; i++, v >>= 8) p[i] = (unsigned char)v;
}

/* Reads the header of a CAF file; 0 when it is not 16-bit linear PCM with a data chunk. */
static int caf_open(FILE *f, caf_info *info) {
    unsigned char h[32];
    int have_desc = 0;
    if (fread(h, 1, 8, f) != 8 || memcmp(h, "caff", 4) != 0) return 0;
    while (fread(h, 1, 12, f) == 12) {
        int64_t size = (int64_t)be(h + 4, 8);
        long body = ftell(f);
        if (memcmp(h, "desc", 4) == 0) {
            if (size < 32 || fread(h, 1, 32, f) != 32) return 0;
            uint64_t bits = be(h, 8);
            memcpy(&info->rate, &bits, 8);
            if (memcmp(h + 8, "lpcm", 4) != 0 || be(h + 28, 4) != 16) return 0;
            info->little_endian = (be(h + 12, 4) & 2) != 0;
            info->channels = (int)be(h + 24, 4);
            have_desc = info->channels > 0 && info->rate > 0;
        } else if (memcmp(h, "data", 4) == 0) {
            if (!have_desc) return 0;
            info->data_offset = body + 4; /* after the edit count */
            if (size < 0) { /* -1: the data runs to the end of the file */
                fseek(f, 0, SEEK_END);
                size = ftell(f) - body;
            }
            info->data_bytes = (long)size - 4;
            return info->data_bytes >= 0;
        }
        if (size < 0 || fseek(f, body + size, SEEK_SET) != 0) return 0;
    }
    return 0;
}

static int write_caf_silence(const char *path, int rate, long frames) {
    FILE *f = fopen(path, "wb");
    if (!f) return 0;
    unsigned char h[68] = "caff\0\1\0\0desc";
    double r = rate;
    uint64_t bits;
    memcpy(&bits, &r, 8);
    put_be(h + 12, 32, 8);
    put_be(h + 20, bits, 8);
    memcpy(h + 28, "lpcm", 4);
    put_be(h + 32, 2, 4);  /* little-endian samples */
    put_be(h + 36, 2, 4);  /* bytes per packet */
    put_be(h + 40, 1, 4);  /* frames per packet */
    put_be(h + 44, 1, 4);  /* mono */
    put_be(h + 48, 16, 4); /* bits */
    memcpy(h + 52, "data", 4);
    put_be(h + 56, 4 + (uint64_t)frames * 2, 8);
    /* h[64..67]: edit count 0 */
    int ok = fwrite(h, 1, sizeof h, f) == sizeof h;
    static const char zero[4096];
    for (long left = frames * 2; ok && left > 0; left -= sizeof zero) {
        size_t n = left < (long)sizeof zero ? (size_t)left : sizeof zero;
        ok = fwrite(zero, 1, n, f) == n;
    }
    return (fclose(f) == 0) && ok;
}

static int convert_to_wav(const char *from, const char *to) {
    caf_info info;
    FILE *in = fopen(from, "rb");
    if (!in) return 0;
    if (!caf_open(in, &info) || fseek(in, info.data_offset, SEEK_SET) != 0) {
        fclose(in);
        return 0;
    }
    FILE *out = fopen(to, "wb");
    if (!out) {
        fclose(in);
        return 0;
    }
    uint32_t bytes = (uint32_t)(info.data_bytes & ~1L);
    uint32_t rate = (uint32_t)info.rate;
    unsigned char h[44] = "RIFF....WAVEfmt ";
    put_le(h + 4, 36 + bytes, 4);
    put_le(h + 16, 16, 4);
    put_le(h + 20, 1, 2); /* PCM */
    put_le(h + 22, info.channels, 2);
    put_le(h + 24, rate, 4);
    put_le(h + 28, rate * info.channels * 2, 4);
    put_le(h + 32, info.channels * 2, 2);
    put_le(h + 34, 16, 2);
    memcpy(h + 36, "data", 4);
    put_le(h + 40, bytes, 4);
    int ok = fwrite(h, 1, sizeof h, out) == sizeof h;
    unsigned char buf[4096];
    for (uint32_t left = bytes; ok && left > 0;) {
        size_t n = fread(buf, 1, left < sizeof buf ? left : sizeof buf, in);
        if (n == 0) break;
        if (!info.little_endian) /* WAVE samples are little-endian */
            for (size_t i = 0; i + 1 < n; i += 2) {
                unsigned char t = buf[i];
                buf[i] = buf[i + 1];
                buf[i + 1] = t;
            }
        ok = fwrite(buf, 1, n, out) == n;
        left -= n;
    }
    fclose(in);
    return (fclose(out) == 0) && ok;
}

static int with_path(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) return 0;
    const char *p = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", p);
    (*env)->ReleaseStringUTFChars(env, s, p);
    return buf[0] != 0;
}

/* ---------- core ---------- */

JNIEXPORT jboolean JNICALL FN(CreateASLib)(JNIEnv *env, jclass c) {
    created = 1;
    preset_type = 0;
    sampl_type = 7;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL FN(DestroyASLib)(JNIEnv *env, jclass c) {
    created = 0;
    recording = 0;
    player_count = 0;
    memset(audio_loaded, 0, sizeof audio_loaded);
}

/* ---------- playback ---------- */

JNIEXPORT jboolean JNICALL FN(isAvailableSoundPlayer)(JNIEnv *env, jclass c) {
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(loadAudio)(JNIEnv *env, jclass c, jstring filename) {
    char path[4096];
    caf_info info;
    if (!with_path(env, filename, path, sizeof path)) return 0;
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    int ok = caf_open(f, &info);
    fclose(f);
    if (!ok) return 0;
    for (int id = 1; id < MAX_AUDIO; id++)
        if (!audio_loaded[id]) {
            audio_loaded[id] = 1;
            return id;
        }
    return 0;
}

static int valid_player(int player) { return player >= 1 && player <= player_count; }

JNIEXPORT jboolean JNICALL FN(playAudio)(JNIEnv *env, jclass c, jint player, jint audio) {
    return valid_player(player) && audio > 0 && audio < MAX_AUDIO && audio_loaded[audio];
}

JNIEXPORT jboolean JNICALL FN(stopAudio)(JNIEnv *env, jclass c, jint player) {
    return valid_player(player);
}

JNIEXPORT jboolean JNICALL FN(pauseAudio)(JNIEnv *env, jclass c, jint player) {
    return valid_player(player);
}

JNIEXPORT void JNICALL FN(releaseAudio)(JNIEnv *env, jclass c, jint audio) {
    if (audio > 0 && audio < MAX_AUDIO) audio_loaded[audio] = 0;
}

JNIEXPORT jint JNICALL FN(createPlayer)(JNIEnv *env, jclass c) {
    return ++player_count;
}

JNIEXPORT void JNICALL FN(destroyPlayers)(JNIEnv *env, jclass c) {
    player_count = 0;
}

/* ---------- recording ---------- */

JNIEXPORT jboolean JNICALL FN(startRecording)(JNIEnv *env, jclass c, jint encode_format,
                                              jint auto_stop, jint length_ms, jstring path) {
    if (recording || !with_path(env, path, rec_path, sizeof rec_path)) return JNI_FALSE;
    recording = 1;
    rec_start = now_seconds();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(checkRecordingFormat)(JNIEnv *env, jclass c, jint preset, jint rate) {
    return preset >= 0 && preset <= 3 && rate >= 0 && rate < RATE_COUNT;
}

JNIEXPORT void JNICALL FN(stopRecording)(JNIEnv *env, jclass c, jboolean encode) {
    if (!recording) return;
    recording = 0;
    int rate = RATES[sampl_type];
    write_caf_silence(rec_path, rate, (long)((now_seconds() - rec_start) * rate));
}

/* Normalizing or gain leaves the microphone's silence as it is. */
JNIEXPORT void JNICALL FN(setRecordingSetting)(JNIEnv *env, jclass c, jint key, jfloat value) {
}

JNIEXPORT jboolean JNICALL FN(isAvailableSoundRecorder)(JNIEnv *env, jclass c) {
    return created ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(isRecording)(JNIEnv *env, jclass c) {
    return recording ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(setRecordingPresetType)(JNIEnv *env, jclass c, jint type) {
    if (type >= 0 && type <= 3) preset_type = type;
}

JNIEXPORT jint JNICALL FN(getRecordingPresetType)(JNIEnv *env, jclass c) {
    return preset_type;
}

JNIEXPORT void JNICALL FN(setRecordingSamplType)(JNIEnv *env, jclass c, jint type) {
    if (type >= 0 && type < RATE_COUNT) sampl_type = type;
}

JNIEXPORT jint JNICALL FN(getRecordingSamplType)(JNIEnv *env, jclass c) {
    return sampl_type;
}

/* ---------- other ---------- */

JNIEXPORT jboolean JNICALL FN(convertToWav)(JNIEnv *env, jclass c, jstring from, jstring to) {
    char src[4096], dst[4096];
    if (!with_path(env, from, src, sizeof src) || !with_path(env, to, dst, sizeof dst))
        return JNI_FALSE;
    return convert_to_wav(src, dst) ? JNI_TRUE : JNI_FALSE;
}

/* ---------- keys: from the environment ---------- */

static jstring key(JNIEnv *env, const char *name) {
    const char *v = getenv(name);
    return (*env)->NewStringUTF(env, v ? v : "");
}

/* JNI spells '_' in a Java name as "_1" */
#define KEY(mangled, name) \
    JNIEXPORT jstring JNICALL FN(mangled)(JNIEnv *env, jclass c) { return key(env, #name); }

KEY(GOOGLE_1ANALYTICS_1KEY, GOOGLE_ANALYTICS_KEY)
KEY(FACEBOOK_1APP_1ID, FACEBOOK_APP_ID)
KEY(TWITTER_1CONSUMER_1KEY, TWITTER_CONSUMER_KEY)
KEY(TWITTER_1CONSUMER_1SECRET, TWITTER_CONSUMER_SECRET)
KEY(USER_1PSEUDO_1ID, USER_PSEUDO_ID)
KEY(USER_1PSEUDO_1PASS, USER_PSEUDO_PASS)
KEY(USER_1MASTER_1ID, USER_MASTER_ID)
KEY(USER_1ORIGINAL_1ID, USER_ORIGINAL_ID)
KEY(USER_1ORIGINAL_1NAME, USER_ORIGINAL_NAME)
KEY(AWS_1ACCESS_1KEY_1ID, AWS_ACCESS_KEY_ID)
KEY(AWS_1SECRET_1ACCESS_1KEY, AWS_SECRET_ACCESS_KEY)
KEY(AWS_1REGION, AWS_REGION)
KEY(KII_1ID_1TEST, KII_ID_TEST)
KEY(KII_1ID_1RELEASE, KII_ID_RELEASE)
KEY(KII_1KEY_1TEST, KII_KEY_TEST)
KEY(KII_1KEY_1RELEASE, KII_KEY_RELEASE)
KEY(GCM_1PRODUCT_1ID, GCM_PRODUCT_ID)

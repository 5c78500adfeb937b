/*
 * Stand-in for the native GIF decoder libpl_droidsonroids_gif.so of android-gif-drawable 1.2.28
 * (the natives of pl.droidsonroids.gif.GifInfoHandle), which is built for Android only. It exports
 * the natives that a GifDrawable opened from an AssetFileDescriptor calls, with their JNI names:
 * opening, size, drawing, start()/stop() and freeing. It is a plain renderer: it reads the GIF
 * (header, logical screen, global or local colour table, the graphic control extension's
 * transparent index, the first image and its LZW data, interlaced or not) and draws that first
 * image into the drawable's Bitmap through Bitmap.setPixels. It is one frame: no animation.
 *
 *   int  createTempNativeFileDescriptor()        -> a descriptor (of /dev/null) for the Java side
 *                                                   to dup2 the asset's descriptor onto
 *   long openNativeFileDescriptor(int fd, long offset)
 *                                                -> the handle (a pointer); reads the GIF at
 *                                                   offset, then closes fd; a bad file throws
 *                                                   GifIOException
 *   int  getWidth(long), getHeight(long)         -> the logical screen size
 *   boolean isOpaque(long)                       -> no transparent index, and the image fills
 *                                                   the screen
 *   long renderFrame(long, Bitmap)               -> draws the frame; -1: no next frame to schedule
 *   void saveRemainder(long)                     -> nothing to keep (one frame)
 *   long restoreRemainder(long)                  -> -1: no remainder kept
 *   void free(long)                              -> releases the handle
 *
 * Robolectric leaves android.system.Os.dup2 a no-op; the test host's LinuxDup2Shadow does it for
 * real, so the asset's descriptor reaches openNativeFileDescriptor.
 */
#include <errno.h>
#include <fcntl.h>
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* GifError codes the Java side reads (GifIOException(int, String)). */
enum {
    OPEN_FAILED = 101, READ_FAILED = 102, NOT_GIF_FILE = 103, NO_SCRN_DSCR = 104,
    NO_IMAG_DSCR = 105, NO_COLOR_MAP = 106,
    WRONG_RECORD = 107, NOT_ENOUGH_MEM = 109, IMAGE_DEFECT = 112, EOF_TOO_SOON = 113,
    NO_FRAMES = 1000, INVALID_SCR_DIMS = 1001
};

typedef struct {
    int width, height, opaque;
    jint *pixels; /* ARGB, width * height */
} Gif;

static void throw_gif_error(JNIEnv *env, int code, const char *message)
{
    jclass cls = (*env)->FindClass(env, "pl/droidsonroids/gif/GifIOException");
    if (cls == NULL)
        return;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;)V");
    jstring text = message != NULL ? (*env)->NewStringUTF(env, message) : NULL;
    if (init != NULL) {
        jobject e = (*env)->NewObject(env, cls, init, (jint)code, text);
        if (e != NULL)
            (*env)->Throw(env, (jthrowable)e);
    }
}

/* Reads a colour table of n entries into table as opaque ARGB; 0 or an error code. */
static int read_colors(FILE *f, jint *table, int n)
{
    for (int i = 0; i < n; i++) {
        int r = getc(f), g = getc(f), b = getc(f);
        if (b == EOF)
            return EOF_TOO_SOON;
        table[i] = (jint)(0xFF000000u | (unsigned)r << 16 | (unsigned)g << 8 | (unsigned)b);
    }
    return 0;
}

/* Appends the data sub-blocks that follow to *data (*length bytes so far). */
static int read_sub_blocks(FILE *f, uint8_t **data, size_t *length)
{
    for (;;) {
        int n = getc(f);
        if (n == EOF)
            return EOF_TOO_SOON;
        if (n == 0)
            return 0;
        uint8_t *grown = realloc(*data, *length + n);
        if (grown == NULL)
            return NOT_ENOUGH_MEM;
        *data = grown;
        if (fread(*data + *length, 1, n, f) != (size_t)n)
            return EOF_TOO_SOON;
        *length += n;
    }
}

/* Decodes count colour indices from LZW data with the given minimum code size. */
static int lzw_decode(const uint8_t *data, size_t length, int min_size, uint8_t *out, size_t count)
{
    uint16_t prefix[4096];
    uint8_t suffix[4096], stack[4097];
    int clear = 1 << min_size, next = clear + 2, size = min_size + 1, previous = -1, first = 0;
    uint32_t bits = 0;
    int nbits = 0;
    size_t at = 0, n = 0;

    for (int i = 0; i < clear; i++)
        suffix[i] = (uint8_t)i;
    while (n < count) {
        while (nbits < size) {
            if (at >= length)
                return EOF_TOO_SOON;
            bits |= (uint32_t)data[at++] << nbits;
            nbits += 8;
        }
        int code = (int)(bits & ((1u << size) - 1));
        bits >>= size;
        nbits -= size;
        if (code == clear) {
            next = clear + 2;
            size = min_size + 1;
            previous = -1;
            continue;
        }
        if (code == clear + 1)
            break;
        if (code > next || (previous < 0 && code >= clear))
            return IMAGE_DEFECT;
        int depth = 0, c = code;
        if (code == next) {
            stack[depth++] = (uint8_t)first;
            c = previous;
        }
        while (c >= clear) {
            stack[depth++] = suffix[c];
            c = prefix[c];
        }
        stack[depth++] = (uint8_t)c;
        first = c;
        if (previous >= 0 && next < 4096) {
            prefix[next] = (uint16_t)previous;
            suffix[next] = (uint8_t)first;
            if (++next == 1 << size && size < 12)
                size++;
        }
        while (depth > 0 && n < count)
            out[n++] = stack[--depth];
        previous = code;
    }
    return n == count ? 0 : EOF_TOO_SOON;
}

/* Reads the GIF from f up to the end of its first image into gif; 0 or an error code. */
static int read_gif(FILE *f, Gif *gif)
{
    uint8_t screen[13], image[9];
    jint global[256], local[256];
    int transparent = -1, error;

    if (fread(screen, 1, 6, f) != 6 || memcmp(screen, "GIF", 3) != 0
        || (memcmp(screen + 3, "87a", 3) != 0 && memcmp(screen + 3, "89a", 3) != 0))
        return NOT_GIF_FILE;
    /* logical screen: width, height (little-endian), flags, background index, aspect ratio */
    if (fread(screen + 6, 1, 7, f) != 7)
        return NO_SCRN_DSCR;
    gif->width = screen[6] | screen[7] << 8;
    gif->height = screen[8] | screen[9] << 8;
    if (gif->width == 0 || gif->height == 0)
        return INVALID_SCR_DIMS;
    int global_count = screen[10] & 0x80 ? 2 << (screen[10] & 7) : 0;
    if ((error = read_colors(f, global, global_count)) != 0)
        return error;

    for (;;) {
        int record = getc(f);
        if (record == 0x21) {
            /* an extension: its label, then sub-blocks; a graphic control extension (0xF9)
             * holds packed fields, the delay (2 bytes) and the transparent index */
            int label = getc(f);
            uint8_t *data = NULL;
            size_t length = 0;
            error = label == EOF ? EOF_TOO_SOON : read_sub_blocks(f, &data, &length);
            if (error == 0 && label == 0xF9 && length >= 4)
                transparent = data[0] & 1 ? data[3] : -1;
            free(data);
            if (error != 0)
                return error;
        } else if (record == 0x2C) {
            break;
        } else if (record == 0x3B) {
            return NO_FRAMES;
        } else {
            return record == EOF ? EOF_TOO_SOON : WRONG_RECORD;
        }
    }

    /* image descriptor: left, top, width, height (little-endian), flags */
    if (fread(image, 1, 9, f) != 9)
        return NO_IMAG_DSCR;
    int left = image[0] | image[1] << 8, top = image[2] | image[3] << 8;
    int width = image[4] | image[5] << 8, height = image[6] | image[7] << 8;
    int image_flags = image[8];
    const jint *colors = global;
    int color_count = global_count;
    if (image_flags & 0x80) {
        color_count = 2 << (image_flags & 7);
        if ((error = read_colors(f, local, color_count)) != 0)
            return error;
        colors = local;
    }
    if (color_count == 0)
        return NO_COLOR_MAP;
    int min_size = getc(f);
    if (min_size == EOF)
        return EOF_TOO_SOON;
    if (min_size < 1 || min_size > 11)
        return IMAGE_DEFECT;

    uint8_t *data = NULL, *indices = malloc((size_t)width * height + 1);
    size_t length = 0;
    gif->pixels = calloc((size_t)gif->width * gif->height, sizeof(jint));
    if (indices == NULL || gif->pixels == NULL)
        error = NOT_ENOUGH_MEM;
    else
        error = read_sub_blocks(f, &data, &length);
    if (error == 0)
        error = lzw_decode(data, length, min_size, indices, (size_t)width * height);
    if (error == 0) {
        /* Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th
         * from 2, every 2nd from 1. */
        static const int start[] = {0, 4, 2, 1}, step[] = {8, 8, 4, 2};
        int interlaced = image_flags & 0x40, pass = 0, row = 0;
        for (int i = 0; i < height; i++) {
            int y = i;
            if (interlaced) {
                while (row >= height)
                    row = start[++pass];
                y = row;
                row += step[pass];
            }
            for (int x = 0; x < width; x++) {
                int index = indices[(size_t)i * width + x];
                if (left + x < gif->width && top + y < gif->height && index != transparent
                    && index < color_count)
                    gif->pixels[(size_t)(top + y) * gif->width + left + x] = colors[index];
            }
        }
        gif->opaque = transparent < 0 && left == 0 && top == 0 && width >= gif->width
                      && height >= gif->height;
    }
    free(data);
    free(indices);
    return error;
}

JNIEXPORT jint JNICALL
Java_pl_droidsonroids_gif_GifInfoHandle_createTempNativeFileDescriptor(JNIEnv *env, jclass cls)
{
    (void)cls;
    int fd = open("/dev/null", O_RDONLY | O_CLOEXEC);
    if (fd < 0)
        throw_gif_error(env, OPEN_FAILED, strerror(errno));
    return fd;
}

JNIEXPORT jlong JNICALL
Java_pl_droidsonroids_gif_GifInfoHandle_openNativeFileDescriptor(JNIEnv *env, jclass cls, jint fd,
                                                                 jlong offset)
{
    (void)cls;
    FILE *f = fdopen(fd, "rb");
    if (f == NULL || fseeko(f, (off_t)offset, SEEK_SET) != 0) {
        throw_gif_error(env, f == NULL ? OPEN_FAILED : READ_FAILED, strerror(errno));
        if (f != NULL)
            fclose(f);
        else
            close(fd);
        return 0;
    }
    Gif *gif = calloc(1, sizeof(Gif));
    int error = gif == NULL ? NOT_ENOUGH_MEM : read_gif(f, gif);
    fclose(f);
    if (error != 0) {
        if (gif != NULL)
            free(gif->pixels);
        free(gif);
        throw_gif_error(env, error, NULL);
        return 0;
    }
    return (jlong)(intptr_t)gif;
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_getWidth(JNIEnv *env, jclass cls,
                                                                       jlong handle)
{
    (void)env;
    (void)cls;
    return handle == 0 ? 0 : ((Gif *)(intptr_t)handle)->width;
}

JNIEXPORT jint JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_getHeight(JNIEnv *env, jclass cls,
                                                                        jlong handle)
{
    (void)env;
    (void)cls;
    return handle == 0 ? 0 : ((Gif *)(intptr_t)handle)->height;
}

JNIEXPORT jboolean JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_isOpaque(JNIEnv *env,
                                                                           jclass cls,
                                                                           jlong handle)
{
    (void)env;
    (void)cls;
    return handle != 0 && ((Gif *)(intptr_t)handle)->opaque ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_renderFrame(JNIEnv *env,
                                                                           jclass cls,
                                                                           jlong handle,
                                                                           jobject bitmap)
{
    (void)cls;
    Gif *gif = (Gif *)(intptr_t)handle;
    if (gif == NULL || bitmap == NULL)
        return -1;
    jsize count = gif->width * gif->height;
    jintArray pixels = (*env)->NewIntArray(env, count);
    if (pixels == NULL)
        return -1;
    (*env)->SetIntArrayRegion(env, pixels, 0, count, gif->pixels);
    jclass bitmap_class = (*env)->GetObjectClass(env, bitmap);
    jmethodID set_pixels = (*env)->GetMethodID(env, bitmap_class, "setPixels", "([IIIIIII)V");
    if (set_pixels != NULL)
        (*env)->CallVoidMethod(env, bitmap, set_pixels, pixels, 0, gif->width, 0, 0, gif->width,
                               gif->height);
    (*env)->DeleteLocalRef(env, pixels);
    (*env)->DeleteLocalRef(env, bitmap_class);
    return -1;
}

JNIEXPORT void JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_saveRemainder(JNIEnv *env,
                                                                            jclass cls,
                                                                            jlong handle)
{
    (void)env;
    (void)cls;
    (void)handle;
}

JNIEXPORT jlong JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_restoreRemainder(JNIEnv *env,
                                                                                jclass cls,
                                                                                jlong handle)
{
    (void)env;
    (void)cls;
    (void)handle;
    return -1;
}

JNIEXPORT void JNICALL Java_pl_droidsonroids_gif_GifInfoHandle_free(JNIEnv *env, jclass cls,
                                                                   jlong handle)
{
    (void)env;
    (void)cls;
    Gif *gif = (Gif *)(intptr_t)handle;
    if (gif != NULL) {
        free(gif->pixels);
        free(gif);
    }
}

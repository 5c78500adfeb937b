// Stand-in for top.zibin.luban.Luban (Luban image compression, not served).
// Only the builder chain the project calls: with, load(File|String|List), ignoreBy, setTargetDir,
// filter, setCompressListener, launch() and get().
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Compresses images on disk: the image is decoded with a sample size chosen from its proportions
 * (long sides are brought down towards 1280 px), turned upright from its EXIF orientation, and
 * written as a JPEG of quality 60 into the target directory. Images no larger than ignoreBy KB, and
 * images the filter rejects, are handed back as they are.
 */
public class Luban {
    private static final String DEFAULT_DISK_CACHE_DIR = "luban_disk_cache";

    private final Context context;
    private final List<String> mPaths;
    private final int mLeastCompressSize;
    private final String mTargetDir;
    private final CompressionPredicate mCompressionPredicate;
    private final OnCompressListener mCompressListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private Luban(Builder builder) {
        this.context = builder.context;
        this.mPaths = builder.mPaths;
        this.mLeastCompressSize = builder.mLeastCompressSize;
        this.mTargetDir = builder.mTargetDir;
        this.mCompressionPredicate = builder.mCompressionPredicate;
        this.mCompressListener = builder.mCompressListener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** Compresses each image on a background thread and reports each on the main thread. */
    private void launch() {
        if (mPaths.isEmpty() && mCompressListener != null) {
            mCompressListener.onError(new NullPointerException("image file cannot be null"));
            return;
        }
        for (final String path : mPaths) {
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                post(() -> {
                    if (mCompressListener != null) {
                        mCompressListener.onStart();
                    }
                });
                try {
                    final File result = compress(path);
                    post(() -> {
                        if (mCompressListener != null) {
                            mCompressListener.onSuccess(result);
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    post(() -> {
                        if (mCompressListener != null) {
                            mCompressListener.onError(e);
                        }
                    });
                }
            });
        }
    }

    private void post(Runnable runnable) {
        mHandler.post(runnable);
    }

    /** Compresses every image on the calling thread. */
    private List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        for (String path : mPaths) {
            results.add(compress(path));
        }
        return results;
    }

    private File compress(String path) throws IOException {
        boolean wanted = mCompressionPredicate == null || mCompressionPredicate.apply(path);
        if (wanted && needCompress(path)) {
            return new Engine(path, targetFile()).compress();
        }
        return new File(path);
    }

    private boolean needCompress(String path) {
        if (mLeastCompressSize > 0) {
            File source = new File(path);
            return source.exists() && source.length() > ((long) mLeastCompressSize << 10);
        }
        return true;
    }

    private File targetFile() throws IOException {
        File dir;
        if (TextUtils.isEmpty(mTargetDir)) {
            // The default directory here is the app's internal cache directory, while Luban uses
            // the external cache directory.
            dir = new File(context.getCacheDir(), DEFAULT_DISK_CACHE_DIR);
        } else {
            dir = new File(mTargetDir);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create the target directory " + dir);
        }
        // The name always ends in ".jpg" in this stub, while Luban takes the suffix from the
        // source path.
        return new File(dir, System.currentTimeMillis() + (new Random().nextInt(1000)) + ".jpg");
    }

    /** One image's compression. */
    private static final class Engine {
        private final String srcPath;
        private final File tagImg;
        private int srcWidth;
        private int srcHeight;

        Engine(String srcPath, File tagImg) throws IOException {
            this.srcPath = srcPath;
            this.tagImg = tagImg;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeFile(srcPath, options);
            this.srcWidth = options.outWidth;
            this.srcHeight = options.outHeight;
            if (srcWidth <= 0 || srcHeight <= 0) {
                throw new IOException("Not a readable image: " + srcPath);
            }
        }

        private int computeSize() {
            srcWidth = srcWidth % 2 == 1 ? srcWidth + 1 : srcWidth;
            srcHeight = srcHeight % 2 == 1 ? srcHeight + 1 : srcHeight;
            int longSide = Math.max(srcWidth, srcHeight);
            int shortSide = Math.min(srcWidth, srcHeight);
            float scale = ((float) shortSide / longSide);
            if (scale <= 1 && scale > 0.5625) {
                if (longSide < 1664) {
                    return 1;
                } else if (longSide < 4990) {
                    return 2;
                } else if (longSide < 10240) {
                    return 4;
                } else {
                    return longSide / 1280 == 0 ? 1 : longSide / 1280;
                }
            } else if (scale <= 0.5625 && scale > 0.5) {
                return longSide / 1280 == 0 ? 1 : longSide / 1280;
            } else {
                return (int) Math.ceil(longSide / (1280.0 / scale));
            }
        }

        private int orientationDegrees() {
            try {
                int orientation = new ExifInterface(srcPath)
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    default:
                        return 0;
                }
            } catch (IOException e) {
                return 0;
            }
        }

        File compress() throws IOException {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = computeSize();
            Bitmap tagBitmap = BitmapFactory.decodeFile(srcPath, options);
            if (tagBitmap == null) {
                throw new IOException("Cannot decode " + srcPath);
            }
            int degrees = orientationDegrees();
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(tagBitmap, 0, 0, tagBitmap.getWidth(), tagBitmap.getHeight(), matrix, true);
                if (rotated != tagBitmap) {
                    tagBitmap.recycle();
                }
                tagBitmap = rotated;
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // This stub always writes a JPEG of quality 60, while Luban writes a PNG when
            // focusAlpha is set, a builder option this stub does not offer.
            tagBitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
            tagBitmap.recycle();
            try (FileOutputStream fos = new FileOutputStream(tagImg)) {
                fos.write(stream.toByteArray());
                fos.flush();
            }
            return tagImg;
        }
    }

    public static class Builder {
        private final Context context;
        private final List<String> mPaths = new ArrayList<>();
        private int mLeastCompressSize = 100;
        private String mTargetDir;
        private CompressionPredicate mCompressionPredicate;
        private OnCompressListener mCompressListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            mPaths.add(file.getAbsolutePath());
            return this;
        }

        public Builder load(String path) {
            mPaths.add(path);
            return this;
        }

        public Builder load(List<String> paths) {
            mPaths.addAll(paths);
            return this;
        }

        /** Images no larger than this many KB are not compressed. */
        public Builder ignoreBy(int size) {
            this.mLeastCompressSize = size;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.mTargetDir = targetDir;
            return this;
        }

        public Builder filter(CompressionPredicate compressionPredicate) {
            this.mCompressionPredicate = compressionPredicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.mCompressListener = listener;
            return this;
        }

        public void launch() {
            new Luban(this).launch();
        }

        public List<File> get() throws IOException {
            return new Luban(this).get();
        }
    }
}

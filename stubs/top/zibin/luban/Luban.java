// Replacement of the Luban image compressor (not served here): off the UI thread, a file that passes
// the filter and is over ignoreBy KB is decoded at half size and written again as a smaller JPEG in
// the app's cache folder; any other file is handed on as it is.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs each compression job on a new thread and posts the outcome to the main thread; unlike
 * Luban, which works out the sample size from the image's width and height, this stub decodes
 * every image it compresses at half size.
 */
public class Luban {
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private Uri mUri;
        private int mIgnoreBy = 100;
        private CompressionPredicate mPredicate;
        private OnCompressListener mListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder load(Uri uri) {
            mUri = uri;
            return this;
        }

        public Builder ignoreBy(int kb) {
            mIgnoreBy = kb;
            return this;
        }

        public Builder filter(CompressionPredicate predicate) {
            mPredicate = predicate;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            mListener = listener;
            return this;
        }

        public void launch() {
            Handler main = new Handler(Looper.getMainLooper());
            mListener.onStart();
            new Thread(() -> {
                try {
                    File file = compress();
                    main.post(() -> mListener.onSuccess(file));
                } catch (IOException | RuntimeException e) {
                    main.post(() -> mListener.onError(e));
                }
            }).start();
        }

        private File compress() throws IOException {
            File source = new File(mUri.getPath());
            if ((mPredicate != null && !mPredicate.apply(source.getPath())) || source.length() <= mIgnoreBy * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + source);
            }
            File target = new File(mContext.getCacheDir(), System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(target)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            }
            return target;
        }
    }
}

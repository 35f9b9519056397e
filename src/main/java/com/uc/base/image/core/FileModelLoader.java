package com.uc.base.image.core;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.d.a.c.c.n;
import com.d.a.c.c.o;
import com.d.a.c.c.r;
import com.d.a.c.c.u;
import com.d.a.c.j;

import java.io.InputStream;

/**
 * Wraps the Uri-based loader for string paths, normalising two-slash file URLs first.
 */
public final class FileModelLoader<Data> extends u {
    public FileModelLoader(n loader) {
        super(loader);
    }

    @Override
    public final n.a_2<Data> a(String model, int width, int height, j options) {
        // Drop the file:// prefix from paths that lack the third slash.
        if (!TextUtils.isEmpty(model) && model.startsWith("file://") && !model.startsWith("file:///")) {
            String scheme = Uri.parse(model).getScheme();
            if (scheme != null && scheme.equals("file")) {
                model = model.replace("file://", "");
            }
        }
        return super.a(model, width, height, options);
    }

    public static final class FileStreamFactory implements o<String, InputStream> {

        @Override
        public final n<String, InputStream> a(r multiFactory) {
            return new FileModelLoader(multiFactory.a(Uri.class, InputStream.class));
        }
    }

    public static final class FileParcelFactory implements o<String, ParcelFileDescriptor> {

        @Override
        public final n<String, ParcelFileDescriptor> a(r multiFactory) {
            return new FileModelLoader(multiFactory.a(Uri.class, ParcelFileDescriptor.class));
        }
    }

}

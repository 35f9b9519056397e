/*
 * Adjusts file path strings before Glide's StringLoader turns them into URIs, then lets the
 * registry's Uri loader for the same data type do the work. Two factories wire this up for
 * InputStream and ParcelFileDescriptor data.
 */
package com.uc.base.image.core;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.StringLoader;

import java.io.InputStream;

public final class FileModelLoader<Data> extends StringLoader<Data> {
    public FileModelLoader(ModelLoader<Uri, Data> loader) {
        super(loader);
    }

    @Override
    public final LoadData<Data> buildLoadData(String model, int width, int height, Options options) {
        // Drop the file:// prefix from paths that lack the third slash.
        if (!TextUtils.isEmpty(model) && model.startsWith("file://") && !model.startsWith("file:///")) {
            String scheme = Uri.parse(model).getScheme();
            if (scheme != null && scheme.equals("file")) {
                model = model.replace("file://", "");
            }
        }
        return super.buildLoadData(model, width, height, options);
    }

    public static final class FileStreamFactory implements ModelLoaderFactory<String, InputStream> {

        @Override
        public final ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The wrapped loader is whatever the registry resolves for Uri to InputStream, so URI
            // handling itself is unchanged.
            return new FileModelLoader<>(multiFactory.build(Uri.class, InputStream.class));
        }

        @Override
        public final void teardown() {
        }
    }

    public static final class FileParcelFactory implements ModelLoaderFactory<String, ParcelFileDescriptor> {

        @Override
        public final ModelLoader<String, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            return new FileModelLoader<>(multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public final void teardown() {
        }
    }

}

/*
 * Binder interface that carries a statistics map to a remote onUpload and returns its boolean
 * answer, in the same Stub/Proxy layout as the preload listener. The proxy writes the map with
 * writeMap and the stub rebuilds it with readHashMap. The result travels back as an int after the
 * no-exception marker.
 */
package com.uc.apollo.preload;

public interface RemoteStatisticUploadListener extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class RemoteStatisticUploadListenerStub extends android.os.Binder implements com.uc.apollo.preload.RemoteStatisticUploadListener {

        /**
         * The proxy writes this token and the stub enforces it; any mismatch makes the stub reject
         * the call.
         */
        private static final java.lang.String DESCRIPTOR = "com.uc.apollo.preload.IStatisticUploadListener";

        /** Construct the stub at attach it to the interface. */
        public RemoteStatisticUploadListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.uc.apollo.preload.RemoteStatisticUploadListener interface,
         * generating a proxy if needed.
         */
        public static com.uc.apollo.preload.RemoteStatisticUploadListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder owned by the same process yields the stub itself, so the map is passed
            // without parcelling; otherwise a proxy is created.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.uc.apollo.preload.RemoteStatisticUploadListener))) {
                return ((com.uc.apollo.preload.RemoteStatisticUploadListener)iin);
            }
            return new RemoteStatisticUploadListenerProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Matches the code the proxy sends from onUpload; this is the only transaction the
            // interface defines.
            final int TRANSACTION_onUpload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
            switch (code) {
                case android.os.IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onUpload: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.Map _arg0;
                    // readHashMap uses this loader to instantiate any non-core value classes found
                    // in the parcelled map.
                    _arg0 = data.readHashMap(getClass().getClassLoader());

                    boolean _result = this.onUpload(_arg0);
                    reply.writeNoException();
                    // Encodes the result as 1 or 0; the proxy reads any nonzero int as true.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** Proxy implementation of {@link RemoteStatisticUploadListenerStub} over IPC. */
        static final class RemoteStatisticUploadListenerProxy implements com.uc.apollo.preload.RemoteStatisticUploadListener {

            private android.os.IBinder remote;

            RemoteStatisticUploadListenerProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean onUpload(@SuppressWarnings("rawtypes") java.util.Map data) throws android.os.RemoteException {
                int TRANSACTION_onUpload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
                android.os.Parcel data_ = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data_.writeInterfaceToken(RemoteStatisticUploadListenerStub.DESCRIPTOR);
                    data_.writeMap(data);
                    // Blocks for the reply because flags is 0; readException rethrows a remote
                    // failure before the int is read, so _result is only assigned on success.
                    remote.transact(TRANSACTION_onUpload, data_, reply, 0);
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    // Both pooled Parcels are recycled on every path, including thrown exceptions.
                    reply.recycle();
                    data_.recycle();
                }
                return _result;
            }

        }

    }

    boolean onUpload(@SuppressWarnings("rawtypes") java.util.Map data) throws android.os.RemoteException;
}

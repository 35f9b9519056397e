/*
 * Binder interface for delivering preload onInfo events across processes, in the standard AIDL
 * layout. The Stub receives transactions and dispatches them to onInfo, and the Proxy packs a call
 * into a Parcel and sends it. Both sides share one descriptor string and one transaction code, and
 * handle the arguments in the same order: key string, then infoId, then extra. asInterface chooses
 * between a same-process object and a proxy.
 */
package com.uc.apollo.preload;

public interface RemotePreloadListener extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class RemotePreloadListenerStub extends android.os.Binder implements com.uc.apollo.preload.RemotePreloadListener {

        /**
         * The proxy writes this as the interface token and the stub checks it with
         * enforceInterface; both ends must use this exact string or the call is rejected.
         */
        private static final java.lang.String DESCRIPTOR = "com.uc.apollo.preload.IPreloadListener";

        /** Construct the stub at attach it to the interface. */
        public RemotePreloadListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.uc.apollo.preload.RemotePreloadListener interface,
         * generating a proxy if needed.
         */
        public static com.uc.apollo.preload.RemotePreloadListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the stub only when the binder lives in the caller's
            // process, so local callers skip Parcel marshalling; a binder from another process
            // gets a proxy.
            android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.uc.apollo.preload.RemotePreloadListener))) {
                return ((com.uc.apollo.preload.RemotePreloadListener)iin);
            }
            return new RemotePreloadListenerProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // The interface's only method uses the first user transaction code; the proxy computes
            // the same value.
            final int TRANSACTION_onInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
            switch (code) {
                case android.os.IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    // Arguments are read back in the order the proxy wrote them; writeNoException
                    // lets the proxy's readException see success.
                    this.onInfo(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** Proxy implementation of {@link RemotePreloadListenerStub} over IPC. */
        static final class RemotePreloadListenerProxy implements com.uc.apollo.preload.RemotePreloadListener {

            private android.os.IBinder remote;

            RemotePreloadListenerProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            @Override
            public void onInfo(java.lang.String uniqueKey, int infoId, int extra) throws android.os.RemoteException {
                int TRANSACTION_onInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(RemotePreloadListenerStub.DESCRIPTOR);
                    data.writeString(uniqueKey);
                    data.writeInt(infoId);
                    data.writeInt(extra);
                    // Flags 0 makes a two-way call that waits for the reply, so readException can
                    // rethrow an exception raised by the remote onInfo.
                    remote.transact(TRANSACTION_onInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

    void onInfo(java.lang.String uniqueKey, int infoId, int extra) throws android.os.RemoteException;
}

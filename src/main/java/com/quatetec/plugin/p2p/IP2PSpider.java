/*
 * Defines the remote binder interface for the P2P spider and its hand-written Stub and Proxy,
 * which follow the usual Android AIDL pattern. A client calls asInterface on the IBinder it
 * receives: in the same process it gets the Stub implementation directly, and otherwise it gets a
 * Proxy. The Proxy writes the interface token and arguments into a Parcel, sends them with a
 * transaction code, and reads back an exception flag and any result. On the service side,
 * onTransact decodes the same codes and calls the matching abstract method, so argument order and
 * transaction codes must stay identical on both sides.
 */
package com.quatetec.plugin.p2p;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings({"WeakerAccess", "unused"})
public interface IP2PSpider extends IInterface {
    String crawl(final String link) throws RemoteException;
    void setTimeout(long ms) throws RemoteException;
    void shutDown() throws RemoteException;
    void startUp() throws RemoteException;
    void stopPlay(final String link) throws RemoteException;

    // A service extends this class and implements the five methods; the Binder machinery delivers
    // incoming calls to onTransact.
    abstract class Stub extends Binder implements IP2PSpider {
        private static final String DESCRIPTOR = "com.quatetec.plugin.p2p.IP2PSpider";

        /**
         * Client-side wrapper used when the binder belongs to another process; each method
         * performs one synchronous transact with flags 0, so the caller blocks until the service
         * replies.
         */
        private static class Proxy implements IP2PSpider {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            @Override
            public String crawl(String link) throws RemoteException {
                // Both parcels come from the platform pool and are returned in the finally block
                // even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    // The token lets the receiving Stub's enforceInterface reject a call that is
                    // meant for another interface.
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeString(link);
                    asBinder().transact(TRANSACTION_crawl, _data, _reply, 0);
                    // Rethrows any exception the service recorded with writeNoException's
                    // counterpart, so readException must come before reading the result.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setTimeout(long ms) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeLong(ms);
                    asBinder().transact(TRANSACTION_setTimeout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void shutDown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    asBinder().transact(TRANSACTION_shutDown, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startUp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    asBinder().transact(TRANSACTION_startUp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopPlay(String link) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(getInterfaceDescriptor());
                    _data.writeString(link);
                    asBinder().transact(TRANSACTION_stopPlay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: startUp is +0, setTimeout +1, crawl +2,
         * stopPlay +3 and shutDown +4. Proxy and onTransact share these constants, so a
         * renumbering applies to both sides, but a peer built with different numbers would
         * dispatch to the wrong method.
         */
        private static final int TRANSACTION_crawl = FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_setTimeout = FIRST_CALL_TRANSACTION + 1;
        private static final int TRANSACTION_shutDown = FIRST_CALL_TRANSACTION + 4;
        private static final int TRANSACTION_startUp = FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_stopPlay = FIRST_CALL_TRANSACTION + 3;

        /**
         * Registering the descriptor makes queryLocalInterface on this binder return this object,
         * which lets asInterface skip the Proxy within one process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IP2PSpider is returned
         * cast directly; any other binder is wrapped in a new Proxy.
         */
        public static IP2PSpider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IP2PSpider)) {
                return new Proxy(binder);
            }
            return (IP2PSpider)iin;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Standard descriptor query; the reply is written without a leading exception
                // marker.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startUp:
                    // Each call first checks the token written by the Proxy's writeInterfaceToken;
                    // a mismatch throws before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.startUp();
                    reply.writeNoException();
                    break;
                case TRANSACTION_setTimeout:
                    data.enforceInterface(DESCRIPTOR);
                    this.setTimeout(data.readLong());
                    reply.writeNoException();
                    break;
                case TRANSACTION_crawl:
                    data.enforceInterface(DESCRIPTOR);
                    // The argument is read in the same order the Proxy wrote it, and the reply
                    // carries no-exception followed by the string, matching the Proxy's
                    // readException then readString.
                    String result = this.crawl(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                case TRANSACTION_stopPlay:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopPlay(data.readString());
                    reply.writeNoException();
                    break;
                case TRANSACTION_shutDown:
                    data.enforceInterface(DESCRIPTOR);
                    this.shutDown();
                    reply.writeNoException();
                    break;
                default:
                    // Unknown codes fall through to Binder's default handling, which reports
                    // whether the code was handled.
                    return super.onTransact(code, data, reply, flags);
            }
            // True tells the Binder framework that the call was handled and the reply is valid.
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

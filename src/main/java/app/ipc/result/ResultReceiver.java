/*
 * Binder plumbing for a single one-way callback that carries a result code and an optional Bundle
 * across processes. Stub is the receiving side: onTransact unpacks each incoming parcel and calls
 * the subclass's onReceiveResult. Proxy is the sending side: it writes the same fields in the same
 * order and sends them one-way through the remote binder. asInterface picks between the two, so
 * callers always talk to a ResultReceiver whether the object is local or remote.
 */
package app.ipc.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Binder interface that delivers a result code and an optional bundle to a receiver in another process.
public interface ResultReceiver extends IInterface
{
    void onReceiveResult (int resultCode, Bundle resultData) throws RemoteException;

    public abstract class Stub extends Binder implements ResultReceiver
    {
        /**
         * Both sides must use this same token, because enforceInterface on the receiver checks the
         * token that writeInterfaceToken put at the head of the parcel.
         */
        private static final String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
        static final int TRANSACTION_onReceiveResult = 1;

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder in the same process gives back its own Stub so no
         * parceling happens; any other binder is wrapped in a new Proxy.
         */
        public static ResultReceiver asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            else
            {
                IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
                return (iface != null && iface instanceof ResultReceiver) ? (ResultReceiver)iface : new ResultReceiver.Stub.Proxy(obj);
            }
        }

        /**
         * Proxy falls back to this implementation only when a transact call reports failure.
         */
        public static ResultReceiver getDefaultImpl()
        {
            return ResultReceiver.Stub.Proxy.sDefaultImpl;
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * INTERFACE_TRANSACTION is answered with the descriptor, and unknown codes go to Binder's
         * default handling.
         */
        public boolean onTransact(int transactionCode, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (transactionCode)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onReceiveResult:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    Bundle _arg1;

                    // A leading int flags whether a Bundle follows: nonzero means one was written,
                    // zero means the caller passed null, matching the 1 or 0 that Proxy writes.
                    if (data.readInt() != 0)
                    {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        _arg1 = null;
                    }

                    // Nothing is written to reply, since the sender uses a one-way call and passes
                    // no reply parcel.
                    this.onReceiveResult(_arg0, _arg1);
                    return true;
                default:
                    return super.onTransact(transactionCode, data, reply, flags);
            }
        }

        private static class Proxy implements ResultReceiver
        {
            public static ResultReceiver sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException
            {
                Parcel data = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken(ResultReceiver.Stub.DESCRIPTOR);
                    data.writeInt(resultCode);

                    if (resultData != null)
                    {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }

                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // receiver to run the callback.
                    boolean _status = this.mRemote.transact(ResultReceiver.Stub.TRANSACTION_onReceiveResult, data, null, IBinder.FLAG_ONEWAY);

                    // When transact succeeded, or no default implementation is set, the call ends
                    // here.
                    if (_status || getDefaultImpl() == null)
                        return;

                    ResultReceiver.Stub.getDefaultImpl().onReceiveResult(resultCode, resultData);
                }
                finally
                {
                    // The parcel goes back to the pool even if writing or transact throws.
                    data.recycle();
                }
            }
        }
    }
}

/*
 * Binder interface for driving a push engine from another process through start, stop and
 * setInterval. Stub decodes incoming transactions and calls the matching method on its subclass.
 * Transaction codes count up from FIRST_CALL_TRANSACTION in the order start, stop, setInterval,
 * and caller and Stub must agree on them and on DESCRIPTOR.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushEngine extends IInterface {
    public abstract static class Stub extends Binder implements IPushEngine {

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface hands it straight to
         * callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each known code first checks the interface token with enforceInterface, which throws
            // SecurityException on a mismatch, and then writes a no-exception marker to the reply;
            // unknown codes fall through to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setInterval: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setInterval(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

    }

    void start();

    public void stop();

    public void setInterval(int interval);

    public static final String DESCRIPTOR = "galmevel.push.IPushEngine";
    static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setInterval = (IBinder.FIRST_CALL_TRANSACTION + 2);
}

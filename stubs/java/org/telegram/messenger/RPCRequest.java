// Stand-in for the messenger framework's RPCRequest: the answer callback of ConnectionsManager.performRpc.
package org.telegram.messenger;

public class RPCRequest {
    public interface RPCRequestDelegate {
        void run(TLObject response, TLRPC.TL_error error);
    }
}

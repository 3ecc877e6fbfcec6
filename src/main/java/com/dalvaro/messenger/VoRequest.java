/*
 * Callback for RPC completion, given the response payload and an error.
 */
package com.dalvaro.messenger;

public class VoRequest

{
	public interface RPCRequestDelegate

	{
		void run(VoObject response, VoRPC.Vo_error error);
	}
}

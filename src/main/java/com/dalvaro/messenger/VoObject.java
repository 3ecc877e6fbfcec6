/*
 * Empty base class that the RPC request and response payload classes extend.
 */
package com.dalvaro.messenger;

public class VoObject

{


}

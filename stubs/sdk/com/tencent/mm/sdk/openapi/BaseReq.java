// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi): the common part of requests.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;
}

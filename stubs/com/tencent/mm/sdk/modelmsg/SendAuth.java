// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg.SendAuth): the sign-in request and
// the answer that carries the auth code.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;
		public String url;
	}
}

// Stand-in for the JTNet VAN SDK's reply reader (jtnet.module.JTNET_Response), written from this app's calls:
// setByte fills the fields the screens read from JTNet_Module's reply ("name=value" fields joined by FS 0x1C,
// EUC-KR). 거래승인일시 is yyMMddHHmmss; 응답코드 "0000" is an approval.
package jtnet.module;

import java.lang.reflect.Field;
import java.nio.charset.Charset;

public class JTNET_Response {
	public String 응답코드 = "", 응답메세지 = "", 거래승인일시 = "", 승인번호 = "", 매입사명 = "", 가맹점번호 = "", 할부개월 = "",
			거래금액 = "", 세금 = "", 봉사료 = "", 카드번호 = "";

	public void setByte(byte[] reply) {
		try {
			for (String item : new String(reply, Charset.forName("EUC-KR")).split("\u001c")) {
				int i = item.indexOf('=');
				if (i > 0)
					for (Field f : JTNET_Response.class.getFields())
						if (f.getName().equals(item.substring(0, i)))
							f.set(this, item.substring(i + 1));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
